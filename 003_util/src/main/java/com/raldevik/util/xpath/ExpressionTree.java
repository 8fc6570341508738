package com.raldevik.util.xpath;

import com.raldevik.util.xmlaccess.parser.XPathTree;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

/**
 *  An <code>ExpressionTree</code> instance represents the syntax tree of an XPath expression.
 *  <p>
 *  The <code>construct()</code> method post processes the syntax tree into an expression representation.
 *  <p>
 *  The individual nodes of an <code>ExpressionTree</code> are of class <code>ExpressionNode</code> or its subclasses.
 */
public class ExpressionTree {
    private String xpathString;
    private Node xpathTree;
    
    /**
     * Tokens that can follow a node test without being part of the step name. They belong to the
     * enclosing path, predicate, operator or argument list, so they are never appended to the step
     * name.
     */
    private static final List OWNER_MANAGED_SUFFIXES = new ArrayList();
    /**
     * Separators that can appear as a step's axis image. They are dropped so a step name never
     * starts with a path separator or bracket.
     */
    private static final List OWNER_MANAGED_PREFIXES = new ArrayList();
    
    static {
        OWNER_MANAGED_PREFIXES.add("/");
        OWNER_MANAGED_PREFIXES.add("//");
        OWNER_MANAGED_PREFIXES.add("[");
        OWNER_MANAGED_PREFIXES.add("]");

        OWNER_MANAGED_SUFFIXES.add("/");
        OWNER_MANAGED_SUFFIXES.add("//");
        OWNER_MANAGED_SUFFIXES.add("[");
        OWNER_MANAGED_SUFFIXES.add("]");
        OWNER_MANAGED_SUFFIXES.add("=");
        OWNER_MANAGED_SUFFIXES.add("!=");
        OWNER_MANAGED_SUFFIXES.add("and");
        OWNER_MANAGED_SUFFIXES.add("or");
        OWNER_MANAGED_SUFFIXES.add(">");
        OWNER_MANAGED_SUFFIXES.add(">=");
        OWNER_MANAGED_SUFFIXES.add("<");
        OWNER_MANAGED_SUFFIXES.add("<=");
        OWNER_MANAGED_SUFFIXES.add("+");
        OWNER_MANAGED_SUFFIXES.add("-");
        OWNER_MANAGED_SUFFIXES.add("*");
        OWNER_MANAGED_SUFFIXES.add("mod");
        OWNER_MANAGED_SUFFIXES.add("div");
        OWNER_MANAGED_SUFFIXES.add(")");
        OWNER_MANAGED_SUFFIXES.add("(");
        OWNER_MANAGED_SUFFIXES.add("|");
        OWNER_MANAGED_SUFFIXES.add(",");
    }
    
    /**
     *  Inits the expression tree with the supplied string and creates the
     *  XPath syntax tree
     */
    public ExpressionTree(String expression) throws TransformerException {
        xpathString = expression;
        // The parsed tree is kept raw. construct() must run before it is used as an
        // ExpressionNode.
        xpathTree = new XPathTree(xpathString).getTree();
    }
    
    /**
     *  Inits the expression tree with the supplied syntax tree
     */
    public ExpressionTree(Node tree) {
        // xpathString stays null here. The given tree is post processed in place by construct().
        xpathTree = tree;
    }
    
    /**
     *  Performs post processing of the generated syntax tree into a proper
     *  expression representation.
     */
    public ExpressionNode construct() throws TransformerException {
        // The root itself is not post processed, only its descendants. Nodes are inserted and
        // predicates moved in place, so each tree should be constructed once. The root must be an
        // ExpressionNode or the cast fails.
        postProcessTree(xpathTree);
        return (ExpressionNode) xpathTree;
    }
    
    /**
     *  Throws a TransformerException
     */
    private void error(String message) throws TransformerException {
        throw new TransformerException(message);
    }
    
    /**
     *  Adjusts the generated tree based on the observed and (partial)
     *  expected structure.
     */
    private void postProcessTree(Node syntaxTree) throws TransformerException {
        
        try {
            // Any runtime failure while walking, such as a cast on an unexpected node shape, is
            // rethrown as a TransformerException carrying only the message.
            enumerateChildren(syntaxTree);
        } catch(Exception e) {
            error(e.getMessage());
        }
    }
    
