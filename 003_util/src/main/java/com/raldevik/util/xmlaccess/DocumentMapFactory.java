package com.raldevik.util.xmlaccess;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds static factory methods only; the private constructor prevents instances.
 */
public final class DocumentMapFactory {

    private static TextManager errors = Package.errors;

    private DocumentMapFactory() { }

    /**
     * Create a new DocumentMap. The new {@link DocumentMap} will have no
     * {@link DocumentInstance} mappings.
     */
    public static DocumentMap create() {
        return new DocumentMapImpl();
    }

    /**
     * Convenience method for calling {@link #create(Object, QNameResolver)}
     * if no qnamemap is given.
     */
    public static DocumentMap create(Object owner) {
        return new DocumentMapImpl(owner);
    }

    /**
     * Creates a document map which maps requested QNames through
     * the given {@link QNameResolver} before looking up documents.
     */
    public static DocumentMap create(Object owner, QNameResolver qnameMap) {
        return new DocumentMapImpl(owner, qnameMap);
    }

    /**
     * Create a new DocumentMap from the given snapshot string.
     */
    public static DocumentMap fromSnapshot(String snapshot) throws TransformerException {
        return fromSnapshot(new InputSource(new StringReader(snapshot)));
    }

    /**
     * Create a new DocumentMap from the given snapshot file.
     */
    public static DocumentMap fromSnapshot(File snapshot) throws IOException, TransformerException {
        return fromSnapshot(new InputSource(new FileReader(snapshot)));
    }

    /**
     * Binds the "ap" prefix used by the snapshot XPath. Names inside the snapshot resolve against
     * prefixes in scope at each document element, not against this map.
     */
    private static NamespaceMap snapshotNamespaces;

    static {
        // Init the namespace map for the snapshot doc
        snapshotNamespaces = new NamespaceMap();
        snapshotNamespaces.add("ap", "http://namespace.raldevik.com/amf");
    }

    /**
     * Selects ap:document children of every ap:context element anywhere in the snapshot, plus
     * those under an ap:documentMap child of the evaluation context.
     */
    private static final String SNAPSHOT_DOCUMENT_XPATH = "//ap:context/ap:document|ap:documentMap/ap:document";
    /** 
     * Create a {@link DocumentMap} that has the
     * same bindings as the snapshot. The <i>snapshotSource</i> argument
     * is a a source that gives an XML document that contains a snapshot
     * document. Note that we make use here of both the
     * <code>ap:documentMap</code> and the <code>ap:context</code> documents.
     */
    public static DocumentMap fromSnapshot(InputSource snapshotSource) throws TransformerException {
        DocumentMap newMap = new DocumentMapImpl();

        DocumentInstance snap = null;
        XPathExpression expr = null;
        XPathObject result = null;
        // Parse and evaluation failures are rethrown as TransformerException carrying only the
        // original message; the cause is not chained.
        try {
            snap = DocumentInstanceFactory.create(snapshotSource, false);
            expr = XPathExpressionFactory.create(SNAPSHOT_DOCUMENT_XPATH, snapshotNamespaces);
            
            result = snap.evaluate(expr);
        } 
        catch (TransformerException ex) {
            throw new TransformerException(errors.getText("Document-Transformer-Exception", 
                    new Object[] { SNAPSHOT_DOCUMENT_XPATH, ex.getMessage() }));
        }
        catch (SAXException ex) {
            throw new TransformerException(errors.getText("Document-Transformer-Exception2", new Object[] { ex.getMessage() }));
        }
        catch (IOException ex) {
            throw new TransformerException(errors.getText("Document-Transformer-Exception3", new Object[] { ex.getMessage() }));
        }

        NodeIterator iter = null;
        if (result != null) {
            iter = result.asNodeSet();
        }
        // A null result or one that is not a node set is an error. An empty node set yields an
        // empty map.
        if (iter == null) {
            throw new TransformerException(errors.getText("Document-Transformer-Exception4", new Object[] { expr }));
        }
        // Initialize the document map from the 'document' elements of the snapshot
        for (Node n = iter.nextNode(); n != null; n = iter.nextNode()) {
            // Any matched node that is not an element aborts the whole load, and no partial map is
            // returned.
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                throw new TransformerException(errors.getText("Document-Transformer-Exception5", new Object[] { n.getNodeName() }));
            }
            Element e = (Element) n;

            // Get the attrs we care about
            String name = null;
            Attr nameAttr = e.getAttributeNode("name");
            if (nameAttr != null) {
                name = nameAttr.getValue();
            }

            // Get the doc
            String doc = DOM.getText(e);

            // Sanity check
            // At this point, we better have a name and a doc at the very least.
            if (name == null) {
                throw new TransformerException(errors.getText("Document-Transformer-Exception6", new Object[] { XMLUtils.getXPathForNode(n) }));
            }
            if (doc == null) {
                throw new TransformerException(errors.getText("Document-Transformer-Exception7", new Object[] { XMLUtils.getXPathForNode(n) }));
            }


            // Create a new one, parse it, and stick it in our map
            try {
                // A name is treated as prefixed only if the text before its last colon is an
                // NCName bound in scope at the element. Otherwise the whole string, colons
                // included, is a local name with no namespace. For example, "urn:x:doc" has prefix
                // "urn:x", which is not an NCName, so the local name is "urn:x:doc". A leading
                // colon (colon == 0) is never a prefix.
                boolean makeQName = false;
                int colon = name.lastIndexOf(':');
                if (colon > 0) {
                    String prefix = name.substring(0, colon);
                    if (XMLUtils.isNCName(prefix)) {
                        if (XMLUtils.getNamespaceForNode(e, prefix) != null) {
                            makeQName = true;
                        }
                    }
                }
                QName docName = makeQName ? new QName(name, e) : new QName(null, name);
                DocumentInstance inst = DocumentInstanceFactory.create(doc, false);
                // A repeated name replaces the earlier binding, because add() returns and drops
                // the old instance.
                newMap.add(docName, inst);
            }
            catch (SAXException ex) {
                throw new TransformerException(errors.getText("Document-Transformer-Exception8", new Object[] { XMLUtils.getXPathForNode(n), ex.getMessage() }));
            }
            catch (IOException ex) {
                throw new TransformerException(errors.getText("Document-Transformer-Exception9", new Object[] { XMLUtils.getXPathForNode(n), ex.getMessage() }));
            }
            catch (QName.UnknownNamespaceException ex) {
                throw new TransformerException(errors.getText("Document-Transformer-Exception10", new Object[] { name, ex.getMessage() }));
            }

        }
        return newMap;
    }

}
