/*
 * Compares two XML DOM trees node by node in document order and returns a readable account of
 * every difference, or the empty string NO_DIFFS when they match. The public compare entry points
 * take either file paths or nodes with display names, and all of them lead to a Comparer built
 * with the two labels. Comparer.compare dispatches on node type and checks names and attribute
 * sets for elements. It then walks children pairwise through processChildren, which recurses back
 * into compare. Children are paired by position after adjacent character data is merged, so an
 * insertion or reordering shifts every later pairing.
 */
package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class implements a very simple comparison of XML documents.
 * The information reported by this class is generally not useful unless you know
 * the structure of the input documents and you assume that the elements in the
 * two documents are arranged in the same order.
 * For example, it relies on the same element in two documents sharing the
 * same parentage.
 * If the two documents have similar structure but a different organization
 * of elements, the output from this class will look like they are different.
 * 
 */
public final class CompareDocuments {

    /**
     * Only static entry points are offered, so no instance is created.
     */
    private CompareDocuments() {
    }

    /**
     * The value returned by compare() when two documents are the same
     */
    public static final String NO_DIFFS = "";

    /**
     * Message catalogue for this package; most reported differences are built from one of its
     * keyed templates through getText.
     */
    private static TextManager texts = com.raldevik.util.xmlaccess.utils.Package.texts;

    /**
     * @param documentA Document object from the first document
     * @param documentB Document object from the second document
     */
    public static String compare(Node documentA, String nameA, Node documentB, String nameB) {
        // Delegates with whitespace pruning off, so blank text nodes still count as children and
        // can make child counts differ.
        return compare(documentA, nameA, documentB, nameB, false);
    }

    /** Does the recursive comparison of two nodes, reporting differences under the two given names.
     */
    static class Comparer {

        /**
         * Labels for the first and second tree, placed into messages so the reader can tell which
         * side each value came from.
         */
        private String cname1;
        private String cname2;
        
        Comparer(String aName, String bName) {
            cname1 = aName;
            cname2 = bName;
        }

        String compare(String parentName, int number, Node a, Node b) {
            // Recursive calls use this form with pruning off, because the top-level call has
            // already pruned the whole tree.
            return compare(parentName, number, a, b, false);
        }

