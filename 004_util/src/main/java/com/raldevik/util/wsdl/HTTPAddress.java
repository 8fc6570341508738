/*
 * Reads an HTTP binding's address location from an address element, and generates the address
 * element or runtime identification from a URLProvider.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

/**
 * The <code>HTTPAddress</code> class handles HTTP GET and POST
 * bindings.
 * 
 */
public class HTTPAddress extends AddressExtension implements PortExtension
{   
    HTTPAddress() {}
    /**
     * Reads the location straight from the given element, unlike the inherited configure, which
     * scans the port element's children.
     */
    HTTPAddress(WSDLReader reader, Port owningPort, Element addrElement)
    {
        super(owningPort);
        readAddrElement(reader, addrElement);
    }
    protected String getMultipleAddressError()
    {
        return "multiple-httpaddr";
    }


    public String toString()
    {
        return "HTTP Address";
    }
    public java.lang.String getNS() { return "http://schemas.xmlsoap.org/wsdl/http/"; }
    public String generateExtensionElements(PortExtensionInfoProvider info) throws ClassCastException
    {
        // The info must be a URLProvider; anything else fails this cast with ClassCastException.
        URLProvider urlProvider = (URLProvider)info;
        return "<http:address xmlns:http=\""+getNS()+"\" location=\""+urlProvider.getURL()+"\"/>";
    }
    public String generateRuntimeIdentification(PortExtensionInfoProvider info) throws ClassCastException
    {
        URLProvider urlProvider = (URLProvider)info;
        return urlProvider.getURL();
    }
}
