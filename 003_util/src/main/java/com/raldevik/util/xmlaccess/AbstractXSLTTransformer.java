package com.raldevik.util.xmlaccess;

import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The do* hooks are package-private and abstract, so a concrete subclass must sit in this package
 * to override them.
 */
public abstract class AbstractXSLTTransformer implements XSLTTransformer {

    protected AbstractXSLTTransformer() {
    }

    abstract Node doTransform(Node input, DocumentFinder included,
                              Map parameters) throws TransformerException;

    abstract DocumentInstance doTransformToDocument(Node input, DocumentFinder included,
                                                    Map parameters) throws TransformerException;

    abstract InputStream doTransformToStream(Node input, DocumentFinder included, 
                                             Map parameters) throws TransformerException;

    abstract byte[] doTransformToBytes(Node input, DocumentFinder included,
                                       Map parameters) throws TransformerException;

    abstract String doTransformToString(Node input, DocumentFinder included,
                                        Map parameters) throws TransformerException;

    // XML Output Properties
    public abstract void setOutputProperties(Properties theProperties) throws IllegalArgumentException;

    public abstract Properties getOutputProperties();

    public abstract void setOutputProperty(String name, String value)
	throws IllegalArgumentException;

    public abstract String getOutputProperty(String name)
	throws IllegalArgumentException;

    public abstract void setSynchronized(boolean synchOn);

    /**
     * Sets the print writer to send messages to when doing XSLT trace.
     * @param writer The trace print writer
     * @return false, tracing is not supported by default
     * @see PrintWriter
     */
    public boolean addTracePrintWriter( PrintWriter writer ) {
	// The writer is ignored here; false tells the caller that no trace output will go to it.
	return false;
    }

    // Returns a node usable as transform input: a Document is used as is,
    // a node whose parent is a Document yields that Document, and any other
    // node is imported into a new document (and appended to it if it is an
    // element).
    protected Node inputNode(Node inputNode) {
	// A null inputNode is not a Document, so it reaches getParentNode and throws
	// NullPointerException.
	if ( inputNode instanceof Document ) {
	    return inputNode;
	} else if ( inputNode.getParentNode() instanceof Document ) {
	    return inputNode.getParentNode();
	}
	Document newDoc = DocumentInstanceFactory.newDocument(inputNode);
	Node importedNode = XMLUtils.importNode(inputNode, newDoc);
	// Only an element is appended as the new document's child; any other imported node is returned
	// by itself rather than a document.
	if (importedNode.getNodeType() == Node.ELEMENT_NODE)  {
	    newDoc.appendChild(importedNode);
	    return newDoc;
	} else {
	    return importedNode;
	}
    }

}
