/*
 * Reads a SOAP binding element of a WSDL document and resolves its style and transport, supplying
 * the SOAP-specific operation extensions, port extensions and names. The constructor validates the
 * element, maps the style, and looks the transport URI up among the known SOAP transport
 * protocols. When none matches, it builds an unknown-transport protocol and passes it to
 * SOAPTransportProtocol.register. Concrete subclasses fix the namespaces and the application
 * protocol name for each SOAP version, and the nested Style values and filters help select
 * bindings.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class SOAPBinding extends BindingExtension implements WsdlTransportProtocolUser {
  private SOAPBinding.Style bindingStyle;
  private String transport;
  private SOAPTransportProtocol m_soapTransport;

  /**
   * Transport URIs mapped to scheme names; consulted only when SOAPTransportProtocol.find has no
   * protocol for the transport.
   */
  static Map wcfProtocolMap = new HashMap();
  static {
    wcfProtocolMap.put("http://schemas.microsoft.com/soap/named-pipe", "NET.PIPE");
    wcfProtocolMap.put("http://schemas.microsoft.com/soap/msmq", "NET.MSMQ");
    wcfProtocolMap.put("http://schemas.microsoft.com/soap/tcp", "NET.TCP");
    wcfProtocolMap.put("http://schemas.microsoft.com/soap/peer", "NET.P2P");

  }
  public static final String NET_MSMQ = "http://schemas.microsoft.com/soap/msmq";

  public static final String NET_NAMED_PIPE = "http://schemas.microsoft.com/soap/named-pipe";

  public static final String NET_PEER_TRANSPORT = "http://schemas.microsoft.com/soap/peer";

  public static final String NET_TCP = "http://schemas.microsoft.com/soap/tcp";

  /**
   * ANY_FILTER matches every binding backed by a SOAPBinding of either version; HTTP_FILTER
   * matches only those whose transport is exactly the SOAP over HTTP URI.
   */
  public static final BindingFilter ANY_FILTER = new SOAPBinding.Filter();

  public static final BindingFilter HTTP_FILTER = new SOAPBinding.TransportFilter(
      "http://schemas.xmlsoap.org/soap/http");

  SOAPBinding(WSDLReader reader, Binding owningBinding, Element bindingElement) {
    super(reader);
    String uri = bindingElement.getNamespaceURI();
    // uri is null-checked first because getNamespaceURI returns null for elements without a
    // namespace; a mismatch is reported and parsing continues.
    if (uri == null || !uri.equals(getBindingNS()) || !bindingElement.getLocalName().equals("binding")) {
      reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null, "not-soap-binding",
          new Object[] { uri, bindingElement.getNodeName(), owningBinding.getName() });
    }
    String styleString = XMLUtil.getTextAttr(bindingElement, "style");
    // A missing style attribute yields DOCUMENT; any unrecognized value leaves bindingStyle null
    // after the error.
    bindingStyle = Style.create(styleString);
    if (bindingStyle == null) {
      reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null, "unknown-style",
          new Object[] { styleString, owningBinding.getName() });
    }
    transport = XMLUtil.getTextAttr(bindingElement, "transport");

    if (transport != null) {
      m_soapTransport = SOAPTransportProtocol.find(transport);
    }

    // Strict mode only adds an error; the fallback below still runs, so a protocol can be created
    // even after the error.
    if (reader.isStrict() && m_soapTransport == null) {
      if (transport == null) {
        reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null, "no-transport",
            new Object[] { owningBinding.getName() });
      } else {
        reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null, "unknown-transport",
            new Object[] { transport, owningBinding.getName() });
      }
    }

    // Example: the tcp URI gives scheme NET.TCP and a protocol named NET.TCP for that URI. An
    // unlisted URI, with no scheme from the owning binding, becomes its own scheme. A missing
    // transport with no scheme leaves m_soapTransport null.
    if (m_soapTransport == null) {
      String scheme = null;

      // Unknown transport: take the scheme from the WCF table or from the
      // binding's own transport scheme, else fall back to the transport URI.
      if (wcfProtocolMap.containsKey(transport))
        scheme = (String) wcfProtocolMap.get(transport);
      else if (owningBinding.getExtension() instanceof SOAPModule.TransportScheme
          && null != ((SOAPModule.TransportScheme) owningBinding.getExtension()).getScheme())
        scheme = ((SOAPModule.TransportScheme) owningBinding.getExtension()).getScheme();

      if (null != scheme)
        m_soapTransport = new SOAPTransportProtocol.UnknownTransportProtocol(scheme, transport);

      if (null == m_soapTransport && null != transport)
        m_soapTransport = new SOAPTransportProtocol.UnknownTransportProtocol(transport, transport);
      if (null != m_soapTransport)
        SOAPTransportProtocol.register(m_soapTransport);
    }

    // Called last, once the style and transport fields are set.
    initialize(reader, owningBinding, bindingElement);
  }

  public PortExtension createPortExtension() {
    // Without a resolved transport, falls back to a plain SOAPAddress.
    if (m_soapTransport == null)
      return createDefaultPortExtension();
    return m_soapTransport.createPortExtension(this);
  }

  public abstract String getBindingNS();

  public abstract String getEnvelopeNS();

  protected OperationExtension newOpExt(WSDLReader reader, Element elm) {
    return new SOAPOperation(reader, this, elm);
  }

  protected OperationExtension newOpExt(WSDLReader reader, Operation op) {
    return new SOAPOperation(this, op);
  }

  public SOAPBinding.Style getStyle() {
    return bindingStyle;
  }

  public String getTransport() {
    return transport;
  }

  public SOAPTransportProtocol getTransportProtocol() {
    return m_soapTransport;
  }

  public static class Style {
    public static final Style RPC = new SOAPBinding.Style("rpc");

    public static final Style DOCUMENT = new SOAPBinding.Style("document");

    private String name;

    private Style(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }

    public String getName() {
      return name;
    }

    /**
     * Matching is case-sensitive: rpc and document are accepted, RPC returns null, and null input
     * gives the default DOCUMENT.
     */
    static Style create(String style) {
      if (style == null)
        return Style.DOCUMENT;
      else if (RPC.getName().equals(style))
        return RPC;
      else if (DOCUMENT.getName().equals(style))
        return DOCUMENT;
      else
        return null;
    }
  }

  /**
   * Any Binding who's extension is a SOAPBinding.
   */
  public static class Filter implements BindingFilter {
    public boolean matches(Binding b) {
      return b.getExtension() instanceof SOAPBinding;
    }
  }

  public static class TransportFilter implements BindingFilter {
    private String transport;

    public TransportFilter(String transport) {
      this.transport = transport;
    }

    public boolean matches(Binding b) {
      BindingExtension ext = b.getExtension();
      if (ext instanceof WsdlTransportProtocolUser) {
        WsdlTransportProtocolUser bnd = (WsdlTransportProtocolUser) ext;
        // Exact string comparison, so a binding with a null or differently spelled transport does
        // not match.
        if (transport.equals(bnd.getTransport())) {
          return true;
        }
      }
      return false;
    }
  }

  public PortExtension createDefaultPortExtension() {
    return new SOAPAddress();
  }

  /**
   * Checks if the given namespace URI is a SOAP binding namespace URI.
   * 
   * @param soapBindingNS
   *          the namespace URI.
   * @return true if soapBindingNS is the namespace URI of a SOAP binding, false
   *         otherwise.
   */
  public static boolean isSOAPBinding(String soapBindingNS) {
    // null compares unequal to both constants, so it returns false.
    return SOAPBinding1_1.SOAP_NS.equals(soapBindingNS)
        || SOAPBinding1_2.SOAP_NS.equals(soapBindingNS);
  }

  public abstract String getApplicationProtocolName();

  public String getTransportProtocolName() {
    return SOAPTransportProtocol.getCommonName(transport);
  }

  public String getBindingName() {
    // Joins the subclass's application protocol name and the transport's common name with a slash.
    return getApplicationProtocolName() + "/"
        + SOAPTransportProtocol.getCommonName(transport);
  }
}
