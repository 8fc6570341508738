package com.raldevik.util.xml;

import com.raldevik.util.StringUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A class of static convenience methods used for W3C DOM tree manipulation.
 *
 */
public final class DOM {
    /** The collection of error messages for this class. */
    private static TextManager errors = Package.errors;

    /**
     * Only static helpers; no instances are made.
     */
    private DOM() {}

    /**
     * retrieve a NodeIterator for this Node.
     *
     * @param node a Node object.
     * @param xpath a string containing the XPath expression to evaluate.
     *
     * @return a NodeIterator object, or <code>null</code> on failure.
     */
    public static NodeIterator getNodeIterator(Node node, String xpath) {
        // Every failure yields null, whether in parsing, evaluation or a non-node-set result, and
        // including Errors. ThreadDeath is rethrown so that stopping a thread still works.
        try {
            DocumentInstance doc =
                    DocumentInstanceFactory.create(getTheDocument(node), false);
            XPathExpression expr =
                XPathExpressionFactory.create(xpath,
                                              new com.raldevik.util.xml.Namespace());
            XPathObject res = doc.evaluate(expr, node);
            NodeIterator nodes = res.asNodeSet();
            return nodes;
        }
        catch (ThreadDeath ex) {
            throw ex;
        }
        catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * retrieve a NodeIterator for this Node.
     *
     * @param node a Node object.
     * @param xpath a string containing the XPath expression to evaluate.
     * @param nsResolver the XPath NamespaceResolver
     *
     * @return a NodeIterator object, or <code>null</code> on failure.
     * 
     */
    public static NodeIterator getNodeIterator(Node node, String xpath, NamespaceResolver nsResolver) {
        try {
            // Same contract as the two-argument form, but prefixes in the expression are resolved
            // through the caller's resolver.
            XPathExpression expr = XPathExpressionFactory.create(xpath, nsResolver);

            Document theDoc = getTheDocument(node);
            DocumentInstance doc = DocumentInstanceFactory.create(theDoc, false);

            XPathObject res = doc.evaluate(expr, node);
            return res.asNodeSet();
        }
        catch (ThreadDeath ex) {
            throw ex;
        }
        catch (Throwable ignore) {
        }
        return null;
    }

    /* Namespace-aware methods */

    /**
     * Adds an xmlns prefix attribute to an Element.
     *
     * @param el an Element to work with
     *
     * @param prefix a namespace prefix
     *
     * @param uri a namespace URI value
     *
     * @return the created namespace attribute.
     */
    public static Attr addNamespaceAttr(Element el, String prefix, String uri) {
        // A null prefix makes a default namespace declaration. For example, prefix "tns" gives
        // "xmlns:tns" and null gives "xmlns".
        String attName = "xmlns";
        if (prefix != null) {
            attName += ":" + prefix;
        }
        Document doc = el.getOwnerDocument();
        // DOM requires namespace declarations to be in the xmlns namespace. setAttributeNodeNS
        // replaces an existing declaration of the same name on el.
        Attr att = doc.createAttributeNS("http://www.w3.org/2000/xmlns/",
                                         attName);
        // a missing URI is stored as an empty value
        if (uri == null) {
            // For a default declaration, an empty value means no default namespace applies to this
            // element.
            att.setNodeValue("");
        } else {
            att.setNodeValue(uri);
        }
        el.setAttributeNodeNS(att);
        return att;
    }

    /**
     * Creates an Element.
     *
     * @param d a Document object
     *
     * @param ns a namespace URI value
     *
     * @param prefix a namespace prefix
     *
     * @param name an element name
     *
     * @return the created element.
     */
    public static Element createElement(Document d, String ns, String prefix,
                                        String name) {
        // prefix null yields null prefix
        // NS null yields non-namespace-aware element
        Element e = null;
        if (ns == null) {
            // prefix is meaningless w/o NS, so disregard it if given junk
            e = d.createElement(name);
        } else {
            // For example, ns "urn:a", prefix "ap", name "x" gives qualified name "ap:x". No xmlns
            // attribute is added here; createElementWithNamespaceDecl does that.
            String tag = prefix == null ? name : (prefix + ":" + name);
            e = d.createElementNS(ns, tag);
        }
        return e;
    }

    /**
     * Create an Element as a child of the specified node.
     *
     * @param parent an Element to work with
     *
     * @param ns a namespace URI value
     *
     * @param prefix a namespace prefix
     *
     * @param name an element name
     *
     * @return the created element.
     */
    public static Element createChildElement(Element parent, String ns,
            String prefix, String name) {
        Element e = createElement(parent.getOwnerDocument(), ns, prefix, name);
        parent.appendChild(e);
        return e;
    }

    /**
     * Create a text element as a child of the specified node.
     * 
     * @param parent an Element to work with
     *
     * @param ns a namespace URI value
     *
     * @param prefix a namespace prefix
     *
     * @param name an element name
     *
     * @param value a text value
     *
     * @return the created element.
     */
    public static Element createChildTextElement(Element parent, String ns,
            String prefix, String name,
            String value) {
        Document doc = parent.getOwnerDocument();
        Element e = createElement(doc, ns, prefix, name);
        parent.appendChild(e);
        e.appendChild(doc.createTextNode(value));
        return e;
    }

    /**
     * Create a qname element as an element of the same namespace as the
     * named element as a child of the specified node.
     * This creates a namespace decl <b>automatically</b>.
     *
     * @param parent an Element to work with
     *
     * @param ns a namespace URI value
     *
     * @param prefix a namespace prefix
     *
     * @param name an element name
     *
     * @param qname the qname reference
     *
     * @return the created element.
     */
    public static Element createChildQNameElement(Element parent, String ns,
            String prefix, String name,
            QName qname) {
        Document doc = parent.getOwnerDocument();
        String qnameNS = qname.getNamespace();
        String qnameValue = qname.getLocalname();
        Element child = createElement(doc, ns, prefix, name);
        parent.appendChild(child);

        // coerce the value - if we have a namespace then create a decl for it
        if (qnameNS != null) {
            // XXX hardcoded default prefix
            String valuePrefix = "tns";
            addNamespaceAttr(child, valuePrefix, qnameNS);
            qnameValue = valuePrefix + ":" + qnameValue;
        }
        // then append the value in a text node
        child.appendChild(doc.createTextNode(qnameValue));
        return child;
    }

    /**
     * Create a qname attribute.
     * This creates namespace decls for the qname's namespace and the
     * attribute's namespace.
     *
     * @param parent an Element to work with
     *
     * @param ns a namespace URI value
     *
     * @param prefix a namespace prefix
     *
     * @param name an attribute name
     *
     * @param qname the qname reference
     */
    public static void createQNameAttribute(Element parent, String ns,
                                            String prefix, String name,
                                            QName qname) {
        String qnameNS = qname.getNamespace();
        String qnameValue = qname.getLocalname();

        // if the qname is in a namespace, then create a decl for it
        if (qnameNS != null) {
            // XXX hardcoded default prefix
            String valuePrefix = "tns";
            // The fixed prefix is declared on parent and replaces any existing "tns" declaration
            // there, which rebinds "tns" for values already written under it.
            addNamespaceAttr(parent, valuePrefix, qnameNS);
            qnameValue = valuePrefix + ":" + qnameValue;
        }

        // create the attribute
        if (ns != null) {
            // With a namespace, both the attribute's own prefix declaration and the attribute go
            // on parent.
            addNamespaceAttr(parent, prefix, ns);
            parent.setAttributeNS(ns, prefix + ":" + name, qnameValue);
        } else {
            parent.setAttribute(name, qnameValue);
        }
    }

    /**
     * create an Element including a namespace declaration.
     *
     * @param d a Document to work with
     *
     * @param ns a namespace URI value
     *
     * @param prefix a namespace prefix
     *
     * @param name the name of the element to create.
     *
     * @return the created element.
     */
    public static Element createElementWithNamespaceDecl(Document d,
            String ns,
            String prefix,
            String name) {
        Element e = createElement(d, ns, prefix, name);
        // make a namespace decl for it if it is namespace-aware
        if (ns != null) {
            addNamespaceAttr(e, prefix, ns);
        } else {
            // A namespace-less element gets xmlns="" so that it does not pick up a default
            // namespace from wherever it is later inserted.
            addNamespaceAttr(e, null, null);
        }
        return e;
    }

    /**
     * return an Element's Attr value as <code>String</code>.
     * @param el a Element to work with
     * @param ns a namespace URI value
     * @param name name of the attribute to retrieve.
     * @return the Attribute value as a string, or
     * <code>null</code> if name is not an attribute name.
     */
    public static String getAttr(Element el, String ns, String name) {
        return getAttr(el, ns, name, null);
    }

    /**
     * return an Element's Attr value as <code>String</code>
     *
     * @param el a Element to work with
     *
     * @param ns a namespace URI value
     *
     * @param name name of the attribute to retrieve.
     *
     * @param defaultValue a default attribute value.
     *
     * @return the Attribute value as a string, or
     * <code>defaultValue</code> if name is not an attribute name.
     */
    public static String getAttr(Element el, String ns, String name,
                                 String defaultValue) {
        // use both the namespace and non-namespace-aware attribute retrieval methods
        Node attr = null;
        // With no namespace, name is matched against the full attribute name including any prefix.
        // With a namespace, it is matched as a local name.
        if (ns == null) {
            attr = el.getAttributeNode(name);
        } else {
            attr = el.getAttributeNodeNS(ns, name);
        }
        if (attr == null) {
            return defaultValue;
        }
        return attr.getNodeValue();
    }

    /**
     * Return an Element's attribute value as a <code>Boolean</code>,
     * as converted by <code>StringUtil.toBooleanObject</code>.
     * @param el the Element we're messin w/
     *
     * @param ns a namespace URI value
     *
     * @param name the name of the attribute we're after
     *
     * @return the converted value of this attr.
     */
    public static Boolean getBooleanAttr(Element el, String ns, String name) {
        return StringUtil.toBooleanObject(getAttr(el, ns, name));
    }

    /**
     * Return an Element's attribute value as an <code>int</code>.
     * If the attribute can't be converted to an int, 0 is returned.
     * @param el the Element we're messin w/
     * @param ns a namespace URI value
     * @param name the name of the attribute we're after
     * @return a braindead <code>int</code> representation of the value of this attr
     */
    public static int getIntAttr(Element el, String ns, String name) {
        // A missing attribute, non-numeric text, surrounding whitespace such as " 5", or a value
        // outside int range all give 0. Because of this, 0 cannot be told apart from absent.
        try {
            return Integer.parseInt(getAttr(el, ns, name));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * retrieve a child of the node.
     *
     * @param node the Node object to look in.
     *
     * @param ns a namespace URI value
     *
     * @param name a child name to look for
     *
     * @return the found child node, or <code>null</code>.
     */
    public static Node getChild(Node node, String ns, String name) {
        // With no namespace the full node name is compared, prefix included. Any node type can
        // match, not only elements.
        if (ns == null) {
            for (Node child = node.getFirstChild(); child != null; 
                        child = child.getNextSibling()) {
                if (name.equals(child.getNodeName())) {
                    return child;
                }
            }
        } else {
            // yeah, the name might have a nsprefix in it
            int colonIndex = name.indexOf(':');            
            // For example, "ap:password" is reduced to "password" and compared with the local
            // name. Nodes created without namespace support have no local name and never match
            // here.
            if (colonIndex != -1) {
                name = name.substring(colonIndex + 1);
            }

            for (Node child = node.getFirstChild(); child != null; 
                        child = child.getNextSibling()) {
                if (name.equals(child.getLocalName())
                    && 
                    ns.equals(child.getNamespaceURI())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * retrieve list of child elements of this parent.
     * This does enforce namespace awareness.
     *
     * @param parent a Node object to work with
     *
     * @param ns a namespace URI value
     *
     * @return a <code>java.util.List</code> of child nodes that are
     * namespace-aware elements, if any.
     */
    public static List getChildElements(Node parent, String ns) {
        return getChildElements(parent, ns, null);
    }

    /**
     * retrieve list of child elements of this parent, w/ matching
     * local names. This does enforce namespace awareness.
     *
     * @param parent a Node
     *
     * @param ns a namespace URI value
     *
     * @param locName a local name to match against (not qualified!).
     *
     * @return a <code>java.util.List</code> of the matching elements, if any.
     */
    public static List getChildElements(Node parent, String ns, String locName) {
        // Never null; an empty list when nothing matches.
        List elemList = new LinkedList();
        for (Element elem = getFirstChildElement(parent, ns);
                     elem != null; 
                     elem = getNextElement(elem, ns)) {
            // A null locName keeps every element the namespace filter accepts.
            if (locName == null || isNodeNamed(elem, ns, locName)) {
                elemList.add(elem);
            }
        }
	return elemList;
    }

    /**
     * Determine the first **namespace aware** child element of the
     * specified node.
     *
     * @param node a node to search in
     *
     * @param ns the desired namespace
     *
     * @return the element, or <code>null</code> if no elements are present.
     */
    public static Element getFirstChildElement(Node node, String ns) {
        return getNextElementImpl(node.getFirstChild(), ns);
    }

    /**
     * Determine the first child element.
     *
     * @param node A node
     *
     * @return the element, or <code>null</code> if no elements are present.
     */
    public static Element getFirstChildElement(Node node) {
        return getNextElementImpl(node.getFirstChild(), null);
    }

    /**
     * Get the next sibling element.
     *
     * @param node A node to search in
     *
     * @param ns the desired namespace
     *
     * @return the element, or <code>null</code> if no element is present.
     */
    public static Element getNextElement(Node node,  String ns) {
        if (node == null) {
            return null;
        }
        
        return getNextElementImpl(node.getNextSibling(), ns);
    }

    /**
     * Get the next sibling element.
     *
     * @param node A node to search in
     *
     * @return the element, or <code>null</code> if no element is present.
     */
    public static Element getNextElement(Node node) {
        if (node == null) {
            return null;
        }
        
        return getNextElementImpl(node.getNextSibling(), null);
    }

    /**
     * Implement getNextElement and getFirstChildElement.
     *
     * @param node A node to search in
     *
     * @param ns the desired namespace
     *
     * @return the node, or <code>null</code> if no node is the
     * specified namespace.
     */
    static Element getNextElementImpl(Node node, String ns) {
        // node itself is checked first, so callers pass the first child or the next sibling, not
        // the reference node. With no namespace, any element matches.
        if (ns == null) {
            for (; node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    return (Element)node;
                }
            }
        } else {
            for (; node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String targetName = node.getLocalName();
                    String targetURI  = node.getNamespaceURI();
                    // Elements with no namespace URI or no local name, such as those made by
                    // createElement without a namespace, are skipped.
                    if (targetURI != null 
                        &&
                        (targetURI.equals(ns))
                        &&
                        targetName != null) {
                        return (Element) node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * get the text value of node.
     *
     * @param node the Node to search
     *
     * @return the trimmed (String.trim() style) text,
     * or <code>null</code> if it's not there.
     */
    public static String getTrimmedText(Node node) {
        // An element with no children gives null, while one holding only blanks gives "".
        String result = getText(node);
        if (result != null) {
            result = result.trim();
        }
        return result;
    }

    /**
     * set the text of an existing element.
     *
     * @param d a Document to work w/
     *
     * @param elm an Element to modify.
     *
     * @param text the text to set.
     */
    public static void setText(Document d, Element elm, String text) {
        // All children are removed, not only text: elements, comments and CDATA go too. Exactly
        // one text node remains.
        while (elm.hasChildNodes()) {
            elm.removeChild(elm.getFirstChild());
        }
        elm.appendChild(d.createTextNode(text));
    }

    /**
     * set the text of an existing element.  The Document used will be
     * retrieved from the Element parameter.
     *
     * @param elm the element to set the text at.  It must have an
     * owning document.
     *
     * @param text the text to set.
     */
    public static void setText(Element elm, String text) {
        Document doc = elm.getOwnerDocument();

        if (doc == null) {
            throw new IllegalArgumentException(errors.getText("DOM-Illegal-Exception"));
        }
        setText(doc, elm, text);
    }

    /**
     * append text to an element.
     *
     * @param elm the Element to work with
     *
     * @param text the text to give to the element.
     */
    public static void addText(Element elm, String text) {
        Document doc = elm.getOwnerDocument();

        if (doc == null) {
            throw new IllegalArgumentException("DOM.addText - elm parameter doesn't have an owning document.");
        }
        elm.appendChild(doc.createTextNode(text));
    }

    /**
     * add a CDATA section to an element. The Document used will be
     * retrieved from the Element parameter.
     *
     * @param elm the Element to work with
     *
     * @param text the text to give to the element.
     */
    public static void addCDATA(Element elm, String text) {
        Document doc = elm.getOwnerDocument();

        if (doc == null) {
            throw new IllegalArgumentException(errors.getText("DOM-Illegal-Exception"));
        }
        elm.appendChild(doc.createCDATASection(text));
    }

    /**
     * Replace an element's text with a cdata section of the same text.  The Document used will be
     * retrieved from the Element parameter.
     *
     * @param elm the element to replace the text with the CDATA at.  It must have an
     * owning document.
     *
     * @param text the text to make into a CDATA section
     */
    public static void setCDATA(Element elm, String text) {
        Document doc = elm.getOwnerDocument();

        if (doc == null) {
            throw new IllegalArgumentException(errors.getText("DOM-Illegal-Exception"));
        }
        while (elm.hasChildNodes()) {
            elm.removeChild(elm.getFirstChild());
        }
        elm.appendChild(doc.createCDATASection(text));
    }


    /**
     * Return the text of node.
     *
     * While this method _will_ return text if the node contains
     * only text nodes, CDATA sections, or a combination of both
     * nodes, a null value will be returned if it contains any other
     * node types.
     *
     * @param node a Node object.
     *
     * @return the text of node, if any.
     */
    public static String getText(Node node) {
        String text = null;

        if (node != null) {
            Node child = node.getFirstChild();
            if (child != null) {
                StringBuffer buf = new StringBuffer();
                while (child != null) {
                    // Text and CDATA pieces are joined, so "ab" followed by CDATA "cd" gives
                    // "abcd". A single comment, element or entity reference child makes the whole
                    // result null.
                    switch (child.getNodeType()) {
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                        String data = ((CharacterData)child).getData();
                        if (data != null)
                            buf.append(data);
                        child = child.getNextSibling();
                        break;
                    default:
                        return null;
                    }
                }
                // Reached only when every child was text or CDATA, so an element with children
                // never gives null here.
                text = buf.toString();
            }
        }

        return text;
    }

    /**
     * Return a qualified name in the format {namespace}name.
     *
     * @param namespace the namespace
     * @param name the local name
     * @return the qualified name
     */
    public static String getQname(String namespace, String name)
    {
        StringBuffer buf = new StringBuffer();
        // For example, ("urn:a", "b") gives "{urn:a}b". A null namespace gives "{null}b".
        buf.append("{").append(namespace).append("}").append(name);
        return buf.toString();
    }

    /**
     * returns true if the name of this node has the given localname and namespaceURI.
     *
     * @param node a Node object.
     *
     * @param ns a namespace URI value
     *
     * @param name a string containing a local name to check.
     *
     * @return <code>true</code> if this node has the given localname
     * and namespaceURI, <code>false</code> otherwise
     */
    public static boolean isNodeNamed(Node node, String ns, String name) {
        String nodeName;
        // With no namespace the name must equal the full node name, prefix included. Otherwise it
        // must equal the local name.
        if (ns == null) {
            nodeName = node.getNodeName();
        } else {
            nodeName = node.getLocalName();
        }

        if (name.equals(nodeName)) {
            String nodeNs = node.getNamespaceURI();

            // A node without a namespace matches only a null ns, and a null ns never matches a
            // namespaced node.
            if (nodeNs == null) {
                return ns == null;
            }
            return nodeNs.equals(ns);
        }
        return false;
    }
    
    /**
     * Returns true if the name of first Node is equal to the name of second node.
     * <p>
     * Both nodes must have the same node type.
     * <p>
     * If both nodes have a namespace of <code>null</code>, this algorithm 
     * returns the result of comparing the node names within a case-sensitive
     * comparison.
     * <p>
     * If the first node has a namespace that is <em>not</em> <code>null</code>, then it 
     * returns <code>true</code> only if both nodes have the same namespace and both
     * nodes have the same local name.
     *
     * @param first a Node.
     *
     * @param second a Node.
     *
     * @return <code>true</code> if the name of the first node is equal to 
     * the name of the second node.
     */    
    public static boolean isNodeNameEqual(Node first, Node second) {
        boolean result = false;
        if ((first.getNodeType() == second.getNodeType())) {
            String firstNS = first.getNamespaceURI();
            String secondNS = second.getNamespaceURI();
            if (firstNS == null) {
                if (secondNS == null) {
                    result = first.getNodeName().equals(second.getNodeName());
                }
            }
            else {
                if (firstNS.equals(secondNS)) {
                    // When the namespace is shared, prefixes may differ and the nodes still
                    // compare equal.
                    result = first.getLocalName().equals(second.getLocalName());
                }
            }
        }
        return result;
    }                    

    /**
     * return 'what' trimmed.
     *
     * @param what a String
     *
     * @return <code>what.trim()</code> if <code>what</code> isn't
     * <code>null</code>, or <code>null</code> if it is.
     */
    public static String getTrimmed(String what) {
        if (what != null) {
            what = what.trim();
        }
        return what; 
    }

    /**
     * Given a parent, return the first child element of the given name.
     *
     * @param elem The parent Element to work with.
     *
     * @param ns a namespace URI value
     *
     * @param cName A String containing the local name of the element
     * to return
     *
     * @return the resulting Element, or <code>null</code> if it wasn't found.
     */
    public static Element getChildElement(Element elem, String ns, 
                                          String cName) {
        Element child = getFirstChildElement(elem, ns);

        while (child != null) {
            // cName is compared as given. A prefixed name such as "ap:x" never matches when ns is
            // set.
            if (isNodeNamed(child, ns, cName)) {
                return child;
            }
            child = getNextElement(child, ns);
        }
        return null;
    }

    /**
     * Chop off the last element in the path.
     *
     * @param path the path to chop.
     *
     * @return the shortened path, or <code>null</code>.
     */
    private static String getPathButLast(String path) {
        int pos;
        if (path != null) {
            // chop off any trailing slashes
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            // retrieve the last element
            pos = path.lastIndexOf('/');
            if (pos != -1) {
                return path.substring(0, pos);
            }
        }
        return null;
    }

    /**
     * return the last element in an abs path.
     *
     * @param path a String containing an unqualified absolute path
     *
     * @return the last element in the path, or the original path
     * if it's not an absolute path.
     */
    private static String getPathLast(String path) {
        int pos;
        if (path != null) {
            // chop off any trailing slashes
            while (path.endsWith("/")) {
                // For example, "/a/b/" gives "b", and a path without a slash is returned
                // unchanged.
                path = path.substring(0, path.length() - 1);
            }

            // retrieve the last element
            pos = path.lastIndexOf('/');
            if (pos != -1) {
                path = path.substring(pos + 1);
            }
        }
        return path;
    }

    /**
     * returns true if this node has the given localname and namespaceURI or name.
     *
     * @param node a Node object.
     *
     * @param ns a namespace URI value
     *
     * @param name the localname for this node that we'll be comparing
     * to.  Can have a ns prefix as part of it.
     *
     * @return <code>true</code> if both name matches are <code>true</code>.
     */
    public static boolean isNodeEqual(Node node, String ns, String name) {
        if (ns == null) {
            return name.equals(node.getNodeName());
        }

        // yeah, the name might have a nsprefix in it
        int colonIndex = name.indexOf(':');
        if (colonIndex != -1) {
            name = name.substring(colonIndex + 1);
        }
        
        return name.equals(node.getLocalName())
               && 
               ns.equals(node.getNamespaceURI());
    }

    /**
     * Walk a specified path, returning the Node at that path.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @param force whether to create non-existent nodes or not.
     */
    private static Node walkPath(Node node, String ns, String path, boolean force) {
        path = path.trim();
        if (force) {
            // When forcing, the last segment is dropped so the walk stops at its parent. The
            // caller then finds or creates the leaf itself.
            path = getPathButLast(path);
        }
        if (path == null || node == null) {
            // A null path, such as a single-segment path when forcing, leaves the start node as
            // the result.
            return node;
        }
        // chop off leading slashes
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        StringTokenizer tokens = new StringTokenizer(path, "/");
        String elt = null;
        if (tokens.hasMoreTokens()) {
            elt = tokens.nextToken();
        }
        // A first segment naming the start node is consumed. Starting at config, both
        // "/config/a/b" and "/a/b" reach b, but a child that shares the start node's name cannot
        // be addressed by the short form.
        if (elt != null && isNodeEqual(node, ns, elt)) {
            if (tokens.hasMoreTokens()) {
                elt = tokens.nextToken();
            } else {
                elt = null;
            }
        }
        Document doc = getTheDocument(node);
        Node n;
        while (elt != null && node != null) {
            // Node will be created only if we're forcing it
            // otherwise, it just returns null, and exits the method,
            // and that's a Good Thing(tm).
            n = getChild(node, ns, elt);
            if (n == null && force) {
                // Created elements get no prefix and no namespace declaration. Only the first
                // matching child is followed at each step.
                n = createElement(doc, ns, null, elt);
                node.appendChild(n);
            }
            node = n;
            if (tokens.hasMoreTokens()) {
                elt = tokens.nextToken();
            } else {
                elt = null;
            }
        }
        return node;
    }

    /**
     * return the node at the specified abs path location.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @return Node at specified path if it exists, or <code>null</code>
     * if it doesn't.
     */
    public static Node getPathNode(Node node, String ns, String path) {
        // An empty path returns node itself.
        return walkPath(node, ns, path, false);
    }

    /**
     * return the node at the specified abs path location,
     * creating the node if necessary.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @return Node at specified path, created if it didn't exist.
     */
    public static Node setPathNode(Node node, String ns, String path) {
        // For "/a/b/c", a and b are found or created first, then the first existing c is reused or
        // a new one is appended.
        String elt = getPathLast(path);

        node = walkPath(node, ns, path, true);

        Node n = getChild(node, ns, elt);

        if (n == null) {
            n = createElement(getTheDocument(node), ns, null, elt);
            node.appendChild(n);
        }

        return n;
    }

    /**
     * Add the node at the specified abs path location,
     * creating elements as necessary
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     * @param path an absolute path.
     *
     * @return the added node
     */
    public static Node addPathNode(Node node, String ns, String path) {
        String elt = getPathLast(path);

        node = walkPath(node, ns, path, true);
        Document doc = getTheDocument(node);
        // A new leaf is appended even if one of that name exists, so repeated calls build
        // siblings.
        Node n = createElement(doc, ns, null, elt);
        node.appendChild(n);

        return n;
    }

    /**
     * return the value of the text of the node at the specified abs path location.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @return <code>n.getNodeValue()</code> if a node is found at the
     * specified path, or <code>null</code>.
     */
    public static String getPathValue(Node node, String ns, String path) {
        return getPathValue(node, ns, path, false);
    }

    /**
     * return the unaltered value of the CDATA section of the node at the specified abs path location.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @return <code>n.getNodeValue()</code> if a node is found at the
     * specified path, or <code>null</code>.
     */
    public static String getPathRawValue(Node node, String ns, String path) {
        return getPathValue(node, ns, path, true);
    }

    /**
     * do the work for getPathValue.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @param raw return unaltered CDATA text or trimmed text.
     *
     * @return <code>n.getNodeValue()</code> if a node is found at the
     * specified path, or <code>null</code>.
     */
    static String getPathValue(Node node, String ns, String path, boolean raw) {
        Node n = getPathNode(node, ns, path);

        if (n != null) {
            n = n.getFirstChild();

            // raw reads the first CDATA child untrimmed, otherwise the first text child trimmed;
            // other children are skipped. For a holding "  x  " followed by CDATA " y ", the plain
            // read gives "x" and the raw read gives " y ". Only one node is read, never the joined
            // text.
            int type = raw ? Node.CDATA_SECTION_NODE : Node.TEXT_NODE;

            while (n != null && n.getNodeType() != type) {
                n = n.getNextSibling();
            }

            if (n != null) {
                String ret = n.getNodeValue();
                if (!raw) {
                    ret = ret.trim();
                }
                return ret;
            }
        }
        return null;
    }

    /**
     * add a text node at the specified path.
     *
     * A new element is always added at the path.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @param value the value
     */
    public static void addPathValue(Node node, String ns, String path, String value) {
        node = addPathNode(node, ns, path);

        node.appendChild(getTheDocument(node).createTextNode(value));
    }

    /**
     * set the text node at the specified path.
     *
     * If the text node doesn't exist, it will be created.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @param value the value
     */
    public static void setPathValue(Node node, String ns, String path, String value) {
        setPathValue(node, ns, path, value, false);
    }

    /**
     * set the text node at the specified path.
     *
     * If the text node doesn't exist, it will be created.
     * The text is stored as a CDATA section.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @param value the value
     */
    public static void setPathRawValue(Node node, String ns, String path, String value) {
        setPathValue(node, ns, path, value, true);
    }

    /**
     * Do the work for setting text.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @param value the value
     *
     * @param raw <code>true</code> if the text should be stored as a
     * CDATA section, <code>false</code> if it should be stored as a text node.
     */
    static void setPathValue(Node node, String ns, String path, String value,
                             boolean raw) {
        node = setPathNode(node, ns, path);
        Node n = node.getFirstChild();

        // The first child's value is overwritten whatever its type. raw only matters when the leaf
        // starts out empty.
        if (n != null) {
            if (value != null) {
                n.setNodeValue(value);
            } else {
                // A null value removes the whole leaf element. For a leaf that had no children,
                // null leaves the empty leaf in place.
                node.getParentNode().removeChild(node);
            }
        } else {
            if (value != null) {
                if (raw) {
                    node.appendChild(getTheDocument(node).createCDATASection(value));
                } else {
                    node.appendChild(getTheDocument(node).createTextNode(value));
                }
            }
        }
    }

    /**
     * See if the specified path exists.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param path an absolute path.
     *
     * @return <code>true</code> if the path exists, <code>false</code> if not.
     */
    public static boolean hasPath(Node node, String ns, String path) {
        // An empty path is true for any non-null start node.
        return walkPath(node, ns, path, false) != null;
    }

    /**
     * return all of the child nodes who match the given name.
     *
     * @param node the node to look in
     *
     * @param ns a namespace
     *
     * @param elt the name to match.
     *
     * @return the matching child nodes, or an empty array if none
     * are present
     */
    public static Node[] getChildren(Node node, String ns, String elt) {
        ArrayList ret = new ArrayList();
        if (node != null) {
            NodeList nl = node.getChildNodes();

            // Each child is tested by isNodeEqual, so with no namespace any node type with a
            // matching name is kept. A null node gives an empty array, never null.
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (isNodeEqual(n, ns, elt)) {
                    ret.add(n);
                }
            }
        }
        return (Node[])ret.toArray(new Node[ret.size()]);
    }

    /**
     * search recursively for a given Node, and return when we find it.
     *
     * @param node the node to start from
     *
     * @param ns a namespace
     *
     * @param name the name to match.
     *
     * @return the specified Node, <code>null</code> if it isn't found.
     */
    public static Node searchChild(Node node, String ns, String name) {
        // Depth-first, node itself first, so the first match in document order is returned.
        // Recursion depth equals tree depth.
        if (isNodeEqual(node, ns, name)) {
            return node;
        }

        Node n;
        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            n = searchChild(nl.item(i), ns, name);

            if (n != null) {
                return n;
            }
        }
        return null;
    }

    /**
     * Create a string representation of an element.
     *
     * @param node Node to find the name of.
     *
     * @return The name of the Node as a string.
     */
    public static String getNodeName(Node node) {
        String ns = node.getNamespaceURI();
        String nname = node.getNodeName();
        String prefix = node.getPrefix();

        if (ns != null) {
            // For example, namespace "urn:a", name "ap:x" and prefix "ap" give <ap:x
            // xmlns:ap="urn:a" ...>.
            return ("<" + nname + " xmlns" + 
                          (prefix != null ? ":" + prefix : "") + 
                          "=\"" + ns + "\" ...>");
        }
        return "<" + nname + " ...>";
    }

    /**
     * Set an attribute in a namespace.
     *
     * @param elm The Element to work with
     * @param namespace the namespace URI value
     * @param name the name of the attribute to set.
     * @param value the value of the node
     */
    public static void setAttributeNS(Element elm, String namespace, 
                                      String name, String value) {
        if (null == namespace) {
            elm.setAttribute(name, value);
            return;
        }

        // An existing attribute is matched by namespace and local name, and its value is updated
        // while its prefix is kept.
        Attr attr = elm.getAttributeNodeNS(namespace, name);
        if (null == attr) { // Not present - need to add it.
            String prefix = findOrBuildPrefixFor(elm, namespace);
            elm.setAttributeNS(namespace, prefix + ":" + name, value);
        } else {
            attr.setValue(value);
        }
    }

    /**
     * Find the prefix for the current namespace, and if none is found, 
     * create one.
     *
     * @param elm An Element to search in
     * @param namespace the namespace URI value   
     * @return the found or generated prefix
     */
    public static String findOrBuildPrefixFor(Element elm, String namespace) {
        NamedNodeMap nnm = elm.getAttributes();
        // First look for an existing prefix on the element.
        for (int i = 0; i < nnm.getLength(); i++) {
            Attr attr = (Attr)nnm.item(i);
            String aname = attr.getNodeName();
            String prefix = null;
            // Only declarations on elm itself are seen; ancestors are not checked. A default xmlns
            // declaration is ignored because unprefixed attributes have no namespace.
            if (aname.startsWith("xmlns:")
                && namespace.equals(attr.getValue())) {
                int index = aname.indexOf(':');
                prefix = aname.substring(index + 1);
                return prefix;
            }
        }
        // If the namespace is not bound to this elm, we have to supply
        // a new prefix.  To do it, though, we first have to ensure uniqueness
        // at the element level.
        nextPrefix:
        for (int cnt = 0; cnt < 100; ++cnt) {
            String prefix = "tns" + cnt;
            for (int i = 0; i < nnm.getLength(); i++) {
                Attr attr = (Attr)nnm.item(i);
                String aname = attr.getNodeName();
                if (aname.equals("xmlns:" + prefix)) {
                    continue nextPrefix;
                }
            }
            addNamespaceAttr(elm, prefix, namespace);
            return prefix;
        }
        // Reached only when all 100 candidate prefixes are already declared on elm.
        throw new IllegalStateException(errors.getText("DOM-Illegal-Exception2"));
    }

    /**
     * Find this Document of the specified node.
     *
     * @param n the node we're searching
     *
     * @return <code>n</code> if it's a Document, or 
     * <code>n.getOwnerDocument()</code>
     */
    public static Document getTheDocument(Node n) {
        // A Document's getOwnerDocument is null, which is why a Document is returned as is.
        return n instanceof Document ? (Document)n : n.getOwnerDocument();
    }

    /**
     * Get the document element for this Document
     *
     * @param node the node we're searching
     *
     * @return <code>node</code>'s document element.
     */
    public static Element getDocumentElement(Node node) {
        Document doc = node instanceof Document ? (Document)node 
        : node.getOwnerDocument();
        // Null when the document has no root element yet.
        return doc.getDocumentElement();
    }

}
