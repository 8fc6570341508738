package com.raldevik.util.xmlaccess.parser;

import com.raldevik.util.xpath.Node;
import com.raldevik.util.xpath.XPathNode;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.transform.TransformerException;

/**
 * A wrapper for the xpathTree.
 */
public class XPathTree {

  /** 
   * The xpath tree. 
   */
   private Node xpathTree;
  
  /**
   * Create the XPath tree from a string.
   * It is expected that the string is a valid xpath expression.
   */
  public XPathTree(String expression) throws TransformerException {
    try {
      Reader reader;
      reader = new StringReader(expression);
      XPathRecognizer parser;
      parser = new XPathRecognizer(reader);
      // The parse must run first; the root node can only be read from the parser after it.
      parser.XPathExpr();
      this.xpathTree = parser.getSyntaxTreeRootNode();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure, checked or not, surfaces as a TransformerException carrying only the message
      // text.
      throw new TransformerException(ex.getMessage());
    }
  }
  
  
  public Node getTree() {
    return xpathTree;
  }

  public String makeString() {
    return makeString(this.xpathTree);
  }

  public static String makeString(Node top){
    // top must be an XPathNode; any other Node type throws ClassCastException.
    String reconstructed = ((XPathNode)top).getFullName();
    return reconstructed;
  }

}