    /**
     *  Enumerates the children of <code>node</code> and for each child runs
     *  postprocessing methods on it based on the type.
     *  <br/>
     *  Currently set the name for the node to the string image.
     *  <br/>
     *  Performs postprocessing as described in:
     *  <ul>
     *  <li><code>postProcessBinaryOperatorNode</code></li>
     *  <li><code>postProcessUnaryOperatorNode</code></li>
     *  <li><code>postProcessPathStepNode</code></li>
     *  <li><code>postProcessMarkedForPredicatesNode</code></li>
     *  </ul>
     */
    private void enumerateChildren(Node node) {
        SimpleNode sn = (SimpleNode) node;
        int childCount = sn.jjtGetNumChildren();
        for (int i = 0; i < childCount; i++) {
            SimpleNode cnode = (SimpleNode) node.jjtGetChild(i);
            // The default name is set before the type specific step, so those steps can replace
            // it.
            cnode.setName(cnode.getStringImage());
             
            // The identifiers are parser node types. Nodes of any other type keep only the default
            // name.
            switch(cnode.getIdentifier()) {
            
                case 2: { // binary operator
                    BinaryOperatorNode binaryOperatorNode = (BinaryOperatorNode) cnode;
                    postProcessBinaryOperatorNode(binaryOperatorNode);
                    break;
                }
                
                case 3: { // unary operator
                    UnaryOperatorNode unaryOperatorNode = (UnaryOperatorNode) cnode;
                    postProcessUnaryOperatorNode(unaryOperatorNode);
                    break;
                }
                
                case 5: { // path step
                    PathStepNode pathStepNode = (PathStepNode) cnode;
                    postProcessPathStepNode(pathStepNode);
                    break;
                }
                
                case 9: { // marked for predicates
                    MarkedForPredicatesNode markedForPredicatesNode = (MarkedForPredicatesNode) cnode;
                    postProcessMarkedForPredicatesNode(markedForPredicatesNode);
                    break;
                }
            }
            
            // Children are visited after their parent is processed, so they already include nodes
            // the parent step added.
            enumerateChildren(cnode);
        }
    }
    
    /**
     *  Post processes a unary operator; sets the uni operator node's name and
     *  string image to the previous token image.
     */
    private void postProcessUnaryOperatorNode(UnaryOperatorNode unaryOperatorNode) {
        // The token before the operand is the operator itself. For "-x" the previous token of x is
        // "-".
        SimpleNode operand = (SimpleNode) unaryOperatorNode.getChildNodeAtPosition(0);
        
        // The token sits before the wrapped expression, not before the wrapper.
        if(operand instanceof MarkedForPredicatesNode) {
            operand = (SimpleNode) operand.getChildNodeAtPosition(0);
        }
        
        String tokenImage = operand.getPreviousTokenImage();
        unaryOperatorNode.setStringImage(tokenImage);
        
        // The image keeps the token as the parser quoted it. The name holds the dequoted form.
        unaryOperatorNode.setName(XPathUtils.deQuoteString(tokenImage));
    }
    
    /**
     *  Post processes a binary operator; sets the name and string image of the
     *  binary operator node to the token preceding its second operand, which
     *  is the actual operator.
     */
    private void postProcessBinaryOperatorNode(BinaryOperatorNode binaryOperatorNode) {
        // The operator is the token just before the second operand. For "a + b" the token before b
        // is "+".
        SimpleNode secondOperand = (SimpleNode) binaryOperatorNode.getChildNodeAtPosition(1);
        
        if(secondOperand instanceof MarkedForPredicatesNode) {
            secondOperand = (SimpleNode) secondOperand.getChildNodeAtPosition(0);
        }
        
        String tokenImage = "";
        // These operand types start with their own token, so the token before them is the
        // operator.
        if(secondOperand instanceof LeafNode || secondOperand instanceof ParenthesizedNode 
            || secondOperand instanceof VariableNode || secondOperand instanceof PathNode) {
            tokenImage = secondOperand.getPreviousTokenImage();
        } else {
            // Otherwise the leftmost node of the right operand is reached through first children.
            // For "a + b * c" the right operand is "b * c", and the token before b is "+". The
            // chain of first children must reach one of the listed types.
            SimpleNode simpleNode = (SimpleNode) secondOperand.getChildNodeAtPosition(0);
            
            while(!(simpleNode instanceof LeafNode || simpleNode instanceof ParenthesizedNode 
                || simpleNode instanceof VariableNode || simpleNode instanceof PathNode)) {
                simpleNode = (SimpleNode) simpleNode.getChildNodeAtPosition(0);
            }
            
            tokenImage = simpleNode.getPreviousTokenImage();
        }
        
        binaryOperatorNode.setStringImage(tokenImage);
        binaryOperatorNode.setName(XPathUtils.deQuoteString(tokenImage));
    }
    
