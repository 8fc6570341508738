package com.raldevik.util.xml;

import com.raldevik.util.DigestHelper;
import com.raldevik.util.StringUtil;
import com.raldevik.util.soap.SOAPDom;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A utility class for creating digests of XML messages and for
 * creating an attribute holding that value.
 *
 * <p>Fingerprints ignore element ordering within a document, while
 * serial numbers follow the document order.  SOAP Header elements are
 * not part of the ordered digest.
 */
public final class SerialNumberHelper
{
	/**
	 * Its level is read by checkConfig; a level of CONFIG turns element sorting off.
	 */
	public static Logger s_configLogger = APLogManager.getLogger("com.raldevik.util.xml.SerialNumberHelper.noSortElements");

	// Constants
	public final static String salt = "Ambrose Whitcombe Danvers";
	public final static String AP_SERIAL_NUMBER = "apSerialNumber";

	// Private Constants
	private final static String CANON_ENCODING = "UTF-8";

	// Data Members
	private static boolean s_sortElements = true;

	// Static Constructor
	static
	{
		// Element sorting can be turned off by a system property.
		s_sortElements = !Boolean.getBoolean("com.raldevik.util.xml.SerialNumberHelper.noSortElements");
	}

	/**
	 * Do not call this constructor, it is private.
	 */
	private SerialNumberHelper()
	{
	}

	/**
	 * This method checks for the presence of a logger config level.
	 * If the config logger is at level CONFIG, element sorting
	 * is turned off.
	 */
	public static void checkConfig()
	{
		// This only ever turns sorting off, and it changes a static flag, so every later
		// fingerprint in the JVM is affected; nothing here turns it back on.
		if(s_configLogger.getLevel() == Level.CONFIG)
		{
			s_sortElements = false;
		}
	}

	/**
	 * This method will create a digest for the given Element node.
	 * Any element having the apSerialNumber attribute will have that
	 * attribute ignored in the generation of the digest.  If a "corrHelper"
	 * attribute exists on the Body, it will be used as a salt to the hash value.
	 *
	 * @param n which document node to generate the apSerialNumber.
	 *
	 * @return the value of the digest, i.e. computed by DigestHelper.
	 */
    public static String generateFingerprint(Element n)
    {
    	return generateFingerprint(n,0);
    }

	/**
	 * This method will create a digest for the given Body Child Element node.
	 * Any element having the apSerialNumber attribute will have that
	 * attribute ignored in the generation of the digest.  If a "corrHelper"
	 * attribute exists on the Body, it will be used as a salt to the hash value,
	 * together with an svs requestId header if present.  When the Body Child
	 * is used, its following siblings are digested as well.
	 *
	 * @param toplevel which document node to generate the apSerialNumber. This must be
	 *		the Envelope or Body Child or a sub-element.
	 * @param msgSize the size of the message.
	 *
	 * @return the value of the digest, i.e. computed by DigestHelper.
	 */
    public static String generateFingerprint(Element toplevel, int msgSize)
	{
		Element n = toplevel, newNode = null;

		// A null element skips all SOAP handling.
		SOAPDom soap = (n == null ? null : SOAPDom.getSoapDom(n));

		String rv = null;

		if(soap != null)
		{

			boolean isSOAPEnv = ((n.getLocalName().equals(soap.getEnvelopeLName()) &&
					n.getNamespaceURI().equals(soap.getEnvelopeNS())));

			if(isSOAPEnv)
			{
				// Setting inNode to the Body's first child element means the Envelope's own name
				// and attributes are not digested.
				SOAPDom safe = soap;
				Element inNode = n;

				Element soapHeaderElm = safe.getSOAPHeader(inNode);
				inNode = safe.getSOAPBody(inNode);

				if(inNode != null)
				{
					rv = DOM.getAttr(inNode, "http://namespace.raldevik.com/amf", "corrHelper");

					if(soapHeaderElm != null)
					{
						Element svsHeaderElm = DOM.getChildElement(soapHeaderElm, "http://raldevik.com/svs/", "requestId");

						if(svsHeaderElm != null)
						{
							// The corrHelper value comes first and the requestId text is appended
							// after it, so the order of the two salt parts is fixed.
							String svsSaltValue = DOM.getText(svsHeaderElm);

							if(rv == null)
							{
								rv = svsSaltValue;
							}
							else
							{
								// a pound separates the standard salt value
								// from the svs header value.

								rv += '#' + svsSaltValue;
							}
						}
					}

					newNode = DOM.getFirstChildElement(inNode);
				}
			}
			else if(n.getLocalName().equals(soap.getBodyLName()) &&
					n.getNamespaceURI().equals(soap.getEnvelopeNS()))
			{
				rv = DOM.getAttr(n, "http://namespace.raldevik.com/amf", "corrHelper");
				newNode = DOM.getFirstChildElement(n);
			}

			if(newNode == null)
				newNode = n;
		}
		else
			newNode = n;

		// newNode differs from n only when we descended to the Body's first child element, and
		// only then are its following siblings digested. A null toplevel yields a digest of the
		// salt alone, since serialGen skips a null node and includes no siblings.
		return "apBodyOnly:" + serialGen(newNode, rv, true, msgSize, (newNode != n));
    }

