package com.raldevik.util.xmlaccess;

import com.raldevik.util.xmlaccess.intrinsics.XmlCursorProvider;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Implements an XmlCursorProvider over a DOM tree.
 */
public class DomProvider extends Object implements XmlCursorProvider
{
	/**
	 * Constructor
	 */
	public DomProvider (Document doc)
	{
		// The state field starts at START (0), so the first getNextEvent call reports the document
		// itself.
		dom = doc;
		current = doc;
	}

	/*
	 * @see XmlCursorProvider#getNextEvent()
	 */
	public int getNextEvent()
		throws IOException, SAXException
	{
		// Walk order: START, then the document, then its first child, then depth-first through
		// element and text nodes, returning DONE once the walk climbs back to the document.
		switch (state)
		{
			case START:
				state = DomProvider.AT_DOCUMENT;
				current = dom;
				return DomProvider.AT_DOCUMENT;
	
			case AT_DOCUMENT:
				// The document element is the top element; comments and processing instructions
				// before it are skipped.
				current = dom.getDocumentElement();
				state = DomProvider.IN_ELEMENT;
				return DomProvider.IN_ELEMENT;
				
			case IN_ELEMENT:
				// Descend into the current element; with no element or text child, processNextNode
				// sets DONE_WITH_ELEMENT.
				return processNextNode (current.getFirstChild());
	
			case DONE_WITH_ELEMENT:
			case AT_TEXT:
			{
				// After text or a finished element, continue with the next sibling. If none
				// remains, current climbs to the parent, so the following call continues after
				// that parent.
				int toReturn = processNextNode(current.getNextSibling());
				if (state == DomProvider.DONE_WITH_ELEMENT)
				{
					current = current.getParentNode();
					// Climbing back to the document ends the walk; later calls throw "Cursor past
					// end".
					if (current.getNodeType() == Node.DOCUMENT_NODE)
					{
						state = DomProvider.DONE;
						dom = null;
						current = null;
						value = null;
						return DomProvider.DONE;
					}
				}
				return toReturn;
			}
				
			case DONE:
				throw new SAXException ("Cursor past end");
		}
		
		throw new IllegalStateException(Integer.toString(state));
	}

	/*
	 * @see XmlCursorProvider#getName()
	 */
	public String getName()
	{
		checkForNode();
		return current.getNodeName();
	}

	/*
	 * @see XmlCursorProvider#getLocalName()
	 */
	public String getLocalName()
	{
		checkForNode();
		return current.getLocalName();
	}

	/*
	 * @see XmlCursorProvider#getNamespaceUri()
	 */
	public String getNamespaceUri()
	{
		checkForNode();
		return current.getNamespaceURI();
	}

	/*
	 * @see XmlCursorProvider#getValue()
	 */
	public Object getValue()
	{
		checkForNode();
		// The value is only kept for text positions; elements always give null.
		return (state == DomProvider.AT_TEXT) ? value : null;
	}

	/*
	 * @see XmlCursorProvider#getNodeType()
	 */
	public int getNodeType()
	{
		checkForNode();
		return current.getNodeType();
	}

	/*
	 * @see XmlCursorProvider#getAttr(String, String)
	 */
	public String getAttr(String ns, String local)
	{
		checkForNode();
		// Only IN_ELEMENT guarantees current is an Element, which makes the cast below valid.
		if (state != DomProvider.IN_ELEMENT) return null;
		
		Attr attr = ((Element)current).getAttributeNodeNS(ns, local);
		return (attr == null) ? null : attr.getValue();
	}

	/*
	 * @see XmlCursorProvider#getAllAttrs()
	 */
	public Attributes getAllAttrs()
	{
		checkForNode();
		return (current.getNodeType() == Node.ELEMENT_NODE) ? getAttributes(current) : null;
	}
	
	/**
	 * Generate an Attributes object for all the attributes of the given element node.
	 */
	public static AttributesImpl getAttributes (Node elm)
	{
		NamedNodeMap map = elm.getAttributes();
		AttributesImpl attrs = new AttributesImpl();
		
		for (int i = 0;  i < map.getLength(); i++)
		{
			Attr attr = (Attr)map.item(i);
			String ns = attr.getNamespaceURI();
			// AttributesImpl expects "" rather than null for no namespace.
			if (ns == null) ns = "";
			String nodeName = attr.getNodeName();
			String local = attr.getLocalName();
			// Nodes created without namespace support have a null local name, so the qualified
			// name stands in.
			if (local == null) local = nodeName;
			attrs.addAttribute(ns, local, nodeName, "CDATA", attr.getValue());
		}
		
		return attrs;
	}
	
	/*
	 * @see XmlCursorProvider#getNamespace(String)
	 */
	public String getNamespace(String prefix)
	{
		checkForNode();
		return XMLUtils.getNamespaceForNode(current, prefix);		
	}
	
	/*
	 * @see XmlCursorProvider#close()
	 */
	public void close()
	{
		dom = null;
		current = null;
		state = DomProvider.DONE;
	}
	
	private void checkForNode()
	{
		// After DONE or close, every accessor fails here rather than on a null node.
		if (current == null) throw new IllegalStateException ("No current node");
	}

	private int processNextNode (Node start)
	{
		Node next = start;
		while (next != null)
		{
			switch (next.getNodeType())
			{
				case Node.ELEMENT_NODE:
					current = next;
					state = DomProvider.IN_ELEMENT;
					return DomProvider.IN_ELEMENT;
					
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					StringBuffer gather = null;
					Node follow = next.getNextSibling();
					// Adjacent text and CDATA siblings are merged into one value, skipping comments and
					// processing instructions between them. Current ends on the last sibling before
					// an element, so the next step continues after the whole run.
					while (follow != null && follow.getNodeType() != Node.ELEMENT_NODE)
					{
						if (gather == null)
						{
							gather = new StringBuffer(next.getNodeValue());
						}
						if (follow instanceof Text)
						{
							gather.append(follow.getNodeValue());
						}
						next = follow;
						follow = follow.getNextSibling();
					}
					value = (gather == null) ? next.getNodeValue() : gather.toString();
					current = next;
					state = DomProvider.AT_TEXT;
					// the returned event code is not the state value here
					return 3;

				default:
					/* skip other node types, like comments */
					next = next.getNextSibling();
					break;
			}
		}
		
		// No element or text remains among these siblings.
		state = DomProvider.DONE_WITH_ELEMENT;
		// the returned event code is not the state value here
		return 4;
	}
	
	// state
	private Document dom;
	private Node current;
	private int state;
	private String value;	// valid only in AT_TEXT
	
	// values for state
	private static final int START = 0;
	private static final int AT_DOCUMENT = 1;
	private static final int IN_ELEMENT = 2;
	private static final int DONE_WITH_ELEMENT = 3;
	private static final int AT_TEXT = 4;
	private static final int DONE = 5;
}
