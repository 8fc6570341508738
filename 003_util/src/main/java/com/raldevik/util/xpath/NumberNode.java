package com.raldevik.util.xpath;

/** Representation of an XPath number in the form of a lexeme */
public class NumberNode extends LeafNode {
    public NumberNode(double value) {
        // Double.toString sets the lexeme. For example, 2 becomes "2.0".
        super(Double.toString(value));
    }
    
    public NumberNode(String value) {
        super(value);
    }
    
    /** 
     *  <p>Gets precedence for this node.
     *  <p>Simply returns the maximum possible precedence constant.
     *  @return the maximum possible precedence constant.
     */
    public int getPrecedence() {
        return Precedences.PREC_HIGHEST;
    }
}
