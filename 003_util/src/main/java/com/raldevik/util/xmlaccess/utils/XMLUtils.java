package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceMap;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.intrinsics.DirectNamespaceLookup;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;
import org.apache.xerces.util.XMLChar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is a collection of static utility methods
 * to perform useful XML functions
 *
 */
public final class XMLUtils {

    /**
     * Logger for this class
     */
    private static final Logger s_logger = APLogManager.getLogger("com.raldevik.util.xmlaccess.XMLUtils.config");

    private static TextManager errors = com.raldevik.util.xmlaccess.utils.Package.errors;

    public static final String START_CDATA = "<![CDATA[";
    public static final String END_CDATA = "]]>";

    private static final String XML_PROLOG_START = "<?xml";
    private static final String XML_PROLOG_END = "?>";


  /** False constructor to prevent instantiation.
      * This is to prevent people from constructing an object (since there is no need)
      * of this class. To use the methods, simply use the class methods. i.e.
      * XMLUtils.someMethodName();. */
    private XMLUtils()  {  };




    /**
     * Retrieve the namespace for a prefix in the context
     * of the specified node.
     * <p>If the node matches the <code>DirectNamespaceLookup</code> interface, the
     *   call is made directly to that interface to find the prefix of interest.
     * <p>If the node represents a namespace attribute, it is searched for directly.
     * <p>By using this method rather than looking for the namespace by 
     *   traversing each parent of the specified node, the caller is shortcircuiting
     *   the need to calculate all prefixes, which a particular caller is unlikely
     *   to be needing.</p>
     * @param node Node in which to search for namespace
     * @param prefix Prefix to lookup or empty string for default namespace
     * 
     * @return Namespace or null if not found
     */
    public static String getNamespaceForNode(Node node, String prefix)  {
        // preinit the arguments
        if (prefix == null)  {
            // A null prefix is treated like the empty prefix, so both look up the default
            // namespace.
            prefix = "";
        }
        // create the corresponding namespace attribute
        String nsAttrName = prefix.equals("") ? "xmlns" : prefix;
        // execpt becoming null, the aim is to find this value
        String nsAttrVal = null;
        // process going up the parstee, looking for the prefix defined in this context
        for (; null != node; node = nextNodeUp(node))  {
            // only elements can have namespaces
            if (node.getNodeType() == Node.ELEMENT_NODE)  {
                // if we are dealing with a node which has direct lookups, short cut the process
                // and do that direct lookup
                if (node instanceof DirectNamespaceLookup)  {
                    // The direct lookup ends the search here even when it returns null; outer
                    // ancestors are not consulted.
                    nsAttrVal = ((DirectNamespaceLookup)node).getNSForPrefix(prefix);
                    break;
                }
                // must be an element directly, not a derived interface also of element
                Attr nsAttr = ((Element)node).getAttributeNodeNS("http://www.w3.org/2000/xmlns/", 
                    nsAttrName);
                // Declarations live in the xmlns namespace with the prefix as their local name.
                // The default declaration's local name is "xmlns" itself, which is why nsAttrName
                // is built that way.
                if (null != nsAttr)  {
                    // found it
                    nsAttrVal = nsAttr.getValue();
                    break;
                }
            }
        }
        // An empty value (xmlns="") undeclares the default namespace, so it is reported as null,
        // the same as having no declaration.
        if ((null != nsAttrVal) && (!nsAttrVal.equals("")))  {
            return nsAttrVal;
        }
        // not found
        return null;
    }
    
    /**
     * Retrieve the namespaces for all prefixes in context of
     * the referenced element.
     * 
     * @param elm Element in which to search for namespaces
     * 
     * @return Namespace resolver object
     */
    public static NamespaceResolver getNamespacesForElement(Node elm)  {
        NamespaceMap map = new NamespaceMap();
        List ancestors = getAncestors(elm);
        // getAncestors lists the node first and the root last. Iterating backwards adds outer
        // declarations before inner ones, so a nearer redeclaration of a prefix is applied after
        // the outer one.
        for (int i = ancestors.size() - 1; i >= 0; i--)  {   // parent first, child last
            addKnownNamespaces(map, (Node)ancestors.get(i));
        }
        // Add the xml prefix manually
        map.add("xml", "http://www.w3.org/XML/1998/namespace");
        // if the blank prefix is defined as empty (that implies the default namespace is not
        // defined to anything, remove it
        String defaultURI = map.getNamespaceForPrefix("");
        if ((null != defaultURI) && (defaultURI.length() == 0))  {
            map.remove("");
        }
        return map;
    }
    
    /**
     * Adds all namespaces found in a map to an element.
     * 
     * @param map Map to add
     * @param elm Element to receive namespace definitions
     */
    public static void applyNamespacesToElement(NamespaceResolver map, Element elm)  {
        // step through all prefixes in the map
        Iterator iter = map.getMappings();
        while (iter.hasNext())  {
            Map.Entry entry = (Map.Entry)iter.next();
            String prefix = (String)entry.getKey();
            String uri = (String)entry.getValue();
            // Check for existance as an attribute before adding
            if (0 == prefix.length())  {
                if (!elm.hasAttribute("xmlns"))  {
                    DOM.addNamespaceAttr(elm, null, uri);
                }
            }
            else if (!prefix.equals("xml"))  {
                // The xml prefix is never written as a declaration. Declarations already present
                // on elm are left untouched.
                if (!elm.hasAttributeNS("http://www.w3.org/2000/xmlns/", prefix))  {
                    DOM.addNamespaceAttr(elm, prefix, uri);
                }
            } 
        }
    }
    
    /**
     * Retrieves all defined namespaces and their prefixes from
     * an element.
     * 
     * @param elm Element to search for namespaces
     * 
     * @return Namespace resolver with all defined namespaces in it
     */
    public static NamespaceResolver getDefinedNamespaces(Element elm)  {
        NamespaceMap map = new NamespaceMap();
        // Only elm's own attributes are read; declarations inherited from ancestors are not
        // included.
        addKnownNamespaces(map, elm);
        // if the blank prefix is defined as empty (that implies the default namespace is not
        // defined to anything, remove it
        String defaultURI = map.getNamespaceForPrefix("");
        if ((null != defaultURI) && (defaultURI.length() == 0))  {
            map.remove("");
        }
        return map;
    }
    
