package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

/** Encapsulation of an XPath function */
public class FunctionNode extends NaryExpressionNode {
    /**
     * Child 0 holds the function name. Arguments occupy 1..n and predicates follow them.
     */
    public FunctionNode(String name, ExpressionNode[] arguments, ExpressionNode[] predicates) {
        super(name, arguments);
        addChildNode(new StringNode(name), 0);
        setArguments(arguments);
        setPredicates(predicates);
    }
    
    /**
     * Child 0 is the QName node, so getName() returns its full name, such as "p:f".
     */
    public FunctionNode(QNameNode nameNode, ExpressionNode[] arguments, ExpressionNode[] predicates) {
        super(nameNode.getFullName());
        addChildNode(nameNode, 0);
        setArguments(arguments);
        setPredicates(predicates);
    }
    
    public FunctionNode(String name, ExpressionNode[] arguments) {
        super(name);
        addChildNode(new StringNode(name), 0);
        setArguments(arguments);
    }
    
    public FunctionNode(String name, int numArgs) {
        super(name, numArgs);
        addChildNode(new StringNode(name), 0);
        setArguments(new ExpressionNode[numArgs]);
    }
    
    /**
     * No name child is added here. getName() requires child 0 to be set later.
     */
    public FunctionNode(int identifier) {
        super(identifier);
    }
    
    /** Returns the highest possible precedence - functions operate as primary expressions */
    public int getPrecedence() {
        return Precedences.PREC_HIGHEST;
    }
    
    /** Appends the string form of this node to <code>sb</code>*/
    protected void doGetFullName(StringBuffer sb) {
        sb.append(getName());
        sb.append('(');
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            // With arguments a and b, this prints "f(a, b)". Predicates are not printed.
            ExpressionNode child = (ExpressionNode)children[i];     // Avoid the name at postition 0
            sb.append(child.getFullName());
            if (i < numberOfArguments) {
                sb.append(", ");
            }
        }
        sb.append(')');
    }

    /** Appends XML describing this object and its subnodes to <code>xmlCreator</code> */
    public void appendAsXML(XMLCreator xmlCreator) {
        appendInitialXML(xmlCreator);
        
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            ExpressionNode child = (ExpressionNode)children[i];     // Avoid the name at postition 0
            child.appendAsXML(xmlCreator);
        }
        appendFinalXML(xmlCreator);
    }
    
    /**
     *  Appends the LeafNodes which constitute this <code>Node</code> to the set <code>s</code>
     */
    protected void doAppendNodes(Set s) {
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            ExpressionNode child = (ExpressionNode)children[i];     // Avoid the name at postion 0
            child.appendNodes(s);
        }
    }

    /** Implements <code>ExpressionNode.isOKOnMap()</code> */
    public boolean isOKOnMap() {
        // "id" is never OK on a map or constant, whatever its arguments are.
        if (constructsNodes()) {
            return false;
        }
        return super.isOKOnMap();
    }
    
    /** Implements <code>ExpressionNode.isConstant()</code> */
    public boolean isConstant() {
        if (constructsNodes()) {
            return false;
        }
        return super.isConstant();
    }
    
    /** 
     *  Tells whether this <code>ExpressionNode</code> constructs nodes. 
     *  Currently, this returns true for the 'id' function.
     */
    private boolean constructsNodes() {
        // This compares the full name of child 0, so a prefixed "p:id" does not match.
        return "id".equals(getName());
    }
    
    /** 
     *  Returns the name of this function.
     *  @return String this instance's name.
     */
    public String getName() {
        // The name is read from child 0, not from the name passed to the superclass.
        return ((ExpressionNode)getChildNodeAtPosition(0)).getFullName();
    }
}
