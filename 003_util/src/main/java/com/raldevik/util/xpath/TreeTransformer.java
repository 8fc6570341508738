package com.raldevik.util.xpath;

import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.NamespaceResolver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

/**
 * Class to transform the tree of an ExpressionTree object
 * by adding and removing nodes.
 */
public class TreeTransformer {
  /** the Tree to be transformed */
  private Node top;
  /** the List of PathNode inside the Tree being transformed. */
  private List pathNodes = null;
  /** Context the path is operating in. */
  private NamespaceResolver ns;

  /**
   * Constructor accepts the tree to be transformed whose origin
   * is the ExpressionTree passed.
   *
   * @param tree tree to be transformed.
   * @param res context the path is operating under.
   */
  public TreeTransformer(Node tree, NamespaceResolver res) {
    this.top = tree;
    this.ns = res;
    this.pathNodes = new ArrayList();
  }

  /**
   * Method that does the transformations on the XPath expression
   * tree, converting document and encoded-ref axis steps into
   * function calls.
   *
   * @throws TransformerException if error during transformation
   */
  public void transformTree()
          throws TransformerException {
    // look for paths
    findPaths(this.top);

    // loop over paths and transform each
    for (int i = 0; i < pathNodes.size(); i++) {
      // All paths are collected before any is transformed, so inserting and removing children does
      // not disturb the tree walk.
      PathNode path = (PathNode) this.pathNodes.get(i);
      transformPath(path);
    }
  }

  /**
   * method traverses the tree below node and finds all PathNode
   * instances. These paths are added to this.pathNodes.
   * @param node
   */
  private void findPaths(Node node) {
    // Every node reached must be a SimpleNode. The walk also descends into each PathNode, so
    // nested paths are collected too, each after its enclosing path.
    SimpleNode sn = (SimpleNode) node;
    int nCount = sn.numberOfChildNodes();

    for (int i = 0; i < nCount; i++) {
      Node n = sn.getChildNodeAtPosition(i);

      if (n instanceof PathNode) {
        this.pathNodes.add(n);
      }

      findPaths(n);
    }
  }