	/**
	 * This method will create a digest for the given Element node.
	 * Any element having the apSerialNumber attribute will have that
	 * attribute ignored in the generation of the digest.
	 * The constant salt value is used.
	 *
	 * @param n which document node to generate the apSerialNumber.
	 *
	 * @return the value of the digest, i.e. computed by DigestHelper.
	 */
	public static String generateSerialNumber(Element n)
	{
		return serialGen(n, salt);
	}

	/**
	 * This method will create a digest for the given Element n and
	 * compare it to its apSerialNumber attribute.
	 * Any element having the apSerialNumber attribute will have that
	 * attribute ignored in the generation of the digest.
	 *
	 * @param n which document node to verify the apSerialNumber.
	 *
	 * @return a boolean, true means the serial numbers are same and
	 *				false means are different.
	 */
	public static boolean isSerialNumberSame(Element n)
	{
		boolean retValue=false;
		Attr attr1 = n.getAttributeNode(AP_SERIAL_NUMBER);
		String s1="",s2="";
		// A missing attribute is compared as the empty string.
		if(attr1!= null)
		{
			s2 = (String)attr1.getValue();
		}
		// The stored apSerialNumber is excluded from this digest, so it can be recomputed with the
		// attribute present.
		s1 = generateSerialNumber(n);
		retValue = s1.equals(s2);

		return(retValue);
	}

	/**
	 * This method will setup an attribute on the given Element node,
	 * with a well-known name.  The element is used as input to the
	 * generateSerialNumber method.  The apSerialNumber attribute
	 * is ignored in the generation of the digest.
	 *
	 * @param n which document node to setup the apSerialNumber attribute.
	 */
	public static void setSerialNumber(Element n)
	{
		String s1 = generateSerialNumber(n);
		Attr attr1 = n.getAttributeNode(AP_SERIAL_NUMBER);

		if(attr1 != null)
		{
			// Reusing the existing node keeps its prefix or namespace. A new one is added under
			// the plain name.
			attr1.setNodeValue(s1);
		}
		else
		{
			n.setAttribute(AP_SERIAL_NUMBER,s1);
		}
	}

	private static String serialGen(Element n, String saltValue,
			boolean ignoreOrder, int msgSize, boolean includeSibs)
	{
		String rv = null;
		try
		{
			DigestHelper dh = new DigestHelper();
			// A null salt adds nothing to the digest rather than failing.
			if (saltValue != null)
				dh.addData(saltValue.getBytes(CANON_ENCODING));

			if(ignoreOrder)
				digestNodeIgnoreOrder(n, dh);
			else
				digestNode(n, dh);

			if(includeSibs)
			{
				// loop thru to check siblings and add to digest

				Element sib = DOM.getNextElement(n);

				while(sib != null)
				{
					digestNodeIgnoreOrder(sib, dh);

					sib = DOM.getNextElement(sib);
				}
			}

			rv = dh.getDigestValue();
		}
		catch (UnsupportedEncodingException e)
		{
			// unexpected return on UTF-8
			throw new IllegalStateException("UTF-8 encoding unsupported?!");
		}

		return rv;
	}

	private static String serialGen(Element n, String saltValue)
	{
		return serialGen(n, saltValue, false, 0, false);
	}

