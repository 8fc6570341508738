/*
 * Numeric identifiers for the node types of the expression tree, paired by index with the names in
 * jjtNodeName.
 */
package com.raldevik.util.xpath;

/**
 * Identifiers and names of the expression tree node types.
 */
public interface XPathRecognizerTreeConstants {
  public int JJTXPATHNODE = 0;
  public int JJTVOID = 1;
  public int JJTBINARYOPERATORNODE = 2;
  public int JJTUNARYOPERATORNODE = 3;
  public int JJTPATHNODE = 4;
  public int JJTPATHSTEPNODE = 5;
  public int JJTSIMPLENODE = 6;
  public int JJTSTRINGNODE = 7;
  public int JJTPARENTHESIZEDNODE = 8;
  public int JJTMARKEDFORPREDICATESNODE = 9;
  public int JJTNUMBERNODE = 10;
  public int JJTVARIABLENODE = 11;
  public int JJTFUNCTIONNODE = 12;
  public int JJTQNAMENODE = 13;

  /**
   * Indexed by the identifiers above, so jjtNodeName[JJTQNAMENODE] is "QNameNode". A new type
   * needs a constant and a name at the same position.
   */
  public String[] jjtNodeName = {
    "XPathNode",
    "void",
    "BinaryOperatorNode",
    "UnaryOperatorNode",
    "PathNode",
    "PathStepNode",
    "SimpleNode",
    "StringNode",
    "ParenthesizedNode",
    "MarkedForPredicatesNode",
    "NumberNode",
    "VariableNode",
    "FunctionNode",
    "QNameNode"};
}