        /** Compare two nodes for equivalence.
            Recursive.
            A non-empty String object is returned if the two nodes differ.  The
            String explains how they differ.  Returns an empty String object if
            the nodes are the same.
            String values must be identical for a match.
            def:
            <PRE><DIV>
            Each <B>A</B> and <B>B</B> is of one and only one of the following:
            <UL>
              <LI>ELEMENT_NODE</LI>
              <LI>ATTRIBUTE_NODE</LI>
              <LI>TEXT_NODE</LI>
              <LI>COMMENT_NODE</LI>
              <LI>CDATA_SECTION_NODE</LI>
              <LI>PROCESSING_INSTRUCTION_NODE</LI>
              <LI>DOCUMENT_TYPE_NODE</LI>
              <LI>ENTITY_REFERENCE_NODE</LI>
              <LI>ENTITY_NODE</LI>
              <LI>NOTATION_NODE</LI>
              <LI>DOCUMENT_FRAGMENT_NODE</LI>
              <LI>DOCUMENT_NODE</LI>
            </UL>
            <UL>
              <LI>if <B>A.type != B.type</B> COMPARE FAILS</LI>
              <LI>if <B>A.name != B.name</B> COMPARE FAILS</LI>
              <LI>if <B>A.value != B.value</B> COMPARE FAILS
                  NB. Value is null for some type so these checks are
                    done at the node type level.
              </LI>
              <LI>if all attributes in <B>A</B> exists in <B>B</B> with identical values</LI>
              <LI>if all attributes in <B>B</B> exists in <B>A</B> with identical values</LI>
              <LI>if <B>A.numberOfChildren != B.numberOfChildren</B> COMPARE FAILS</LI>
              <LI> for all children of <B>A</B> and <B>B</B>SUCCEED
                   compare children for equality
              </LI>
            </UL>
            </DIV></PRE>
        */
        String compare(String parentName, int number, Node a, Node b, boolean ignoreWhitespace) {
            // Pruning runs once, on the two roots; removeWhitespace descends the entire subtree,
            // so the recursive calls below need not repeat it.
            if (ignoreWhitespace) {
                a = removeWhitespace(a, true);
                b = removeWhitespace(b, true);
            }
            String nodeID = MessageFormat.format("{1}/*[{0}]", new Integer(number), parentName);
            int type = a.getNodeType();

            // Differing node types end the comparison of this pair at once; the message describes
            // both nodes through dumpNode.
            if (type != b.getNodeType()) {
                return texts.getText("Node-Types-Different", 
                    new Object[]{nodeID, cname1, dumpNode(a), cname2,  dumpNode(b)});
            } else {
                switch (type) {
                    case Node.ELEMENT_NODE: {
                        // Namespace URI and name must match before attributes or children are
                        // looked at.
                        String nameCheck = checkName(nodeID, a, b);
                        if (!NO_DIFFS.equals(nameCheck)) return nameCheck;
                        // Attribute and child messages use the element's own path; for example
                        // "<root>" becomes "<root>/book".
                        parentName = parentName+"/"+a.getNodeName();

                        // Maps are keyed by NameKey, the namespace URI plus the local name, so
                        // attributes with different prefixes but the same URI still pair up.
                        // Namespace declarations are left out of the maps.
                        Map aAttrs = makeAttrMap(a);
                        Map bAttrs = makeAttrMap(b);
                        StringBuffer buf = null;
                        // A count mismatch only starts the report; the checks continue, so the
                        // individual missing attributes are listed after it.
                        if (aAttrs.size() != bAttrs.size()) {
                            buf = new StringBuffer(
                                texts.getText("Compare-Message-Format3", 
                                    new Object[]{
                                    	cname1, parentName, new Integer(aAttrs.size()), cname2, new Integer(bAttrs.size())}));
                        }
                        // Both directions are needed: the first pass finds attributes of A missing
                        // from B, and the second finds those of B missing from A. A value mismatch
                        // on a shared attribute is found by both passes, so it appears twice.
                        buf = append(buf, compareAttrSet(parentName, cname1, aAttrs, cname2, bAttrs));
                        buf = append(buf, compareAttrSet(parentName, cname2, bAttrs, cname1, aAttrs));
                        // Any attribute difference stops descent, so the children of an element
                        // whose attributes differ are not compared.
                        if (buf != null) {
                            return buf.toString();
                        } else {
                            return processChildren(parentName, a, b);
                        }                        
                    }
                    
                    case Node.ATTRIBUTE_NODE: {
                        // getChildNodes never yields attributes, so this case is reached only when
                        // attribute nodes are passed in directly.
                        return checkAttribute(nodeID, cname1, a, cname2, b);
                      
                    }
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                    case Node.COMMENT_NODE: {
                        // Leading and trailing whitespace is ignored. DOM gives a non-null value
                        // for text, CDATA and comment nodes.
                        String aString = a.getNodeValue().trim();
                        String bString = b.getNodeValue().trim();
                        // Two blank strings match even when whitespace pruning is off.
                        if (aString.length() == 0 && bString.length() == 0) return NO_DIFFS;
                        StringBuffer aBuf = new StringBuffer(aString.length());
                        StringBuffer bBuf = new StringBuffer(bString.length());
                        // Line ends are normalised before the comparison, so "a\r\nb" equals
                        // "a\nb". The message still shows the trimmed but unnormalised text.
                        cookNewlines(aString, aBuf);
                        cookNewlines(bString, bBuf);
                        if (!aBuf.toString().equals(bBuf.toString())) {
                            return texts.getText("Compare-Message-Format2",
                            	new Object[]{cname1, nodeID, aString, cname2, bString});
                        } else {
                            return NO_DIFFS;
                        }
                    }

                    // These node types count as equal without any look at their contents.
                    case Node.ENTITY_REFERENCE_NODE:
                    case Node.ENTITY_NODE:
                    case Node.PROCESSING_INSTRUCTION_NODE:
                    case Node.DOCUMENT_TYPE_NODE:
                    case Node.NOTATION_NODE: {
                        return NO_DIFFS;
                    }
                    // Documents and fragments have no name or attributes to check, so only their
                    // children are compared, under the unchanged parent path.
                    case Node.DOCUMENT_NODE:
                    case Node.DOCUMENT_FRAGMENT_NODE: {
                        return processChildren(parentName, a, b);
                    }
                    default: {
                        return "Unknown node type: " + type;
                    }
                }
            }

        }
        
