package com.raldevik.util.xmlaccess;

import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>DocumentInstance</code> interface represents an instance of a
 * relationally addressable document.
 */

public interface DocumentInstance extends XMLContext {
/**
 * Name of the parser property and the known parser values.
 */
    public static final String PARSER_PROPERTY      = "com.raldevik.util.xmlaccess.parser";
    /**
     * These are static final String constants set from literals, so Java copies their values into
     * every class that uses them at compile time; a changed value reaches those classes only after
     * they are recompiled.
     */
    public static final String PARSER_AP_SCANNER    = "RaldeVikXMLScanner";
    public static final String PARSER_XERCES        = "Xerces";

/**
 * Returns the XPathObject that is the result of evaluating a XPath query rooted by a specific
 * node.
 *
 * @param expression a Xpath expression
 * @param contextNode a context node.
 *
 * @return the XPathObject that is the result of evaluating   XPath
 * expression which is rooted bu a specified context node.
 *
 * @exception TransformerException can occur assembling xpath expression  ( runtime result?)
 */

    XPathObject evaluate(XPathExpression expression,
                         Node  contextNode) throws TransformerException;

/**
 * Returns the XPathObject that is the result of evaluating a XPath query rooted by a specific
 * node.
 *
 * @param expression a Xpath expression
 * @param contextNode a context node.
 * @param namespaceResolver a namespace resolver instance or null if no
 * namespace resolution is to be performed
 *
 * @return the XPathObject that is the result of evaluating   XPath expression which is rooted bu a specific
 * rooted context node using a namespace resolver.
 *
 * @exception TransformerException can occur assembling xpath expression  ( runtime result?)
 */

    XPathObject evaluate(XPathExpression expression,
                         Node contextNode,
                         NamespaceResolver namespaceResolver) throws TransformerException;

	/**
	 * This form also takes a map of variable bindings besides the resolver. Maps built with
	 * DocumentInstanceFactory.addXPathVar always have QName keys, a bare local name becoming
	 * QName(null, name, name), and XPathObject values; the params maps of the transform methods
	 * below are documented with XPathObject values as well.
	 */
	XPathObject evaluate(XPathExpression expression,
						 Node contextNode,
						 Map variables,
						 NamespaceResolver namespaceResolver) throws TransformerException;
    
/**
 * Returns the actual <code>Document</code> node specified in the
 * factory method for instantiating  a <code>DocumentInstance</code>.
 *
 * @return the actual <code>Document</code> node specified in the
 * factory method for instantiating a <code>DocumentInstance</code>.
 */

    Document getDOM();

/**
 * Returns true if a source for this instance exists ( false if it never existed).
 */

    boolean hasSource();

/**
 * Returns the source byte array used to instantiate this instance of document. 
 *
 * @return the source byte array used to instantiate this instance of document.
 */

    byte[] getSource();
/**
 * Returns the source stream for this document instance.
 *
 * @return the source stream for this document instance.
 */

    InputStream getSourceStream();    

/**
 * Causes the  fingerprint for this document instance to be reset.
 * This does not invalidate the document instance in terms of errors in processing.
 */

     void invalidate();
/**
 * Returns the encoding of this document instance.  The encoding
 * returned is from the XML prolog or from the instantiation (if a
 * Document instance given).
 *
 * @return The encoding of this document instance.
 */

     String getEncoding();

    /**
     * Returns the document instance's platform encoding.
     *
     * @return the document instance's platform encoding.
     */
    public String getPlatformEncoding();

/**
 *
 * Attaches the supplied context (application) specific object to the given node in this
 * context.
 *
 * @param node
 * An instance of {@link Node}.
 *
 * @param handle
 * The context specific object to be attached to the node in this
 * context.
 */

    void setUserData(Node node, Object handle);

/**
 *
 * Returns the context specific object currently set for the supplied
 * node.
 *
 * @param node
 * An instance of {@link Node}.
 *
 * @return
 * This method returns the context specific object attached to the
 * supplied node.
 */

    Object getUserData(Node node);  


/**
 * Returns a generated Document Node by applying an XSL stylesheet to
 * this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 *
 * @return A generated <code>Node</code>
 *
 * @exception TransformerException Thrown for various conditions
 */

