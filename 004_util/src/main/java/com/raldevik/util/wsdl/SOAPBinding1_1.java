/*
 * SOAP 1.1 form of SOAPBinding: supplies the 1.1 binding namespace, which the shared constructor
 * checks the element against, the 1.1 envelope namespace, and the application protocol name SOAP.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class SOAPBinding1_1 extends SOAPBinding {
  public static String SOAP_APP_PROTOCOL_NAME = "SOAP";
  public static String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

  /**
   * @see com.raldevik.util.wsdl.SOAPBinding#SOAPBinding(com.raldevik.util.wsdl.WSDLReader,
   *      com.raldevik.util.wsdl.Binding, org.w3c.dom.Element)
   */
  SOAPBinding1_1(WSDLReader reader, Binding owningBinding, Element bindingElement) {
    super(reader, owningBinding, bindingElement);
  }

  /**
   * @see com.raldevik.util.wsdl.SOAPBinding#getBindingNS()
   */
  public String getBindingNS() {
    return SOAP_NS;
  }

  public String getEnvelopeNS() {
    return "http://schemas.xmlsoap.org/soap/envelope/";
  }

  public String getApplicationProtocolName() {
    return SOAP_APP_PROTOCOL_NAME;
  }

  /**
   * Keyed on the 1.1 namespace with the local name binding; create parses the element through the
   * shared SOAPBinding constructor, which reports problems through the reader.
   */
  static class Factory implements BindingExtensionFactory {
    public String getExtensionNamespaceURI() {
      return SOAPBinding1_1.SOAP_NS;
    }

    public String getExtensionLocalName() {
      return "binding";
    }

    public BindingExtension create(WSDLReader reader, Binding owningBinding, Element bindingElement) {
      return new SOAPBinding1_1(reader, owningBinding, bindingElement);
    }
  }
}
