/*
 * Expression node for a prefix operator applied to a single operand stored at position 0. Text
 * output, XML output and node collection use that operand, and the map, constant and absolute
 * checks return the operand's answer.
 */
package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

public class UnaryOperatorNode extends ExpressionNode
{
    private static final String NAME = "-";
    public UnaryOperatorNode(final int id)
    {
        super(id, NAME);
    }

    public UnaryOperatorNode(String name, ExpressionNode child){
        super(name);
        addChildNode(child, 0);
    }

    public int getPrecedence()
    {
         return 90;
    }

    public void setChild(ExpressionNode child)
    {
        // Stores the operand at position 0, the slot that getChild and every other method read.
        addChildNode(child, 0);
    }

    public ExpressionNode getChild()
    {
        ExpressionNode child = ((ExpressionNode)getChildNodeAtPosition(0));
        return child;
    }

    protected void doGetFullName(StringBuffer stringBuffer)
    {
        stringBuffer.append(getName());
        // A space separates operator and operand, so - applied to x renders as "- x".
        stringBuffer.append(' ');
        appendSubexpression(stringBuffer, getChild());
    }

    public void appendAsXML(XMLCreator creator)
    {
        appendInitialXML(creator);
        getChild().appendAsXML(creator);
        appendFinalXML(creator);
    }

    protected void doAppendNodes(Set nodeSet)
    {
        getChild().appendNodes(nodeSet);
        nodeSet.add(this);
    }

    public boolean isOKOnMap()
    {
        return getChild().isOKOnMap();
    }


    public boolean isConstant()
    {
        return getChild().isConstant();
    }


    public boolean isAbsolute()
    {
        return getChild().isAbsolute();
    }
}