    /**
     *  Post processes a path step node; builds its name from any axis
     *  specifier and the node test, leaving out owner managed separators,
     *  and records the document or prefix the step refers to.
     */
    private void postProcessPathStepNode(PathStepNode pathStepNode) {
        // If the step has no children, nothing below runs and the step keeps its default name.
        String pathStepName = "";
        
        int numberOfSteps = pathStepNode.numberOfChildNodes();
        if(numberOfSteps > 0) {
            SimpleNode pathStepNameNode = (SimpleNode) pathStepNode.getChildNodeAtPosition(0);
            
            if(pathStepNameNode instanceof MarkedForPredicatesNode) {
                pathStepNameNode = (SimpleNode) pathStepNameNode.getChildNodeAtPosition(0);
            }
            
            // The first child of the name node must be a StringNode.
            StringNode axisSpecifierNode = (StringNode) pathStepNameNode.getChildNodeAtPosition(0);
            // The axis image is included only when it differs from the dequoted token before it.
            String checkAgainstImage = XPathUtils.deQuoteString(axisSpecifierNode.getPreviousTokenImage());
            // If there is an axis specifier, add to the string image
            if(checkAgainstImage == null || !checkAgainstImage.equals(axisSpecifierNode.getStringImage()))
                pathStepName = XPathUtils.deQuoteString(axisSpecifierNode.getStringImage());
            
            // Drops an owner managed separator preceding the step
            pathStepName = pathStepName == null || OWNER_MANAGED_PREFIXES.contains(pathStepName) ? "" : pathStepName;
            
            // A second child is the node test.
            if(pathStepNameNode.numberOfChildNodes() > 1) {
                ExpressionNode nodeTestNode = (ExpressionNode) pathStepNameNode.getChildNodeAtPosition(1);
                String nodeTestImage = XPathUtils.deQuoteString(nodeTestNode.getFullName());
                
                String nodeTestNextImage = nodeTestNode.getNextTokenImage();
                String suffix = XPathUtils.deQuoteString(nodeTestNextImage);
                
                // An owner managed token such as "]" or "/" is dropped. Any other token is
                // appended. For node test "i" followed by ":*", the name becomes "i:*".
                suffix = suffix == null || OWNER_MANAGED_SUFFIXES.contains(suffix) ? "" : XPathUtils.deQuoteString(suffix);
                
                pathStepName += nodeTestImage + suffix;
                               
                // For "i:*", a QName node with parts "i" and "*" is placed at position 1 under the
                // name node.
                if(nodeTestNextImage != null && nodeTestNextImage.equals("\":*\"")) {
                    // assemble a qualified node nest.
                    QNameNode qNameNode = new QNameNode("");
                    StringNode stringNode1 = new StringNode(nodeTestImage, false);
                    StringNode stringNode2 = new StringNode("*", false);
                    qNameNode.addChildNode(stringNode1, 0);
                    qNameNode.addChildNode(stringNode2, 1);
                    pathStepNameNode.addChildNode(qNameNode, 1);
                } 
            } else {
                String nextImage = XPathUtils.deQuoteString(axisSpecifierNode.getNextTokenImage());
                               
                // A bare "*" step gets an explicit star child at position 1.
                if(axisSpecifierNode.getNextTokenImage().equals("\"*\"")) {
                    StringNode starNode = new StringNode("*", false);
                    pathStepNameNode.addChildNode(starNode, 1);
                } 
                
                // This needs to be dequoted
                pathStepName += nextImage;
            }

            // The children after the first are predicates, so their range is inclusive. With 3
            // children, the predicates run from 1 to 2.
            if(pathStepNode.numberOfChildNodes() > 1) {
                pathStepNode.setFirstPredicateNodeAt(1);
                pathStepNode.setLastPredicateNodeAt(pathStepNode.numberOfChildNodes() - 1);
            }

            pathStepNode.setName(pathStepName);
            // "!abc" and "document::abc" both record document "abc". Names with any other "::"
            // axis record neither document nor prefix.
            if (pathStepName.startsWith("!"))
                pathStepNode.setDocument(pathStepName.substring(1));
            else if (pathStepName.startsWith("document::"))
                pathStepNode.setDocument(pathStepName.substring("document::".length())); // 10 for "document::"
            else if (pathStepName.indexOf("::") < 0) {
                // Only the first colon counts. "i:book" gives prefix "i".
                int colon = pathStepName.indexOf(":");
                if (colon >= 0) {
                    // save document prefix of "i:book" in "/!abc/i:book"
                    pathStepNode.setPrefix(pathStepName.substring(0, colon));                    
                }
            }
        }
    }
    
    /**
     *  Post processes a marked for predicates node; adds the predicates of
     *  the node to the child for XPath clarity.
     */
    private void postProcessMarkedForPredicatesNode(MarkedForPredicatesNode markedForPredicatesNode) {
        int numberOfChildNodes = markedForPredicatesNode.numberOfChildNodes();
        // A single child means there are no predicates to move.
        if(numberOfChildNodes > 1) {
            ExpressionNode expressionNode = (ExpressionNode) markedForPredicatesNode.getChildNodeAtPosition(0);
            int existingChildren = expressionNode.numberOfChildNodes();
            // The range is set before appending and assumes the predicates land after the existing
            // children. With 2 existing children and 2 predicates, it runs from 2 to 3.
            expressionNode.setFirstPredicateNodeAt(existingChildren);
            expressionNode.setLastPredicateNodeAt(numberOfChildNodes - 1 + existingChildren - 1);
            
            for(int i = 1; i < numberOfChildNodes; i++) {
                ExpressionNode predicateNode = (ExpressionNode) markedForPredicatesNode.getChildNodeAtPosition(i);
                
                expressionNode.addChildNode(predicateNode);
            }
        }
    }
}
