package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

/**
 * Factories are looked up by the namespace and local name of the address element they handle, as
 * given by ExtensionFactory.
 */
public interface AddressExtensionFactory extends ExtensionFactory
{
    /**
     * Creates an <code>AddressExtension</code> to handle access to a
     * web service via the specified <code>Port</code> object. The
     * supplied DOM <code>Element</code> can be used to configure the
     * object.
     *
     * @param reader a <code>WSDLReader</code> giving us the WSDL
     * document being parsed
     * @param owningPort a <code>Port</code> object for the
     * <code>Port</code> providing the access.
     * @param addressElement an <code>Element</code> object providing
     * additional configuration information.
     *
     * @return an <code>AddressExtension</code> object.
     */
    AddressExtension create(WSDLReader reader, Port owningPort, Element addressElement);

}