	private static void digestNodeIgnoreOrder(Node n, DigestHelper dh)
		throws UnsupportedEncodingException
	{
		if (n == null)
			return;

		short nodeType = n.getNodeType();

		// Comments reach digestNode, which skips them, so they never affect either digest.
		if(nodeType == Node.TEXT_NODE ||
			nodeType == Node.COMMENT_NODE ||
			nodeType == Node.CDATA_SECTION_NODE
			)
		{
			// Don't use digestIgnoreOrder for these types of nodes, it
			// will make no difference.
			digestNode(n, dh);
			return;
		}

		boolean isDoc = nodeType == Node.DOCUMENT_NODE;
		String t;
		// The comparator treats nodes with the same namespace and local name as equal keys, so
		// same-named children share one entry and are kept in a list in document order. For
		// example, children b, a, b digest as a, b, b.
		TreeMap sorted = new TreeMap(new NodeComparator());

		if(!isDoc)
		{
			addFullNameToDigest(dh, n);
		}

		// now attributes ...
		if (!isDoc && n.hasAttributes())
		{
			NamedNodeMap attrs = n.getAttributes();

			int numAttrs = attrs.getLength();
			for (int i = 0; i < numAttrs; i++)
			{
				// get the node
				Node attr = attrs.item(i);

				String nodeName = attr.getNodeName();

				// skip namespace declarations
				if (nodeName == null ||
						nodeName.startsWith("xmlns:") || nodeName.startsWith("xmlns=") ||
						nodeName.equals("xmlns"))
					continue;

				// now continue
				String uri = attr.getNamespaceURI();

				String attrName = null;
				if(uri != null)
				{
					attrName = attr.getLocalName();
				}
				else
				{
					attrName = nodeName;
				}

				// apSerialNumber is matched by local name whatever its namespace, so a stored
				// serial never feeds its own digest.
				if(attrName == null || attrName.equals(AP_SERIAL_NUMBER)) continue;

				t = attr.getNodeValue();

				// now add to sort list
				sorted.put(attr, t);
			} // end for

			// now add in order of sort
			Iterator iter = sorted.keySet().iterator();
			while(iter.hasNext())
			{
				Node attr = (Node)iter.next();
				String value = (String)sorted.get(attr);

				addFullNameToDigest(dh, attr);

				// now the attribute value
				boolean outputIt = true;
				if (outputIt)
				{
					// Values are trimmed, and empty ones add only the name. As a result a="" and
					// a="  " digest the same.
					value = value.trim();
					outputIt = (value.length() > 0);
				}
				if (outputIt)
					dh.addData(value.getBytes(CANON_ENCODING));
			} // end while
		}
		// The same map is reused for children, so the attribute keys must be cleared first or they
		// would mix with the child entries.
		sorted.clear();

		// now handle children, by digesting all
		if(s_sortElements)
		{
			for (Node n2 = n.getFirstChild();
					(n2 != null);
					n2 = n2.getNextSibling())
			{
				// Text nodes all have the node name "#text" and no namespace, so they fall into
				// one group and keep their document order.
				Object val = sorted.get(n2);

				if(val == null)
				{
					sorted.put(n2, n2);
				}
				else
				{
					ArrayList nl;

					if (val instanceof ArrayList)
						nl = (ArrayList)val;
					else
					{
						nl = new ArrayList(4);
						nl.add(val);
						// The TreeMap keeps the first node as the key and only replaces the value
						// with the list.
						sorted.put(n2, nl);
					}

					nl.add(n2);
				}
			}

			Iterator vIter = sorted.values().iterator();
			while(vIter.hasNext())
			{
				Object val = vIter.next();

				if(val instanceof ArrayList)
				{
					ArrayList nl = (ArrayList)val;

					for(int i=0; i < nl.size(); ++i)
					{
						Node n2 = (Node)nl.get(i);
						digestNodeIgnoreOrder(n2, dh);
					}
				}
				else
				{
					Node n2 = (Node)val;
					digestNodeIgnoreOrder(n2, dh);
				}
			}
		}
		else
		{
			for (Node n2 = n.getFirstChild();
				(n2 != null);
				n2 = n2.getNextSibling())
			{
				digestNodeIgnoreOrder(n2, dh);
			}
		}
	}