  /**
   * perform transformations on an axis nodes inside this PathNode.
   * @param pathNode
   */
  private void transformPath(PathNode pathNode)
          throws TransformerException {
    // The child count is re-read on each pass because the encoded-ref branch shrinks the children
    // and resets i.
    for (int i = 0; i < pathNode.numberOfChildNodes(); i++) {
      ExpressionNode pathStepNode = (ExpressionNode)
              ((ExpressionNode) pathNode.getChildNodeAtPosition(i));

      // if child node is a step node then perform transformation
      if ((pathStepNode instanceof PathStepNode) &&
              (pathStepNode.numberOfChildNodes() > 0)) {
        // Expected step layout: child 0 is the name node, possibly wrapped in a
        // MarkedForPredicatesNode. Its child 0 is the axis StringNode and its child 1 the node
        // test, either a QNameNode or a StringNode.
        SimpleNode pathStepNameNode = (SimpleNode)
                pathStepNode.getChildNodeAtPosition(0);
        // unwrap a step marked for predicates
        if (pathStepNameNode instanceof MarkedForPredicatesNode) {
          pathStepNameNode =
                  (SimpleNode) pathStepNameNode.getChildNodeAtPosition(0);
        }


        StringNode axisSpecifierNode =
                (StringNode) pathStepNameNode.getChildNodeAtPosition(0);
        String pathStepAxisName =
                XPathUtils.deQuoteString(axisSpecifierNode.getStringImage());
        if ((pathStepAxisName != null) &&
                (pathStepNameNode.numberOfChildNodes() > 0)) {
          String nodeTestName = null;
          String nodeTestNamePrefix = null;
          String nodeTestNameURI = null;
          if (pathStepNameNode.numberOfChildNodes() > 1) {
            ExpressionNode nodeTestNode =
                    (ExpressionNode) pathStepNameNode.getChildNodeAtPosition(1);
            if (nodeTestNode instanceof QNameNode) {
              QNameNode qNameNode = (QNameNode) nodeTestNode;
              nodeTestName = (((ExpressionNode)
                      qNameNode.getChildNodeAtPosition(0)).getFullName());
              // A two-child QName is prefix:local. The prefix must be bound in the resolver, or
              // the whole transformation aborts with TransformerException; nodeTestName then
              // becomes the local part.
              if (qNameNode.numberOfChildNodes() > 1) {
                nodeTestNamePrefix = nodeTestName;
                nodeTestNameURI = this.ns.getNamespaceForPrefix(nodeTestNamePrefix);
                if (nodeTestNameURI == null)
                  throw new TransformerException("Unknown Prefix: " +
                          nodeTestNamePrefix);
                nodeTestName = (((ExpressionNode)
                        qNameNode.getChildNodeAtPosition(1)).getFullName());
              }
            } else if (nodeTestNode instanceof StringNode) {
              nodeTestName = nodeTestNode.getFullName();
            }
          }
          // steps without a node test name are left unchanged
          if (nodeTestName == null) {
          } else if (pathStepAxisName.equals("!") ||
                  pathStepAxisName.startsWith("document::")) {
            // The step becomes ap:documentAxis('uri', 'name') with two arguments, where uri is ''
            // for an unprefixed name. E.g. !p:x with p bound to urn:a gives
            // ap:documentAxis('urn:a', 'x'). The step's predicates go onto the call.
            FunctionNode functionNode =
                    transformToFunctionCall(pathStepNode, "ap:documentAxis",
                            (nodeTestNameURI == null)
                                    ? quotedString("")
                                    : quotedString(nodeTestNameURI),
                            quotedString(nodeTestName), null);
            // add node to path at the position of the step
            pathNode.addChildNode(functionNode,
                    i);
          } else if (pathStepAxisName.equals("^") ||
                  pathStepAxisName.startsWith("encoded-ref::")) {
            // divide pathNode relative to 'pathStepNode'
            int indexOfPartition = i;
            // The steps before i are rendered to a string and passed unquoted as the first
            // argument, and the call replaces steps 0..i. E.g. e/d/^a gives roughly
            // ap:encodedRefAxis(e/d, 'a'); the URI argument is dropped when the name has no
            // prefix. i is then reset so the next pass reads index 1, the first step after the
            // call. After a '//' the extra synthetic step makes i -1, so index 0 is visited once
            // more.
            ExpressionNode[] partitionedChildren =
                    partitionTreeAtAxis(pathStepNode, i, pathNode);

            // construct copy of path
            PathNode pathNodeCopy = constructCopy(pathNode);
            // added children to copy, this triggers the setChildNode
            // method must be called after constructCopy()
            pathNodeCopy.setChildNodes(partitionedChildren);
            // get string argument
            String pathArgument = pathNodeCopy.getFullName();

            // create new function node
            FunctionNode functionNode =
                    transformToFunctionCall(pathStepNode, "ap:encodedRefAxis",
                            pathArgument, quotedString(nodeTestName),
                            quotedString(nodeTestNameURI));

            // restructure parent path node to keep remaining children
            restructureParentPathNode(pathNode, functionNode, indexOfPartition);

            // re-sync outer loop, there may be more substitution
            // steps to be applied
            i = (indexOfPartition == 0) ?
                    i :
                    (i - partitionedChildren.length);
          }
        }
      }
    }
  }