    /**
     * Retrieves list of ancestors of this node. Starts
     * with this node and goes up until the root node is reached.
     * If dealing with an attribute, the parent is the element in which
     * the <code>getAttributeNode</code> is called, as W3C does not consider
     * attributes to be part of the tree.
     * 
     * @param node Node in which to determine ancestors
     * 
     * @return List of ancestors of this node
     */
    public static List getAncestors(Node node)  {
        // Result order is the node first, then each parent, with the root last. For an attribute,
        // the second entry is its owner element.
        List list = new ArrayList();
        // first add the current node
        list.add(node);
        Node parent;
        for (; null != (parent = nextNodeUp(node)); node = parent)  {
            list.add(parent);
        }
        return list;
    }
    
    /**
     * Compares two nodes against each other. Complex
     * namespace rules are taken in consideration. The
     * two nodes are equal only if they are in the same
     * namespace with the same localname.
     * 
     * @param first First node to compare
     * @param second Second node to compare with
     * 
     * @return true if they match, else false
     */
    public static boolean areNodeNamesEqual(Node first, Node second)  {
        boolean result = false;     // assume until proven otherwise
        // first check if they are both the same node types
        if (first.getNodeType() == second.getNodeType())  {
            // they are so now check their namespaces
            String firstNS = first.getNamespaceURI();
            String secondNS = second.getNamespaceURI();
            // Without namespaces the full node name is compared, so "p:a" and "a" differ. Nodes of
            // different types are never equal.
            if (firstNS == null)  {
                // The only time I should consider the two the same is if
                // they both have null namespaces
                if (secondNS == null)  {
                    // Since they both null namespaces, this really only 
                    // means that one of these names could potentially
                    // be prefix:localname while the other could be
                    // localname.  So I make a nodename based check
                    String name1 = first.getNodeName();
                    String name2 = second.getNodeName();
                    if (name1 == null)   {
                        // both node names are null, therefore they match
                        // I shouldn't have checked in the getNamespaceURI
                        // but it doesn't matter
                        if (name2 == null)  {
                            result = true;
                        }
                    } else {
                        result = name1.equals(name2);
                    }
                }
            } else {
                // They both have a namespace to deal with so 
                // do a positive check on equality
                if (firstNS.equals(secondNS))   {
                    // The namespaces match, so match on localnames
                    // with complex null checking
                    String name1 = first.getLocalName();
                    // With a namespace only the local name counts, so "x:item" and "y:item" bound
                    // to the same URI are equal.
                    String name2 = second.getLocalName();
                    if (name1 == null)  {
                        if (name2 == null)  {
                            // they are both null
                            // I shouldn't really check here, but it
                            // doesn't matter
                            result = true;
                        }
                    } else {
                        result = name1.equals(name2);
                    }
                }
            } 
        }
        return result;
    }

    /**
     * Returns the qualified XPath node name for the specified node. If this node is
     * of a node type which can not be derived through XPath, it is still possible
     * to get the XPath down to the parentElement, with no modications to the object.
     * 
     * @param node Node to process
     * 
     * @return The qualified XPath name
     */
    public static String getXPathForNode(Node node)  {
        return getXPathForNode(node, null, null);
    }

    /**
     * Returns the qualified XPath node name for the specified node and
     * processes the namespaces in the context of the specified namespace
     * statement.  If this node is
     * of a node type that can't be derived through XPath, it still calculates
     * the XPath down to the parentElement, with no modications to the object.
     * @param node The node to process
     * @param nsResolver The namespace resolver to use for processing
     * @param docName A document name overridder
     *
     * @return The qualified XPath name
     */

    public static String getXPathForNode(Node node, NamespaceResolver nsResolver,
                                      String docName)  {

        // Text and attribute nodes are located through their parent element. The "/text()" or
        // "/@name" step is appended after the element path is built.
        Node node2Process = node;
        // if I was passed a Text node, set my reference to use the parent node to avoid complications
        if (node.getNodeType() == Node.TEXT_NODE) {
            node2Process =  node2Process.getParentNode();
        } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            node2Process = ((Attr)node2Process).getOwnerElement();
        }
        ArrayList path = new ArrayList(10);            // use autogrowing arraylist to hold elements
        // Set up nodeline component of buffer. I want to avoid all new creation from this point
        StringBuffer buf = new StringBuffer("/ ");

