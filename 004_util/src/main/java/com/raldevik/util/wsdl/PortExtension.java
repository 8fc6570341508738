/*
 * Port-level extension that a binding extension creates for a Port; Port.getAddress returns this
 * extension's getAddressExtension result.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

/**
 * Port-level extension created from a binding extension.
 */
public interface PortExtension
{

    /**
     * Port.resolve calls this right after resolving the binding, passing the port's own element as
     * rootElement.
     */
    public void configure(WSDLReader wsdlReader, Port port, Element rootElement);

    public String toString();

    public String getRuntimeIdentification();

    public String generateExtensionElements(PortExtensionInfoProvider port)
            throws ClassCastException;

    public String generateRuntimeIdentification(PortExtensionInfoProvider port)
            throws ClassCastException;

    public AddressExtension getAddressExtension();
}