  /**
   * partition tree at current axis, returning the steps that precede
   * the given step.
   *
   * @param pathStepNode  the '^' node
   * @param i             index of pathStepNode in the pathNode
   * @param pathNode      the PathNode
   * @return the steps of the path before the given step
   */
  private ExpressionNode[] partitionTreeAtAxis(ExpressionNode pathStepNode, int i, PathNode pathNode) {
    // The separator before the step decides what stands in for the preceding steps: null when the
    // path starts with the step, "//", or anything else treated as "/".
    ExpressionNode[] partitionedChildren = null;
    String previousTokenImage =
            XPathUtils.deQuoteString(pathStepNode.getPreviousTokenImage());
    // With no preceding steps, a synthetic first step is made so the argument still renders as a
    // path. It is "." for a relative path, "./descendant-or-self::node()" after '//', and an empty
    // step preceded by "/" for an absolute path.
    if (i == 0) {
      // there are no prior nodes!! Add '.' before path.
      PathStepNode childContextStepNode = null;
      childContextStepNode =
              new PathStepNode(pathStepNode.getIdentifier());
      if (previousTokenImage == null) {
        // no leading separator: start from the context node
        childContextStepNode.setStringImage(".");
        childContextStepNode.setName(".");
        partitionedChildren = new ExpressionNode[]{childContextStepNode};
      } else if (previousTokenImage.equals("//")) {
        // must become ./descendant-or-self::node()
        childContextStepNode.setStringImage(".");
        childContextStepNode.setName(".");
        // need to create this step...descendant-or-self::node()
        PathStepNode expandedDoubleSlash =
                expandDoubleSlash(pathStepNode.getIdentifier());
        partitionedChildren = new ExpressionNode[]{
          childContextStepNode,
          expandedDoubleSlash
          };
      } else {
        // leading '/': start from the root
        childContextStepNode.setPreviousTokenImage("/");
        childContextStepNode.setStringImage("");
        childContextStepNode.setName("");
        partitionedChildren = new ExpressionNode[]{childContextStepNode};
      }
    } else {
      // E.g. e/f//^a at i 2 yields e, f and a trailing descendant-or-self::node() step, one slot
      // more than i. The copied steps are shared by reference, not cloned.
      if (previousTokenImage.equals("//")) {
        // must become e/f/d/*[local-name(.) = 'a']/ .descendant-or-self::node()
        partitionedChildren = new ExpressionNode[i + 1];
        partitionedChildren[i] =
                expandDoubleSlash(pathStepNode.getIdentifier());
      } else {
        partitionedChildren = new ExpressionNode[i];
      }
      for (int j = 0; j < i; j++) {
        // copy the preceding steps
        partitionedChildren[j] =
                (ExpressionNode) pathNode.getChildNodeAtPosition(j);
      }
    }
    return partitionedChildren;
  }

  /**
   * create a copy of the given node.
   *
   * @param pathNode the node to create the copy from
   * @return an empty copy of the specified node
   */
  private PathNode constructCopy(PathNode pathNode) {
    // Only the identifier, name and token data are copied; the caller sets the children
    // afterwards.
    PathNode pathNodeCopy = new PathNode(pathNode.getIdentifier());
    pathNodeCopy.setName(pathNode.getName());
    pathNodeCopy.setNextToken(pathNode.getNextToken());
    pathNodeCopy.setNextTokenImage(pathNode.getNextTokenImage());
    pathNodeCopy.setPreviousToken(pathNode.getPreviousToken());
    pathNodeCopy.setPreviousTokenImage(pathNode.getPreviousTokenImage());
    pathNodeCopy.setStringImage(pathNode.getStringImage());
    pathNodeCopy.setName(pathNode.getStringImage());
    return pathNodeCopy;
  }

  /**
   * resets the children of the given parentPathNode by adding the
   * function node to the beginning of a new array, followed by the
   * children after position idx. If the parent does not have a child
   * at the specified position idx then a new array is created with
   * the size of 1.
   *
   * @param parentPathNode whose children will be restructured.
   * @param functionNode   added as the first child in the structured list.
   * @param idx            the position in the parent path where this function node goes
   */
  private void restructureParentPathNode(PathNode parentPathNode, FunctionNode functionNode, int idx) {
    // The result is the function node followed by the children after idx. E.g. 5 children with idx
    // 2 give [call, child 3, child 4]. Children 0..2 are dropped because they are now rendered
    // into the call's first argument. If nothing follows idx, only [call] remains.
    int existingChildren = parentPathNode.numberOfChildNodes();
    Node[] children = null;
    if (existingChildren > idx) {
      int newChildCount = existingChildren - idx;
      children = new ExpressionNode[newChildCount];

      // shift existing children toward front of array,
      // i.e. towards 0, since functionNode
      // is to be added at the location idx
      for (int j = 1; j < newChildCount; j++) {
        // add existing children
        children[j] = parentPathNode.getChildNodeAtPosition(idx + j);
      }
    } else {
      children = new ExpressionNode[1];
    }

    // add function node to front
    children[0] = functionNode;
    // reset children of the given parent path node
    parentPathNode.setChildNodes(children);
  }

