package com.raldevik.util.readers;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceMap;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public final class XMLUtil {
    private static TextManager errors = Package.errors;

    /**
     * Private constructor - class contains only static methods
     */
    private XMLUtil() {
    }

    /**
     * Wrapper for getAttributeNode.getValue(), returns null if there is no
     * attribute.
     *
     * @param elm The element that should contain the attribute
     * @param attrName The name of the attribute
     * @return value of the attribute, or null if attribute not found
     */
    public static String getTextAttr(Element elm, String attrName) {
        // DOM getAttribute returns an empty string for a missing attribute. Going through the Attr
        // node keeps absent (null) distinct from empty.
        Attr attr = elm.getAttributeNode(attrName);
        if (attr != null) return attr.getValue();
        return null;
    }

    /**
     * Wrapper for getAttributeNodeNS.getValue(), returns null if there is no
     * attribute.
     *
     * @param elm The element that should contain the attribute
     * @param attrNamespace The namespace of the attribute
     * @param attrName The name of the attribute
     * @return value of the attribute, or null if attribute not found
     */
    public static String getTextAttrNS(Element elm, String attrNamespace, String attrName) {
        // Same null-for-absent rule, matched by namespace URI and local name.
        Attr attr = elm.getAttributeNodeNS(attrNamespace, attrName);
        if (attr != null) return attr.getValue();
        return null;
    }

	/**
	 * Evaluate an xpath relative to a node and return a NodeIterator.
	 * @param node The node at which to start the evaluation
	 * @param xpathExpr The xpath expression
	 * @param namespaces An even-numbered array of namespace prefixes and the
	 * namespaces they abbreviate.  This array may be null, but the namespaces within
	 * the xpath expression are using must have a prefix referenced here.
	 * @return The NodeIterator, or null if no iterator could be created
	 */
	public static NodeIterator getNodeIterator(Node node, String xpathExpr, String[] namespaces) {
		// Builds a new DocumentInstance on every call. To reuse one across evaluations, call the
		// overload that takes it.
		DocumentInstance doc = DocumentInstanceFactory.create(node.getOwnerDocument(), false);
		return  getNodeIterator(doc, node, xpathExpr, namespaces);
	}

	/**
	 * Evaluate an xpath relative to a node and return a NodeIterator.
     *
     * @param doc The DocumentInstance against which to load the expression
	 * @param node The node at which to start the evaluation
	 * @param xpathExpr The xpath expression
	 * @param namespaces An even-numbered array of namespace prefixes and the
	 * namespaces they abbreviate.  This array may be null, but the namespaces within
	 * the xpath expression are using must have a prefix referenced here.
	 * @return The NodeIterator, or null if no iterator could be created
	 */
	public static NodeIterator getNodeIterator(DocumentInstance doc, Node node, String xpathExpr, String[] namespaces) {
		// Prefixes and URIs come in pairs, e.g. {"w", uriA, "s", uriB}. An odd length would leave
		// the last prefix without a URI.
		if (namespaces != null && (namespaces.length % 2) != 0) {
			throw new IllegalArgumentException(errors.getText("XMLUtil-Illegal-Exception"));
		}

		if (node == null) {
            throw new IllegalArgumentException(errors.getText("XMLUtil-Illegal-Exception2"));
        }

        if (xpathExpr == null) {
			throw new IllegalArgumentException(errors.getText("XMLUtil-Illegal-Exception3"));
		}

		// A null array gives an empty mapping.
		NamespaceMap resolver  = new ArrayResolver(namespaces);

		// Any exception while compiling the expression, evaluating it or converting the result
		// yields null, so callers must check for null.
		try {
            XPathExpression xpe = XPathExpressionFactory.create(xpathExpr, resolver);
            XPathObject xo = doc.evaluate(xpe, node);
			return xo.asNodeSet();
		} catch (Exception t) {
            return null;
		}
	}


	static private class ArrayResolver extends NamespaceMap {
		ArrayResolver(String[] namespaces) {
			if (namespaces == null) {
				return;
			}
			// Even indices hold prefixes and odd indices hold namespace URIs. The even-length
			// check in getNodeIterator keeps i+1 in range.
			for (int i=0; i < namespaces.length; i += 2) {
				add(namespaces[i], namespaces[i+1]);
			}
		}
	}
}
