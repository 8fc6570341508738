package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

/** Base class for nodes which do not contain sub-nodes */
public class LeafNode extends ExpressionNode {
    public LeafNode(int identifier) {
        super(identifier);
    }
    
    public LeafNode(String name) {
        super(name);
    }

    /** Appends the image of this node to <code>sb</code> */
    protected void doGetFullName(StringBuffer sb) {
        // A leaf's full name is its name alone.
        sb.append(getName());
    }
    
    /** 
     *  <p>Gets precedence for this node.
     *  <p>Simply returns the maximum possible precedence constant.
     *  @return the maximum possible precedence constant.
     */
    public int getPrecedence() {
        return Precedences.PREC_HIGHEST;
    }
    
    /** Appends XML describing this object and its subnodes to <code>xmlCreator</code> */
    public void appendAsXML(XMLCreator xmlCreator) {
        appendInitialXML(xmlCreator);
        appendFinalXML(xmlCreator);
    }
    
    /**
     *  Appends <code>this</code> to set <code>s</code>.
     */
    protected void doAppendNodes(Set s) {
        // A leaf has no sub-nodes, so it contributes itself.
        s.add(this);
    }

    /**
     * <p>Predicate to determine if this node is OK on a map.
     * This default version always returns true.</p>
     */
     public boolean isOKOnMap() {
        // Subclasses whose value depends on context must override this and the two methods below.
        return true;
     }
    
    /**
     * <p>Predicate to determine if this is a constant expression, independent of any context.
     * This default version always returns true.</p>
     */
     public boolean isConstant() {
        return true;
     }

    /**
     * <p>Predicate to determine if this expression is an absolute path expression.
     * This default version always returns true.</p>
     */
     public boolean isAbsolute() {
        return true;
     }
}