    Node transform(XSLTTransformer stylesheet) throws TransformerException;



/**
 * Returns a generated Document Node by applying an XSL stylesheet to
 * this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 * @param params Map with String keys (or QName keys?) and XPathObject values
 *
 * @return A generated <code>Node</code>
 *
 * @exception TransformerException Thrown for various conditions
 */

    Node transform(XSLTTransformer stylesheet, Map params) 
        throws TransformerException;

/**
 * Returns a generated Document generated by an XSL transformation
 * from the this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 *
 * @return A generated <code>Document</code>
 *
 * @exception TransformerException Thrown for various conditions
 */

    DocumentInstance transformToDocument(XSLTTransformer stylesheet) throws TransformerException;



/**
 * Returns a generated Document generated by an XSL transformation
 * from the this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 * @param params Map with String keys (or QName keys?) and XPathObject values
 *
 * @return A generated <code>Document</code>
 *
 * @exception TransformerException Thrown for various conditions
 */

    DocumentInstance transformToDocument(XSLTTransformer stylesheet, Map params) 
        throws TransformerException;

/**
 * Returns a generated InputStream generated by an XSL transformation
 * applied to this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 *
 * @return A generated <code>InputStream</code>
 *
 * @exception TransformerException Thrown for various conditions
 */

    InputStream transformToStream(XSLTTransformer stylesheet) throws TransformerException;

/**
 * Returns a generated InputStream generated by an XSL transformation
 * applied to this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 * @param params Map with String keys (or QName keys?) and XPathObject values
 *
 * @return A generated <code>InputStream</code>
 *
 * @exception TransformerException Thrown for various conditions
 */


    InputStream transformToStream(XSLTTransformer stylesheet, Map params)
        throws TransformerException;

/**
 * Returns a generated byte array generated by an XSL transformation
 * applied to this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 *
 * @return A generated <code>byte[]</code>
 *
 * @exception TransformerException Thrown for various conditions
 */


    byte[] transformToBytes(XSLTTransformer stylesheet) throws TransformerException;


/**
 * Returns a generated byte array generated by an XSL transformation
 * applied to this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 * @param params Map with String keys (or QName keys?) and XPathObject values
 *
 * @return A generated <code>byte[]</code>
 *
 * @exception TransformerException Thrown for various conditions
 */ 

    byte[] transformToBytes(XSLTTransformer stylesheet, Map params)
        throws TransformerException;

/**
 * Returns the string result generated by an XSL transformation
 * applied to this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 *
 * @return A generated <code>String</code>
 *
 * @exception TransformerException Thrown for various conditions
 */


    String transformToString(XSLTTransformer stylesheet)
        throws TransformerException;

/**
 * Returns the string result generated by an XSL transformation
 * applied to this <code>DocumentInstance</code>.
 *
 * @param stylesheet An <code>XSLTransformer</code>
 * @param params Map with String keys (or QName keys?) and XPathObject values
 *
 * @return A generated <code>String</code>
 *
 * @exception TransformerException Thrown for various conditions
 */


    String transformToString(XSLTTransformer stylesheet, Map params) 
        throws TransformerException;

/**
 * Returns the element in this document instance that has for its
 * element  -id attribute the value specified.
 *
 * @param elementId A <code>String</code> being the value of an
 * element-id attribute.
 *
 * @return The element with the matching index or <code>null</code> if
 * no element exists in this document instance with the id
 * specified.  */

    Node lookupID(String elementId);
/**
 * Returns the current fingerprint of this document instance based on
 * the internal information in the document.
 *
 * @return The current DOM fingerprint for this document instance.
 */

    String getFingerPrint();


/**
 * Returns the original fingerprint of this document instance based
 * when it was built.
 *
 * @return The original DOM fingerprint for this document instance.
 */

    String getOriginalFingerPrint();


/**
 * Force set the fingerprint for this DocumentInstance.
 *
 * @param value the original DOM fingerprint for this document instance.
 */

   void setOriginalFingerPrint(String value);

/**
 * Clears the source from this document instance if a source (i.e. byte array)
 * exists of the document instance.
 */

    void clearSource();

/**
 *  Adds a listener to this DocumentInstance.
 *
 * @param dl A <code>DocumentListener</code>.
 */

     void addListener(DocumentListener dl);
/**
 *  Removes a listener from this DocumentInstance.
 *
 * @param dl A <code>DocumentListener</code>.
 */
    void removeListener(DocumentListener dl);
}
