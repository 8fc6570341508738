package com.raldevik.util.xmlaccess.scanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import org.apache.xerces.dom.ParentNode;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Builds a scanner DocumentImpl from an XMLScanner, either at once or as navigation reaches its
 * nodes. The DOCTYPE and text outside the document element are not kept.
 */
public class DOMCreator {

	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	private final XMLScanner scanner;
	private DocumentImpl doc;
	/** The nodes whose start has been read and whose end has not, the document first. */
	private final List<ParentNode> open = new ArrayList<ParentNode>();

	public DOMCreator(XMLScanner scanner) {
		this.scanner = scanner;
	}

	/**
	 * Returns at once; the nodes are read as DOM navigation reaches them. A parse error met
	 * then comes out as an IncrementalDOMException.
	 */
	public Document getIncrementalDOM() {
		doc = new DocumentImpl((DocumentType) null);
		doc.creator = this;
		open.add(doc);
		doc.needsSyncChildren(true);
		return doc;
	}

	/** Reads the whole document before returning. */
	public Document getCompleteDOM() {
		getIncrementalDOM();
		complete(doc);
		return doc;
	}

	static void readChild(Node parent) {
		DOMCreator creator = creatorOf(parent);
		if (creator != null)
			creator.readNextChild((ParentNode) parent);
	}

	static void complete(ParentNode node) {
		DOMCreator creator = creatorOf(node);
		if (creator != null)
			while (creator.open.contains(node))
				creator.step();
		node.needsSyncChildren(false);
	}

	private static DOMCreator creatorOf(Node node) {
		Node owner = (node instanceof Document) ? node : (node == null) ? null : node.getOwnerDocument();
		return (owner instanceof DocumentImpl) ? ((DocumentImpl) owner).creator : null;
	}

	/** Reads until parent has one more child or has ended, finishing its open descendants first. */
	void readNextChild(ParentNode parent) {
		while (open.contains(parent)) {
			Node child = step();
			if (child != null && child.getParentNode() == parent)
				return;
		}
	}

	/** Reads one event into the innermost open node, returning the node it added, if any. */
	private Node step() {
		ParentNode parent = open.get(open.size() - 1);
		Node child;
		try {
			switch (scanner.next()) {
			case XMLStreamConstants.START_ELEMENT:
				child = createElement(scanner.getReader());
				break;
			case XMLStreamConstants.CHARACTERS:
				child = (parent == doc) ? null : doc.createTextNode(scanner.getText());
				break;
			case XMLStreamConstants.CDATA:
				child = doc.createCDATASection(scanner.getText());
				break;
			case XMLStreamConstants.COMMENT:
				child = doc.createComment(scanner.getText());
				break;
			case XMLStreamConstants.PROCESSING_INSTRUCTION:
				child = doc.createProcessingInstruction(scanner.getReader().getPITarget(), scanner.getReader().getPIData());
				break;
			case XMLStreamConstants.END_ELEMENT:
				open.remove(open.size() - 1);
				parent.needsSyncChildren(false);
				return null;
			case XMLStreamConstants.END_DOCUMENT:
				finish();
				return null;
			default:
				return null;
			}
		} catch (SAXException | IOException e) {
			finish();
			throw new IncrementalDOMException(e);
		}
		if (child == null)
			return null;
		parent.needsSyncChildren(false);
		parent.appendChild(child);
		parent.needsSyncChildren(true);
		if (child instanceof Element) {
			open.add((ParentNode) child);
			((ParentNode) child).needsSyncChildren(true);
		}
		return child;
	}

	private Element createElement(XMLStreamReader r) {
		Element element = doc.createElementNS(uri(r.getNamespaceURI()), qname(r.getPrefix(), r.getLocalName()));
		for (int i = 0; i < r.getNamespaceCount(); i++) {
			String prefix = r.getNamespacePrefix(i);
			String value = r.getNamespaceURI(i);
			element.setAttributeNS(XMLNS_URI, (prefix == null || prefix.isEmpty()) ? "xmlns" : "xmlns:" + prefix,
				(value == null) ? "" : value);
		}
		for (int i = 0; i < r.getAttributeCount(); i++)
			element.setAttributeNS(uri(r.getAttributeNamespace(i)),
				qname(r.getAttributePrefix(i), r.getAttributeLocalName(i)), r.getAttributeValue(i));
		// An unqualified id attribute is the element's ID, as IdMap takes it.
		if (element.hasAttributeNS(null, "id"))
			element.setIdAttributeNS(null, "id", true);
		return element;
	}

	private static String uri(String uri) {
		return (uri == null || uri.isEmpty()) ? null : uri;
	}

	private static String qname(String prefix, String localName) {
		return (prefix == null || prefix.isEmpty()) ? localName : prefix + ":" + localName;
	}

	/** Ends the reading: every open node counts as complete and the scanner is closed. */
	private void finish() {
		for (ParentNode node : open)
			node.needsSyncChildren(false);
		open.clear();
		doc.creator = null;
		scanner.close();
	}
}
