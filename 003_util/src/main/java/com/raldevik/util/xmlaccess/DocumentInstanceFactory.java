package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.PullParser;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <code>DocumentInstanceFactory</code> is the factory used to build
 * <code>DocumentInstance</code> objects used in the Document I/O
 * system.
 *
 */

public final class DocumentInstanceFactory {

    /**
     * Only static factory methods are offered; the private constructor and the final class keep
     * this type from being instantiated or subclassed.
     */
    private DocumentInstanceFactory() {
    }

/**
 * Returns a <code>DocumentInstance</code> being built from a byte
 * array.
 *
 * @param theSource A represenatation of a XML Document in byte
 * arrays that will be converted into DOM format.
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
    public static DocumentInstance create(byte[] theSource, boolean shareable)
        throws IOException,SAXException {

        return new DocumentInstanceImpl(theSource, shareable);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from a byte
 * array with a particular encoding and parser features.
 *
 * @param theSource A represenatation of a XML Document in byte
 * arrays that will be converted into DOM format.
 * @param sourceEncoding The encoding of the byte source array passed in 
 * for parsing.
 *
 * @param shareable a representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 * @param features a ParserFeatures object containing driver properties and feature/value pairs to be set on the parser.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
   public static DocumentInstance create(byte[] theSource, String sourceEncoding, 
                                         boolean shareable, ParserFeatures features)
        throws IOException, SAXException {
	// A non-null features object is checked before any parsing starts, so a bad feature set fails
	// here without building an instance; null skips the check and is passed on to the constructor.
	if(features != null) {
	    features.checkFeatures();
	}
        return new DocumentInstanceImpl(theSource, sourceEncoding, 
                                        shareable, features);
    }

/**
 * Returns a <code>DocumentInstance</code> being built from a generated DOM document.
 *
 * @param domTree the DOM document to wrap.
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 */

