package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * An extension representing a binding in the RaldeVik
 * Message format.
 */
public class XMLBinding extends BindingExtension implements WsdlTransportProtocolUser {
    /**
     * This same namespace is used by the factory and by getBindingNS.
     */
    public static final String AP_XML_NS = "http://namespaces.raldevik.com/wsdl/xml/";

    /**
     * This single shared filter instance is registered by XMLModule.
     */
    public static final BindingFilter FILTER = new XmlBindingFilter();


    private String m_transport;
    private SOAPTransportProtocol m_transportProtocol;

    XMLBinding(WSDLReader reader, Binding owningBinding, Element bindingElement) {
        super(reader);

        String uri = bindingElement.getNamespaceURI();
        // A wrong namespace or local name is reported as an error, but construction continues.
        if (uri == null || !uri.equals(getBindingNS()) ||
            !bindingElement.getLocalName().equals("binding")) {
            reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null,
                                     "not-xml-binding",
                                     new Object[]{uri, bindingElement.getNodeName(), owningBinding.getName()});
        }

        // Read the transport attribute
        m_transport = XMLUtil.getTextAttr(bindingElement, "transport");
        if (m_transport != null) {
            m_transportProtocol = SOAPTransportProtocol.find(m_transport);
        }

        // Only strict reading reports a missing or unrecognised transport.
        if (reader.isStrict()) {
            if (m_transportProtocol == null) {
                if (m_transport == null) {
                    reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null,
                                             "xml-no-transport",
                                             new Object[]{owningBinding.getName()});
                } 
                else {
                    reader.reportErrorWithID(ErrorList.ERROR, bindingElement, null,
                                             "xml-unknown-transport",
                                             new Object[]{m_transport, owningBinding.getName()});
                }
            }
        }

        // After this fallback m_transportProtocol is never null, which createPortExtension and
        // getTransportProtocolName rely on. m_transport itself may still be null.
        if (m_transportProtocol == null) {
            // Allow processing for non-strict or guessy cases
            m_transportProtocol = new SOAPTransportProtocol.UnknownTransportProtocol(m_transport);
        }

        // Initialization runs last, once the transport protocol is fixed.
        initialize(reader, owningBinding, bindingElement);
    }

    protected void initialize(WSDLReader reader, Binding owningBinding, Element bindingElement) {
        super.initialize(reader, owningBinding, bindingElement);
    }

    /**
     * Finish the binding by resolving object references
     *
     * @param reader The WSDLReader used to load the binding
     */
    public void resolve(WSDLReader reader, Element elm) {
        super.resolve(reader, elm);

        // Operation checks run only after the base class has resolved the binding's references.
        checkBinding(reader);
    }

    /**
     * Checks every operation, and allows at most one default operation. Each extra default is
     * reported against the first one found, and the first remains the default.
     */
    private void checkBinding(WSDLReader reader) {
        XMLOperation defOp = null;
        Iterator ops = operations.iterator();

        while (ops.hasNext()) {
            // The cast relies on both newOpExt methods always creating XMLOperation.
            XMLOperation op = (XMLOperation)ops.next();

            // Self check to validate the the number of parts and their type.
            op.checkXMLOperation(reader);

            // Single op binding specific check for default operations (those that have
            // an input of <any> type
            if (op.isDefaultOperation()) {
                if (defOp != null) {
                    // Default found, but already one default found...
                    reader.reportErrorWithID(ErrorList.ERROR, null, null,
                                             "xml-op-multiple-default",
                                             new Object[]{op.getBinding().getName(),
                                                          defOp.getOperation().getName(),
                                                          op.getOperation().getName()}
                                             );
                    continue;
                }

                defOp = op; // first default
            }
        }
    }

    /**
     * Get the Transport as found in the binding
     *
     * @return the transport protocol
     */
    public SOAPTransportProtocol getTransportProtocol() {
        return m_transportProtocol;
    }

    /**
     * Create a port extension of the appropriate type
     */
    public PortExtension createPortExtension() {
        return m_transportProtocol.createPortExtension(this);
    }

    /**
     * Get the name of the Application Protocol (XML)
     *
     * @return the name of the Application Protocol (e.g., SOAP or XML)
     */
    public String getApplicationProtocolName() {
        return "XML";
    }

    /**
     * Get the name of the binding
     * e.g., XML/HTTP, SOAP/HTTP, etc
     *
     * @return the name of the binding
     */
    public String getBindingName() {
        // For example, "XML/HTTP" when the transport's common name is HTTP.
        return getApplicationProtocolName() + "/" + getTransportProtocolName();
    }

    /**
     * Get the namespace of this binding
     *
     * @return the namespace
     */
    public String getBindingNS() {
        return AP_XML_NS;
    }

    /**
     * Get the name of the transport protocol (e.g., HTTP)
     *
     * @return the transport protocol name
     */
    public String getTransportProtocolName() {
        return m_transportProtocol.getCommonName();
    }

    protected OperationExtension newOpExt(WSDLReader reader, Element elm) {
        return new XMLOperation(reader, this, elm);
    }

    protected OperationExtension newOpExt(WSDLReader reader, Operation op) {
        return new XMLOperation(reader, this, op);
    }

    static class Factory implements BindingExtensionFactory {
        /**
         * Get the namespace of this extension
         *
         * @return the namespace
         */
        public String getExtensionNamespaceURI() {
            return AP_XML_NS;
        }

        /**
         * Get the name of the <binding> element
         *
         * @return the local name
         */
        public String getExtensionLocalName() {
            return "binding";
        }

        public BindingExtension create(WSDLReader reader, Binding owningBinding, Element bindingElement) {
            return new XMLBinding(reader, owningBinding, bindingElement);
        }
    }

    /**
     * A Custom BindingFilter that can be used to filter for RaldeVik XML Bindings.
     */
    public static class XmlBindingFilter implements BindingFilter {
        /**
         * Matches only bindings whose extension is an XMLBinding.
         */
        public boolean matches(Binding b) {
            return b.getExtension() instanceof XMLBinding;
        }
    }

    /**
     * Always returns an XMLAddress regardless of transport, whereas createPortExtension delegates
     * to the transport protocol.
     */
    public PortExtension createDefaultPortExtension() {
        return new XMLAddress();
    }

    public String getTransport() {
        // This is the raw transport attribute, which is null when absent.
        return m_transport;
    }

}
