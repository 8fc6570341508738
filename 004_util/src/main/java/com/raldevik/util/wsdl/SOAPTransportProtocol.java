/*
 * Registry of SOAP transport protocols, each pairing a display name with a transport URI, held in
 * one static map keyed by URI. register adds or replaces an entry, and find, getCommonName,
 * getDefault and getTransportList read the map. getDefault requires that the SOAP/HTTP URI was
 * registered. The nested UnknownTransportProtocol overrides isUnknown to return true.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SOAPTransportProtocol
{
	private static Logger s_logger = APLogManager.getLogger("com.raldevik.util.wsdl.transports");

	public static final String HTTP = "http://schemas.xmlsoap.org/soap/http";
	public static final String HTTP_SOAP12 = "http://www.w3.org/2003/05/soap/bindings/HTTP/";
	public static final String JMS = "http://www.openuri.org/2002/04/soap/jms/";
	public static final String SMTP = "http://schemas.xmlsoap.org/soap/smtp";

	/**
	 * The TreeMap keeps entries sorted by URI, and that sets the order of getTransportList.
	 */
	private static final TreeMap uriMap = new TreeMap();

	public static void register(SOAPTransportProtocol proto)
	{
		s_logger.log(
			Level.FINE,
			"Registering SOAP transport for uri {0} with object {1}.",
			new Object[] { proto.getTransportURI(), proto.getClass().getName()});
		// A second registration with the same URI replaces the first.
		uriMap.put(proto.getTransportURI(), proto);
	}

	public static String getCommonName(String transport)
	{
		// A null input gives null, an unregistered URI gives the literal unknown, and a registered
		// URI gives its common name.
		if (transport == null)
			return null;
		SOAPTransportProtocol p = (SOAPTransportProtocol) uriMap.get(transport);
		if (p != null)
			return p.getCommonName();
		return "unknown";
	}

	private String commonName;
	private String transportURI;

	/**
	 * Create a SOAP transport protocol object.
	 *
	 * @param commonName a string which will be used in error messages and in
	 *                   displaying to the user what protocol is being used.
	 */

	public SOAPTransportProtocol(String commonName, String transportURI)
	{
		this.commonName = commonName;
		this.transportURI = transportURI;
	}

	public String getCommonName()
	{
		return commonName;
	}

	public String getTransportURI()
	{
		return transportURI;
	}

	public PortExtension createPortExtension(WsdlTransportProtocolUser binding)
	{
		return binding.createDefaultPortExtension();
	}

	public static SOAPTransportProtocol find(String transport)
	{
		// Returns null when no protocol is registered for the URI.
		return (SOAPTransportProtocol) uriMap.get(transport);
	}

	public static SOAPTransportProtocol getDefault()
	{
		// The default is the protocol registered for SOAP over HTTP.
		SOAPTransportProtocol proto = (SOAPTransportProtocol) uriMap.get(HTTP);
		// Throws when nothing was registered under HTTP, for example before SOAPModule.initialize
		// has run.
		if (proto == null)
			throw new IllegalStateException("No default SOAP/HTTP transport found.");
		return proto;
	}

	public static String getTransportList()
	{
		StringBuffer buf = new StringBuffer();
		// Each entry becomes one line: a tab, the common name, " : ", then the URI.
		buf.append("\n");
		buf.append("\tName : Transport URI\n");
		for (Iterator iter = uriMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			SOAPTransportProtocol proto = (SOAPTransportProtocol) entry.getValue();
			buf.append("\t");
			buf.append(proto.getCommonName());
			buf.append(" : ");
			buf.append(proto.getTransportURI());
			buf.append("\n");
		}
		return buf.toString();
	}

    public boolean isUnknown()
    {
        return false;
    }

    static class UnknownTransportProtocol extends SOAPTransportProtocol
    {

	public UnknownTransportProtocol(String scheme, String transportURI)
	{
	    super(scheme, transportURI);
	}

	/**
	 * With only a URI, the URI doubles as the common name, so messages show the raw URI.
	 */
	public UnknownTransportProtocol(String transportURI)
	{
	    super(transportURI, transportURI);
	}

	@Override
	public boolean isUnknown()
	{
	    return true;
	}
    }

}
