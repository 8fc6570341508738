/*
 * Registers SOAP support for WSDL bindings in shared registries: the SOAP 1.1 and 1.2 binding
 * extension factories, a transport-scheme extension, the HTTP binding filter and a set of SOAP
 * transport protocols keyed by URI. The module instance is static. ensureLoaded creates and
 * initializes one lazily, while the module manager path makes the manager-created object the
 * instance before registering. Registration must run before anything asks SOAPTransportProtocol
 * for its default, because getDefault throws if the SOAP/HTTP URI was never registered.
 */
package com.raldevik.util.wsdl;

import com.raldevik.modman.IModmanBackplane;
import com.raldevik.modman.ModmanModule;
import com.raldevik.util.readers.XMLUtil;

import org.w3c.dom.Element;

public class SOAPModule implements ModmanModule
{
	/**
	 * Null until ensureLoaded or the backplane initialize sets it; ensureLoaded checks it to avoid
	 * registering twice.
	 */
	private static SOAPModule moduleInstance;

    // *********************************************************************************************
    public static class TransportScheme extends BindingExtension
    {
        /**
         * This namespace and the local name transportExtn together identify the binding child
         * element this extension handles; the factory reports both so that element can be matched
         * to it.
         */
        public static final String AP_WSDL_EXTN_NS = "http://namespace.raldevik.com/wsdlExtensions";

        // *****************************************************************************************
        public static class Factory implements BindingExtensionFactory
        {
            public Factory()
            {
            }

            public String getExtensionNamespaceURI()
            {
                return AP_WSDL_EXTN_NS;
            }

            public String getExtensionLocalName()
            {
                return "transportExtn";
            }

            /**
             * Each matching element yields a new extension, and its constructor reads the scheme
             * attribute immediately.
             */
            public BindingExtension create(WSDLReader reader, Binding owningBinding, Element bindingElement)
            {
                return new TransportScheme(reader, owningBinding, bindingElement);
            }
        }

        // *****************************************************************************************

        private String m_scheme;


        // *****************************************************************************************
        public TransportScheme(WSDLReader reader, Binding owningBinding, Element bindingElement)
        {
            super(reader);
            initialize(reader, owningBinding, bindingElement);
        }

        // *****************************************************************************************
        @Override
        protected void /*implements BindingExtension*/ initialize(WSDLReader reader, Binding owningBinding, Element bindingElement)
        {
            // If any argument is null the scheme attribute is not read, and getScheme returns
            // null.
            if ((null == bindingElement) || (null == reader) || (null == owningBinding))
            {
                return;
            }

            m_scheme = XMLUtil.getTextAttr(bindingElement, "scheme");
        }

        // *****************************************************************************************
        @Override
        public void /*implements BindingExtension*/ resolve(WSDLReader reader, Element elm)
        {
            // Do nothing.
        }

        // *****************************************************************************************
        public String getScheme()
        {
            return m_scheme;
        }

        // *****************************************************************************************
        @Override
        public boolean continueEval()
        {
            return true;
        }

        // *****************************************************************************************
        @Override
        protected OperationExtension newOpExt(WSDLReader reader, Element elm)
        {
            // The extension contributes nothing per operation: operation extensions, binding name
            // and namespace, protocol names and port extensions all come back null.
            return null;
        }

        // *****************************************************************************************
        @Override
        protected OperationExtension newOpExt(WSDLReader reader, Operation op)
        {
            return null;
        }

        // *****************************************************************************************
        @Override
        public String getBindingName()
        {
            // Nothing.
            return null;
        }

        // *****************************************************************************************
        @Override
        public String getBindingNS()
        {
            // Nothing.
            return null;
        }

        // *****************************************************************************************
        @Override
        public String getApplicationProtocolName()
        {
            // Nothing.
            return null;
        }

        // *****************************************************************************************
        @Override
        public String getTransportProtocolName()
        {
            return null;
        }

        // *****************************************************************************************
        @Override
        public PortExtension createPortExtension()
        {
            return null;
        }
    }

    /**
     * The first call builds and initializes the module; later calls do nothing because
     * moduleInstance is already set.
     */
    public static void ensureLoaded()
    {
        if (moduleInstance == null)
        {
            moduleInstance = new SOAPModule();
            moduleInstance.initialize();
        }
    }

    public void initialize()
	{
		// Three factories are registered, so SOAP 1.1, SOAP 1.2 and transportExtn binding elements
		// each have a creator.
		BindingExtension.register(new SOAPBinding1_1.Factory());
		BindingExtension.register(new SOAPBinding1_2.Factory());
		BindingExtension.register(new TransportScheme.Factory());

		BindingFilters.addSupportedFilter(SOAPBinding.HTTP_FILTER);

		// Register the known SOAP transport protocols.
		SOAPTransportProtocol.register(new SOAPTransportProtocol("HTTP",
																 SOAPTransportProtocol.HTTP));

		SOAPTransportProtocol tp = null;
		// The protocol map is keyed by URI, so both HTTP entries are kept: the SOAP 1.1 and SOAP
		// 1.2 HTTP bindings share the common name HTTP but have different URIs.
		tp = new SOAPTransportProtocol("HTTP", SOAPTransportProtocol.HTTP_SOAP12);
		SOAPTransportProtocol.register(tp);
		tp = new SOAPTransportProtocol("JMS", SOAPTransportProtocol.JMS);
		SOAPTransportProtocol.register(tp);
		SOAPTransportProtocol.register(new SOAPTransportProtocol("SMTP", SOAPTransportProtocol.SMTP));

		// This entry uses a URN rather than an HTTP-style URI; getCommonName on that URN gives
		// RaldeVikObservedMessage.
		SOAPTransportProtocol.register(new SOAPTransportProtocol("RaldeVikObservedMessage", "urn:com.raldevik.transport.observer"));
    }

    public void initialize(IModmanBackplane modmanBackplane)
    {
        // The manager's object becomes the static instance, so a later ensureLoaded does not
        // register everything a second time.
        moduleInstance = this;
        initialize();
    }

    // *********************************************************************************************
    public void initializationComplete(IModmanBackplane modmanBackplane)
    {
        // Nothing yet.
    }

    // *********************************************************************************************
    public void destroy(IModmanBackplane iModmanBackplane)
    {
    }
}
