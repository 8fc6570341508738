/*
 * Represents one WSDL service element: its ports, an optional genre URI from an extension
 * attribute, the service URI given by the caller, and extended properties. Ports are created in
 * the constructor from wsdl:port children; callers can look them up by name or binding filter, or
 * reduce them to their distinct port types. When a WSDLUpdater builds the service, the DOM element
 * is kept, so addPort and remove also edit the document.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Service extends QNamedWSDLElement implements ExtendedPropertyHolder
{
	ArrayList ports = new ArrayList();
	private Element svcElement = null;
    private URI uri;
    private URI genre = null;
    private Map extendedProperties;

	Service(WSDLReader reader, Element serviceElement, URI theUri)
	{
		super(reader, serviceElement);
        uri = theUri;
		if (reader instanceof WSDLUpdater)
		{
			// Only an updater keeps the element; otherwise svcElement is null, and addPort and
			// remove leave the DOM alone.
			svcElement = serviceElement;
		}

		String genreStr = XMLUtil.getTextAttrNS(serviceElement, "http://namespace.raldevik.com/wsdlExtensions", "genre");
		if (genreStr != null)
		{
			try
			{
				genre = new URI(genreStr);
			}
			catch (URISyntaxException e)
			{
				// A malformed genre URI stops construction with an IllegalArgumentException that
				// carries the parse message.
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		for (Node child = serviceElement.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String uri = child.getNamespaceURI();
			if (uri == null)
				continue;

			if (uri.equals("http://schemas.xmlsoap.org/wsdl/") && child.getLocalName().equals("port"))
				addPort(reader, child);
		}
        extendedProperties = Port.configureExtendedProperties(serviceElement);
	}

	protected Port addPort(WSDLReader reader, Node child)
	{
		// A port from another parent is moved to the front of the service element before it is
		// wrapped; ports already under the element, as in the constructor, are not moved.
		if (svcElement != null && child.getParentNode() != svcElement)
		{
			Node first = svcElement.getFirstChild();
			svcElement.insertBefore(child, first);
		}
		Port port = new Port(reader, this, (Element) child);
		ports.add(port);
		return port;
	}

	public Collection getPorts()
	{
		return ports;
	}

	public Collection getPortTypes()
	{
		ArrayList uniquePortTypes = new ArrayList();
		PortType pt;
		for ( int i = 0; i < ports.size(); i++)
		{
			Port p = (Port) ports.get(i);
			Binding b = p.getBinding();
			pt = b.getPortType();
			// Duplicates are dropped with contains, so the order follows the first port that uses
			// each port type.
			if (!uniquePortTypes.contains(pt))
				uniquePortTypes.add(pt);
		}
		return uniquePortTypes;
	}

	public Collection getPorts(BindingFilter filter)
	{
		ArrayList rval = new ArrayList();
		for (int i = 0; i < ports.size(); i++)
		{
			Port p = (Port) ports.get(i);
			if (filter.matches(p.getBinding()))
				rval.add(p);
		}
		return rval;
	}

	public Port getPort(String name)
	{
		for (int i = 0; i < ports.size(); i++)
		{
			Port p = (Port) ports.get(i);
			// The first port with a matching name wins; no match gives null.
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	public boolean hasPortWithBinding(BindingFilter filter)
	{
		for (int i = 0; i < ports.size(); ++i)
		{
			Port p = (Port) ports.get(i);
			if (filter.matches(p.getBinding()))
				return true;
		}
		return false;
	}

	public String getGenre()
	{
		if (genre != null)
        {
            String genreName = genre.toString();
            // The servlet genre is reported as the web application genre
            if (genreName.compareTo("urn:com.raldevik.servicegenres:SERVLET") == 0)
                genreName =  "urn:com.raldevik.servicegenres:WEB_APP";
            return genreName;
        }

		return null;
	}

    public URI getServiceURI()
    {
        return uri;
    }

	public void remove()
	{
		// Without a kept element, remove does nothing.
		if (svcElement != null)
			svcElement.getParentNode().removeChild(svcElement);
	}

	public void resolve(WSDLReader reader, Element elm)
	{
		// Do nothing.
	}

    public Map getExtendedProperties()
    {
        return extendedProperties;
    }
}
