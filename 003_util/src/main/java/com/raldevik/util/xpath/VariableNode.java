/*
 * Represents a variable reference. getName reports the name with a leading $, while text output,
 * precedence, XML output, node collection and the checks are all forwarded to the first child
 * node.
 */
package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

public class VariableNode extends LeafNode
{
    public VariableNode(final int id)
    {
        super(id);
    }

    /**
     * Set only by the name constructor; nodes built from an id keep this initial value.
     */
    private String m_ref = "";

    public VariableNode(String varName)
    {
        super(varName);
        // For example, varName foo gives $foo.
        m_ref = "$" + varName;
    }

    /**
     * Delegates to child 0, so the node must have a child before any rendering, XML output or
     * check.
     */
    protected void doGetFullName(StringBuffer stringBuffer)
    {
        ((ExpressionNode)getChildNodeAtPosition(0)).doGetFullName(stringBuffer);
    }

    public void resetPreviousToken (String newImage) {
      setPreviousTokenImage(newImage);
    }

    public int getPrecedence()
    {
        return ((ExpressionNode)getChildNodeAtPosition(0)).getPrecedence();
    }

    public boolean isOKOnMap()
    {
        return ((ExpressionNode)getChildNodeAtPosition(0)).isOKOnMap();
    }


    public boolean isConstant()
    {
        return ((ExpressionNode)getChildNodeAtPosition(0)).isConstant();
    }


    public boolean isAbsolute()
    {
        return ((ExpressionNode)getChildNodeAtPosition(0)).isAbsolute();
    }

    public String getName() {
      return m_ref;
    }

    public void appendAsXML(XMLCreator creator)
    {
        ((ExpressionNode)getChildNodeAtPosition(0)).appendAsXML(creator);
    }

    protected void doAppendNodes(Set nodeSet)
    {
        ((ExpressionNode)getChildNodeAtPosition(0)).doAppendNodes(nodeSet);
    }
}