        /**
         * Returns null for a text or CDATA node that is blank after trimming, which tells the
         * caller to remove it; containers are pruned in place and returned. With copyFirst, n is
         * first passed through an identity transform, and the transform's result is what gets
         * pruned and returned, so callers must use the return value. A transform failure is
         * rethrown unchecked and keeps its message and cause.
         */
        private Node removeWhitespace(Node n, boolean copyFirst) {
            if (copyFirst) {
                try {
                    n = XSLTFactory.newIdentityTransformer().transform(n);
                } catch (TransformerException tex) {
                    throw new RuntimeException(tex.getMessage(), tex);
                }
            }
            switch (n.getNodeType()) {

                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                    String s = n.getNodeValue().trim();
                    // Blank means empty after trim, so a node holding only spaces and newlines is
                    // dropped.
                    return (s.equals("")) ? null : n;

                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                case Node.ELEMENT_NODE:
                    Node next;
                    for (Node child=n.getFirstChild(); child != null; child = next) {
                        // The next sibling is read before any removal, because after removeChild
                        // the detached child no longer leads on to the rest of the list.
                        next = child.getNextSibling();
                        Node newChild = removeWhitespace(child, false);
                        if (newChild == null) {
                            n.removeChild(child);
                        } else if (child != newChild) {
                            n.replaceChild(newChild, child);                        
                        }
                    }
                    return n;
                    
                // Comments, processing instructions and all other types are kept unchanged.
                default:
                    return n;
            }
        }

        /**
         * Joins non-empty messages with a newline and a tab. The buffer is created lazily and may
         * be a new object, so callers must keep the returned reference; null means nothing was
         * added yet.
         */
        private StringBuffer append(StringBuffer buf, String add) {
            if (!NO_DIFFS.equals(add)) {
                if (buf == null) {
                    buf = new StringBuffer(add);
                } else {
                    buf.append("\n\t");
                    buf.append(add);
                }
            }
            return buf;
        }

        /**
         * For each attribute in the first map, reports either that no attribute with the same
         * NameKey exists in the second map, or any name or value difference. Entries are separated
         * by newlines and come in HashMap iteration order.
         */
        private String compareAttrSet(String parentName, String anameA, Map aattrsA, String anameB, Map aattrsB) {
            StringBuffer buf = null;
            for (Iterator iter = aattrsA.keySet().iterator(); iter.hasNext();) {
                NameKey aName = (NameKey) iter.next();
                Attr a = (Attr) aattrsA.get(aName);
                Attr b = (Attr) aattrsB.get(aName);
                if (b == null) {
                    if (buf == null) {
                        buf = new StringBuffer();
                    } else {
                        buf.append("\n");
                    }
                    buf.append(
                		texts.getText("Compare-Message-Format4", 
                    		new Object[]{anameA, parentName, aName, anameB}));
                } else {
                    // checkAttribute receives the element path and builds the attribute path
                    // itself by adding "/@" and the name.
                    String res = checkAttribute(parentName, anameA, a, anameB, b);
                    if (!NO_DIFFS.equals(res)) {
                        if (buf == null) {
                            buf = new StringBuffer();
                        } else {
                            buf.append("\n");
                        }
                        buf.append(res);
                    }
                }
            }
            if (buf == null)
                return NO_DIFFS;
            else
                return buf.toString();
        }

