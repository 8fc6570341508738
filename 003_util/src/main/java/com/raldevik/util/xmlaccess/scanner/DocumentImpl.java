package com.raldevik.util.xmlaccess.scanner;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;
import org.apache.xerces.dom.TextImpl;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * The scanner's DOM document: a full, mutable Xerces document whose nodes implement NodeImpl.
 * While a DOMCreator is still reading it, a node's children are read from the scanner as
 * navigation reaches them: the first child, the next sibling and the document element are read
 * one at a time, and anything that needs all the children (their count, the last child, a
 * change) reads the node to its end. A document made alone behaves as a plain Xerces document.
 */
public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl implements NodeImpl {

	/** The creator still reading this document, or null. */
	DOMCreator creator;

	public DocumentImpl(DocumentType doctype) {
		super(doctype);
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) {
		return new ElementNS(this, namespaceURI, qualifiedName);
	}

	public Element createElement(String tagName) {
		return new ElementNode(this, tagName);
	}

	public Text createTextNode(String data) {
		return new TextNode(this, data);
	}

	public Comment createComment(String data) {
		return new CommentNode(this, data);
	}

	public CDATASection createCDATASection(String data) {
		return new CDATANode(this, data);
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) {
		return new PINode(this, target, data);
	}

	public Node getFirstChild() {
		if (firstChild == null)
			DOMCreator.readChild(this);
		return firstChild;
	}

	public boolean hasChildNodes() {
		return getFirstChild() != null;
	}

	protected void synchronizeChildren() {
		DOMCreator.complete(this);
	}

	public Element getDocumentElement() {
		while (docElement == null && creator != null)
			creator.readNextChild(this);
		return docElement;
	}

	/** Xerces reads the doctype while attributes are set, which must not read on. */
	public DocumentType getDoctype() {
		return docType;
	}

	static class ElementNS extends ElementNSImpl implements NodeImpl {
		ElementNS(CoreDocumentImpl owner, String namespaceURI, String qualifiedName) {
			super(owner, namespaceURI, qualifiedName);
		}

		public Node getFirstChild() {
			if (firstChild == null)
				DOMCreator.readChild(this);
			return firstChild;
		}

		public boolean hasChildNodes() {
			return getFirstChild() != null;
		}

		protected void synchronizeChildren() {
			DOMCreator.complete(this);
		}

		public Node getNextSibling() {
			if (nextSibling == null)
				DOMCreator.readChild(getParentNode());
			return nextSibling;
		}
	}

	static class ElementNode extends ElementImpl implements NodeImpl {
		ElementNode(CoreDocumentImpl owner, String name) {
			super(owner, name);
		}

		public Node getFirstChild() {
			if (firstChild == null)
				DOMCreator.readChild(this);
			return firstChild;
		}

		public boolean hasChildNodes() {
			return getFirstChild() != null;
		}

		protected void synchronizeChildren() {
			DOMCreator.complete(this);
		}

		public Node getNextSibling() {
			if (nextSibling == null)
				DOMCreator.readChild(getParentNode());
			return nextSibling;
		}
	}

	static class TextNode extends TextImpl implements NodeImpl {
		TextNode(CoreDocumentImpl owner, String data) {
			super(owner, data);
		}

		public Node getNextSibling() {
			if (nextSibling == null)
				DOMCreator.readChild(getParentNode());
			return nextSibling;
		}
	}

	static class CDATANode extends CDATASectionImpl implements NodeImpl {
		CDATANode(CoreDocumentImpl owner, String data) {
			super(owner, data);
		}

		public Node getNextSibling() {
			if (nextSibling == null)
				DOMCreator.readChild(getParentNode());
			return nextSibling;
		}
	}

	static class CommentNode extends CommentImpl implements NodeImpl {
		CommentNode(CoreDocumentImpl owner, String data) {
			super(owner, data);
		}

		public Node getNextSibling() {
			if (nextSibling == null)
				DOMCreator.readChild(getParentNode());
			return nextSibling;
		}
	}

	static class PINode extends ProcessingInstructionImpl implements NodeImpl {
		PINode(CoreDocumentImpl owner, String target, String data) {
			super(owner, target, data);
		}

		public Node getNextSibling() {
			if (nextSibling == null)
				DOMCreator.readChild(getParentNode());
			return nextSibling;
		}
	}
}
