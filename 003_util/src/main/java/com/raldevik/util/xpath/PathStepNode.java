package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

/** A <code>PathStepNode</code> instance represents an
 *  XPath path step.
 */
public class PathStepNode extends ExpressionNode {
    
    public static final String SINGLE_PATH_SEPARATOR = "/";
    public static final String DOUBLE_PATH_SEPARATOR = "//";
    
    private String m_prefix;
    private String m_document;
    /**
     * This flag is computed from the name in nameWasSet().
     */
    private boolean _isFunction;
    
    /** 
     *  Creates new <code>PathStepNode</code>.
     *  @param name the name of this instance
     *  @param preds the predicates of this instance
     */
    public PathStepNode(String name, ExpressionNode [] preds) {
        super(name);
        setPredicates(preds);
    }
    
    /** 
     *  Creates new <code>PathStepNode</code>
     *  @param name the name of this instance
     *  @param numPreds the number of predicates of this instance
     */
    public PathStepNode(String name, int numPreds) {
        this(name, new ExpressionNode[numPreds]);
    }
    
    /** 
     *  Creates new <code>PathStepNode</code>
     *  @param name the name of this instance
     */
    public PathStepNode(String name) {
        this(name, 0);
    }
    
    /** Creates new <code>PathStepNode</code> */
    public PathStepNode(int identifier) {
        super(identifier);
    }
    
    public void nameWasSet() {
        String name = getName();
        // Names starting with "!", "^", "document::" or "encoded-ref::" mark a function step. An
        // empty name never does.
        _isFunction = name.length()>0 && (name.charAt(0)=='!' || name.charAt(0)=='^' || name.startsWith("document::")
            || name.startsWith("encoded-ref::"));
    }

    /** Appends XML describing this object and its subnodes to <code>xmlCreator</code> */
    public void appendAsXML(XMLCreator xmlCreator) {
        appendInitialXML(xmlCreator);
        appendFinalXML(xmlCreator);
    }
    
    /** Appends the image of this node to <code>sb</code> */
    protected void doGetFullName(StringBuffer sb) {
        // A preceding "/" or "//" token is printed back before the name, so "a" after "//" prints
        // "//a". Other tokens and null are not printed.
        String previousTokenImage = XPathUtils.deQuoteString(getPreviousTokenImage());
        previousTokenImage = previousTokenImage == null ? "" : previousTokenImage;
        
        if(previousTokenImage.equals(SINGLE_PATH_SEPARATOR) || previousTokenImage.equals(DOUBLE_PATH_SEPARATOR))
            sb.append(previousTokenImage);
            
        sb.append(getName());
    }
    
    /** 
     *  Simply returns maximum possible precedence constant.
     *  @return maximum possible precedence constant
     */
    public int getPrecedence() {
        return Precedences.PREC_HIGHEST;
    }
    
    /**
     *  <p>Appends the LeafNodes which constitute this <code>Node</code> to the set <code>s</code>
     */
    protected void doAppendNodes(Set s) {
        // The step contributes itself as a whole. Its predicates are not added.
        s.add(this);
    }
    
    /**
     * This is set during post processing from "!abc" or "document::abc" names, as "abc".
     */
    protected void setDocument(String value) {
        m_document = value;
    }
    
    /**
     * This is set to the part before the first colon of names that have no "::".
     */
    protected void setPrefix(String value) {
        m_prefix = value;
    }
    
    /** Returns the name of the document this path step may refer to */
    public String getDocument() {
        return m_document;
    }
    
    public String getPrefix() {
        return m_prefix;
    }

    public boolean isFunction() {
        return _isFunction;
    }

    /** 
     *  @return true if this instance begins with an excalamation mark, or 
     *  starts with "document::", otherwise false
     */
    public boolean isOKOnMap() {
        String name = getName();
        // Names starting with "^" or "encoded-ref::" are function steps but are not OK on a map.
        return name.length()>0 && (name.charAt(0)=='!' || name.startsWith("document::"));
    }

    /** 
     *  Implements <code>ExpressionNode.isConstant()</code><br/>
     *  <strong>Always returns false.</strong>
     *  @return boolean Always false
     */
    public boolean isConstant() {
        return false;
    }
    
    /** 
     *  <p>Predicate to determine whether this instance is an absolute path expression.
     *  <p>A path step is only absolute if it is OK on a map or its name starts with '/'
     *  @return true if this path step is an absolute path expression, otherwise false.
     */
    public boolean isAbsolute() {
        String name = getName();
        // "/a" is absolute and "a" is not. An empty name counts only if it is OK on a map, which
        // it never is.
        return isOKOnMap() || (name.length()>0 && name.charAt(0)=='/');
    }
}
