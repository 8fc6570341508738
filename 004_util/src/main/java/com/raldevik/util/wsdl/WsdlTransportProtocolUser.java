package com.raldevik.util.wsdl;

/**
 * An interface that those classes implement which make use
 * of SOAPTransportProtocol objects (such as a SOAPBinding
 * and XMLBinding.)  This class establishes defaultPortExtension
 * creation and knowledge of transport.
 */
public interface WsdlTransportProtocolUser
{

    /**
     * Create a new port extension which corresponds to this bindings transport.  THis is used
     * when this binding is being created, usually in a situation where a binding does not have
     * any ports correctly configured.  Use getTransport() to treat these in an agnostic fashion.
     *
     * @return a new port extension, configured to be used with this bindings transport protocol
     */
    PortExtension createDefaultPortExtension();


    /**
     * Return the Transport (SOAP/HTTP, XML/HTTP, etc), preferably in the commin format.
     *
     * @return A string representing this binding's transport.
     */
    public String getTransport();

}
