package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.NodeArrayFactory;
import java.util.Objects;
import javax.xml.transform.TransformerException;
import org.apache.xml.dtm.DTM;
import org.apache.xml.dtm.DTMIterator;
import org.apache.xpath.NodeSetDTM;
import org.apache.xpath.objects.XNodeSet;
import org.w3c.dom.Node;

/**
 * The functions of the document step and the encoded-reference step, which TreeTransformer writes
 * for !name (document::name) and ^name (encoded-ref::name):
 * documentAxis(uri, local) is the document bound to that name, or nothing;
 * encodedRefAxis(nodes, local[, uri]) are the element children of the nodes with that name, where
 * a child with href="#id" stands for the element with that id.
 */
final class IntrinsicAxes implements FunctionExecutor, FunctionDescriptor {

	private final String name;

	private final int maxArgs;

	private IntrinsicAxes(String name, int maxArgs) {
		this.name = name;
		this.maxArgs = maxArgs;
	}

	static void install() {
		IntrinsicAxes documentAxis = new IntrinsicAxes("documentAxis", 2);
		IntrinsicAxes encodedRefAxis = new IntrinsicAxes("encodedRefAxis", 3);
		FunctionManager.installFunction(documentAxis, documentAxis);
		FunctionManager.installFunction(encodedRefAxis, encodedRefAxis);
	}

	public XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException {
		String local = args[1].asString();
		if (maxArgs == 2)
			return NodeArrayFactory.getTopNode(docFinder, new QName(namespace(args[0].asString()), local)).asNodeSet();
		JavaDocumentFinder finder = (JavaDocumentFinder) docFinder;
		XNodeSet result = new XNodeSet(finder.getXPathContext().getDTMManager());
		NodeSetDTM nodes = result.mutableNodeset();
		String uri = (args.length > 2) ? namespace(args[2].asString()) : null;
		// '*' matches any element, in any namespace unless one is given, as a name test does.
		boolean any = "*".equals(local);
		DTMIterator parents = XPathObjectFactory.getXObject(args[0]).iter();
		for (int parent; (parent = parents.nextNode()) != DTM.NULL;) {
			DTM dtm = parents.getDTM(parent);
			for (int child = dtm.getFirstChild(parent); child != DTM.NULL; child = dtm.getNextSibling(child)) {
				String childUri = dtm.getNamespaceURI(child);
				if (dtm.getNodeType(child) != Node.ELEMENT_NODE || !(any || local.equals(dtm.getLocalName(child)))
						|| !((any && uri == null) || Objects.equals(namespace((childUri == null) ? "" : childUri), uri)))
					continue;
				int href = dtm.getAttributeNode(child, null, "href");
				String ref = (href == DTM.NULL) ? null : dtm.getNodeValue(href);
				int node = (ref != null && ref.startsWith("#")) ? finder.lookupID(dtm, ref.substring(1)) : child;
				if (node != DTM.NULL)
					nodes.addElement(node);
			}
		}
		return XPathObjectFactory.create(result);
	}

	private static String namespace(String uri) {
		return (uri.isEmpty()) ? null : uri;
	}

	public String getName() {
		return name;
	}

	public String getURI() {
		return "http://namespace.raldevik.com/amf";
	}

	public String getDescription() {
		return (maxArgs == 2) ? "the document bound to a name" : "the children named so, following href references";
	}

	public int getMinArgs() {
		return 2;
	}

	public int getMaxArgs() {
		return maxArgs;
	}

	public boolean currentNodeIsDefaultArg() {
		return false;
	}

	public int getReturnType() {
		return 10;
	}
}