  /**
   * converts the given step node into a function call using the specified
   * arguments.
   *
   * @param stepNode     The PathStepNode to be replaced by a FunctionNode.
   * @param functionName the name of the function
   * @param argument1    the first string to put in the function
   * @param argument2    the second string to put in the function
   * @param argument3    the third string to put in the function
   * @return the function node that will replace the step node in the tree.
   */
  private FunctionNode transformToFunctionCall(ExpressionNode stepNode,
                                               String functionName,
                                               String argument1,
                                               String argument2,
                                               String argument3) {
    // add arguments
    StringNode argumentNode1 =
            (argument1 == null) ? null :
            new StringNode(argument1, false);
    // Arguments arrive already quoted, so the StringNodes are built with quoting off. Trailing
    // nulls are dropped: a null argument3 gives two arguments, and null argument2 and argument3
    // give one.
    StringNode argumentNode2 =
            (argument2 == null) ? null :
            new StringNode(argument2, false);
    StringNode argumentNode3 =
            (argument3 == null) ? null :
            new StringNode(argument3, false);

    ExpressionNode[] arguments = null;

    // collect the given arguments
    if (argument3 != null) {
      arguments = new ExpressionNode[]{
        argumentNode1,
        argumentNode2,
        argumentNode3};
    } else if (argument2 != null) {
      arguments = new ExpressionNode[]{argumentNode1, argumentNode2};
    } else {
      arguments = new ExpressionNode[]{argumentNode1};
    }

    // grab possible predicates
    ExpressionNode[] predicateList = stepNode.getAllPredicates();

    // convert to function node
    QNameNode qNameNode = new QNameNode(functionName);
    // "ap:documentAxis" is split into the children "ap" and "documentAxis" so the QNameNode
    // renders as prefix:local. A name without a colon gets no children.
    int indexOfColon = functionName.indexOf(':');
    if (indexOfColon > -1) {
      String firstPart = functionName.substring(0, indexOfColon);
      String secondPart = functionName.substring(indexOfColon + 1, functionName.length());
      qNameNode.addChildNode(new StringNode(firstPart), 0);
      qNameNode.addChildNode(new StringNode(secondPart), 1);
    }
    FunctionNode functionNode =
            new FunctionNode(qNameNode,
                    arguments,
                    predicateList);

    return functionNode;
  }

  /**
   * returns a quoted string
   *
   * @param str to be quoted.
   * @return given string enclosed within single quotes
   */
  private String quotedString(String str) {
    // Null passes through, so an absent optional argument stays absent.
    if (str == null) {
      return null;
    }
    return "'" + str + "'";
  }

  /**
   * creates the step that a '//' expands into,
   * i.e. /descendant-or-self::node()
   *
   * @return the expanded step node.
   */
  private PathStepNode expandDoubleSlash(int nodeID) {

    // This builds the layout transformPath reads: a name node with the axis at child 0 and the
    // node test at child 1. The leading "/" makes it render as /descendant-or-self::node().
    PathStepNode expandedNode = new PathStepNode(nodeID);
    SimpleNode pathStepNameNode = new
            SimpleNode(
            "expanded-doubleslash"
    );
    StringNode axisSpecifierNode = new StringNode("descendant-or-self::");
    StringNode nameTestNode = new StringNode("node()");
    pathStepNameNode.addChildNode(axisSpecifierNode,
            0);
    pathStepNameNode.addChildNode(nameTestNode, 1);
    expandedNode.addChildNode(pathStepNameNode);
    expandedNode.setName("descendant-or-self::" +
            "node()");
    expandedNode.setPreviousTokenImage("/");

    return expandedNode;
  }

  /**
   * Demo that parses a sample path, transforms it with a fresh Namespace as resolver, and prints
   * the rendering before and after.
   */
  public static void main(String[] args) {
    try {
      String tmp = "/soapenv:Envelope/soapenv:Body/*[local-name(.)='submitResponse']/^submitReturn/^message";
      String tmp2 = null;
      Namespace nscontext = new com.raldevik.util.xml.Namespace();

      tmp = "e/d/^a/^b";


      tmp2 = tmp;
      System.out.println("transformation for = " + tmp2);
      ExpressionTree tree = new ExpressionTree(tmp2);
      Node top = tree.construct();
      String reconstructed = ((XPathNode) top).getFullName();
      System.out.println("top = " + top);
      System.out.println("reconstructed 1 = " + reconstructed);
      TreeTransformer transformer = new TreeTransformer(top, nscontext);
      transformer.transformTree();
      reconstructed = ((XPathNode) top).getFullName();
      System.out.println("reconstructed 2 = " + reconstructed);
    } catch (TransformerException e) {
      e.printStackTrace();
    }
  }
}
