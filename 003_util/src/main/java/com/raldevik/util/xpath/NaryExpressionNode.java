package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.Set;

/** Base class for Nary nodes */
public abstract class NaryExpressionNode extends ExpressionNode {
    /**
     * This is used by the parser. The name child and arguments come from the tree.
     */
    protected NaryExpressionNode(int identifier) {
        super(identifier);
    }
    
    /**
     *  Creates a new <code>NaryExpressionNode</code> and sets its name.
     *  <p>Client code will need to add arguments.
     */
    protected NaryExpressionNode(String name) {
        // No name child is added. Subclasses such as FunctionNode add it at position 0.
        super(name);
    }
    
    /** 
     *  Creates a new <code>NaryExpressionNode</code> and sets its name and arguments.
     *  @param name the name of this instance.
     *  @param arguments the arguments of this instance.
     */
    protected NaryExpressionNode(String name, ExpressionNode [] arguments) {
        // Arguments go to positions 1..n, after the name slot. The array must not be null.
        super(name);
        setArguments(arguments);
    }
    
    /**
     *  Creates a new <code>NaryExpressionNode</code> and sets its name, and number
     *  of arguments.
     */
    protected NaryExpressionNode(String name, int numArgs) {
        // Each slot is filled from an array of nulls, to be set later through setArgument.
        this(name, new ExpressionNode[numArgs]);
    }
    
    /** Returns the argument at position <code>index</code> */
    public ExpressionNode getArgument(int index) {
        // The index is zero-based over arguments. getArgument(0) is child 1.
        ExpressionNode arg = (ExpressionNode)getChildNodeAtPosition(index + 1);
        return arg;
    }
 
    /** Sets the argument at position <code>index</code> to <code>arg</code> */
    public void setArgument(int index, ExpressionNode arg) {
        Node argumentNode = getNode(arg);
        addChildNode(argumentNode, index + 1);
    }
  
    /** Returns all the arguments for this <code>NaryExpressionNode</code> */
    public ExpressionNode [] getAllArguments() {
        int numberOfArguments = getNumberOfArguments();
        ExpressionNode [] args = new ExpressionNode[numberOfArguments];
        for(int i=1; i<=numberOfArguments; ++i) {
            ExpressionNode child = (ExpressionNode)children[i];
            // Offset by one as node 0 is the function name
            args[i-1] = child;
        }
        return args;
    }
 
    /** Sets all the arguments for this <code>NaryExpressionNode</code> */
    public void setArguments(ExpressionNode [] arguments) {
        // Argument i lands at child i+1. A null array throws NullPointerException.
        for(int i=0; i<arguments.length; ++i) {
            ExpressionNode arg = arguments[i];
            Node argumentNode = getNode(arg);
            addChildNode(argumentNode, i + 1);
        }
    }
    
    /** Returns the number of argument nodes <code>this</code> has */
    public int getNumberOfArguments() {
        // This counts the name slot and predicates out. With 5 children and 1 predicate, there are
        // 3 arguments.
        return numberOfChildNodes() - getNumberOfPredicates() - 1;
    }
    
    /** Appends XML describing this object and its subnodes to <code>xmlCreator</code> */
    public void appendAsXML(XMLCreator xmlCreator) {
        appendInitialXML(xmlCreator);
        
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            ExpressionNode child = (ExpressionNode)children[i];    // Avoid the name at postition 0
            child.appendAsXML(xmlCreator);
        }
        
        appendFinalXML(xmlCreator);
    }
    
    /**
     *  Appends the LeafNodes which constitute this <code>Node</code> to the set <code>s</code>
     */
    protected void doAppendNodes(Set s) {
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {      // Avoid node 0 as it is function name
            ExpressionNode child = (ExpressionNode)children[i];
            child.appendNodes(s);
        }
        // The node adds itself after its arguments.
        s.add(this);
    }
    
    /**
     *  Predicate to determine if all arguments are OK on a map.
     *  @return boolean true if all arguments are OK on a map, otherwise false.
     */
     public boolean isOKOnMap() {
        // With no arguments, this and the two checks below return true.
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            if (!((ExpressionNode)children[i]).isOKOnMap()) {
                return false;
            }
        }
        return true;
     }
    
     /**
      *  <p>Predicate to determine if this instance is constant.
      *  <p>Assumes this instance is constant if and only if all its arguments
      *  are constant.
      *  @return true if this instance is constant, otherwise false.
      */
     public boolean isConstant() {
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            if (!((ExpressionNode)children[i]).isConstant()) {
                return false;
            }
        }
        return true;
     }

     /**
      *  <p>Predicate to determine whether this expression is an absolute path expression.
      *  <p>Assumes that it is one if and only if all its arguments are absolute.
      *  @return true if this instance is an absolute path expression, otherwise false.
      */
     public boolean isAbsolute() {
        int numberOfArguments = getNumberOfArguments();
        for(int i=1; i<=numberOfArguments; ++i) {
            if (!((ExpressionNode)children[i]).isAbsolute()) {
                return false;
            }
        }
        return true;
     }
}