        /** Translate all single CR and LF characters to newlines.
         */
        private void cookNewlines(String s, StringBuffer buf) {
            // Both CR LF and LF CR pairs collapse into one newline, and a lone CR becomes a
            // newline. For "x\r\ny\rz" the output is "x\ny\nz".
            int n = s.length();
            for (int i=0; i<n; i++) {
                char c = s.charAt(i);
                if (c == '\n') {
                    buf.append('\n');
                    if (i+1<n) {
                        char c2 = s.charAt(i+1);
                        if (c2 == '\r') i++;
                    }
                } else if (c == '\r') {
                    buf.append('\n');
                    if (i+1<n) {
                        char c2 = s.charAt(i+1);
                        if (c2 == '\n') i++;
                    }
                } else {
                    buf.append(c);
                }
            }
        }

        /**
         * Names are checked first. DOM gives a non-null value for attribute nodes, so aVal can be
         * dereferenced.
         */
        private String checkAttribute(String parentName, String attributeNameA, Node a, String attributeNameB, Node b) {
            String attrName = parentName+"/@"+a.getNodeName();
            String nameCheck = checkName(attrName, a, b);
            if (!NO_DIFFS.equals(nameCheck)) return nameCheck;
            String aVal = a.getNodeValue();
            String bVal = b.getNodeValue();
            if (! aVal.equals(bVal)) {
                return texts.getText("Compare-Message-Format5",
                    new Object[]{attributeNameA, attrName, aVal, attributeNameB, bVal});
            } else {
                return NO_DIFFS;
            }
        }

        /**
         * When A has no namespace URI, B has none either by this point, so the qualified names are
         * compared. When a URI is present only local names are compared, so prefixes may differ.
         */
        private String checkName(String id, Node a, Node b) {
            String aURI = a.getNamespaceURI();
            String bURI = b.getNamespaceURI();
            String res = checkNamePart(id, "URI", aURI, bURI);
            if (!NO_DIFFS.equals(res)) return res;
            if (aURI == null) {
                res = checkNamePart(id, "name", a.getNodeName(), b.getNodeName());
            } else {
                res = checkNamePart(id, "local name", a.getLocalName(), b.getLocalName());
            }
            return res;
        }

        private String checkNamePart(String id, String what, String aWhat, String bWhat) {
            // A mismatch means one side is null and the other is not, or both are non-null and
            // unequal. Two nulls match.
            if ((aWhat == null && bWhat != null) || (aWhat != null && bWhat == null) || (aWhat != null && !aWhat.equals(bWhat))) 
                return texts.getText("Compare-Message-Format6",
                	new Object[]{cname1, id, what, aWhat, cname2, bWhat});
            else
                return NO_DIFFS;
        }

        /**
         * Skips a plain xmlns attribute and any xmlns:prefix declaration, because namespace
         * bindings are compared through the nodes' URIs instead.
         */
        Map makeAttrMap(Node elm) {
            Map map = new HashMap();            
            NamedNodeMap attrs = elm.getAttributes();
            for (int i=0; i<attrs.getLength(); i++) {
                Node a = attrs.item(i);
                if (a.getNodeName().equals("xmlns") || "xmlns".equals(a.getPrefix())) {
                    continue;
                }
                NameKey key = new NameKey(a);
                map.put(key, a);
            }
            return map;
        }

