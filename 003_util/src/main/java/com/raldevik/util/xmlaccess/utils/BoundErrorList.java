package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.XMLCreator;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * This is a wrapper around another ErrorList that provides
 * a bound context Node parameter so that a lower level processing class does not
 * need to manage this parameter for every error call. 
 */
public class BoundErrorList extends ErrorList {
  
  private ErrorList target;
  private Node context;

  /**
   * Must be set before any other method is used; every forwarding call dereferences target.
   */
  public void setTarget(ErrorList target) {this.target = target;}
  public ErrorList getTarget() {return target;}
  
  public void setContext(Node context) {this.context = context;}
  public Node getContext() {return context;}

  public Object clone() throws CloneNotSupportedException {
    BoundErrorList n = (BoundErrorList)super.clone();
    return n;
  }

  /*
   * Forwarding Methods
   */
  
  public void clearErrors() 
  {
    target.clearErrors();
  }
  
  public boolean hasErrors() 
  {
    return target.hasErrors();
  }
  
  public boolean hasWarnings() 
  {
    return target.hasWarnings();
  }
  
  public int getErrorCount() 
  {
    return target.getErrorCount();
  }

  public int getWarningCount() 
  {
    return target.getWarningCount();
  }

  /**
   * Report an error at the given node, or at the bound context node if none is given.
   */
  public void reportError(Severity severity, org.w3c.dom.Node atNode, Throwable rootCause, String msg, Object[] params)
  {
    // An explicit node wins; only a null atNode falls back to the bound context, which may itself
    // be null.
    Node n = (atNode != null ? atNode : context);
    target.reportError(severity, n, rootCause, msg, params);
  }

  /**
   * Report an error at a specific Absolute Xpath location, or at the bound context node if none is given.
   */
  public void rawReportError(Severity severity, String atNodeXPath, Throwable rootCause, String msg, Object[] params)
  {
    String s = atNodeXPath;
    // The context is turned into an absolute XPath only when no path was given; with no context
    // the null path is forwarded as is.
    if ((atNodeXPath == null) && (context != null))
      s = XMLUtils.getXPathForNode(context);
    target.rawReportError(severity, s, rootCause, msg, params);
  }

  /**
   * Use this form when you already have a text manager loaded with the proper
   * resource bundle.
   *
   * @param txtMgr the TextManager used to look up msgID.
   */
  public void reportError(Severity severity, Node atNode, Throwable rootCause, TextManager txtMgr, String msgID,
      Object[] params) {
    Node n = (atNode != null ? atNode : context);
    target.reportError(severity, n, rootCause, txtMgr, msgID, params);
  }

  /**
   * Copy errors contained with in an ErrorList
   */
  public void reportErrors(ErrorList errs)
  {
    // Copies into the target; passing the target itself reaches the target's own self-copy check,
    // which BasicErrorList rejects.
    target.reportErrors(errs);
  }

  /**
   * Return a collection of UnitError objects
   */
  public Collection getErrors()
  {
    // This is the target's collection, so it also holds errors reported through any other wrapper
    // bound to the same target.
    return target.getErrors();
  }
  
  /*
   * Return a string representation of the errors list.
   */
  @Override
  public String toString()
  {
    return target.toString();
  }

  /*
   * Return a string representation of the errors list.
   */
  public String toString(boolean includeStackTraces)
  {
    return target.toString(includeStackTraces);
  }

  /**
   * Return an xml text version of the errors list.
   */
  @Override
  public String toXML()
  {
    return target.toXML();
  }

  /**
   * Push XML representation into a streaming xml creator.
   */
  @Override
  public void toXML(XMLCreator xc)
  {
    target.toXML(xc);
  }

}
