package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

/** Represents an XPath subexpression in parentheses */
public class ParenthesizedNode extends ExpressionNode {
    public ParenthesizedNode(int identifier) {
        super(identifier);
        // Every constructor sets this flag, so no ParenthesizedNode lacks it.
        setParensAlways(true);
    }
    
    public ParenthesizedNode(String name) {
        super(name);
        setParensAlways(true);
    }

    public ParenthesizedNode(int id, String name) {
        super(id, name);
        setParensAlways(true);
    }
    
    /** 
     *  Resets the previous token image of this node.
     *  @param value the new previous token image
     */
    public void resetPreviousToken(String value) {
        // A binary operator's name is taken from this value when the node is its second operand.
        setPreviousTokenImage(value);
    }

    /** Appends the image of this node to <code>sb</code> */
    protected void doGetFullName(StringBuffer sb) {
        ((ExpressionNode)getChildNodeAtPosition(0)).doGetFullName(sb);
    }
    
    /** 
     *  <p>Gets precedence for this node.
     *  <p>Since this node has a sub-node which represents
     *  its content, we delegate to that node 
     *  @return the precedence for this node.
     */
    public int getPrecedence() {
        // This takes the content's precedence, not the highest one.
        return ((ExpressionNode)getChildNodeAtPosition(0)).getPrecedence();
    }

    /** Implements <code>ExpressionNode.isOKOnMap()</code> */
    public boolean isOKOnMap() {
        // This check and the two below depend only on the enclosed expression.
        return ((ExpressionNode)getChildNodeAtPosition(0)).isOKOnMap();
    }

    /** Implements <code>ExpressionNode.isConstant()</code> */
    public boolean isConstant() {
        return ((ExpressionNode)getChildNodeAtPosition(0)).isConstant();
    }

    /** Implements <code>ExpressionNode.isAbsolute()</code> */
    public boolean isAbsolute() {
        return ((ExpressionNode)getChildNodeAtPosition(0)).isAbsolute();
    }
    
    /** 
     *  <p>Appends XML describing this object and its subnodes to <code>xmlCreator</code>
     *  <p>Calls <code>appendAsXML</code> on the <code>ExpressionNode</code> child.
     */
    public void appendAsXML(XMLCreator xmlCreator) {
        ((ExpressionNode)getChildNodeAtPosition(0)).appendAsXML(xmlCreator);
    }
    
    /**
     *  <p>Appends LeafNodes making up this subexpression to <code>s</code>.
     *  @param s the set to append to
     */
    protected void doAppendNodes(Set s) {
        ((ExpressionNode)getChildNodeAtPosition(0)).doAppendNodes(s);
    }
}
