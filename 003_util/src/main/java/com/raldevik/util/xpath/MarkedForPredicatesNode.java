package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

/** 
 *  Node holding an expression with predicates.
 *  <p>
 *  The first child node of a <code>MarkedForPredicatesNode</code> is an <code>ExpressionNode</code>;
 *  the following child nodes are its predicates.
 */
public class MarkedForPredicatesNode extends ExpressionNode {
    public MarkedForPredicatesNode(int identifier) {
        super(identifier);
    }

    /** Appends the image of this node to <code>sb</code> */
    protected void doGetFullName(StringBuffer sb) {
        // Only child 0 is printed. The following predicate children are not.
        sb.append(((ExpressionNode)getChildNodeAtPosition(0)).getFullName());
    }
        
    /** 
     *  <p>Gets precedence for this node.
     *  <p>Returns maximum possible precedence.
     *  @return maximum possible precedence
     */
    public int getPrecedence() {
        return Precedences.PREC_HIGHEST;
    }
    
    /** Implements <code>ExpressionNode.isOKOnMap()</code> */
    public boolean isOKOnMap() {
        // The predicate children take no part in this check or the two below. Only child 0
        // decides.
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
     *  <p>Appends LeafNodes making up this expression to <code>s</code>.
     *  @param s the set to append to
     */
    protected void doAppendNodes(Set s) {
        ((ExpressionNode)getChildNodeAtPosition(0)).appendNodes(s);
    }
}
