package com.raldevik.util.xpath;

/** A node representing an XPath path */
public class PathNode extends NaryExpressionNode {
    /**
     * This placeholder name is printed only when the path has no children.
     */
    private static final String NAME = "%path%";
    
    public PathNode(ExpressionNode [] args) {
        super(NAME, args);
    }
    
    public PathNode() {
        super(NAME);
    }
    
    public PathNode(int identifier) {
        super(identifier);
    }
    
    /** 
     *  <p>Gets precedence for this node.
     *  <br>Returns maximum possible precedence.
     *  @return maximum possible precedence.
     */
    public int getPrecedence() {
        return Precedences.PREC_HIGHEST;
    }
    
    /** Sets the number of arguments this node expects */
    public void setNumberOfArgs(int n) {
        // This creates n null argument slots, to be filled later.
        setArguments(new ExpressionNode[n]);
    }
    
    /** Appends the image of this node to <code>sb</code> */
    protected void doGetFullName(StringBuffer sb) {
        int numberOfPathSteps = numberOfChildNodes();
        if(numberOfPathSteps > 0) {
            // Step names are joined with nothing between them. Separators come from each step, so
            // "/a" and "/b" give "/a/b".
            for(int i=0; i<children.length; ++i) {
                ExpressionNode child = (ExpressionNode)children[i];
                sb.append(child.getFullName());
            }
        } else {
            sb.append(getName());
        }
    }

    /** Implements <code>ExpressionNode.isOKOnMap()</code> */
    public boolean isOKOnMap() {
        // Only the first argument decides. A path starting with "!doc" is OK on a map.
        if (getNumberOfArguments() == 0) {
            return true;
        } else {
            return getArgument(0).isOKOnMap();
        }
    }
    
    /** Implements <code>ExpressionNode.isConstant()</code> */
    public boolean isConstant() {
        // Only an empty path counts as constant.
        return getNumberOfArguments() == 0;
    }

    /** Implements <code>ExpressionNode.isAbsolute()</code> */
    public boolean isAbsolute() {
        // A path is absolute exactly when its first argument is. An empty path is absolute.
        if (getNumberOfArguments() == 0) {
            return true;
        } else {
            return getArgument(0).isAbsolute();
        }
    }
}