        // Path to the root of the Document
        while (node2Process != null)    {
            // In each node, start from beginning and count siblings up to node
            int count = 1;      // start with 1 already included in this node
            // Positions are 1-based and count only preceding siblings with the same name as judged
            // by areNodeNamesEqual. So the first b that follows an a is b[1], not b[2].
            for (Node sib = node2Process.getPreviousSibling(); sib != null; sib = sib.getPreviousSibling())    {
                // I compare based on node names, these are qualified
                if (areNodeNamesEqual(node2Process, sib))  {
                    count++;
                }
            }
            // Append this to the path
            String nodeName = null;
            String nsURI = node2Process.getNamespaceURI();
            if ((null == nsResolver) || (null == nsURI))  {
                nodeName = node2Process.getNodeName();
            }
            else  {
                // use the resolver & the namespace map to see if the current
                // prefix applies.
                String name = node2Process.getNodeName();
                Iterator nsIter = nsResolver.getMappings();
                // The first mapping whose URI equals the node's namespace decides the name. If the
                // node name already starts with that prefix it is kept as is; otherwise the mapped
                // prefix is put in front of the local name.
                while ((nsIter.hasNext())  && (nodeName == null))  {
                    Map.Entry namespace = (Map.Entry)nsIter.next();
                    // if values are equal
                    if (namespace.getValue().equals(nsURI))  {
                        // if the prefix matches what is in there then do nothing
                        if (name.startsWith( (String)namespace.getKey() + ":"))  {
                           nodeName = name;
                        }
                        else  {
                            nodeName = (((String)namespace.getKey()).length() == 0 ? "" : namespace.getKey() + ":")
                                + node2Process.getLocalName();
                        }
                    }
                }
            }
            // Reached only when a resolver is given and none of its mappings carries the node's
            // namespace URI.
            if (nodeName == null)  {
                // I could send back a null string, but since I wrote the code, I can guarantee the
                // path exists before I stripped it away, therefore this should never occur
                throw new RuntimeException(errors.getText("XMLUtil-Runtime-Exception"));
            }

            // buf starts as "/ ", so index 0 always holds the leading slash. Everything after it
            // is overwritten with this step, giving for example "/b[2]".
            buf.replace(1, buf.length(), nodeName);
            buf.append("[").append(count).append("]");
            // make a string out of buf, convenience step, wastes a tiny bit of space
            path.add(buf.toString());
            // A Document parent ends the walk, so the document element is the last step collected
            // and the document node itself adds no step.
            node2Process = node2Process.getParentNode();

            // See if I can view the parentNode as a Document and make sure I process it fully
            // If I don't get a docNode, then I can continue on with other things
            if (node2Process != null && node2Process.getNodeType() == Node.DOCUMENT_NODE)  {
                // I have a document node, I need to stop the loop
                node2Process = null;    // this will automatically cause the while loop to stop
            }
        }
        // clear the buffer
        buf.delete(0, buf.length());
        // Steps were collected from the node upward, so they are appended in reverse. For example,
        // ["/b[2]", "/a[1]"] becomes "/a[1]/b[2]".
        int i = path.size();
        while (i-- > 0)  {
            buf.append((String)path.get(i));
        }
        // if this is a text node, add text() selector
        if (node.getNodeType() == Node.TEXT_NODE) {
            buf.append("/text()");
        } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            buf.append("/@").append(((Attr)node).getName()); // attribute, add @attrName
        }
        // if I was passed a docName, then create the URI
        String retStr = null;
        if (null != docName) {
            // With a docName the result is "!" plus the name plus the path, for example
            // "!orders/a[1]/b[2]".
            retStr = "!" + docName + buf.toString();
        } else {
            retStr = buf.toString();
        }
        return retStr;
    }

    /**
     * Returns the concatenation of all Text contained within the node
     * and it's subnodes. If this is an Element, the tags are stripped
     * when returning the data as a String
     * @param node The node to process
     * @return The String which contains the concat of data in node and descendants
     */
    public static String getNodeString(Node node)   {
        // The XPath string-value: the text of the node and its descendants, without comments and
        // processing instructions.
        if (node.getNodeType() == Node.DOCUMENT_NODE) node = ((Document) node).getDocumentElement();
        String s = (node == null) ? null : node.getTextContent();
        return (s == null) ? "" : s;
    }

    /**
     * Returns the concatenation of all Text contained within the node
     * and it's subnodes. If this is an Element, the tags are stripped
     * when returning the data as a String
     * @param node The node to process
     * @return The XString object value which contains the concat of data in node and descendants
     * @see XPathObject
     * @see #getNodeString
     */
    public static XPathObject getNodeStringObject(Node node) {
        return XPathObjectFactory.create(getNodeString(node));
    }

    /**
     * Converts the node type of a DOM node into a well known string constant 
     * which describes the type of node. This is provided basically for debugging 
     * purposes.
     * 
     * @param _nodeType The node type of type short, which represents the DOM node type 
     * 
     * @return The String which represents the _nodeType given as a short
     *
     */
    public static String nodeTypeString(short _nodeType){
    
        switch(_nodeType){
            case Node.ELEMENT_NODE:{
                return "ELEMENT_NODE";
            }
    
            case Node.ATTRIBUTE_NODE:{
                return "ATTRIBUTE_NODE";
            }
    
            case Node.TEXT_NODE:{
                return "TEXT_NODE";
            }
    
            case Node.CDATA_SECTION_NODE:{
                return "CDATA_SECTION_NODE";
            }
    
            case Node.ENTITY_REFERENCE_NODE:{
                return "ENTITY_REFERENCE_NODE";
            }
    
            case Node.ENTITY_NODE:{
                return "ENTITY_NODE";
            }
    
            case Node.PROCESSING_INSTRUCTION_NODE:{
                return "PROCESSING_INSTRUCTION_NODE";
            }
    
            case Node.COMMENT_NODE:{
                return "COMMENT_NODE";
            }
    
            case Node.DOCUMENT_NODE:{
                return "DOCUMENT_NODE";
            }
    
            case Node.DOCUMENT_TYPE_NODE:{
                return "DOCUMENT_TYPE_NODE";
            }
    
            case Node.DOCUMENT_FRAGMENT_NODE:{
                return "DOCUMENT_FRAGMENT_NODE";
            }
    
            case Node.NOTATION_NODE:{
                return "NOTATION_NODE";
            }
            default:{
               return "unknown";
            }
    
        }
    
    }


    /**
     * This method will do a mass import of a node and all its children
     * It is literally a loop awaound Document.importNode but also 
     * adds whatever namespaces exist in this node as it's parents,
     * which is an absolutely mandatory behavior.
     * @param node Node to be imported
     * @param target Document to receive the import
     * @return Node that has been imported
     */

    public static Node importNode(Node node, Document target) {
        // A non-element is imported deep as is, without any inherited declarations being added.
        if (!(node instanceof Element)) {
            return target.importNode(node, true);
        }
        String defaultNS = "";
        boolean defaultSet = false;
        Element elm = (Element)node;
        Map namespaces = new HashMap();
        // Only ancestors are scanned; the element's own declarations are copied by the deep import
        // itself.
        Node start = elm.getParentNode();
        while (start instanceof Element) {
            NamedNodeMap nnm = start.getAttributes();
            if (nnm != null) {
                for (int i = 0; i < nnm.getLength(); i++) {
                    Node attr = nnm.item(i);
                    String aname = attr.getNodeName();
                    // Keys are full attribute names such as "xmlns:p". The nearest ancestor's
                    // declaration of a prefix wins, because outer ones found later are not put
                    // over it. The defaultSet flag keeps the nearest default declaration in the
                    // same way.
                    if (aname.startsWith("xmlns:") && namespaces.get(aname) == null) {
                        namespaces.put(aname, attr.getNodeValue());
                    }
                    else if (!defaultSet && aname.equals("xmlns")) {
                        defaultNS = attr.getNodeValue();
                        defaultSet = true;
                    }
                }
            }
            start = start.getParentNode();
        }
        Element newElm = (Element)target.importNode(elm, true);
        Iterator iter = namespaces.keySet().iterator();
        while (iter.hasNext()) {
            String aname = (String)iter.next();
            // A declaration already on the imported element is kept, so the element's own bindings
            // take precedence over inherited ones.
            if (!newElm.hasAttribute(aname)) {
                newElm.setAttributeNS("http://www.w3.org/2000/xmlns/", aname, (String)namespaces.get(aname));
            }
        }
        // The default namespace is written when an ancestor declared one, or when the element has
        // no namespace. In the latter case, with no ancestor default, it is written as xmlns="",
        // so the unqualified element does not pick up a default namespace from wherever it is
        // later inserted.
        if ((defaultSet || newElm.getNamespaceURI() == null) && !newElm.hasAttribute("xmlns")) {
            newElm.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", defaultNS);
        }
        return newElm;
    }

    /**
     * Copy all children of the source element into the destination element.
     * This copy is also namespace aware and will append a namespace if needed.
     * @param src Source element, typically node that was imported, but it does not have to be
     * @param dest Destination element.
     */

    public static void copyChildren(Element src, Element dest) {
        Node kid = src.getFirstChild();
        while (kid != null) {
            // Each child goes through importNode so it keeps the namespaces it inherited under
            // src. It is imported into dest's document, so src and dest may belong to different
            // documents. src is not modified.
            Node newKid = importNode(kid, dest.getOwnerDocument());
            dest.appendChild(newKid);
            kid = kid.getNextSibling();
        }
    }

    /**
     * Promote the specified node (it MUST be a child of the document) to be the
     * new root node.
     * @param di Document instance that has the dom tree
     * @param newRoot Node to be promoted to the new root
     * @exception IllegalArgumentException if the new root does not belong to
     * the document of the document instance
     * @exception IllegalStateException if the new root is not the document
     * element after the replacement
     */

    public static void promoteNodeToRoot(DocumentInstance di, Element newRoot) {
        Document docNode = di.getDOM();
        Element oldRoot = docNode.getDocumentElement();
        // Promoting the current document element changes nothing and does not invalidate.
        if (oldRoot == newRoot) {
            // the node is already at the root
            return;
        }
        if (newRoot.getOwnerDocument() != docNode) {
            throw new IllegalArgumentException(errors.getText("XMLUtil-Illegal-Exception"));
        }
        // newRoot is detached from its current parent first. replaceChild then puts it in place of
        // the old document element, which is dropped along with whatever remained beneath it.
        Node oldParentNode = newRoot.getParentNode();
        oldParentNode.removeChild(newRoot);
        docNode.replaceChild(newRoot, oldRoot);
        // Invalidate the document so that it gets rebuilt at the next 
        // request for a DocumentInstance containing the node.getOwnerDocument()
        di.invalidate();
        // This check runs after the DOM has already been changed and invalidated, so a failure
        // leaves the document modified.
        if (docNode.getDocumentElement() != newRoot) {
            throw new IllegalStateException(errors.getText("XMLUtil-Illegal-Exception4"));
        }
    }


    /**
     * Copy NS declarations from a source element to a dest element.
     * @param source Element that is copied
     * @param dest Element that to receive the namespace declarations (copy)
     */

    public static void copyNSDecls(Element source, Element dest) {
        // get a list of all namespaces in the dest element to avoid a cheap O(N2) algorithm
        HashSet destSet = new HashSet();
        // destSet holds every attribute name on dest, not just declarations, so a declaration dest
        // already has is never overwritten.
        NamedNodeMap nnm = dest.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            Node attr = nnm.item(i);
            destSet.add(attr.getNodeName());
        }
        // Now, being recursion of parent, parent, parent until we reach the document node
        Node start = source;
        // The walk starts at source itself and moves outward. A prefix is copied only the first
        // time it is seen, so the nearest declaration wins.
        while (start instanceof Element) {
            nnm = start.getAttributes();
            if (nnm != null) {
                for (int i = 0; i < nnm.getLength(); i++) {
                    Node attr = nnm.item(i);
                    String aname = attr.getNodeName();
                    // Declarations are recognized by the xmlns namespace URI, so attributes
                    // created without namespace information are not copied.
                    if ("http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI()) && !destSet.contains(aname)) {
                        dest.setAttributeNS("http://www.w3.org/2000/xmlns/", aname, attr.getNodeValue());
                        destSet.add(aname);
                    }
                }
            }
            start = start.getParentNode();
        }
    }

    /**
     * Clone the specified node and merge in all inherited namespace declarations
     * @param source Node to clone
     * @return Cloned node with namespace decls added
     */

    public static Element cloneFragment(Element source) {
        Element clone = (Element)source.cloneNode(true);
        // The clone has no parent, so declarations that source inherits from its ancestors are
        // copied onto it to keep its prefixes resolvable.
        copyNSDecls(source, clone);
        return clone;
    }

    
    /**
     * Converts the string to a CDATA section which can be placed inside an
     * XML document
     * @param input Input string to be made into CDATA
     * @return the CDATA section output as a word
     */

    public static String createCDATA(String input) {
        StringBuffer buff = new StringBuffer();
        createCDATA(input, buff);
        return buff.toString();
    }

    /**
     * Function to create a CDATA section and append it to the buffer.
     * Any "]]>" in the input is split across two CDATA sections.
     */

    public static void createCDATA(String input, StringBuffer appendTo) {
        appendTo.append(START_CDATA);
        // Empty input yields "<![CDATA[]]>". Each segment is passed through
        // ObjectUtil.removeNonPrintables before it is written.
        int start = 0;
        while (true) {
            int breakAt = input.indexOf(END_CDATA, start);
            if (breakAt < 0) {
                appendTo.append(ObjectUtil.removeNonPrintables(input.substring(start)));
                appendTo.append(END_CDATA);
                break;
            }
            // keep "]]" in this section, the ">" starts the next one
            appendTo.append(ObjectUtil.removeNonPrintables(input.substring(start, breakAt + 2)));
            appendTo.append(END_CDATA);
            appendTo.append(START_CDATA);
            start = breakAt + 2;
        }
    }

    /**
     * Adds the namespaces that are known in this node to the map
     * @param map Namespace map to add to
     * @param node Node in which to find the known namespaces
     */

    private static void addKnownNamespaces(NamespaceMap map, Node node)   {
        // Only elements will have namespaces, so if this is not an element, then ignore.
        if (node.getNodeType() == Node.ELEMENT_NODE)    {
            NamedNodeMap nnm = node.getAttributes();
            int numatts = nnm.getLength();
            for (int i = 0; i < numatts; i++)  {
                Node attr = nnm.item(i);
                String aname = attr.getNodeName();
                String prefix = null;
                // "xmlns" maps the empty prefix and "xmlns:p" maps "p"; a name like "xmlnsx" is
                // not treated as a declaration.
                if (aname.startsWith("xmlns"))  {
                    // must be in the form xmlns or xmlns:ns  (xmlnsjklsdalj is ignored [bug if it exists])
                    if (aname.length() == "xmlns".length())  {
                        // this is the default namespace
                        prefix = "";    // default namespace has an empty prefix
                    }
                    else if (aname.charAt("xmlns".length()) == ':')  {
                        // this is a specific prefix
                        prefix = aname.substring("xmlns".length() + 1);
                    }
                    // Otherwise, it is not a namespace decl
                }
                if (prefix != null)  {
                    // add to the map
                    map.add(prefix, attr.getNodeValue());
                }
            }
        }
    }

    /**
     * Gets a list of all axis names as defined by the XPath
     * compiler keywords.
     * 
     * @return Array of valid axis strings
     */
    /** The axes of XPath 1.0. */
    private static final String[] AXIS_NAMES = { "ancestor", "ancestor-or-self", "attribute", "child",
        "descendant", "descendant-or-self", "following", "following-sibling", "namespace", "parent",
        "preceding", "preceding-sibling", "self" };

    public static String[] getAxisNames()   {
        Enumeration axisNames = Collections.enumeration(Arrays.asList(AXIS_NAMES));
        ArrayList names = new ArrayList();
        while (axisNames.hasMoreElements())  {
            Object o = axisNames.nextElement();
            // Any non-String key makes the whole call fail with IllegalArgumentException rather
            // than being skipped.
            if (o instanceof String)  {
                names.add(o);
            }
            else  {
                throw new IllegalArgumentException(errors.getText("XMLUtil-Illegal-Exception2"));
            }
        }
        return (String[])names.toArray(new String[names.size()]);
    }



    /**
     * This method looks through the document looking for namespaces that
     * have been used on nodes, but are not explicitly defined in this
     * node, but only on a node above them.
     * @param n Node to check. Note: I do not want to check the node itself, but everything below
     * this node in context, which is why it may be NULL.
     * @param errs ErrorList to register errors in
     * @return boolean This reports if there were any errors or not.
     */
    public static boolean checkForInheritedNamespace(Node n, ErrorList errs)   {
        // For every element, this needs to maintain a list of all prefixes presently available
        ArrayList prefixList = new ArrayList();
        // start recursive process
        return checkInheritedNS(n, prefixList, errs);

    }

    /**
     * Removes all prefixed namespace declarations (xmlns:*) from every
     * ancestor element of the node n.
     * @param n The node whose ancestors are cleaned.
     */
    public static void removeInheritedNamespace(Node n){
        if (n == null) return;

        //Go up the parents removing prefixed namespaces from the attributes list of the current element.
        Node parent = n.getParentNode();
        // n itself is left alone; only elements above it lose their xmlns:* declarations. Default
        // xmlns declarations are kept.
        while (parent != null){
            if (parent.getNodeType() == Node.ELEMENT_NODE){

                Element elm = (Element)parent;
                NamedNodeMap attrs = elm.getAttributes();
                if (attrs != null) {
                    // Attributes are collected first and removed afterwards because the
                    // NamedNodeMap is live; removing while indexing would shift later items and
                    // skip some.
                    ArrayList toRemove = new ArrayList();
                    for (int i = 0; i < attrs.getLength(); ++i){
                        Attr attr = (Attr)attrs.item(i);
                        String attrName = attr.getName();
                        if (attrName.startsWith("xmlns:")){
                            toRemove.add(attr);
                        }
                    }
                    for (int i = 0; i < toRemove.size(); ++i){
                       //Actually remove the attribute
                        elm.removeAttributeNode((Attr)toRemove.get(i));
                    }
                }
            }//End if it is an element
            parent = parent.getParentNode();
        }//End go up parents.
    }

    /**
     * This function will return if a string is a valid XML NCName name or not. A valid NCName
     * begins with a letter or underscore, and cannot contain a colon.
     * @param name The name which is to be tested for NCName satisfaction
     * @return boolean If the name is a valid NCName
     */
    public static boolean isNCName(String name){
        return XMLChar.isValidNCName(name);
    }

    /**
     * Nested recursive implementation of checkForInheritedNamespace
     * @return boolean This reports if there were any errors or not. TRUE OK
     */

    private static boolean checkInheritedNS(Node n, ArrayList prefixList, ErrorList errs)  {
        boolean noErrors = true;
        // check for end
        if (n == null)  {
            return noErrors;    // nothing to check, do not add namespaces from this level
        }
        // prefixList works as a stack of the prefixes in scope. lastPrefix records its size on
        // entry, and the entries this node added are removed before returning, so siblings never
        // see each other's declarations.
        int lastPrefix = prefixList.size();
        // add the local namespaces at this level
        addNodePrefix(n, prefixList);
        // now check this node's prefix, if any
        String prefix = n.getPrefix();
        // A node may use a prefix it declares itself, since its own declarations are pushed before
        // this check. Declarations above the starting node are never in the list, so using them
        // below is reported.
        if (null != prefix)  {
            boolean found = false;
            for (int i = 0; i < prefixList.size(); i++)  {
                if (prefix.equals(prefixList.get(i)))   {
                    found = true;
                    break;      // found OK
                }
            }
            if (!found)  {
                errs.reportError(ErrorList.ERROR, n, null, errors.getText("XMLUtil-errs-reportError"),
                                 new Object[] {prefix, n.getNodeName()});
                noErrors = false;   // an error was found
            }
        }
        // now walk the children to cross-check
        Node child = n.getFirstChild(); 
        // Only child nodes are visited; attributes are not children in DOM, so prefixed attributes
        // are not checked. Every child is checked even after an error, so all problems are
        // reported in one pass.
        while (child != null)  {
            // recurse every child
            if (!checkInheritedNS(child, prefixList, errs))  {
                noErrors = false;
            }
            child = child.getNextSibling();
        }
        // remove the prefixes at this level
        for (int i = prefixList.size() - 1; i >= lastPrefix; i--)  {
            prefixList.remove(i);
        }
        return noErrors;
    }
    
    private static void addNodePrefix(Node n, ArrayList prefixList)  {
        NamedNodeMap attrs = n.getAttributes();
        // Non-elements return null attributes and add nothing. The default xmlns declaration is
        // not recorded because it has no prefix.
        if (attrs == null) return;
        for (int i = 0; i < attrs.getLength(); ++i){
            Attr attr = (Attr)attrs.item(i);
            String attrName = attr.getName();
            if (attrName.startsWith("xmlns:")){
                prefixList.add(attrName.substring("xmlns:".length()));
            }
        }
    }
    
    /**
     * Retrieves an element if it is a direct child of the referenced 
     * parent element. If it is not found, return null.
     * 
     * @param e Elment which contains a potential child (not deep).
     * @param ns Namespace of child (or null if none)
     * @param locName Local name of child (must be specified)
     * 
     * @return Element if found, else null
     */
    public static Element getRequiredChildElem(Element e, String ns, String locName)  {
        NodeList nList = e.getChildNodes();
        int numNodes = nList.getLength();
        // Only direct children are examined, and the first match in document order is returned.
        for (int i = 0; i < numNodes; i++)  {
            Node n = nList.item(i);
            if (n instanceof Element)  {
                Element child = (Element)n;
                if (isElementNamed(child, ns, locName))  {
                    return child;
                }
            }
        }
        // assume not found child elem
        return null;
    }
    
    private static boolean equalsWithNullCheck(String s1, String s2)  {
        // if either is null, they both must be
        if ((null == s1) && (null == s2))  {
            return true;
        }
        // must both be non-null
        if ((null == s1) || (null == s2))  {
            return false;
        }
        // both are non-null so really compare the values
        return s1.equals(s2);
    }
    
    /**
     *  Assumes Element is a well-formed XML element (i.e. elements have
     *  either a namespace and a localname or no namespace and a name 
     *  Make sure first arg is not null
     * 
     * @param e Element whose name is checked
     * @param ns Namespace to match (or null if none)
     * @param locName Local name to match
     * 
     * @return true if the element has this namespace and local name, else false
     */
    public static boolean isElementNamed(Element e, String ns,
                                       String locName)
    {
        // A null ns matches only an element with no namespace URI. getLocalName is null for
        // elements created without namespace support, so such elements match only a null locName.
        return equalsWithNullCheck(ns, e.getNamespaceURI()) 
          && 
               equalsWithNullCheck(locName, e.getLocalName());
    }
    
    /**
     * Returns the ID of a DOM Element for any ID that exactly
     * matches 'ID', 'Id', or 'id'. Returns empty string if
     * these IDs are not found
     * 
     * @param e Element
     * 
     * @return ID
     */
    public static String getElementID(Element e)  {
        // getAttribute returns "" for a missing attribute, so an empty result moves on to the next
        // spelling. An attribute present with an empty value is treated as absent as well.
        String elemID = e.getAttribute("ID");
        if ("".equals(elemID))  {
            elemID = e.getAttribute("Id");
            if ("".equals(elemID))  {
                elemID = e.getAttribute("id");
            }
        }
        return elemID;
    }
    
    /**
     * Removes all whitespace only Text nodes that are descendants
     * of the referenced node (at any level). Useful for cleaning
     * up a signature to make it easier to work with the DOM. 
     * 
     * @param e Element to clean (deep).
     *
     * @return The element parameter with whitespace text nodes removed.
     */
    public static Element removeWhiteSpaceTextNodes(Element e)  {
        // collection of text nodes to be removed
        List toBeRemoved = null;
        NodeList nList = e.getChildNodes();
        int numNodes = nList.getLength();
        // Child elements are cleaned before this level's removals. Removal is deferred because the
        // child NodeList is live, and removing during the loop would shift the indexes.
        for (int i = 0; i < numNodes; i++)  {
            Node n = nList.item(i);
            if (n instanceof Element)  {
                // recurse into child
                Element child = (Element)n;
                removeWhiteSpaceTextNodes(child);
            }
            else if (n instanceof Text)  {
                // rmv text, unless there is something other than
                // whitespace
                Text t = (Text)n;
                // value can be null if document is empty 
                String str = t.getNodeValue();
                // CDATA sections are Text too, so whitespace-only CDATA is removed as well.
                // Comments and other node types are kept.
                if ((null == str) ||
                     ("".equals(str.trim())))  {
                    // only whitespace
                    if (null == toBeRemoved)  {
                        toBeRemoved = new ArrayList();
                    }
                    toBeRemoved.add(t);
                }
            }
        }
        // now remove all whitespace only text
        if (null != toBeRemoved)  {
            Iterator iter = toBeRemoved.iterator();
            while (iter.hasNext())  {
                e.removeChild((Node) iter.next());
            }
        }
        return e;
    }
    
    /**
     * Returns the concatenated text of the node parameter,
     * the node parameter may have only Text and Comment children
     * @param parent The node with only Text and Comment immediate children
     * @return The text value of the node parameter.
     * @throws IllegalArgumentException if the node parameter has
     * an immediate child which is not of type Text or Comment
     */
    public static String flattenTextNodes(Node parent) {
        NodeList children = parent.getChildNodes();
        // A null child list is treated as having no children.
        int len = (null == children) ? 0 : children.getLength();
        for (int i = 0; i < len; i++) {
            Node child = children.item(i);

            if ((child.getNodeType() != Node.TEXT_NODE) &&
                (child.getNodeType() != Node.COMMENT_NODE)) {
                throw new IllegalArgumentException(errors.getText("XMLUtil-Illegal-Exception3"));
            }
        }
        return XMLUtils.getNodeString(parent);
    }


    public static StringBuffer dumpDOMTree(Node node) {
        StringBuffer sb = new StringBuffer(4000);
        dumpDOMTree(sb, "", node);
        return sb;
    }

    private static void dumpDOMTree(StringBuffer sb, String indent, Node node) {
        // do indenting
        String cname = node.getClass().getName();
        int index = cname.lastIndexOf('.');
        cname = cname.substring(index + 1);

        sb.append("\n").append(indent);
        if (node instanceof CharacterData) {
            if (node instanceof Text) {
                String s = node.getNodeValue();
                // Whitespace-only text is shown with tab, newline, form feed and carriage return
                // written as escape sequences so they are visible.
                if (s.trim().length() == 0) {
                    sb.append("Whitespace: '");
                    int n = s.length();
                    for (int i = 0; i < n; i++) {
                        char c = s.charAt(i);
                        switch (c) {
                            case '\t':
                                sb.append("\\t");
                                break;
                            case '\n':
                                sb.append("\\n");
                                break;
                            case '\f':
                                sb.append("\\f");
                                break;
                            case '\r':
                                sb.append("\\r");
                                break;
                            default:
                                sb.append(c);
                                break;
                        }
                    }
                    sb.append("'");
                }
                else {
                    sb.append("Text: '").append(s).append("'");
                }
            }
            else {
                // Other character data, such as comments, is labelled with the simple class name
                // of the DOM implementation.
                sb.append(cname).append(": '").append(node.getNodeValue()).append("'");
            }
        }
        else if (node instanceof Element) {
            // get the local name from xerces
            String localName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
            sb.append("Element: "+ localName +" ");
            NamedNodeMap nnm = node.getAttributes();
            if (nnm != null) {
                int m = nnm.getLength();
                for (int i = 0; i < m; i++) {
                    Attr attr = (Attr)nnm.item(i);
                    sb.append(attr.getName());
                    sb.append('=');
                    sb.append('\"');
                    sb.append(attr.getValue());
                    sb.append('\"');
                    sb.append(' ');
                }
            }
        } else if (node instanceof Document) {
            sb.append("Document: ");
        }
        else if (node instanceof EntityReference) {
            sb.append("EntityReference: &").append(node.getNodeName()).append(";");
        }
        else {
            sb.append(cname).append(": ");
        }

        if (node.hasChildNodes())   {
            Node n = node.getFirstChild();
            // Each level of depth adds two spaces of indentation.
            indent += "  ";
            while (n != null)   {
                // recurse down the tree
                Node next = n.getNextSibling();
                dumpDOMTree(sb, indent, n);
                n = next;
            }
        }
    }
    
    /**
     * If this is an Attribute node, return its owner, otherwise return its
     * parent
     * @param node Node on which to determine parent
     * @return Parent or owner
     */
    private static Node nextNodeUp(Node node)   {
        // getParentNode is null for attributes in DOM, so the owner element stands in as their
        // parent.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE)   {
            return ((Attr)node).getOwnerElement();
        }
        else  {
            return node.getParentNode();
        }
    }
    
    /**
     * Transcodes an XML input stream to UTF-8. If the given encoding is
     * null, UTF-8 or UTF8, the stream is returned unchanged; otherwise it
     * is parsed with that encoding and serialized again as UTF-8.
     * @param in Input stream of XML document
     * @param enc Encoding of the input stream
     * @return Input stream transcoded to UTF-8 if necessary.
     * @throws TransformerException if document can't be parsed
     * @throws IOException in case of IO error while processing document (should not happen because of constraints on InputStream)
     * @throws SAXException If the SAX parser can't parse the document
     */
    public static InputStream transcodeXmlToUTF8(InputStream in, String enc) throws TransformerException,
                                                                                    IOException, SAXException  {
        // When no conversion is needed the same stream is returned, not a copy; a null stream is
        // passed through as well.
        if (null == in || null == enc || "UTF-8".equalsIgnoreCase(enc) || "UTF8".equalsIgnoreCase(enc))  {
            return in;
        }
        InputSource is = new InputSource(in);
        is.setEncoding(enc);
        // The stream is fully parsed using enc and re-serialized by an identity transform, so the
        // result is a new stream and in is consumed.
        Document dom = DocumentInstanceFactory.create(is, false).getDOM();
        return XSLTFactory.newIdentityTransformer().transformToStream(dom);
    }
    
    /**
     * Just a simple method that wraps the main method to deal with byte[],
     * skipping a leading byte order mark.
     * @param data Document data
     * @param enc Encoding of the document data
     * @return Input stream transcoded to UTF-8 if necessary
     */
     public static InputStream transcodeXmlToUTF8(byte[] data, String enc) throws TransformerException,
                                                                                  IOException, SAXException  {
        // For bytes EF BB BF 3C the offset is 3 and the stream starts at '<'; the skipped BOM is
        // not passed to the parser.
        int offset = getContentOffsetWithoutBOM(data);
        InputStream in = new ByteArrayInputStream(data, offset, data.length - offset);
        return transcodeXmlToUTF8(in, enc);            
    }

    /**
     * Takes a byte[] of presumably well formed XML and returns
     * the offset into the buffer of the first byte.  This
     * method correctly check for Byte Order Marks (BOMs) in
     * detecting the correct offset including the BOM markers.
     * @param data The data representing the XML document
     * @return The offset into the data array where the real content begins.
     */
     private static int getContentOffsetWithoutBOM(byte[] data) {
          if (data == null) return -1; // pointless to check for null.

          //Check for 2 and 3 byte BOMs in that order
          if (data.length >= 2) {
              // FE FF (UTF-16 big endian) or FF FE (little endian) gives offset 2. A UTF-8 BOM
              // starts with EF, so it cannot match this two-byte test.
              if ( ((data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) ||
                   ((data[1] & 0xFF) == 0xFE && (data[0] & 0xFF) == 0xFF)) {
                   //Either UTF16 Big or Little Endian.
                   return 2;
              }
          }
          if (data.length >= 3) {
              if ((data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
                   //UTF-8 Encoding
                   return 3;
              }
          }

          // Anything else, including data shorter than two bytes, starts at offset 0.
          return 0;//No other BOMs.
     }


    /**
     * Simple method to help debugging this class, transform element to a nice
     * printable format
     * @param elm Element to convert
     * @return String representation of an element
     */
    public static String printableElmName(Element elm) {
        String localName = elm.getLocalName();
        String ns = elm.getNamespaceURI();
        if (localName == null) {
            localName = elm.getNodeName();
        }
        return printableElmName(ns, localName);
    }

    /**
     * Simple method to help debugging this class, transform a QName to a nice
     * printable format
     * @param name QName to convert
     * @return String representation of this QName
     */
    public static String printableElmName(QName name) {
        return printableElmName(name.getNamespace(), name.getLocalname());
    }

    /**
     * Simple method to help debugging this class, transform an element specifics
     * to a nice printable format
     * @param ns Namespace of element to convert
     * @param localName Localname of element to convert
     * @return String representation of the element
     */
    public static String printableElmName(String ns, String localName) {
        // For ns "urn:a" and "item" the result is <item xmlns="urn:a".../>; a null ns omits the
        // xmlns part.
        return "<" + localName + (ns != null ? " xmlns=\"" + ns + "\"" : "") + ".../>";
    }
 
   /**
    * Take an input string representing an XML document and convert it to
    * a byte array.
    * 
    * @param  doc A String representing a well formed XML document.  This string is
    *         expected to contain an XML prolog, though that is not a hard requirement.
    *         
    * @return The document encoded with the encoding declared in its prolog, or
    *         as UTF-8 if no usable encoding is declared.
    * 
    */
    public static byte[] xmlStringToBytes(String doc) {
       
       byte [] rval = null;

       if (doc == null) {  
          throw new IllegalArgumentException("Parameter to xmlStringToBytes can not be null.");
       }
       // An empty string gives an empty array without any encoding lookup.
       if (doc.length() == 0) return new byte[0];
       
       //At the very least we'll try to get a UTF-8 byte representation of the string
       //if no encoding can be determined from the string itself.
       
       String charset = "UTF-8";
       
       int expectedStart = 0;
       
       //Start with catching any exceptions that might take place while trying to get the
       //machine bytes.
       
       try {
           //NOTE: doc.charAt(0) and doc.regionMatches are not negatively
           //affected by leading BOM

           //Detect the start index of the prolog and verify that
           //contents look like valid XML
           if (doc.charAt(0) == '\uFEFF') {
               //Catch a BOM in UTF-16 or UTF-8 as first element
               //and not in the prolog. We'll allow the prolog
               //to occur somewhere after the first char.
               expectedStart = 1;
           }

           // The prolog must begin at index 0, or at 1 after a BOM. Leading whitespace or any
           // other text means no encoding is read and UTF-8 is used.
           if (doc.regionMatches(expectedStart, XML_PROLOG_START, 0, XML_PROLOG_START.length())) {
               int endIndex = doc.indexOf(XML_PROLOG_END, expectedStart);
               if (endIndex != -1) {
                   //Now search the prolog for the encoding attribute.
                   String prolog = doc.substring(0, endIndex + XML_PROLOG_END.length());
                   // The prolog runs from index 0, including any BOM, through "?>". Only the first
                   // "encoding" in it is used.
                   int index = prolog.indexOf("encoding");
                   if (index != -1) {
                       //Now look for opening and closing quotes to get
                       //the value of the attribute.  This value will
                       //be used as charset encoding in the call to getBytes
                       int encodingStart = findQuote(prolog, index);
                       // The value lies between the first quote after "encoding" and the next
                       // quote of either kind. For example, in <?xml version="1.0"
                       // encoding="ISO-8859-1"?> charset becomes ISO-8859-1.
                       int encodingEnd = (encodingStart != -1) ? findQuote(prolog, encodingStart) : -1;
                       if (encodingStart != -1 && encodingEnd != -1) {
                           //Use the encoding declared in the prolog; if it is not
                           //supported, rewrite the prolog to declare UTF-8 instead.
                           charset = prolog.substring(encodingStart + 1, encodingEnd);
                           // If the charset is unsupported, the encoding value in the prolog is
                           // replaced with UTF-8 and rval stays null. The bytes produced below
                           // then match what the prolog declares. For example, encoding='x'
                           // becomes encoding='UTF-8' with the original quotes kept.
                           try {
                               rval = doc.getBytes(charset);
                           }
                           catch (Exception e)  {
                               StringBuffer buf = new StringBuffer(doc.length() + 10);
                               buf.append(prolog.substring(0, encodingStart + 1));
                               buf.append("UTF-8");
                               buf.append(prolog.substring(encodingEnd));
                               buf.append(doc.substring(prolog.length()));
                               doc = buf.toString();
                           }
                       }
                   }
               }
           }
       }
       catch (Exception e) {
           //Someone sent in a document that looked like a validated XML document
           //but trying to extract correct machine bytes from it bombed.
           //The details (document and stack trace) are only logged at CONFIG level;
           //in every case processing continues.
           StringBuffer msg = new StringBuffer(1000);
           msg.append("Unexpected exception  in XMLUtils.xmlStringToBytes : ");
           msg.append(ObjectUtil.getMessageWithCause(e));
           msg.append("\nThe system is going to encode the document as UTF-8 and continue processing.");
           // The full document and stack trace are added only when the level is exactly CONFIG,
           // not when a finer level is set.
           if (s_logger.getLevel() == Level.CONFIG) {
              msg.append("\nDocument given to XMLUtils.xmlStringToBytes " + doc);
              msg.append(StackTrace.getStackTrace(e));
           }
           else {
              msg.append("\nTo get more detail set com.raldevik.util.xmlaccess.XMLUtils.config to CONFIG");
           }
           
           //Log the problem
           s_logger.severe(msg.toString());
           
           //Null out the rval so that the document is encoded as UTF-8 below.
           rval = null;
       }
       
       //If there was a Java problem, then 
       //convert to UTF-8 byte array
       if (rval == null) {
          //Always fall back to UTF-8
          rval = StringUtil.getUTF8Bytes(doc);
       }
       
       return rval;
    }

    private static int findQuote(String str, int start) {
        // Returns -1 for a negative start, so a failed first search makes the second one fail too.
        // The search begins after start, so passing an opening quote's index finds the next quote;
        // either ' or " counts.
        if (start < 0) {
            return -1;
        }

        for (int index = start + 1; index < str.length(); index++) {
            char ch = str.charAt(index);
            if (ch == '"' || ch == '\'') {
                return index;
            }
        }

        return -1;
    }

}
