/*
 * Root of an expression tree. It renders its text by joining the children's text in order, with no
 * separators, and holds a map of token images that callers can read or replace. Its precedence is
 * 0 and each of its checks returns false.
 */
package com.raldevik.util.xpath;

import com.raldevik.util.xml.XMLCreator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Root node of an XPath expression tree.
 */

public class XPathNode extends ExpressionNode{
  /**
   * map of token images
   */
  private Map tokenImageMap = new HashMap();

  public XPathNode(final int id) {
    super(id);
  }

  public XPathNode(String name) {
    super(name);
  }

  public Map getTokenImageMap() {
    return tokenImageMap;
  }

  public void setTokenImageMap(Map tokenImageMap) {
    // Replaces the reference without copying, so later changes to the given map show through here.
    this.tokenImageMap = tokenImageMap;
  }

  /**
   * appends the full names of all children in order.
   *
   * @param stringBuffer
   */
  protected void doGetFullName(StringBuffer stringBuffer) {
    for (int i = 0; i < this.children.length; i++)  {
      ExpressionNode child = (ExpressionNode)children[i];
      child.doGetFullName(stringBuffer);
    }
  }



  public int getPrecedence()
  {
        return 0;
  }

  public boolean isOKOnMap()
  {
        return false;
  }

  public boolean isConstant()
  {
        return false;
  }


  public boolean isAbsolute()
  {
        return false;
  }

  /**
   * Adds nothing to the XML output and, below, no nodes to the set.
   */
  public void appendAsXML(XMLCreator creator) {
  }

  protected void doAppendNodes(Set nodeSet) {
  }
}
