package com.raldevik.util.fastinfoset;

import org.w3c.dom.Attr;

/**
 * An object which remembers a namespace scope, and can appear as some
 * of the DOM properties available on an Attr node. This third-class Attr node is used
 * for communication with the caller about namespace scopes, and is not ever the member
 * of any NamedNodeMap.
 */
public class NamespaceAttr
	{
	private String prefix;
	private String namespaceURI;

	public NamespaceAttr(String prefix, String namespaceURI)
		{
		this.prefix = prefix;
		// An empty URI is stored as null; getNodeValue maps null back to "".
		this.namespaceURI = "".equals(namespaceURI) ? null : namespaceURI;
		}
	public NamespaceAttr(Attr attr)
		{
		// An attribute whose local name is xmlns declares the default namespace, so its prefix is
		// null; otherwise the local name is the prefix.
		this(attr.getLocalName().equals("xmlns") ? null : attr.getLocalName(), attr.getValue());
		}

	public String getPrefix() { return this.prefix; }
	public String getNamespaceURI() { return this.namespaceURI; }

	public String getNodeNamespaceURI() { return "http://www.w3.org/2000/xmlns/"; }
	public String getNodePrefix() { return this.prefix == null ? null : "xmlns"; }
	public String getNodeLocalName() { return this.prefix == null ? "xmlns" : this.prefix; }
	public String getNodeValue() { return namespaceURI == null ? "" : namespaceURI; }
	/**
	 * A null prefix gives "xmlns", prefix p gives "xmlns:p".
	 */
	public String getNodeName() { return this.prefix == null ? "xmlns" : "xmlns:" + this.prefix; }
	}
