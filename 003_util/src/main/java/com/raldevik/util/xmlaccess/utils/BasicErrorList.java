package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.XMLCreator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This is a basic, no frills, implementation of ErrorList which
 * simply keeps a list of all errors reported and only reports them when toString() 
 * and or toXML() is called.
 */
public class BasicErrorList extends ErrorList {
  
  /**
   * Created on the first report, so it may be null; every reader checks for that.
   */
  private ArrayList errorList;
  private int errorCnt;
  private int warningCnt;

  // local text manager
  private static TextManager errors = Package.errors;

  /**
   * Builds a fresh instance and copies the counters; the list copy is shallow, so both lists share
   * the same UnitError objects.
   */
  public Object clone() throws CloneNotSupportedException
  {
    BasicErrorList n = new BasicErrorList();
    n.errorCnt = this.errorCnt;
    n.warningCnt = this.warningCnt;
    if (errorList != null)
      n.errorList = (ArrayList)errorList.clone();
    return n;
  }
  
  public void clearErrors()
  {
    this.errorCnt = 0;
    this.warningCnt = 0;
    // Counters and list are reset together so the counts keep matching the list contents.
    if (errorList != null)
      errorList.clear();
  }
  
  public int getErrorCount() 
  {
    return errorCnt;
  }

  public int getWarningCount() 
  {
    return warningCnt;
  }

  /**
   * Report an error at the given xpath location.
   * Errors can have a severity of warning meaning minor issue. 
   * Finally, errors can also contain the Exception that was the root cause.
   */
  public void rawReportError(Severity severity, String atNodeXPath, Throwable rootCause, String msg, Object[] params)
  {
    // The message is formatted once, here: pattern "at {0}" with params {"/a"} is stored as "at
    // /a".
    UnitError err = new UnitError(severity, atNodeXPath, rootCause, MessageFormat.format(msg, params));
    // Every severity other than WARNING counts as an error.
    if (severity != Severity.WARNING) 
      errorCnt++;
    else warningCnt++;
    if (errorList == null)
      errorList = new ArrayList();
    errorList.add(err);
  }

  /**
   * Copy errors contained with in an ErrorList
   */
  public void reportErrors(ErrorList errs)
  {
    if (errs == null) return;
    // Copying a list into itself would add to the list being iterated, so that is refused.
    if (errs == this)
      throw new IllegalStateException(errors.getText("BasicError-Illegal-Exception"));
    Iterator i = new ArrayList(errs.getErrors()).iterator();
    while(i.hasNext()) {
      UnitError err = (UnitError)i.next();
      // Null entries are skipped and not counted.
      if (err != null) {
        if (err.severity != Severity.WARNING) 
          errorCnt++;
        else warningCnt++;
        if (errorList == null)
          errorList = new ArrayList();
        errorList.add(err);
      }
    }
  }

  /**
   * Return a collection of UnitError objects
   */
  public Collection getErrors()
  {
    // With nothing reported, callers get a new empty list; otherwise this is the live internal
    // list, not a copy.
    if (errorList == null)
      return new ArrayList();
    else return errorList;
  }
  
  /*
   * Return a string representation of the errors list.
   */
  @Override
  public String toString()
  {
    return toString(true);
  }

  /*
   * Return a string representation of the errors list.
   */
  public String toString(boolean includeStackTraces)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("Found ");
    buf.append(errorCnt);
    buf.append(" errors and ");
    buf.append(warningCnt);
    buf.append(" warnings.\n");
    if (errorList != null) {
      for (int i=0; i < errorList.size(); i++) {
        UnitError err = (UnitError)errorList.get(i);
        if (err != null) {
          err.appendToBuf(buf, "    ", includeStackTraces);
          buf.append("\n");
        }
      }
    }
    return buf.toString();
  }

  /**
   * Return an xml text version of the errors list.
   */
  @Override
  public String toXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<ap:errors errorCount=\"");
    buf.append(errorCnt);
    buf.append("\" warningCount=\"");
    buf.append(warningCnt);
    buf.append("\" xmlns:ap=\"");
    buf.append("http://namespace.vendor.example/amf");
    buf.append("\">\n");
    if (errorList != null) {
      for (int i=0; i < errorList.size(); i++) {
        UnitError err = (UnitError)errorList.get(i);
        if (err != null)
          err.appendXMLToBuf(buf, "    ");
      }
    }
    buf.append("</ap:errors>\n");
    return buf.toString();
  }

  /* (non-Javadoc)
   * @see com.raldevik.util.xmlaccess.utils.ErrorList#toXML(com.raldevik.util.xml.XMLCreator)
   */
  @Override
  public void toXML(XMLCreator xc)
  {
    xc.writeRaw(toXML());
  }
}
