/*
 * Models a WSDL http:binding element and the settings shared by its operations. The constructor
 * checks that the element is "binding" in the WSDL HTTP namespace, reporting an error but still
 * building the object when it is not. It then settles a single default verb from the verbDefault
 * or verb attribute and only afterwards calls initialize. Operation extensions are made as
 * HTTPOperation through the two newOpExt overloads, and those operations fall back to
 * getVerbDefault when they have no verb of their own. The nested Factory builds instances for that
 * namespace and local name, and FILTER selects bindings whose extension is an HTTPBinding.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;

/**
 * WSDL HTTP <binding> element.
 */
public class HTTPBinding extends BindingExtension {
  /**
   * One shared filter instance; it matches any Binding whose extension object is an HTTPBinding.
   */
  public static final BindingFilter FILTER = new HttpBindingFilter();

  private String verbDefault; // The current verbDefault attribute of the binding (may be null).

  /*package*/ HTTPBinding(WSDLReader reader, Binding owningBinding, Element bindingElement) {
    super(reader);
    // Check the NS and name of this element.
    String uri = bindingElement.getNamespaceURI();
    // The null check comes first because an element with no namespace gives a null URI.
    if (uri == null || !uri.equals("http://schemas.xmlsoap.org/wsdl/http/") || !bindingElement.getLocalName().equals("binding")) {
      reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null, "not-http-binding", new Object[]{uri,bindingElement.getNodeName(),owningBinding.getName()});
    }
    // Get the verbDefault attribute, if present. Not valid together with "verb", which is used as a fallback.
    verbDefault = XMLUtil.getTextAttr(bindingElement, "verbDefault");
    String verb = XMLUtil.getTextAttr(bindingElement, "verb");
    // If both attributes are present, an error is reported and verbDefault wins: verbDefault="GET"
    // with verb="POST" keeps "GET". If only verb="POST" is given, verbDefault becomes "POST".
    if (verbDefault != null && verb != null) {
      reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null, "multiple-verb-attributes", new Object[]{owningBinding.getName()});
    } else if (verbDefault == null) {
      verbDefault = verb;
    }
    // Called only after verbDefault is final, so anything initialize triggers sees the resolved
    // value.
    initialize(reader, owningBinding, bindingElement);
  }

  /**
   * Builds the extension for an operation described by an XML element.
   */
  protected OperationExtension newOpExt(WSDLReader reader, Element elm) {
    return new HTTPOperation(reader, this, elm);
  }

  /**
   * Builds a blank extension for an Operation that has no HTTP element.
   */
  protected OperationExtension newOpExt(WSDLReader reader, Operation op) {
    return new HTTPOperation(reader, this, op);
  }

  public String getBindingName() {
    return "HTTP GET/POST";
  }

  public String getBindingNS() {
    return "http://schemas.xmlsoap.org/wsdl/http/";
  }

  public String getApplicationProtocolName() {
    return "XML";
  }

  public String getTransportProtocolName() {
    return "HTTP";
  }

  public PortExtension createPortExtension() {
    return new HTTPAddress();
  }

  public String getVerbDefault() {
    return verbDefault;
  }

  // Factory
  static class Factory implements BindingExtensionFactory {
    public String getExtensionNamespaceURI() {
      return "http://schemas.xmlsoap.org/wsdl/http/";
    }

    public String getExtensionLocalName() {
      return "binding";
    }

    public BindingExtension create(WSDLReader reader, Binding owningBinding, Element bindingElement) {
      return new HTTPBinding(reader, owningBinding, bindingElement);
    }
  }
  
  // Simple BindingFilter for HTTP bindings.
  public static class HttpBindingFilter implements BindingFilter {
    public boolean matches(Binding b) {
      return b.getExtension() instanceof HTTPBinding;
    }
  }
}