	private static void digestNode(Node n, DigestHelper dh)
		throws UnsupportedEncodingException
	{
		if (n == null)
			return;

		short nodeType = n.getNodeType();

		if (nodeType == Node.TEXT_NODE)
		{
			/***
			 * The trimmed text is added if it is not empty.
			 */
			String t = ((CharacterData) n).getData();
			if (t == null)
				return;

			boolean outputIt = true;
			if (outputIt)
			{
				// Surrounding whitespace is ignored and whitespace-only text adds nothing, so
				// indentation does not change the digest.
				t = t.trim();
				outputIt = (t.length() > 0);
			}
			if (outputIt)
				dh.addData(t.getBytes(CANON_ENCODING));

			return;
		}

		else if (nodeType == Node.COMMENT_NODE)
		{
			/***
			 * Comments are not digested
			 */
			return;
		}

		else if (nodeType == Node.CDATA_SECTION_NODE)
		{
			/***
			 * The trimmed text is added if it is not empty.
			 */
			String t = ((CharacterData) n).getData();
			if (t == null)
				return;

			boolean outputIt = true;
			if (outputIt)
			{
				t = t.trim();
				outputIt = (t.length() > 0);
			}
			if (outputIt)
				dh.addData(t.getBytes(CANON_ENCODING));

			return;
		}

		boolean isDoc = nodeType == Node.DOCUMENT_NODE;
		if(!isDoc)
		{
			addFullNameToDigest(dh, n);

			// now attributes ...
			if (n.hasAttributes())
			{
				NamedNodeMap attrs = n.getAttributes();

				int numAttrs = attrs.getLength();
				for (int i = 0; i < numAttrs; i++)
				{
					// get the node
					Node attr = attrs.item(i);

					String uri = attr.getNamespaceURI();

					String attrName = null;
					if(uri != null)
					{
						attrName = attr.getLocalName();
					}
					else
					{
						attrName = attr.getNodeName();
					}

					String nodeName = attr.getNodeName();

					if(attrName == null || nodeName == null ) continue;

					// skip namespace declarations
					if (nodeName.startsWith("xmlns:") ||
							nodeName.startsWith("xmlns=") ||
							nodeName.equals("xmlns"))
						continue;

					if(attrName.equals(AP_SERIAL_NUMBER)) continue;

					addFullNameToDigest(dh, attr);

					String t = attr.getNodeValue();

					boolean outputIt = true;
					if (outputIt)
					{
						t = t.trim();
						outputIt = (t.length() > 0);
					}
					if (outputIt)
						dh.addData(t.getBytes(CANON_ENCODING));
				}
			}
		}

		// now children, in the order they appear in document
		Node n2 = n.getFirstChild();
		while (n2 != null)
		{
			// Header is skipped at any depth under either SOAP 1.1 or 1.2 envelope namespace, but
			// only in this ordered digest; digestNodeIgnoreOrder has no such check.
			boolean soapHeader = "Header".equals(n2.getLocalName()) &&
				(("http://schemas.xmlsoap.org/soap/envelope/".equals(
						n2.getNamespaceURI()) ||
				"http://www.w3.org/2003/05/soap-envelope".equals(
						n2.getNamespaceURI())));

			// ignore the SOAP header in identifying content
			if (!soapHeader)
			{
				digestNode(n2, dh);
			}

			n2 = n2.getNextSibling();
		}
	}

	private static void addFullNameToDigest(DigestHelper dh, Node n)
		throws UnsupportedEncodingException
	{
		// get uri and local name
		String uri = n.getNamespaceURI();
		if(uri != null && uri.length() > 0)
		{
			// namespace first
			dh.addData(uri.getBytes(CANON_ENCODING));
			dh.addData(n.getLocalName().getBytes(CANON_ENCODING));
		}
		else
			dh.addData(n.getNodeName().getBytes(CANON_ENCODING));
	}

	/**
	 * This class will compare nodes by namespace and local
	 * name for elements and attributes.
	 */
	static class NodeComparator implements java.util.Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if(o1 instanceof org.w3c.dom.Node &&
				o2 instanceof org.w3c.dom.Node)
			{
				Node node1 = (Node)o1;
				Node node2 = (Node)o2;

				String ns1 = node1.getNamespaceURI();
				String ns2 = node2.getNamespaceURI();

				boolean hasNs1 = !StringUtil.isEmpty(ns1),
					hasNs2 = !StringUtil.isEmpty(ns2);

				if(hasNs1 && !hasNs2)
				{
					return compoundCompare(ns1, node1.getLocalName(),
							node2.getNodeName());
				}
				else if(!hasNs1 && hasNs2)
				{
					// The arguments are swapped so the namespaced node is always first, and the
					// result is negated to keep the sign relative to node1.
					return -compoundCompare(ns2, node2.getLocalName(),
							node1.getNodeName());
				}
				else if(hasNs1 && hasNs2)
				{
					// namespace comes first
					int nsCompare = ns1.compareTo(ns2);

					if(nsCompare == 0)
					{
						// now local name
						return node1.getLocalName().compareTo(node2.getLocalName());
					}
					else
					{
						return nsCompare;
					}
				}
				else
				{
					// none has namespace
					return node1.getNodeName().compareTo(node2.getNodeName());
				}
			}
			else
				return -1;
		}

		private int compoundCompare(String ns1, String name1, String name2)
		{
			// the trick is if a node name starts with a ns
			int nslen = ns1.length(),
				name2len = name2.length();
			// This compares a namespaced node with one that has none. If the plain name starts
			// with the namespace, the local name is compared with the rest. For example, ns
			// "urn:x", local "foo" and name "urn:xbar" compare "foo" with "bar".
			if(nslen <= name2len && name2.startsWith(ns1))
			{
				return name1.compareTo(name2.substring(nslen));
			}
			else
			{
				return ns1.compareTo(name2);
			}
		}
	}  // end class NodeComparator
} // end of SerialNumberHelper
