/*
 * Turns the scanner's StAX events into the cursor events of XmlCursorProvider. getNextEvent pulls
 * from the scanner and gathers each run of text and CDATA inside elements into one string. When
 * the run ends at an element start or end, it returns the text first and keeps that element event
 * in pending for the next call. Each returned event stores its node's details through set, and the
 * accessors report them until the next call. After END_DOCUMENT the scanner is closed and
 * released, so a further call throws.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.XMLScanner;
import java.io.IOException;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XmlCursorProvider over an XMLScanner, with the events a DomProvider gives for the same
 * document: comments, processing instructions and the DOCTYPE are skipped, and adjacent text and
 * CDATA come as one characters event.
 */
public class PullParser implements XmlCursorProvider {

	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	private XMLScanner scanner;
	/** An event read ahead while gathering text, to be returned next. */
	private int pending;
	/**
	 * The number of open elements; text is kept only while it is above zero.
	 */
	private int depth;
	private int nodeType;
	private String name;
	private String localName;
	private String namespaceUri;
	private String value;
	private AttributesImpl attrs;

	public PullParser(XMLScanner scanner) {
		this.scanner = scanner;
	}

	public int getNextEvent() throws IOException, SAXException {
		if (scanner == null)
			throw new SAXException("Cursor past end");
		StringBuilder text = null;
		while (true) {
			int event = (pending != 0) ? pending : scanner.next();
			pending = 0;
			if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
				// Text outside the document element, such as white space before the root, is
				// dropped here.
				if (depth > 0)
					text = (text == null) ? new StringBuilder(scanner.getText()) : text.append(scanner.getText());
				continue;
			}
			// For example, <a>x<![CDATA[y]]></a> gives one characters event "xy" and then the end
			// of a.
			if (text != null && (event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT)) {
				// The scanner has not moved past this element event, so the next call can still
				// read its name and attributes from the reader.
				pending = event;
				set(Node.TEXT_NODE, "#text", null, null, text.toString(), null);
				return XML_CHARACTERS;
			}
			XMLStreamReader r = scanner.getReader();
			switch (event) {
			case XMLStreamConstants.START_DOCUMENT:
				set(Node.DOCUMENT_NODE, "#document", null, null, null, null);
				return XML_START_DOCUMENT;
			case XMLStreamConstants.START_ELEMENT:
				depth++;
				set(Node.ELEMENT_NODE, qname(r.getPrefix(), r.getLocalName()), r.getLocalName(), r.getNamespaceURI(), null, attributes(r));
				return XML_START_ELEMENT;
			case XMLStreamConstants.END_ELEMENT:
				depth--;
				set(Node.ELEMENT_NODE, qname(r.getPrefix(), r.getLocalName()), r.getLocalName(), r.getNamespaceURI(), null, null);
				return XML_END_ELEMENT;
			case XMLStreamConstants.END_DOCUMENT:
				// This releases the scanner, so the next call throws "Cursor past end" and
				// getNamespace returns null.
				close();
				return XML_END_DOCUMENT;
			default:
				// comments, processing instructions, the DOCTYPE
			}
		}
	}

	private void set(int nodeType, String name, String localName, String namespaceUri, String value, AttributesImpl attrs) {
		this.nodeType = nodeType;
		this.name = name;
		this.localName = localName;
		// An empty URI is stored as null, so that no namespace has a single form.
		this.namespaceUri = (namespaceUri == null || namespaceUri.isEmpty()) ? null : namespaceUri;
		this.value = value;
		this.attrs = attrs;
	}

	/**
	 * Namespace declarations come first, as attributes in the xmlns namespace; for example,
	 * xmlns:p="u" gives local name "p" and qualified name "xmlns:p". Ordinary attributes follow,
	 * with "" for no namespace.
	 */
	private static AttributesImpl attributes(XMLStreamReader r) {
		AttributesImpl attrs = new AttributesImpl();
		for (int i = 0; i < r.getNamespaceCount(); i++) {
			String prefix = r.getNamespacePrefix(i);
			String uri = r.getNamespaceURI(i);
			boolean isDefault = (prefix == null || prefix.isEmpty());
			attrs.addAttribute(XMLNS_URI, isDefault ? "xmlns" : prefix, isDefault ? "xmlns" : "xmlns:" + prefix,
				"CDATA", (uri == null) ? "" : uri);
		}
		for (int i = 0; i < r.getAttributeCount(); i++) {
			String uri = r.getAttributeNamespace(i);
			attrs.addAttribute((uri == null) ? "" : uri, r.getAttributeLocalName(i),
				qname(r.getAttributePrefix(i), r.getAttributeLocalName(i)), "CDATA", r.getAttributeValue(i));
		}
		return attrs;
	}

	private static String qname(String prefix, String localName) {
		return (prefix == null || prefix.isEmpty()) ? localName : prefix + ":" + localName;
	}

	public String getName() {
		return name;
	}

	public String getLocalName() {
		return localName;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public Object getValue() {
		return value;
	}

	public int getNodeType() {
		return nodeType;
	}

	public String getAttr(String ns, String local) {
		// A null namespace is looked up as "", which is how attributes without a namespace are
		// stored.
		return (attrs == null) ? null : attrs.getValue((ns == null) ? "" : ns, local);
	}

	public Attributes getAllAttrs() {
		return attrs;
	}

	public String getNamespace(String prefix) {
		if (scanner == null)
			return null;
		// Resolves against the reader's scope at its current event, where the empty prefix stands
		// for the default namespace.
		String uri = scanner.getReader().getNamespaceContext().getNamespaceURI((prefix == null) ? "" : prefix);
		return (uri == null || uri.isEmpty()) ? null : uri;
	}

	public void close() {
		if (scanner != null)
			scanner.close();
		scanner = null;
	}
}
