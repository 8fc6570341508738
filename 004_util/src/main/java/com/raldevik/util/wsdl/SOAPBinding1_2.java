/*
 * SOAP 1.2 form of SOAPBinding: supplies the soap12 binding namespace, which the shared
 * constructor checks the element against, the 1.2 envelope namespace, and the application protocol
 * name SOAP1.2.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class SOAPBinding1_2 extends SOAPBinding {
  public final static String SOAP_APP_PROTOCOL_NAME = "SOAP1.2";
  public final static String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";

  /**
   * @see com.raldevik.util.wsdl.SOAPBinding#SOAPBinding(com.raldevik.util.wsdl.WSDLReader,
   *      com.raldevik.util.wsdl.Binding, org.w3c.dom.Element)
   */
  SOAPBinding1_2(WSDLReader reader, Binding owningBinding, Element bindingElement) {
    super(reader, owningBinding, bindingElement);
  }

  /**
   * @see com.raldevik.util.wsdl.SOAPBinding#getBindingNS()
   */
  public String getBindingNS() {
    return SOAP_NS;
  }

  public String getEnvelopeNS() {
    return "http://www.w3.org/2003/05/soap-envelope";
  }

  public String getApplicationProtocolName() {
    return SOAP_APP_PROTOCOL_NAME;
  }

  /**
   * Keyed on the soap12 namespace with the local name binding; create parses the element through
   * the shared SOAPBinding constructor, which reports problems through the reader.
   */
  static class Factory implements BindingExtensionFactory {
    public String getExtensionNamespaceURI() {
      return SOAPBinding1_2.SOAP_NS;
    }

    public String getExtensionLocalName() {
      return "binding";
    }

    public BindingExtension create(WSDLReader reader, Binding owningBinding, Element bindingElement) {
      return new SOAPBinding1_2(reader, owningBinding, bindingElement);
    }
  }
}