        String processChildren(String parentName, Node a, Node b) {
            StringBuffer err = null;
            // Adjacent text, CDATA and comment nodes are merged first, so character data split
            // differently in the two trees does not change the child count.
            List aChilds = mergeAdjacentText(a.getChildNodes());
            List bChilds = mergeAdjacentText(b.getChildNodes());

            // When the counts differ, each overlapping pair is still compared. A differing pair is
            // reported by dumping both children as markup rather than with the nested message, and
            // the surplus children of the longer side are listed after that. For 3 children in A
            // and 5 in B, pairs 1 to 3 are checked and B's children 4 and 5 are reported as
            // additional.
            if (aChilds.size() != bChilds.size()) {
                String s = texts.getText("Compare-Message-Format7",
                    new Object[]{cname1, parentName, new Integer(aChilds.size()), cname2, new Integer(bChilds.size())});
                err = new StringBuffer(s);

                String ns;
                int i;
                int n = Math.min(aChilds.size(), bChilds.size());
                for (i=0; i<n; i++) {
                    Node ca = (Node) aChilds.get(i);
                    Node cb = (Node) bChilds.get(i);
                    ns = compare(parentName, i+1, ca, cb);
                    if (ns != NO_DIFFS) {
                        // Positions in messages are 1-based, matching the numbers used in node
                        // paths.
                        err.append("\nChild ");
                        err.append(i+1);
                        err.append(" differs : ");
                        addNodeDiff(err, cname1, ca, cname2, cb);
                    }
                }
                List largeNodes;
                String  largeName;
                // i has already reached n here, so the loop below continues from the first
                // unmatched index of the longer list.
                if (aChilds.size() != n) {
                    // Remaining nodes in A
                    largeNodes = aChilds;
                    largeName = cname1;
                } else {
                    // Remaining nodes in B
                    largeNodes = bChilds;
                    largeName = cname2;
                }
                for (; i<largeNodes.size(); i++) {
                    Node c = (Node) largeNodes.get(i);
                    err.append("\nAdditional node ");
                    err.append(i+1);
                    err.append(" in ");
                    err.append(largeName);
                    addNodeDiff(err, largeName, c, null, null);
                }
                return err.toString();
            } else {
                // With equal counts every pair is compared recursively, and each difference is
                // appended after a tab-indented line break.
                int n = aChilds.size();
                for (int i=0; i<n; i++) {
                    String s = compare(parentName, i+1, (Node) aChilds.get(i), (Node) bChilds.get(i));
                    err = append(err, s);
                }
                return (err != null) ? err.toString() : NO_DIFFS;
            }
        }

        /**
         * Marker appended after a pretty-printed node that was cut to its first 2000 characters.
         */
        private static final String TRUNCATED = "\n<<<TRUNCATED>>>\n";

        /**
         * Writes a merge-conflict style block: "<<<<<<< name" and the first node, then "=======
         * name" and the second node, then ">>>>>>>". Passing null for b gives a block with only
         * the first side, which is how surplus children are shown.
         */
        private void addNodeDiff(StringBuffer err, String aName, Node a, String bName, Node b) {
            if (a != null) {
                DocumentPrettyPrinter pp = new DocumentPrettyPrinter(a);
                err.append("\n\n");
                err.append("<<<<<<< ");
                err.append(aName);
                err.append("\n\n");
                String ppString = pp.toString();
                if (ppString.length() > 2000) {
                    ppString = ppString.substring(0, 2000) + TRUNCATED;
                }
                err.append(ppString);
            }
            if (b != null) {
                DocumentPrettyPrinter pp = new DocumentPrettyPrinter(b);
                err.append("\n======= ");
                err.append(bName);
                err.append("\n\n");
                String ppString = pp.toString();
                if (ppString.length() > 2000) {
                    ppString = ppString.substring(0, 2000) + TRUNCATED;
                }
                err.append(ppString);
            }
            err.append("\n>>>>>>>\n");
            
        }

        /**
         * Short description of a node for the type-mismatch message. Text-like nodes show their
         * value, and other types show only their type name from XMLUtils.nodeTypeString.
         */
        private String dumpNode(Node n) {
            switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    return "Element : " + n.getNodeName();

                case Node.ATTRIBUTE_NODE:
                    return "Attribute : " + n.getNodeName();

                case Node.CDATA_SECTION_NODE:
                case Node.COMMENT_NODE:
                case Node.TEXT_NODE:
                    return "Text : " + n.getNodeValue();

                default:
                    return XMLUtils.nodeTypeString(n.getNodeType());
            }
        }