    public static DocumentInstance create(Document domTree, 
					  boolean shareable) {

        // Wraps an existing tree instead of parsing, which is why this overload declares neither
        // SAXException nor IOException.
        return new DocumentInstanceImpl(domTree, shareable);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from an InputStream
 * containing a Document.
 *
 * @param ins InputStream.
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
    public static DocumentInstance create(InputStream ins, boolean shareable)
        throws SAXException,IOException {

        return new DocumentInstanceImpl(ins, shareable);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from an InputStream
 * and a ParserFeatures instance.
 *
 * @param ins InputStream.
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 * @param features a ParserFeatures object containing driver properties and feature/value pairs to be set on the parser.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
	  public static DocumentInstance create( InputStream ins, boolean shareable,
											 ParserFeatures features)
	throws SAXException,IOException {

		// No encoding is given here; null is passed where the four-argument form takes
		// sourceEncoding.
		return new DocumentInstanceImpl(ins, null, shareable, features);
	}


/**
 * Returns a <code>DocumentInstance</code> being built from an InputStream
 * and a ParserFeatures instance.
 *
 * @param ins InputStream.
 *
 * @param sourceEncoding The encoding of the stream passed in 
 *                       for parsing.
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 * @param features a ParserFeatures object containing driver properties and feature/value pairs to be set on the parser.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
	  public static DocumentInstance create(InputStream ins, 
                                            String sourceEncoding, 
						boolean shareable,
						ParserFeatures features)
	    throws SAXException,IOException {
	  // Same order as the byte-array form: the features are checked first, then the stream is
	  // parsed.
	  if(features != null) {
	      features.checkFeatures();
	  }
	    return new DocumentInstanceImpl(ins, sourceEncoding, 
                                            shareable, features);
	}

/**
 * Returns a <code>DocumentInstance</code> being built from an InputSource
 * containing a Document.
 *
 * @param is InputSource.
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
    public static DocumentInstance create(InputSource is, boolean shareable)
        throws SAXException,IOException {

        return new DocumentInstanceImpl(is, shareable);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from an InputSource
 * containing a Document.  A whitespace-only text node will be deleted
 * from this document instance.
 *
 * @param is InputSource.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
    public static DocumentInstance createNoWS(InputSource is)
        throws SAXException,IOException {

        // Uses the one-argument constructor, so neither a shareable flag nor features can be
        // chosen for the whitespace-stripped form.
        return new DocumentInstanceImpl(is);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from an InputSource
 * containing a Document.  The caller can specify the ParserFeatures object
 * to be used in parsing the XML Document.  The caller can also specify
 * the encoding of the XML Document in
 * cases when this encoding is not included in the XML Prolog of
 * this document instance.
 *
 * @param is InputSource.
 *
 * @param encoding the encoding type of the xml being parsed if not given in
 * the SAX InputSource
 *
 * @param shareable A representation if the <code> DocumentInstance</code> 
 * is to be shared by multiple users.
 *
 * @param features ParserFeatures with driver properties and feature/value pairs to be set on the parser.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
    public static DocumentInstance create(InputSource is, String encoding,
					  boolean shareable, 
					  ParserFeatures features)
        throws SAXException,IOException {
	// Features are checked before the InputSource is read; null features are passed on unchecked.
	if(features != null) {
	    features.checkFeatures();
	}
        return new DocumentInstanceImpl(is, encoding, shareable, features);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from a String
 * containing a Document.
 *
 * @param string String.
 *
 * @param shareable a representation if the document instance is
 * shareable
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
    public static DocumentInstance create(String string, boolean shareable)
        throws SAXException,IOException {

        return new DocumentInstanceImpl(string, shareable);

    }

/**
 * Returns a <code>DocumentInstance</code> being built from a String
 * containing a Document.
 *
 * @param string String.
 *
 * @param shareable a representation if the document instance is
 * shareable
 *
 * @param features a ParserFeatures object containing driver properties and feature/value pairs to be set on the parser.
 *
 * @exception SAXException Thrown on parsing exceptions
 *
 * @exception IOException Thown on I/O problems in the framework
 *
 */
	  public static DocumentInstance create(String string, boolean shareable,
											ParserFeatures features)
	    throws SAXException,IOException {
	  // Checked before the string is parsed, as in the other overloads that take features.
	  if(features != null) {
	      features.checkFeatures();
	  }
		return new DocumentInstanceImpl(string, shareable, features);

	  }		  

	public static Document newDocument() {
		
		return DocumentInstanceImpl.newDocument();
		
	}

    public static Document newDocument(ParserFeatures features) {
		
		return DocumentInstanceImpl.newDocument(features);
		
    }

	/**
	 * AbstractXSLTTransformer.inputNode calls this to get a new document for a node that is
	 * neither a Document nor a direct child of one.
	 */
	public static Document newDocument(Node prototype) {

		return DocumentInstanceImpl.newDocument(prototype);
		
	}

    public static PullParser createPullParser(InputSource src,
                                              ParserFeatures features) throws IOException, SAXException {
        return DocumentInstanceImpl.createPullParser(src, features);
    }


    /**
     * Creates an XmlCursor based on a SAX InputSource and ParserFeatures instance.
     * 
     * @param src SAX InputSource to parse.
     * @param features set of parser features to set.
     * @return XmlCursor object.
     * @throws IOException On I/O problems.
     * @throws SAXException On an XML parsing errors.
     */
    public static XmlCursor createXmlCursor(InputSource src, ParserFeatures features) throws IOException, SAXException {
        // Errors from creating the pull parser propagate before any cursor is constructed.
        PullParser pp = DocumentInstanceImpl.createPullParser(src, features);
        return new XmlCursor(pp);
    }


    /**
     * Retrieves the line number from the resulting SAXException.
     *
     * @param se The SAXException.
     *
     * @return The line number where parsing has stopped or -1 if it is not
     * available.
     */
    public static int getLineNumber(SAXException se) {
    	
    	return DocumentInstanceImpl.getLineNumber(se);
    }


    /**
     * Retrieves the column number from the resulting SAXException.
     *
     * @param se The SAXException.
     *
     * @return The column number where parsing has stopped or -1 if it is not
     * available.
     */
    public static int getColumnNumber(SAXException se) {
    	
    	return DocumentInstanceImpl.getColumnNumber(se);
    }

    /**
     * Creates an XMLReader for the document instance parser.
     *
     * @return XMLReader instance
     *
      */
    public static XMLReader createXMLReader() {
		  
    	return DocumentInstanceImpl.createXMLReader();
    }


	/**
	 * A bare local name becomes a QName with a null first argument and the local name given twice.
	 * For example, addXPathVar(params, "mode", "full") stores the key QName(null, "mode", "mode")
	 * with an XPathObject made from "full". Every overload calls params.put, so a null map throws
	 * NullPointerException and an equal existing key has its value replaced.
	 */
	public static void addXPathVar(Map params, String localName, String value) {

		params.put(new QName(null, localName, localName), XPathObjectFactory.create(value));

	}

	/**
	 * The QName overloads store the given name unchanged as the key, so its namespace is kept as
	 * the caller built it.
	 */
	public static void addXPathVar(Map params, QName name, String value) {

		params.put(name, XPathObjectFactory.create(value));

	}

	public static void addXPathVar(Map params, String localName, double value) {

		params.put(new QName(null, localName, localName), XPathObjectFactory.create(value));

	}

	public static void addXPathVar(Map params, QName name, double value) {

		params.put(name, XPathObjectFactory.create(value));

	}

	public static void addXPathVar(Map params, String localName, boolean value) {

		params.put(new QName(null, localName, localName), XPathObjectFactory.create(value));

	}

	public static void addXPathVar(Map params, QName name, boolean value) {

		params.put(name, XPathObjectFactory.create(value));

	}

	/**
	 * An XPathObject value is stored as given; string, double and boolean values are first wrapped
	 * by XPathObjectFactory.create.
	 */
	public static void addXPathVar(Map params, String localName, XPathObject value) {

		params.put(new QName(null, localName, localName), value);

	}

	public static void addXPathVar(Map params, QName name, XPathObject value) {

		params.put(name, value);

	}
}
