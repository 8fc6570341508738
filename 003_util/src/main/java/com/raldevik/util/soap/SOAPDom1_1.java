package com.raldevik.util.soap;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SOAP 1.1 implementation of the version-specific helper. The Fault child
 * elements of this version are unqualified.
 *
 * <P><B>Note: </B>One non-standard (non-specification) variation for this version is
 *        the use of <code>soapenv:actor</code>, as opposed to simply
 *        <code>actor</code>.
 */
class SOAPDom1_1 extends SOAPDom {


  /**
   * The prefixed actor attribute tag used for SOAP 1.1 headers.
   */
  public static final String ACTOR = "soapenv:actor";


  /**
   * Package-private so that SOAP1_1 stays the single SOAP 1.1 instance.
   */
  SOAPDom1_1() {
    super("http://schemas.xmlsoap.org/soap/envelope/");
  }


  @Override
  public String standardPrefix() {
    return "soapenv";
  }


  @Override
  protected String getActorAttrTag() {
    return ACTOR;
  }


  @Override
  protected String getMustUnderstandValue(boolean value) {
    // SOAP 1.1 writes the flag as "1" or "0" rather than "true" or "false".
    if (value) {
      return "1";
    }
    return "0";
  }


  // Fault code into faultcode element
  @Override
  protected void createFaultCodeElement(Element fault, QName code) {
    // Null namespace and prefix make faultcode unqualified, matching the null getFaultElementNS.
    DOM.createChildQNameElement(fault, null, null, FAULTCODE, code);
  }


  @Override
  protected void createFaultStringElement(Element fault, String string) {
    Document doc = fault.getOwnerDocument();
    // createElement without a namespace keeps faultstring unqualified, as SOAP 1.1 requires.
    Element faultstring = doc.createElement(FAULTSTRING);
    faultstring.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(string)));
    fault.appendChild(faultstring);
  }


  @Override
  protected Element createFaultActorElement(Document doc) {
    return doc.createElement(FAULTACTOR);
  }


  @Override
  protected Element createFaultDetailElement(Document doc) {
    return doc.createElement(FAULTDETAIL);
  }


  @Override
  public String getDefaultEncodingStyle() {
    return "http://schemas.xmlsoap.org/soap/encoding/";
  }


  public String getFaultElementNS() {
    return null;
  }


  public String getFaultActorLName() {
    return FAULTACTOR;
  }


  public String getFaultCodeLName() {
    return FAULTCODE;
  }


  public String getFaultDetailLName() {
    return FAULTDETAIL;
  }


  public String getFaultStringLName() {
    return FAULTSTRING;
  }


  public QName getFaultCodeString(Element codeElm) throws QName.UnknownNamespaceException {
    // Returns null unless the element is an unqualified faultcode.
    if (!DOM.isNodeNamed(codeElm, getFaultElementNS(), getFaultCodeLName())) {
      return null;
    }
    return new QName(XMLUtils.getNodeString(codeElm), codeElm);
  }


  /**
   * Converts a dotted fault code name into its SOAP 1.1 form.
   *
   * @return for SOAP 1.1, the dotted name is in fact what we want to use...
   * @exception QName.UnknownNamespaceException which shouldn't occur for
   *            appropriate usage.
   */
  public QName getFaultCodeString1_1(QName dottedName) throws QName.UnknownNamespaceException {
    // SOAP 1.1 codes are already in dotted form, so the name is returned unchanged.
    return dottedName;
  }
}