        /** Create a List of the nodes, with each run of adjacent character data merged into one text node.
         */
        List mergeAdjacentText(NodeList nl) {

            List result = new ArrayList();

            int numNodes = nl.getLength();
            // Returns early on an empty list because item(0) below needs at least one node.
            if (numNodes <= 0) return result;

            // New text nodes must come from the same document as the originals, so the first
            // node's owner document is used.
            Document doc = nl.item(0).getOwnerDocument();
            StringBuffer buff = null;
            for (int i = 0; i < numNodes; i++) {
                Node n = nl.item(i);
                // Every CharacterData node, comments included, joins the current run, so a comment
                // between two text nodes becomes part of one merged text. Merged runs become new
                // text nodes that are not inserted into the tree.
                if (!(n instanceof CharacterData)) {
                    if (buff != null) {
                        result.add(doc.createTextNode(buff.toString()));
                        buff = null;
                    }
                    result.add(n);
                } else {
                    if (buff == null) {
                        buff = new StringBuffer();
                    }
                    buff.append(n.getNodeValue());
                }
            }
            // Flushes a run that ends the list.
            if (buff != null) {
                result.add(doc.createTextNode(buff.toString()));
            }
            return result;
        }
        
    }   // Comparer class

    /**
     * If args include -ignoreWhitespace, then runs the comparison with the ignoreWhitespace option enabled.
     */
    public static void main(String args[]) throws java.io.IOException, SAXException {
    	String s;
    	// The flag is honoured only as the first of exactly three arguments. Any other form treats
    	// the first two arguments as file paths.
    	if (args.length == 3 && args[0].equals("-ignoreWhitespace")) {
    		s = compare(args[1], args[2], true);
    	} else {
        	s = compare(args[0], args[1]);
    	}
        // An empty result, the value of NO_DIFFS, means the documents are equal.
        if ("".equals(s)) {
            System.out.println("documents are equal");
        }
        else {
            System.out.println(s);
        }
    }

    public static String compare(String fileA, String fileB) throws java.io.IOException, SAXException {
    	return compare(fileA, fileB, false);
    } 
    
    /**
     * Parses each file into a DocumentInstance and compares the two DOMs, using the file paths as
     * labels in messages. The finally block closes whichever streams were opened, including A when
     * opening B fails.
     */
    public static String compare(String fileA, String fileB, boolean ignoreWhitespace) throws java.io.IOException, SAXException {
    	FileInputStream aIn = null;
    	FileInputStream bIn = null;
    	try {
            aIn = new FileInputStream(fileA);
            bIn = new FileInputStream(fileB);
    
            DocumentInstance a = DocumentInstanceFactory.create(aIn, false);
            DocumentInstance b = DocumentInstanceFactory.create(bIn, false);

            return compare(a.getDOM(), fileA, b.getDOM(), fileB, ignoreWhitespace);
    		    		
    	} finally {
    		if (aIn != null)
    			aIn.close();
            if (bIn != null) 
                bIn.close();            	
    	}
    }

    /**
     * @return non-empty String if the nodes differ
     */
    public static String compare(Node documentA, String nameA, Node documentB, String nameB, boolean dontCheckWhitespace) {
        // The same reference, including both null, counts as equal before any null check.
        if (documentA == documentB) return NO_DIFFS;
        if (documentA == null) return nameA + " is null";
        if (documentB == null) return nameB + " is null";

        Comparer dc = new Comparer(nameA, nameB);

        // The walk starts with the parent path "<root>" and position 1.
        return dc.compare("<root>", 1, documentA, documentB, dontCheckWhitespace);
    }

    /**
     * Map key that identifies an attribute by namespace URI and name while ignoring the prefix.
     * With no URI the full node name is used; otherwise the local name is used.
     */
    static class NameKey {

        String Uri,
            Name;

        /** Valid only for Element or Attribute nodes */
        NameKey(Node node) {
            Uri = node.getNamespaceURI();
            Name = (Uri == null) ? node.getNodeName() : node.getLocalName();
        }

        public boolean equals(Object that) {
            if (!(that instanceof NameKey)) return false;
            NameKey x = (NameKey)that;
            // A null URI matches only another null URI.
            if (this.Uri == null) {
                return x.Uri == null && this.Name.equals(x.Name);
            } else {
                return this.Uri.equals(x.Uri) && this.Name.equals(x.Name);
            }
        }

        public int hashCode() {
            // Summing the two hashes keeps hashCode consistent with equals, because equal keys
            // have equal URI and name.
            return ((Uri == null) ? 0 : Uri.hashCode()) + Name.hashCode();
        }

        public String toString() {
            // For URI u and name id the text is "u:id".
            return (Uri == null) ? Name : Uri + ":" + Name;
        }
    }
}

/* End CompareDocuments.java */
