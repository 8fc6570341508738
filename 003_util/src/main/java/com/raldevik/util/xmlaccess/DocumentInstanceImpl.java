package com.raldevik.util.xmlaccess;

import org.apache.xml.dtm.DTM;
import org.apache.xpath.XPathContext;
import com.raldevik.util.ByteOutputStream;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.PullParser;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.scanner.DOMCreator;
import com.raldevik.util.xmlaccess.scanner.DocumentImpl;
import com.raldevik.util.xmlaccess.scanner.Encoding;
import com.raldevik.util.xmlaccess.scanner.IncrementalDOMException;
import com.raldevik.util.xmlaccess.scanner.NodeImpl;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Serves as its own document finder, resolving only its own document, and acts as the SAX error
 * handler during validating parses.
 */
class DocumentInstanceImpl
extends DocumentInstanceImplBase
implements DocumentInstance, JavaDocumentFinder, ErrorHandler
{
	private static boolean _apDoNotTranslate=false;

    private static TextManager errors = Package.errors;

    /**
     * source is a byte[] for XML document. An empty
     * byte array means that no source is available.
     */
    private byte[] source;

    /**
     * Underlying DOM Document object
     */
    private Document domTree;

    /** Our cached XPathContext */
    private XPathContext context;

    /** Our cached DTM handle of the top-level node of the document */
    private int dtm;
    private DTM theDTM;

    /** UserData hashtable */
    private Hashtable nodeUserData = new Hashtable();
    private boolean canBeShared;

    /** Document encoding. Will be populated if we parsed from source.
        Encoding names reported by the parser will be translated to the
        "standard" name, if possible. Value might be null if we
        created the DOM from scratch.
     */
    private String encoding;

    /**
     * Document builder factory
     */
    private static DocumentBuilderFactory docBuilderFactory = null;
	   
	/**
	 * document builder is only created if the parser needs to be used
	 */
    private static DocumentBuilder docBuilder = null;

    /**
     * if we've parsed from a stream, save it here
     */
    private ByteOutputStream parseStream;

	/**
	 * The id map handles access by ids.
	 */
	private IdMap idMap = new IdMap();

	/**
	 * Namespace context used in preference to our own, if set
	 */
	private XPathContext namespaceContext;

	/**
	 * for error handling
	 * when we're currently parsing, we will set this
	 * StringBuffer to where errors should go.
	 */
	private StringBuffer parseErrors;

	/**
	 * Guards context, dtm and theDTM, which invalidate clears and getContext rebuilds.
	 */
	private Object dtmLock = new Object();

    /**
     * Create an empty document instance.
     * @param shared if the instance is shared
     */
    private DocumentInstanceImpl(boolean shared) {
        canBeShared = shared;
    }

    /**
     * Create a DocumentInstance from a set of bytes.
     * @param theSource a parsed document as a byte array
     * @param shared whether or not the document can be shared among threads
     * @throws IOException if the input source could not be read by the parser
     * @throws SAXException if the input source content does not pass
     *                        shallow XML well-formedness checks.
     */
    DocumentInstanceImpl(byte[] theSource, boolean shared)
    throws IOException, SAXException
    {
    	this(theSource, null, shared, null);
    }
    
	/**
	 * After this, getSource and getSourceStream can only produce bytes by serializing the DOM
	 * again.
	 */
	public void clearSource() {
		source = null;
		parseStream = null;
	}

    /**
     * Create a DocumentInstance from a set of bytes in a particular
     * encoding. A copy of the bytes is kept as the source.
     * @param theSource a parsed document as a byte array
     * @param encoding encoding to use, or null to determine encoding from
     *                  the document itself.
     * @param shared whether or not the document can be shared among threads
     * @param features Parser-specific features
     * @throws IOException if the input source could not be read by the parser
     * @throws SAXException if the input source content does not pass
     *                        shallow XML well-formedness checks.
     */
    DocumentInstanceImpl(
        byte[] theSource,
        String encoding,
        boolean shared,
        ParserFeatures features)
        throws IOException, SAXException {
        this(shared);
        InputSource is = new InputSource(new ByteArrayInputStream(theSource));
        // A null encoding leaves detection to the parser.
        is.setEncoding(encoding);
        parse(is, features);
        // The copy is taken only after a successful parse, so a parse failure keeps nothing. Later
        // changes to the caller's array do not reach source.
        source = new byte[theSource.length];
        System.arraycopy(theSource, 0, source, 0, theSource.length);
    }

    /**
     * Create a DocumentInstance from a DOM Document object.
     * Note that this flavor is "special" in that it is the only
     * constructor that can accept a DOM tree that has not been
     * generated from a byte stream.
     * WARNING WARNING WARNING - for internal use only!!!!!!!!
     * @param tree a parsed document as a DOM object
     * @param shared whether or not the document can be shared among threads
     */
    DocumentInstanceImpl(Document tree, boolean shared) {
        this(shared);

        domTree = tree;
    }
	
	/**
	 * Creates a DocumentInstance from an InputStream.
	 * The stream is closed afterwards.
	 * @param stream the input stream
	 * @param shared whether or not the document can be shared among threads
	 * @throws IOException if the input source could not be read by the parser
	 * @throws SAXException if the input source content does not pass
	 *                        shallow XML well-formedness checks.
	 */
	DocumentInstanceImpl(InputStream stream,boolean shared)
	throws SAXException, IOException
	{
        this(shared);
        try {
            parseStream = new ByteOutputStream();
            // The whole stream is buffered first so the same bytes can be handed out again by
            // getSource and getSourceStream. The stream is closed even if copying or parsing
            // fails.
            ByteOutputStream.copyToStream(stream, parseStream);
            InputSource is = new InputSource(parseStream.getInputStream());
            parse(is, ParserFeatures.DEFAULT);
        } finally {
			stream.close();
		}
	}
	
    DocumentInstanceImpl(InputStream stream,
                         String encoding,
                         boolean shared,
                         ParserFeatures features
                         )
    throws SAXException, IOException {
        this(shared);
        try {
            parseStream = new ByteOutputStream();
            ByteOutputStream.copyToStream(stream, parseStream);
            InputSource is = new InputSource(parseStream.getInputStream());
            if (encoding != null)
                is.setEncoding(encoding);
            parse(is, features);
        } finally {
            stream.close();
        }
    }

    /**
     * Create a DocumentInstance from a SAX InputSource as is.
     * @param is a SAX InputSource of anything that is logically
     * equivalent to a byte stream
     * @throws SAXException if the input source content does not pass
     *                        shallow XML well-formedness checks.
     * @throws IOException if the input source could not be read by the parser
     */
	DocumentInstanceImpl(InputSource is)
	throws SAXException, IOException
	{
		// This form is never shared and does not go through parse(), so encoding stays null and no
		// source bytes are kept until getSource serializes the DOM.
		canBeShared = false;
		DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
		factory.setNamespaceAware(true);
		factory.setIgnoringElementContentWhitespace(true);
		// external entities and external DTDs are never resolved
		factory.setAttribute(
			"http://xml.org/sax/features/external-general-entities",
			Boolean.FALSE);
		factory.setAttribute(
			"http://xml.org/sax/features/external-parameter-entities",
			Boolean.FALSE);
		factory.setAttribute(
			"http://apache.org/xml/features/nonvalidating/load-external-dtd",
			Boolean.FALSE);
        DocumentBuilder builder = null;

        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
        };

        Document doc = builder.parse(is);
		if (doc == null) {
			throw new SAXException(
				errors.getText("Document-SAX-Exception"));
		}
        domTree = doc;
	}
	
    /**
     * Create a DocumentInstance from a SAX InputSource as is.
     * @param is a SAX InputSource of anything that is logically
     * equivalent to a byte stream
     * @param shared whether or not the document can be shared among threads
     * @throws SAXException if the input source content does not pass
     *                        shallow XML well-formedness checks.
     * @throws IOException if the input source could not be read by the parser
     */
	DocumentInstanceImpl(InputSource is, boolean shared)
		throws SAXException, IOException {
		this(is, shared, ParserFeatures.DEFAULT);
	}

    DocumentInstanceImpl(InputSource is, boolean shared, ParserFeatures features)
            throws SAXException, IOException {
        this(shared);
        parse(is, features);
    }

    static PullParser createPullParser(InputSource src, ParserFeatures features) throws IOException, SAXException
    {
    	XMLScanner scanner = new XMLScanner(src);
    	// Ignoring whitespace is done by turning off mixed content in the scanner. Null features
    	// keep the scanner default.
    	if (features!= null && (features.isIgnoreWhitespace()))
    		scanner.setMixedContent(false);
    	PullParser pp = new PullParser(scanner);
    	return pp;
    }

    /**
     * Create a DocumentInstance from a SAX InputSource and encoding.
     * @param is a SAX InputSource of anything that is logically
     * equivalent to a byte stream
     * @throws SAXException if the input source content does not pass
     *                        shallow XML well-formedness checks.
     * @throws IOException if the input source could not be read by the parser
     */
	DocumentInstanceImpl(InputSource is, String encoding, boolean shared, ParserFeatures features)
		throws SAXException, IOException {
		// Setting the encoding has to happen inside the argument of this(...), because the
		// delegating call must be the first statement. Note that this changes the caller's
		// InputSource.
		this(adjustEncoding(is, encoding), shared, features);
	}
	
    /**
     * Create a DocumentInstance using a String as its source
     * @param string String
     */
    DocumentInstanceImpl(String string, boolean shared)
		throws SAXException, IOException {
        this(shared);
		InputSource is = new InputSource(new StringReader(string));
		parse(is, ParserFeatures.DEFAULT);
	}

    DocumentInstanceImpl(String string, boolean shared, ParserFeatures features)
            throws SAXException, IOException
    {
        this(shared);
        InputSource is = new InputSource(new StringReader(string));
        parse(is, features);
    }

    private static final InputSource adjustEncoding(
        InputSource is,
        String encoding) {
        is.setEncoding(encoding);
        return is;
    }

	public Document getDOM() {
		return domTree;
	}

    public XPathObject evaluate(XPathExpression expr)
        throws TransformerException
    {
		return evaluate(expr, (NamespaceResolver)null);
    }

    public XPathObject evaluate(XPathExpression expr,
                                 NamespaceResolver res)
        throws TransformerException {
        // Evaluation runs under dtmLock so that invalidate cannot clear the context while an
        // expression is executing.
        synchronized (dtmLock) {
            getContext();
            return getImpl(expr).execute(context, dtm, null, res, dtmLock);
        }
    }

    public XPathObject evaluate(XPathExpression expr,
								 Map params,
								 NamespaceResolver res)
		throws TransformerException {
        synchronized (dtmLock) {
            getContext();
            return getImpl(expr).execute(context, dtm, params, res, dtmLock);
        }
    }

    public XPathObject evaluate(XPathExpression expr, Node node)
        throws TransformerException
    {
		return evaluate(expr, node, (NamespaceResolver)null);
    }

    public XPathObject evaluate(XPathExpression expr,
								 Node node,
                                 NamespaceResolver res)
        throws TransformerException
    {
        synchronized (dtmLock) {
            getContext();
            // Evaluation from a node gets an empty NamespaceMap when none is given. The root-level
            // overloads pass null through instead.
            if (res == null)
                res = new NamespaceMap();

            int nodeHandle = context.getDTMHandleFromNode(node);
            return getImpl(expr).execute(context, nodeHandle, null, res, dtmLock);
        }
    }

    public XPathObject evaluate(XPathExpression expr,
								 Node node,
								 Map params,
                                 NamespaceResolver res)
        throws TransformerException
    {
        synchronized (dtmLock) {
            getContext();
            if (res == null)
                res = new NamespaceMap();

            int nodeHandle = context.getDTMHandleFromNode(node);
            return getImpl(expr).execute(context, nodeHandle, params, res, dtmLock);
        }
    }

    public Element evaluate(XPathDestination expr)
        throws TransformerException
    {
		return ((XPathDestinationImpl)expr.getDestinationImplementation()).evaluate(this);
    }

    /**
     * An empty array counts as no source.
     */
    public boolean hasSource(){
        return (source != null && source.length != 0) || parseStream != null;
    }

    /**
     * Fills the bytes lazily, from the buffered parse stream if there is one, otherwise by
     * serializing the DOM. The field itself is returned, not a copy.
     */
    public byte[] getSource() {
        if (source == null || source.length == 0) {
            if (parseStream != null)
                source = parseStream.toByteArray();
            else
                makeSource();
        }
        return source;
    }

    /**
     * The buffered parse stream is preferred and can be read again on each call. Only without it
     * are bytes produced and cached in source.
     */
    public InputStream getSourceStream() {
        InputStream strm;

        if (parseStream != null)
            strm = parseStream.getInputStream();
        else
        {
            if (source == null || source.length == 0)
                makeSource();
            strm = new ByteArrayInputStream(source);
        }

        return strm;
    }

    /**
     * Drops the cached bytes and the XPath context together with its DTM and id map, all under
     * dtmLock. The next evaluation rebuilds them from domTree, and the next getSource serializes
     * again.
     */
    public void invalidate() {
		synchronized (dtmLock) {
            super.invalidate();
            source = null;
            context = null;
            parseStream = null;
            if (theDTM!=null) {
            	idMap.invalidate(theDTM);
            	theDTM = null;
            }
	    }
    }

    public DTM getDTM() {
		synchronized (dtmLock) {
			getContext();
			return theDTM;
		}
    }

    public String getEncoding() {
        return encoding;
    }

    public String getPlatformEncoding() {
        return Encoding.toJava(encoding);
    }

    public static Document newDocument()
    {
        return newDocument(ParserFeatures.DEFAULT);
    }
    
    public static Document newDocument(ParserFeatures features)
    {
        // The scanner's own DocumentImpl is used for the RaldeVik parser. All other documents
        // come from the single static builder.
        if (features != null && features.isRaldeVikParser())
            return new DocumentImpl((DocumentType) null);

        getDocumentBuilder();
        Document doc = docBuilder.newDocument();

        // Strict DOM error checking can only be switched off on Xerces core documents. Other
        // implementations are returned unchanged.
        if (features != null && !features.getDOMErrorChecking() && doc instanceof CoreDocumentImpl)
            ((CoreDocumentImpl) doc).setStrictErrorChecking(false);

        return doc;
    }

    /**
     * The new document uses the same implementation family as the prototype, scanner nodes or
     * Xerces.
     */
    public static Document newDocument(Node prototype)
    {
        if (prototype instanceof NodeImpl)
            return newDocument(ParserFeatures.AP_COMPLETE);
        else
            return newDocument(ParserFeatures.FAST_XERCES);
    }

    private DOMParser getParser(ParserFeatures features)
    {
        DOMParser parser = new DOMParser();

        try
        {
        	// Deferred node expansion builds nodes lazily on first access, so reads would modify
        	// the tree. A shared document is therefore parsed fully up front, so that threads only
        	// ever read it.
        	if (canBeShared) {
        		parser.setFeature(
        				"http://apache.org/xml/features/dom/defer-node-expansion",
        				false);
        	}
            parser.setFeature(
                "http://xml.org/sax/features/namespaces",
                true);
            // external entities are never resolved
            parser.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
            parser.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
            SilentErrorHandler errorHandler = new SilentErrorHandler();
            parser.setProperty(
                "http://apache.org/xml/properties/internal/error-handler",
                errorHandler);

            // Each parser gets its own handler, so each parse that passes
            // features points it at that parse's buffer. Warnings and errors are only recorded
            // there; only a fatal error stops the parse.
            if (features != null)
            {
                parseErrors = features.getParseErrors();
                errorHandler.parseErrors = parseErrors;
            }

            if (features != null && features.isValidatingParser())
            {
                parser.setFeature(
                    "http://xml.org/sax/features/validation",
                    true);
                parser.setFeature(
                    "http://apache.org/xml/features/validation/schema",
                    true);
                parser.setFeature(
                    "http://apache.org/xml/features/validation/schema-full-checking",
                    true);

                String schemaBody = features.getSchemaBody();
                if (schemaBody != null)
                {
                    StringReader sr = new StringReader(schemaBody);
                    InputSource is = new InputSource(sr);
                    parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", is);
                }
                else
                {                    
                    // add the external schema references
                    StringBuffer buffer = new StringBuffer();
                    Iterator schemaDefs = features.getSchemaDefinitions().entrySet().iterator();
                    while (schemaDefs.hasNext())
                    {
                        Map.Entry def = (Map.Entry) schemaDefs.next();
                        String ns = (String)def.getKey();
                        // An empty namespace key names the schema for elements with no namespace.
                        // Every other entry is added as a "namespace location" pair. For example,
                        // {urn:a=a.xsd, urn:b=b.xsd} gives "urn:a a.xsd urn:b b.xsd " in map
                        // iteration order.
                        if ("".equals(ns))
                            parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                            ((String)def.getValue()));
                        else {
                            buffer.append(ns);
                            buffer.append(' ');
                            buffer.append(def.getValue());
                            buffer.append(' ');
                        }
                    }
                    if (buffer.length() > 0)
                        parser.setProperty(
                            "http://apache.org/xml/properties/schema/external-schemaLocation",
                            buffer.toString());
                }
                // When validating, this instance is the SAX error handler. It records each message
                // and then rethrows it, so even a warning aborts the parse.
                parser.setErrorHandler(this);
            } else {
                // In non-validating mode no DTD is fetched and no DTD grammar is loaded.
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar",false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            }
        }
        catch (Exception ex)
        {
            // configuration failures are ignored; the parser is returned as configured so far
        }
        return parser;
    }

	/**
	 * Builds the context lazily and caches the root handle and its DTM with it. Every caller holds
	 * dtmLock, so these three fields always change together.
	 */
	private XPathContext getContext() {
		synchronized (dtmLock) {
			if (context == null) {
				context = new XPathContext(this);
				dtm = context.getDTMHandleFromNode(domTree);
				theDTM = context.getDTM(dtm);
			}
			return context;
		}
    }

    private static synchronized void getDocumentBuilderFactory () {
        if (docBuilderFactory == null) {
            docBuilderFactory = new DocumentBuilderFactoryImpl();
            docBuilderFactory.setNamespaceAware(true);
        }
    }

    /**
     * Static and synchronized, so the builder is created once and shared by all instances.
     */
    private static synchronized void getDocumentBuilder () {
        if (docBuilder == null) {
            getDocumentBuilderFactory();
            try {
                docBuilder = docBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException ex) {}
        }
    }

    private void parse(InputSource src, ParserFeatures features) throws SAXException, IOException
    {
        String s = System.getProperty("com.raldevik.util.xmlaccess.parser");
        boolean useXerces = false;
        // The scanner is used only when features explicitly ask for it and the system property
        // does not force "Xerces". Null features always select Xerces.
        if (features == null || !features.isRaldeVikParser() ||
            (s != null && s.equals("Xerces")) )
            useXerces = true;
		if (src.getCharacterStream() != null)
		{
			src.setCharacterStream(getInputReader(src.getCharacterStream()));
		}

		if (!useXerces)
		{
			XMLScanner scanner = new XMLScanner(src);
			// Features is non-null here, because a null value would have selected Xerces.
			if (features.isIgnoreWhitespace())
				scanner.setMixedContent(false);

			try {
				DOMCreator creator = new DOMCreator(scanner);
				 if (features != null && features.getIncrementalDOM())
					 domTree = creator.getIncrementalDOM();
				 else
					 domTree = creator.getCompleteDOM();
			} catch (IncrementalDOMException ide) {
				// The cause is unwrapped so that callers see the SAXException or IOException this
				// method declares, rather than the wrapper.
				if (ide.getCause() instanceof SAXException) {
					throw ((SAXException)ide.getCause());
				} else if (ide.getCause() instanceof IOException) {
					throw ((IOException)ide.getCause());
				} else {
					throw ide;
				}
			}
			encoding = src.getEncoding();
		}
		else
		{
	        DOMParser parser = getParser(features);
	        parser.parse(src);
	        domTree    = parser.getDocument();
	        encoding   = src.getEncoding();
	        // An encoding reported by the parser replaces the one set on the input source,
	        // translated to its standard name. If the parser reports none, the input source's
	        // value stays, which may be null.
	        String javaEncoding = domTree.getInputEncoding();
	        if (javaEncoding != null)
	            encoding = Encoding.toStandard(javaEncoding);
	
	        // This assumes the parser built a CoreDocumentImpl.
	        if (features != null && !features.getDOMErrorChecking())
	            ((CoreDocumentImpl) domTree).setStrictErrorChecking(false);
		}
    }

	/**
	 * This serializes the current DOM and adopts the serializer's output encoding. If
	 * serialization fails, the result is an empty array, which hasSource treats as no source, so
	 * the next getSource tries again.
	 */
	private void makeSource() {
		try {
    		IdentityTransformer id = XSLTFactory.newIdentityTransformer();
    		source = id.transformToBytes(domTree);
    		encoding = id.getOutputProperty("encoding");
        } catch (TransformerException ex) {
    		source = new byte[0];
        }
    }

    public void setUserData(Node node, Object userData)
    {
        // A null value removes the entry, because Hashtable cannot store null values.
        if (userData == null)
            nodeUserData.remove(node);
        else nodeUserData.put(node, userData);
    }

    public Object getUserData(Node node)
    {
        // Guarded because Hashtable rejects a null key.
        if (node == null) return null;
        return nodeUserData.get(node);
    }

	public DocumentFinder getDocumentFinder() {
		return this;
	}

	public Document getDocument(String uri, String local) {
		return null;
	}

	public Object getOwner() { return null; }

	public DTM getDTM(String uri, String local) {
		return null;
	}

	public DTM getDTM(Document dom) {
		// Only this instance's own document is resolved, matched by reference. Anything else gives
		// null.
		if (dom == domTree) return getDTM();
		return null;
	}

	public XPathContext getXPathContext() {
		return getContext();
	}

	public int lookupID(DTM document, String ref) {
		return idMap.lookupID(document, ref);
	}

	public Node lookupID(String id) {
		synchronized (dtmLock) {
			getContext();
			int idDtm = lookupID(theDTM, id);
			// DTM.NULL means the id is unknown and maps to null.
			return (idDtm == DTM.NULL) ? null : context.getDTM(idDtm).getNode(idDtm);
		}
	}

	public XPathContext setNamespaceContext(XPathContext nsCtx) {
		// Returns the previous context so that callers can restore it.
		XPathContext oldNsCtx = namespaceContext;
		namespaceContext = nsCtx;
		return oldNsCtx;
	}

	public String getNamespaceForPrefix(String prefix) {
		synchronized (dtmLock) {
			XPathContext nsCtx;
			// A namespace context set through setNamespaceContext takes precedence over the
			// document's own context.
			if (namespaceContext != null) {
	            nsCtx = namespaceContext;
	        } else {
	            getContext();
	            nsCtx = context;
	        }
			return nsCtx.getNamespaceContext().getNamespaceForPrefix(prefix);
		}
    }

	public int getTopNodeHandle() {
		synchronized (dtmLock) {
			getContext();
			return dtm;
        }
    }

    public Node transform(XSLTTransformer transform, Node node, Map vars) throws TransformerException
    {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
		synchronized (dtmLock) {
	        return trans.doTransform(node, this, vars);
		}
    }

    public DocumentInstance transformToDocument(
        XSLTTransformer transform,
        Node node,
        Map vars) throws TransformerException
    {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
        synchronized (dtmLock) {
            return trans.doTransformToDocument(node, this, vars);
        }
    }

    public InputStream  transformToStream(XSLTTransformer transform, Node node, Map vars) throws TransformerException
    {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
		synchronized (dtmLock) {
	        return trans.doTransformToStream(node, this, vars);
		}
    }

    public byte[]       transformToBytes (XSLTTransformer transform, Node node, Map vars) throws TransformerException
    {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
		synchronized (dtmLock) {
	        return trans.doTransformToBytes(node, this, vars);
		}
    }

    public String       transformToString (XSLTTransformer transform, Node node, Map vars) throws TransformerException
    {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
		synchronized (dtmLock) {
	        return trans.doTransformToString(node, this, vars);
		}
    }

	/**
	 * Returns 0 when the exception carries no location.
	 */
	public static int getLineNumber(SAXException ex) {
		if (ex instanceof SAXParseException) {
			return ((SAXParseException) ex).getLineNumber();
		}
		return 0;
	}

	public static int getColumnNumber(SAXException ex) {
		if (ex instanceof SAXParseException) {
			return ((SAXParseException) ex).getColumnNumber();
		}
		return 0;
	}

	public static XMLReader createXMLReader() {
		return new SAXParser();
	}

    // level: 1 = fatal error, 2 = error, 3 = warning
    private boolean captureOutput(int level, SAXParseException s) {
        if (parseErrors != null) {
            String msg = s.getLocalizedMessage();
            if (msg != null && msg.length() > 0) {
                if (parseErrors.length()>0 && parseErrors.charAt(parseErrors.length() - 1) != '\n')
                    parseErrors.append('\n');
                switch (level) {
                    case 1:
                        parseErrors.append("Fatal Error: ");
                        break;
                    case 2:
                        parseErrors.append("Error: ");
                        break;
                    case 3:
                        parseErrors.append("Warning: ");
                        break;
                }
                parseErrors.append(msg);
                return true;
            }
        }
        return false;
    }

    public void error(SAXParseException s) throws SAXParseException {
        captureOutput(2, s);
        handleError(s);
    }

    public void fatalError(SAXParseException s) throws SAXParseException {
        captureOutput(1, s);
        handleError(s);
    }

    public void warning(SAXParseException s) throws SAXParseException {
        captureOutput(3, s);
        handleError(s);
    }

	/**
	 * Always rethrows, so the first reported problem of any level ends the parse.
	 */
	private void handleError(SAXParseException s) throws SAXParseException {
            throw s;
	}

    private XPathExpressionImpl getImpl(XPathExpression expr) {
        return (XPathExpressionImpl)expr.getExpressionImplementation();
    }

    static class SilentErrorHandler implements XMLErrorHandler
    {
        public StringBuffer parseErrors;

        // level: 1 = fatal error, 2 = error, 3 = warning
        private void captureOutput(int level, XMLParseException s) {
            if (parseErrors != null) {
                String msg = s.getLocalizedMessage();
                if (msg != null && msg.length() > 0) {
                    if (parseErrors.length()>0 && parseErrors.charAt(parseErrors.length() - 1) != '\n')
                        parseErrors.append('\n');
                    switch (level) {
                        case 1:
                            parseErrors.append("Fatal Error: ");
                            break;
                        case 2:
                            parseErrors.append("Error: ");
                            break;
                        case 3:
                            parseErrors.append("Warning: ");
                            break;
                    }
                    parseErrors.append(msg);
                }
            }
        }

        public void warning(String domain, String key, XMLParseException ex) throws XNIException
        {
            captureOutput(3, ex);
        }

        public void error(String domain, String key, XMLParseException ex) throws XNIException
        {
            captureOutput(2, ex);
        }

        public void fatalError(String domain, String key, XMLParseException ex) throws XNIException
        {
            // Warnings and errors are only collected, and parsing goes on. A fatal error is
            // recorded and then thrown, which stops the parse.
            captureOutput(1, ex);
            throw ex;
        }

    }
}
