package com.raldevik.util.wsdl;

import com.raldevik.util.ByteOutputStream;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.UriUtil;
import com.raldevik.util.readers.ResolvableElement;
import com.raldevik.util.readers.WSDocumentReader;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.wsdlutils.WSDLCollectionHelper;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlschema.XSDigesterFinder;
import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSSchemaFactory;
import com.raldevik.util.xmlschema.XSSchemaHash;
import com.raldevik.util.xmlschema.XSUriFinder;
import com.raldevik.util.xmlschema.XSUriResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reader for WSDL files.  Supports reading single
 * WSDL documents, checking them for errors, and returning
 * a result structure that can be accessed through property methods.
 * <p>
 * The reader supports enablement returning only basic substructures by
 * setting flags in certain property methods.  This may be useful in
 * situations where the entire WSDL may not be specified in the source
 * document under scrutiny, or parts are not relevant to processing.
 */
public class WSDLReader extends WSDocumentReader {
    /**
     * WSDL only contains errors, currently.
     */
    protected static final TextManager txtMgr = Package.errors;
    /**
     * Same TextManager as txtMgr.
     */
    protected static final TextManager errors = Package.errors;

    private static final Logger s_logger = APLogManager
        .getLogger("com.raldevik.util.wsdl.WSDLReader");
    public static final String COMPONENT = "com.raldevik.WSDLReader";

    private String targetNamespace;
    /**
     * Maps each top-level schema element to the base URI of the document it came from.
     */
    private HashMap schemata = new HashMap();
    /**
     * The same schema elements in the order they were read.
     */
    private ArrayList orderedSchemata = new ArrayList();
    private TreeSet m_includes = new TreeSet();
    /**
     * Loaded XSSchema objects keyed by target namespace; filled by ensureSchemaLoaded.
     */
    private Map schemas = new HashMap();
    private HashMap messages = new HashMap();
    private TreeMap portTypes = new TreeMap();
    private IWsdlDocumentInstance m_docInst;
    private HashMap bindings = new HashMap();
    protected HashMap fragmentFingerprints = new HashMap();
    private TreeMap services = new TreeMap();
    private String m_wsdlFileName;
    private boolean m_digestOnlyMode;
    private boolean m_locationInvariantDigest;
    private boolean m_locationSet;
    /**
     * Base URIs of documents already read, used to stop repeated and cyclic imports.
     */
    private Set processedWsdls = new HashSet();
    private List  resolvableElements;

    private boolean schemaLoaded = false;
    private boolean schemaLoadFailed = false;
    private boolean m_preloadSchema = false;
    private boolean m_strict = true;
    private boolean m_collectIncludes = false;
    private boolean m_collectSchema = false;
    static final String WSDL_URI = "http://schemas.xmlsoap.org/wsdl/";
    static final String HTTP_URI = "http://schemas.xmlsoap.org/wsdl/http/";
    static final String MIME_URI = "http://schemas.xmlsoap.org/wsdl/mime/";

    public String getFileType() { return "WSDL"; }

    public String getFileName() { return m_wsdlFileName; }

    public TextManager getTextManager() { return txtMgr; }

    /**
     * Set whether to run in strict mode.
     * (defaults to true).
     */
    public void setStrict(boolean strict) { m_strict = strict; }

    public boolean isStrict() { return m_strict; }

    /**
     * Specify whether to load any XML schemas found
     * at the end of reading.  Defaults to false.
     */
    public void setPreloadSchema(boolean preload) {
        m_preloadSchema = preload;
    }

    public boolean getPreloadSchema() { return m_preloadSchema; }

    /**
     * Specify whether to collect includes of XML schemas.
     * Defaults to false.
     */
    public void setCollectSchema(boolean collect) {
        m_collectSchema = collect;
    }

    public boolean getCollectSchema() { return m_collectSchema; }

    /**
     * Set whether to collect included documents.
     * Defaults to false.
     */

    public void setCollectIncludes(boolean collect) {
        m_collectIncludes = collect;
    }

    public boolean getCollectIncludes() { return m_collectIncludes; }



    /** Select a digester and set the digest modes. */
    public void computeDigest(boolean digestOnly, boolean locationInvariant) {
        super.computeDigest();
        m_digestOnlyMode = digestOnly;
        m_locationInvariantDigest = locationInvariant;
    }

    /**
     * Retrieve the document instance for the wsdl collection used.
     * Return null if a whole wsdl collection is not being used.
     */
    public DocumentInstance getWsdlCollection() {
        if (m_wsdlCollection == null)
            return null;
        return m_wsdlCollection.getDocumentInstance();
    }

    /**
     * Retrieve the digest value.  When a wsdl collection was read, the
     * digest stored in it by {@link WSDLCollectionHelper} is preferred.
     *
     * @return the digest value, or null if one was not computed for this document.
     */
    public String getDigestValue() {
        // first check to see if we get a pre-computed digest from a WSDLCollectionHelper.
        if( null != m_wsdlCollection ) {
            String compDigestVal = WSDLCollectionHelper.getDigestValue(m_wsdlCollection.getDocumentInstance());
            if( null != compDigestVal )
                return compDigestVal;
        }
        // if we didn't find a digest from a WSDLCollectionHelper, base our result on
        // what's been computed by WSDocumentReader
        return super.getDigestValue();
    }

    /**
     * Wsdl collection document, or null if no collection was read.
     */
    protected IWsdlDocumentInstance m_wsdlCollection;

    private void createDocumentInstance(InputStream strm, String encoding,
                                        String fileName, URI baseURI)
        throws WSDocumentFileException {
        DocumentInstance doc;
        ByteOutputStream bos = null;
        try {
            // Only at FINEST is the stream buffered, so a parse failure can log the raw bytes.
            // Otherwise bos stays null and logDocument does nothing.
            if (s_logger.isLoggable(Level.FINEST)) {
                bos = copyInputStream(strm);
                strm = bos.getInputStream();
            }
            doc = createDocumentInstance(strm, encoding);
        } catch (IOException e) {
            String msg;
            if (e.getMessage().indexOf(fileName) != -1) {
                msg = ObjectUtil.getMessage(e);
            } else {
                msg = txtMgr.getFormatted("io-exception",
                                          new Object[] {fileName, e});
            }
            throw new WSDocumentFileException(msg, e);
        } catch (DOMException e) {
            logDocument(bos, "Invalid WSDL document", fileName);
            String msg = txtMgr.getFormatted("parse-exception",
                                             new Object[] {fileName, e});
            throw new WSDocumentFileException(msg, e);
        } catch (SAXException e) {
            logDocument(bos, "Invalid WSDL document", fileName);
            String msg = txtMgr.getFormatted("parse-exception",
                                             new Object[] {fileName, e});
            throw new WSDocumentFileException(msg, e);
        }

        readDocumentInstance(doc, fileName, baseURI);
    }

    private DocumentInstance createDocumentInstance(InputStream strm, String encoding)
        throws IOException, SAXException {
        // Unless the package setting allows it, the externally supplied encoding is dropped and
        // the factory gets null.
        if (!com.raldevik.util.xmlschema.Package.getHonorExternalEncoding())
            encoding = null;
        return DocumentInstanceFactory.create(strm, encoding, false,
                                              ParserFeatures.AP_IGNORE_WS);
    }

    private void createDocumentInstance(String docString, String fileName,
                                        URI baseURI)
        throws WSDocumentFileException {
        DocumentInstance doc;
        try {
            doc = DocumentInstanceFactory.create(docString, false, ParserFeatures.AP_IGNORE_WS);
        } catch (IOException e) {
            String msg = txtMgr.getFormatted("io-exception",
                                             new Object[] {fileName, e});
            throw new WSDocumentFileException(msg, e);
        } catch (DOMException e) {
            String msg = txtMgr.getFormatted("parse-exception",
                                             new Object[] {fileName, e});
            throw new WSDocumentFileException(msg, e);
        } catch (SAXException e) {
            String msg = txtMgr.getFormatted("parse-exception",
                                             new Object[] {fileName, e});
            throw new WSDocumentFileException(msg, e);
        }
        readDocumentInstance(doc, fileName, baseURI);
    }

    /**
     * Read a document instance given its file name and baseURI.
     * If doc is a collection, determines base document and finder.
     */
    private void readDocumentInstance(DocumentInstance doc,
                                      String fileName, URI baseURI)
        throws WSDocumentFileException {
        if (s_logger.isLoggable(Level.FINER)) {
            logDocumentInstance("WSDL", uriToString(baseURI), doc);
        }
        if (m_digest != null) {
            // The exclude pattern is set only once per reader, from the first document that has a
            // base URI, so the digest does not depend on the host the WSDL was fetched from. Later
            // imports reuse the same pattern.
            if (m_locationInvariantDigest && !m_locationSet &&
                baseURI != null) {
                String baseURIStr = UriUtil.getHostPortion(baseURI);
                try {
                    // Very unlikely that we don't get our own encoding here...
                    String encoding =
                        (doc.getEncoding() != null? doc.getEncoding() : "UTF-8");
                    m_digest.setExcludePattern(baseURIStr.getBytes(encoding));
                    m_locationSet = true;
                } catch (UnsupportedEncodingException impossible) {
                    ; // No chance
                }
            }
            // The raw source of every document read is fed into the running digest. Imports are
            // added in processImport, and schemas are added through XSDigesterFinder in
            // ensureSchemaLoaded.
            m_digest.addData(doc.getSource());
        }

        if (WSDLCollectionHelper.isWSDLCollectionDoc(doc)) {
            DocumentInstance collectionDoc = doc;
            DigestHelper dHlpr = null;
            // With a running digest, the stored value is that digest, which already contains the
            // collection source added just above. Without one, a separate digest over the
            // collection alone is computed.
            if( null != m_digest ) {
                dHlpr = m_digest;
            } else {
                dHlpr = new DigestHelper();
                dHlpr.addData(collectionDoc.getSource());
            }
            String digestValue = dHlpr.getDigestValue();
            // The digest is stored in the collection document before it is invalidated and
            // unwrapped, so getDigestValue and createDigest can read it back later.
            WSDLCollectionHelper.storeDigest(collectionDoc, digestValue);
            collectionDoc.invalidate();
            m_wsdlCollection = new DefaultWsdlDocumentInstance(collectionDoc);
            // From here on, parsing works on the base WSDL inside the collection, not on the
            // collection wrapper.
            doc = WSDLCollectionHelper.getBaseDocumentInstance(collectionDoc);
            if (canChangeMessages()) {
                mergeFiles(collectionDoc);
            }
            // Imports and schema includes are then served from the files bundled in the collection
            // instead of the previous finder.
            setUriFinder(new WSDLCollectionFinder(WSDLCollectionHelper.getFiles(collectionDoc)));
            m_docInst = new WsdlCollectionDocInstance(m_wsdlCollection);
        } else {
            m_docInst = new DefaultWsdlDocumentInstance(doc);
        }
        // Marked as started before parsing begins, so even a read that fails below counts as
        // started.
        m_readStarted = true;
        m_wsdlFileName = fileName;
        // Must come before readDefinitions, because the Message, PortType, Binding and Service
        // constructors may register resolvable elements into this list.
        prepareForResolution();
        try {
            readDefinitions(doc, null, false, baseURI);
            resolveElements();
            // Preloading takes precedence: when both flags are set, only the schema load runs and
            // includes are not collected separately.
            if (m_preloadSchema)
                ensureSchemaLoaded();
            else if (m_collectSchema)
                collectSchema(doc);
            setReadDone();
        } catch (Exception e) {
            String msg = txtMgr.getFormatted("process-exception",
                                             new Object[] {fileName, e});
            throw new WSDocumentFileException(msg + "\n" + StackTrace.getStackTrace(e), e);
        }
        // Outside the try block, so it runs only after a read that did not throw.
        mergeDone(doc);
    }

    /**
     * Merge in any separate files.
     * Hook method.
     */
    protected void mergeFiles(DocumentInstance collectionDoc) {
        /* Intentionally blank. */
    }

    protected void prepareForResolution() {
        resolvableElements = new ArrayList();
    }

    protected ByteOutputStream copyInputStream(InputStream is)
        throws IOException {
        ByteOutputStream bos = new ByteOutputStream();
        ByteOutputStream.copyToStream(is, bos);
        return bos;
    }

    /**
     * Bytes are decoded as US-ASCII, so non-ASCII characters appear as replacement characters in
     * the log.
     */
    private void logDocument(ByteOutputStream bos, String title, String id) {
        if (bos != null) {
            try {
                s_logger.finest(title + "from " + id + ":\n" +
                                new String(bos.toByteArray(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                /* Won't happen */
                ;
            }
        }
    }

    /**
     * At FINER only the header is logged; at FINEST the serialized document is appended.
     */
    private void logDocumentInstance(String title, String id, DocumentInstance doc) {
        if (!s_logger.isLoggable(Level.FINER))
            return;

        String contents = "";
        if (s_logger.isLoggable(Level.FINEST)) {
            try {
                IdentityTransformer ident = XSLTFactory.newIdentityTransformer();
                contents = ident.transformToString(doc.getDOM());
            } catch (TransformerException e) {
                contents = "Got exception " + e + " getting document contents";
            }
        }
        s_logger.finer(title + " from " + id + ":\n" + contents);
    }

    private String uriToString(URI uri) {
        return (uri == null? "<none>" : uri.toString());
    }

    /**
     * Read a file with a name.
     */
    public synchronized void read(String fileName)
        throws IOException, WSDocumentFileException {
        checkRead();
        File file = new File(fileName);
        FileInputStream strm = new FileInputStream(file);
        // If fileName makes a valid UriString.
        URI baseURI = null;
        try {
            // A path that cannot be made into a URI leaves baseURI null. Imports are then used
            // with their location as written.
            baseURI = new URI(UriUtil.pathToCanonicalUri(fileName));
        } catch (URISyntaxException e) {
            baseURI = null;
        }
        createDocumentInstance(strm, null, fileName, baseURI);
    }

    /**
     * Read an input stream. The URI is used for a primary document
     * and for including and importing documents.
     */
    public synchronized void read(InputStream strm, URI wsdlFile)
        throws WSDocumentFileException {
        checkRead();
        // wsdlFile must not be null; it supplies both the document name and the base URI.
        createDocumentInstance(strm, null, wsdlFile.toString(), wsdlFile);
    }


    /**
     * Read from a URI using the current finder.
     */
    public synchronized void read(URI wsdlFile)
        throws IOException, WSDocumentFileException {
        checkRead();
        String msg = null;
        XSUriResource res = null;
        String uriString = wsdlFile.toString();
        s_logger.log(Level.FINE, "WSDLReader - starting read " + uriString);
        try {
            // prefer a pre-parsed cached copy if possible.
            if (m_finder instanceof CachedUriFinder) {
                DocumentInstance doc = ((CachedUriFinder)m_finder).getDocument(uriString);
                if (doc != null) {
                    s_logger.fine("Found pre-parsed copy of wsdl at " + uriString);
                    readDocumentInstance(doc, uriString, wsdlFile);
                    return;
                }
            }
            res = m_finder.getResource(uriString);
        } catch (WrappedWSDocException we) {
            s_logger.log(Level.FINE, "WSDLReader - exception reading "+uriString+" : " + we.getWrappedException() );
            throw we.getWrappedException();
        } catch (Exception t) {
            s_logger.log(Level.FINE, "WSDLReader - exception reading "+uriString+" : " + t );
            msg = txtMgr.getFormatted("io-exception", new Object[] {uriString, t});
            throw new WSDocumentFileException(msg, t);
        }
        s_logger.log(Level.FINE, "WSDLReader - ended read " + uriString);
        // On a redirect, both the reported name and the base URI switch to the final location, so
        // relative imports resolve against the place the document actually came from.
        URI finalUri = getFinalBaseURI(uriString, res.getFinalURI());
        if (finalUri != null) {
            uriString = res.getFinalURI();
            wsdlFile = finalUri;
        }

        createDocumentInstance(res.getInputStream(), res.getEncoding(), uriString, wsdlFile);
    }


    /**
     * Returns null when there was no redirect (the final URI is null or equal to the original).
     * Throws when the final URI cannot be parsed.
     */
    private URI getFinalBaseURI(String origUri, String finalUri) throws WSDocumentFileException  {
        if ((finalUri != null) && (!(origUri.equals(finalUri)))){
            try {
                return new URI(finalUri);
            } catch (URISyntaxException sx){
                throw new WSDocumentFileException("Invalid redirect URL "+finalUri+" reading "+origUri, sx);
            }
        }
        return null;
    }


    /**
     * Read from a DocumentInstance. A name is provided for
     * the primary document.
     */
    public synchronized void read(DocumentInstance doc, String fileName)
        throws WSDocumentFileException {
        checkRead();
        readDocumentInstance(doc, fileName, null);
    }

    /**
     * Read from a DocumentInstance.  The URI is used for a primary document
     * and for including and importing documents.
     */
    public synchronized void read(DocumentInstance doc, URI wsdlFile)
        throws WSDocumentFileException {
        checkRead();
        // A null URI gives a null document name as well as no base URI.
        readDocumentInstance(doc, wsdlFile == null ? null : wsdlFile.toString(), wsdlFile);
    }

    /**
     * Read a document string.  The URI is used for a primary document
     * and for including and importing documents.
     */
    public synchronized void read(String docString, URI wsdlFile)
        throws WSDocumentFileException {
        checkRead();
        createDocumentInstance(docString, wsdlFile.toString(), wsdlFile);
    }


    /**
     * Read a collection file, which effectively contains a "files" tag with all
     * the external files, and the primary document (with the URI of the original
     * location).
     * The given name identifies the collection document.
     *
     * @param collection the <code>wsdlCollection</code> root element.
     * @param docName document name for error messages.
     */
    public synchronized void readCollection(Element collection, String docName)
        throws WSDocumentFileException {
        checkRead();
        // Reading a collection cannot be combined with collecting includes.
        if (m_collectIncludes) {
            throw new IllegalStateException(errors.getText("WSDL-Illegal-Exception"));
        }
        // Expected layout: a wsdlCollection root whose first child element is wsdl (url attribute,
        // WSDL text as content), followed directly by a files element.
        if (!DOM.isNodeNamed(collection, "http://namespace.raldevik.com/amf", "wsdlCollection")) {
            throw new IllegalArgumentException(errors.getText("WSDL-Illegal-Exception2",
                                                              new Object [] {
                                                              collection.getNodeName()
            }));
        }
        Element wsdl = DOM.getFirstChildElement(collection);
        if (wsdl == null) {
            throw new IllegalArgumentException(errors.getText("WSDL-Illegal-Exception3"));
        }
        if (!DOM.isNodeNamed(wsdl, "http://namespace.raldevik.com/amf", "wsdl")) {
            throw new IllegalArgumentException(errors.getText("WSDL-Illegal-Exception4",
                                                              new Object [] {wsdl.getNodeName()}));
        }
        URI baseURI;
        try {
            // A missing url attribute reads as the empty string, which parses as an empty relative
            // URI.
            baseURI = new URI(wsdl.getAttribute("url"));
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(errors.getText("WSDL-Illegal-Exception5",
                                                              new Object [] {wsdl.getAttribute("url")}));
        }
        Element files = DOM.getNextElement(wsdl);
        if (files == null) {
            throw new IllegalArgumentException(errors.getText("WSDL-Illegal-Exception6"));
        }
        if (!DOM.isNodeNamed(files, "http://namespace.raldevik.com/amf", "files")) {
            throw new IllegalArgumentException(errors.getText("WSDL-Illegal-Exception7",
                                                              new Object [] {files.getNodeName()}));
        }
        // The finder is set before parsing, so imports are served from the bundled files.
        setUriFinder(new WSDLCollectionFinder(files));
        createDocumentInstance(DOM.getText(wsdl), docName, baseURI);
    }

    /**
     * Read a definitions document, checking for errors as we go.
     */
    protected void readDefinitions(DocumentInstance doc, String namespace,
                                   boolean isImport, URI baseURI)
        throws WSDocumentFileException {
        Element element = doc.getDOM().getDocumentElement();
        // Allow direct import of schemas.
        if (isImport &&
            "schema".equals(element.getLocalName()) &&
            "http://www.w3.org/2001/XMLSchema".equals(element.getNamespaceURI())) {
            orderedSchemata.add(element);
            schemata.put(element, baseURI);
            return;
        }
        // A root that is not a WSDL definitions element is reported, and this document contributes
        // nothing further. The caller still goes on.
        if (!"definitions".equals(element.getLocalName()) ||
            !WSDL_URI.equals(element.getNamespaceURI())) {
            reportErrorWithID(ErrorList.ERROR, element, null,
                              "not-definition-element", element.getNodeName());
            return;
        }
        targetNamespace = XMLUtil.getTextAttr(element, "targetNamespace");
        // An empty targetNamespace is stored as null, so lookups that default to the target
        // namespace (getSchema(null), getService(String)) use null.
        if ("".equals(targetNamespace)) {
            targetNamespace = null;
        }
        // Shared empty iterator. In digest-only mode it replaces every content loop, so only
        // digests and imports are processed.
        Iterator emptyIter = Arrays.asList(new Element[0]).iterator();

        // Locate the insertion points used when merging
        boolean handleMerge = !isImport && canChangeMessages();
        Element firstMsgElm = null;
        Element typeElm = null;
        if (handleMerge) {
            // The insertion point is the first of message, portType, binding or service. It stays
            // null if the definitions element has none of them.
            firstMsgElm = DOM.getChildElement(element, WSDL_URI, "message");
            if (firstMsgElm == null) {
                firstMsgElm = DOM.getChildElement(element, WSDL_URI, "portType");
            }
            if (firstMsgElm == null) {
                firstMsgElm = DOM.getChildElement(element, WSDL_URI, "binding");
            }
            if (firstMsgElm == null) {
                firstMsgElm = DOM.getChildElement(element, WSDL_URI, "service");
            }
            // Get the types elm, if it exists, else set it to the first msg.
            typeElm = DOM.getChildElement(element, WSDL_URI, "types");
            if (typeElm == null) {
                typeElm = firstMsgElm;
            }
        }

        Iterator wsdlTypes = (m_digestOnlyMode?
                              emptyIter :
                              DOM.getChildElements(element, WSDL_URI, "types").iterator());
        if ((handleMerge) && (!m_digestOnlyMode) && (typeElm != null)) {
            Iterator oldSchemas =
                DOM.getChildElements(typeElm, "http://www.w3.org/2001/XMLSchema", "schema").iterator();
            boolean added = mergeSchemas(doc, typeElm, oldSchemas);
            // Merging may have inserted new types content, so the list of types elements is taken
            // again from the current DOM.
            if (added) {
                wsdlTypes = DOM.getChildElements(element, WSDL_URI, "types").iterator();
            }
        }

        while (wsdlTypes.hasNext()) {
            Element typeEl = (Element)wsdlTypes.next();
            Iterator schemas =
                DOM.getChildElements(typeEl, "http://www.w3.org/2001/XMLSchema", "schema").iterator();
            while (schemas.hasNext()) {
                Element schemaEl = (Element)schemas.next();
                orderedSchemata.add(schemaEl);
                schemata.put(schemaEl, baseURI);
                processSchemaImports(schemaEl, baseURI);
            }
        }

        // The current document is marked as processed before its imports are followed, so an
        // import cycle leading back to it stops at the processedWsdls check.
        if (baseURI != null) {
            processedWsdls.add(baseURI);
        }
        // Runs before the import loop, so any imports the merge adds are read in the same pass.
        if (handleMerge && (!m_digestOnlyMode)) {
            mergeImports(doc, element);
        }
        Iterator imports =
            DOM.getChildElements(element, WSDL_URI, "import").iterator();
        while (imports.hasNext()) {
            Element importEl = (Element)imports.next();
            processImport(importEl, baseURI);
        }

        Iterator msgNodes = (m_digestOnlyMode?
                             emptyIter :
                             DOM.getChildElements(element, WSDL_URI, "message").iterator());
        if (handleMerge) {
            // mergeMessages is given the first message and the first portType, and only when both
            // exist. The message list is then taken again so merged messages are included.
            if (msgNodes.hasNext()) {
                Iterator ptPlace =
                    DOM.getChildElements(element, WSDL_URI, "portType").iterator();
                if (ptPlace.hasNext()) {
                    mergeMessages(doc, (Element)msgNodes.next(), (Element)ptPlace.next());
                }
            }
            msgNodes = (m_digestOnlyMode?
                        emptyIter :
                        DOM.getChildElements(element, WSDL_URI, "message").iterator());
        }
        while (msgNodes.hasNext()) {
            Element msgEl = (Element)msgNodes.next();
            Message msg = new Message(this, msgEl);
            // Messages are keyed by name; a later message with the same name replaces an earlier
            // one. The same applies to port types, bindings and services.
            messages.put(msg.getName(), msg);
        }
        // Any error reported so far, in this document or an earlier one, stops processing before
        // port types, bindings and services.
        if (hasErrors()) return;

        Iterator portTypeEls =
            (m_digestOnlyMode?
             emptyIter :
             DOM.getChildElements(element, WSDL_URI, "portType").iterator());
        while (portTypeEls.hasNext()) {
            Element portTypeEl = (Element)portTypeEls.next();
            // Merging happens before the PortType is built, so its constructor sees the merged
            // DOM. Bindings follow the same order below.
            mergePortType(doc, portTypeEl);
            PortType portType = new PortType(this, portTypeEl);
            portTypes.put(portType.getName(), portType);
        }
        Iterator bindingEls =
            (m_digestOnlyMode?
             emptyIter :
             DOM.getChildElements(element, WSDL_URI, "binding").iterator());
        while (bindingEls.hasNext()) {
            Element bindingEl = (Element)bindingEls.next();
            mergeBinding(doc, bindingEl);
            Binding binding = new Binding(this, bindingEl);
            addBinding(binding);
        }
        Iterator serviceEls =
            (m_digestOnlyMode?
             emptyIter :
             DOM.getChildElements(element, WSDL_URI, "service").iterator());
        while (serviceEls.hasNext()) {
            Element serviceEl = (Element)serviceEls.next();
            addService(serviceEl, baseURI);
        }

        Iterator fragNodes = m_digestOnlyMode?
            emptyIter :
            DOM.getChildElements(element, "http://namespace.raldevik.com/wsdlExtensions", "fragmentList").iterator();

        // Only the first fragmentList element is used; its fragment children are read. Fragments
        // with the same name overwrite earlier ones.
        if (fragNodes.hasNext()) {
            Element fragNode = (Element)fragNodes.next();
            mergeFragments(doc, fragNode);
            fragNodes =
                DOM.getChildElements(fragNode,
                                     "http://namespace.raldevik.com/wsdlExtensions", "fragment").iterator();
        }

        while (fragNodes.hasNext()) {
            Element elm = (Element)fragNodes.next();
            String fragName = elm.getAttribute("name");
            String fragFp = elm.getAttribute("fingerprint");
            if (fragName != null && fragFp != null) {
                FragmentExtension frag =  new FragmentExtension(fragName, fragFp);
                fragmentFingerprints.put(frag.getName(), frag);
            }
        }
    }

    /* Keep track of ResolvableElements created while reading a document.
     * Once reading is complete, call resolve on child elements.
     */
    private List currentResolvableGeneration = null;
    private Map currentResolvableGenerationIndex;

    private int  resolvableElementNumber;
    /**
     * Rejected with a NullPointerException unless prepareForResolution has run and resolveElements
     * has not finished.
     */
    public void registerResolvableElement(ResolvableElement re, Element elm) {
        resolvableElements.add(new ResolutionEntry(re, elm, resolvableElementNumber++));
    }

    protected void resolveElements() {
        // Resolving one element may register more; those go into a fresh list and form the next
        // generation. The loop ends when a generation registers nothing.
        while (resolvableElements.size() > 0) {
            currentResolvableGeneration = resolvableElements;
            // We only build the generation index if resolveElementNow
            // is called.
            currentResolvableGenerationIndex = null;
            resolvableElements = new ArrayList();
            Iterator iter = currentResolvableGeneration.iterator();
            while (iter.hasNext()) {
                ResolutionEntry entry = (ResolutionEntry)iter.next();
                entry.re.resolve(this, entry.elm);
            }
        }
        currentResolvableGeneration = null;
        currentResolvableGenerationIndex = null;
        // Don't need this list anymore.
        resolvableElements = null;
    }

    /* Resolve a resolvable element immediately; useful before it is
     * seen in overall resolution.  If the element is seen for a later
     * resolution, dependencies will be satisfied immediately.
     */
    public void resolveElementNow(ResolvableElement re) {
        // Only works while resolveElements is running, and only for entries of the generation now
        // being walked. Anything registered since then is not found and is silently skipped.
        if (currentResolvableGeneration != null) {
            // The identity index is built lazily on the first call in each generation, so a read
            // that never resolves early pays nothing.
            if (currentResolvableGenerationIndex == null) {
                currentResolvableGenerationIndex = new HashMap();
                Iterator iter = currentResolvableGeneration.iterator();
                while (iter.hasNext()) {
                    ResolutionEntry entry = (ResolutionEntry)iter.next();
                    currentResolvableGenerationIndex.put(entry.re, entry);
                }
            }
            ResolutionEntry theEntry =
                (ResolutionEntry) currentResolvableGenerationIndex.get(re);
            if (theEntry != null) {
                // The main loop will still call resolve on this entry when it reaches it, so
                // resolve must tolerate a second call on an already resolved element.
                theEntry.re.resolve(this, theEntry.elm);
            }
        }
    }

    /* This element keeps track of resolvable elements and the
     * element describing them. */
    static class ResolutionEntry {
        ResolvableElement re;
        Element elm;
        int order;
        ResolutionEntry(ResolvableElement re, Element elm, int order) {
            this.re = re;
            this.elm = elm;
            this.order = order;
        }
    }

    protected void addBinding(Binding binding) {
        bindings.put(binding.getName(), binding);
    }

    protected void addService(Element serviceEl, URI baseURI) {
        Service service = new Service(this, serviceEl, baseURI);
        services.put(service.getName(), service);
    }


    /**
     * Resolve an imported document, reading it if necessary.
     */
    private WSDLInclude findImportedDocument(String uriString, String location,
                                             Element elm,
                                             ErrorList.Severity severity) {
        // Reports with the given severity and returns null on read or parse errors. The include
        // records the resource's final URI, so redirects are visible to the caller.
        ByteOutputStream bos = null;
        DocumentInstance doc = null;
        try {
            if (m_finder instanceof CachedUriFinder) {
                doc = ((CachedUriFinder) m_finder).getDocument(uriString);
                if (doc != null) {
                    s_logger.fine("Found pre-parsed copy of import at " + uriString);
                    return new WSDLInclude(uriString, doc);
                }
            }

            s_logger.fine("Reading import from " + uriString);
            XSUriResource res = m_finder.getResource(uriString);
            InputStream strm = res.getInputStream();
            if (s_logger.isLoggable(Level.FINEST)) {
                bos = copyInputStream(strm);
                strm = bos.getInputStream();
            }
            doc = createDocumentInstance(strm, res.getEncoding());
            if (doc == null) {
                reportErrorWithID(severity, elm, null, "import-error", location);
            }

            return new WSDLInclude(res.getFinalURI(), doc);
        } catch (IOException err) {
            reportErrorWithID(severity, elm, err, "import-io-error",
                              location);
            return null;
        } catch (SAXException err) {
            if (bos != null) {
                logDocument(bos, "invalid import", uriString);
            }
            reportErrorWithID(severity, elm, err,
                              "import-parse-error", location);
            return null;
        }
    }

    protected void processImport(Element elm, URI baseURI) throws WSDocumentFileException {
        String namespace = XMLUtil.getTextAttr(elm, "namespace");
        String location = XMLUtil.getTextAttr(elm, "location");
        URI url = null;
        String urlString = null;
        WSDLInclude include = null;
        DocumentInstance doc = null;
        String modifiedLocationUri = null;

        // If the location cannot be adjusted, the error is reported and the original location is
        // used unchanged.
        try{
            modifiedLocationUri = WSDLUtils.adjustLocationUriForLocalhost(location);
        }catch (URISyntaxException e){
            reportErrorWithID(ErrorList.ERROR, elm, e,
                              "malformed-location", location);
            modifiedLocationUri = location;
        }

        try {
            // Without a base URI, a location that differs from its host portion is parsed as a
            // URI. Otherwise it is used as written, and url stays null.
            if (baseURI != null) {
                url = baseURI.resolve(modifiedLocationUri);
                urlString = url.toString();
            } else if (!UriUtil.getHostPortion(location)
                       .equalsIgnoreCase(location)) {
                url = new URI(location);
                urlString = location;
            } else {
                // baseURI is null, so we don't know how to
                // resolve.  Assume relative to current FS.
                urlString = location;
            }
        } catch (URISyntaxException err) {
            reportErrorWithID(ErrorList.ERROR, elm, err,
                              "malformed-location", location);
            return;
        }
        // Skips documents already read. A location that could not be turned into a URI has a null
        // url and is never de-duplicated.
        if (null != url) {
            if (processedWsdls.contains(url)) {
                return;
            }
        }

        // The first attempt uses the localhost-adjusted location and only warns on failure. The
        // original location is then tried with ERROR severity, and only if the adjustment changed
        // it.
        include = findImportedDocument(urlString, location, elm, ErrorList.WARNING);
        if (null != include) {
            doc = include.getDocumentInstance();
            if (s_logger.isLoggable(Level.FINER)) {
                logDocumentInstance("Imported WSDL", urlString, doc);
            }
        } else if (!modifiedLocationUri.equals(location)) {
            try {
                url = new URI(location);
                urlString = location;
            } catch (URISyntaxException err) {
                reportErrorWithID(ErrorList.ERROR, elm, err,
                                  "malformed-location", location);
                return;
            }
            if( null != url ) {
                if (processedWsdls.contains(url)) {
                    return;
                }
            }
            include = findImportedDocument(location, location, elm, ErrorList.ERROR);
            if (include != null ) {
                doc = include.getDocumentInstance();
            }
            if (s_logger.isLoggable(Level.FINER)) {
                logDocumentInstance("Imported WSDL", location, doc);
            }
        }

        if (doc == null) {
            return;
        }
        if (s_logger.isLoggable(Level.FINER)) {
            logDocumentInstance("Imported WSDL", null != url ? uriToString(url) : location, doc);
        }

        if (m_digest != null) {
            m_digest.addData(doc.getSource());
        }

        // The nested readDefinitions call overwrites targetNamespace with the import's namespace,
        // so the value is saved here and restored afterwards.
        String tns = targetNamespace;
        processedWsdls.add(url);
        // After a redirect, both the requested URI and the final URI count as processed, and the
        // final URI becomes the base for nested imports.
        URI finalUri = getFinalBaseURI(urlString, include.getAbsoluteUri());
        if (finalUri != null) {
            processedWsdls.add(finalUri);
            url = finalUri;
        }
        readDefinitions(doc, namespace, true, url);
        targetNamespace = tns;
        if (m_collectIncludes) {
            m_includes.add(include);
        }
    }

    protected void processSchemaImports(Element elm, URI uri) {
        /**
         * Intentionally Blank
         */
    }

    protected void mergeFragments(DocumentInstance doc, Element fragList) {
        /**
         * Intentionally Blank
         */
    }

    protected void mergeMessages(DocumentInstance doc, Element firstMsg, Element ptEle) {
        /**
         * Intentionally blank.
         */
    }

    protected boolean canChangeMessages() {
        return false;
    }

    protected boolean mergeSchemas(DocumentInstance doc, Element docElm, Iterator schemaNodes) {
        return false;
    }

    protected boolean mergeImports(DocumentInstance doc, Element docElm) {
        return false;
    }

    protected void mergePortType(DocumentInstance doc, Element ptElement) {
        /* Intentionally blank*/
    }

    protected void mergeBinding(DocumentInstance doc, Element bindingElement) {
        /* Intentionally blank*/
    }

    protected void mergeDone(DocumentInstance doc) {
        /* Intentionally blank. */
    }

    /**
     * On success this is skipped on later calls. The schema map built during readDefinitions is
     * the input.
     */
    private void ensureSchemaLoaded() throws WSDocumentFileException {
        // Load schemas only once; a previous failure is reported again.
        if (!schemaLoaded) {
            XSUriFinder finder = m_finder;
            if (m_collectIncludes) {
                finder = new CollectorFinder(m_includes, m_finder);
            }
            try {
                if (m_digest != null) {
                    finder = new XSDigesterFinder(m_digest, finder);
                }
                // The digester wraps the collector, so schemas pulled in during loading are added
                // both to the digest and to the collected includes.
                XSSchemaHash results = XSSchemaFactory.load(schemata, finder);
                Iterator it = results.getAsList().iterator();
                while (it.hasNext()) {
                    XSSchema schema = (XSSchema)it.next();
                    String targetNS = schema.getTargetNamespace();
                    // Keyed by target namespace; when two schemas share a namespace, the one later
                    // in the result list wins.
                    schemas.put(targetNS, schema);
                }
            } catch (Exception ex) {
                schemaLoadFailed = true;
                throw new WSDLSchemaException(errors.getText("WSDL-Illegal-Exception8",
                                                             new Object[] {m_wsdlFileName, ex}));
            }
            schemaLoaded = true;
        } else if (schemaLoadFailed) {
            // We failed last time; don't retry.
            throw new IllegalStateException(errors.getText("WSDL-Illegal-Exception9",
                                                           new Object[] { m_wsdlFileName }));
        }
    }

    private void collectSchema(DocumentInstance doc) throws WSDocumentFileException {
        XSUriFinder finder = m_finder;
        // Includes are followed even without a finder when includes are being collected.
        // Otherwise, without a finder, there is nothing to do.
        if (m_collectIncludes) {
            finder = new CollectorFinder(m_includes, m_finder);
        } else if (finder == null) {
            return; // Nothing to do.
        }
        TreeSet uris = new TreeSet(); // To remember what we've followed.
        Iterator i = schemata.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            Element schemaElm = (Element)entry.getKey();
            URI baseUrl = (URI)entry.getValue();
            followSchemaIncludes(doc, finder, baseUrl, schemaElm, uris);
        }
    }

    private String getSchemaURI(Node possibleSchemaInclude) {
        if (!(possibleSchemaInclude instanceof Element)) {
            return null;
        }
        if (!"http://www.w3.org/2001/XMLSchema".equals(possibleSchemaInclude.getNamespaceURI())) {
            return null;
        }
        if (!possibleSchemaInclude.getLocalName().equals("import") &&
            !possibleSchemaInclude.getLocalName().equals("include") &&
            !possibleSchemaInclude.getLocalName().equals("redefine")) {
            return null;
        }
        Element elm = (Element)possibleSchemaInclude;
        String ns = elm.getAttribute("namespace");
        // At this point, we have to check parents for a target namespace
        Node parent = elm.getParentNode();
        while (parent != null && parent.getNodeType() == Node.ELEMENT_NODE &&
               ns.equals("")) {
            ns = ((Element)parent).getAttribute("targetNamespace");
            parent = parent.getParentNode();
        }
        String loc = elm.getAttribute("schemaLocation");

        // Check catalog for any mapping
        String catalogLoc = XSSchemaFactory.findSchemaInCatalog(ns, loc);
        return (catalogLoc != null? catalogLoc : loc);
    }

    /**
     * Used only to number log lines of nested include traversal; it advances only when FINE is
     * enabled.
     */
    private int levelCntr = 0;
    static {
        HTTPModule.ensureLoaded();
        SOAPModule.ensureLoaded();
        XMLModule.ensureLoaded();
        RESTModule.ensureLoaded();
        try {
            Namespace resolver = new Namespace();
            resolver.addNamespace("xs", "http://www.w3.org/2001/XMLSchema");
            // Compiled once for every reader; $name is bound per call in getSchemaTypeElement. A
            // failure here makes the class fail to initialize.
            typeDefexpr = XPathExpressionFactory.create(
                "//xs:simpleType[@name=$name]|//xs:complexType[@name=$name]",
                resolver);
        } catch (TransformerException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Traverse schema looking for includes and imports.
     */
    private void followSchemaIncludes(DocumentInstance doc,
                                      XSUriFinder finder, URI baseURI, Element schemaElm, TreeSet uris)
        throws WSDocumentFileException {
        int level = 0;
        String uriString = (baseURI == null ? "<none>" : baseURI.toString());
        String startString = uriString;
        if (s_logger.isLoggable(Level.FINE)) {
            level = levelCntr++;
            s_logger.fine(level + ": Following schema includes for " + uriString);
        }
        ByteOutputStream bos = null;
        String bosName = "<none>";
        try {
            for (Node node = schemaElm.getFirstChild(); node != null;
                 node = node.getNextSibling()) {
                URI schemaBaseURI = null;
                uriString = getSchemaURI(node);
                String schemaLoc = uriString;
                if (uriString == null || uriString.length() == 0) {
                    continue;
                }

                XSUriResource res = null;
                // try the version with the hostname replaced by local host:port first if there is one.
                if (baseURI != null) {
                    String modifiedLocationUri = null;
                    try {
                        modifiedLocationUri = WSDLUtils.adjustLocationUriForLocalhost(uriString);
                        schemaBaseURI = baseURI.resolve(modifiedLocationUri);
                        try {
                            res = finder.getResource(schemaBaseURI.toString());
                            uriString = schemaBaseURI.toString();
                        } catch (IOException e) {
                            // Failed with localhost version, so try with the original.
                            schemaBaseURI = baseURI.resolve(uriString);
                            uriString = schemaBaseURI.toString();
                        }
                    } catch (Exception e) {
                        reportErrorWithID(ErrorList.ERROR, node, e,
                                          "malformed-location", uriString);
                    }
                }
                if (s_logger.isLoggable(Level.FINER)) {
                    s_logger.finer("\tBaseURI : '"+baseURI+"' + schemaLoc : '"+schemaLoc+"' produced URI : "+uriString );
                }
                // De-duplication uses the resolved location string. The set is shared across all
                // schemas in collectSchema, so each location is fetched only once.
                if (uris.contains(uriString)) {
                    continue;
                }
                s_logger.fine("\tReading schema from " + uriString);
                if ( null==res ) {
                    res = finder.getResource(uriString);
                }
                InputStream inputStream = res.getInputStream();
                if (s_logger.isLoggable(Level.FINEST)) {
                    bos = new ByteOutputStream();
                    ByteOutputStream.copyToStream(inputStream, bos);
                    inputStream = bos.getInputStream();
                    bosName = uriString;
                }
                // Recorded before recursing, so a schema that includes itself, directly or through
                // a cycle, is not read again.
                uris.add(uriString);
                // Reassigns the parameter only; the caller's document is not affected.
                doc = createDocumentInstance(inputStream, res.getEncoding());
                if (s_logger.isLoggable(Level.FINER)) {
                    logDocumentInstance("Schema ", uriString, doc);
                }
                // The schema's own resolved URI becomes the base for its nested includes.
                followSchemaIncludes(doc, finder, schemaBaseURI, doc.getDOM().getDocumentElement(), uris);
            }
        } catch (SAXException e) {
            throw new WSDLSchemaException("Error parsing schema document '"
                                          + uriString + "' : '" + e + "'");
        } catch (IOException e) {
            throw new WSDLSchemaException("Error reading schema document '"
                                          + uriString + "' : '" + e + "'");
        } catch (Exception e) {
            throw new WSDLSchemaException("Error processing schema document '"
                                          + uriString + "' : '" + e + "'");
        } finally {
            // Only the last document buffered in this call is logged.
            if (bos != null) {
                logDocument(bos, "Schema", bosName);
            }
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.fine(level + " : done following schema includes for " +
                              startString);
            }
        }
    }

    /**
     * Default constructor.
     */
    public WSDLReader() {
    }


    /**
     * Get a DocumentInstance representing the wsdl while allowing for
     * loading of a collection document.
     *
     * @return the wsdl DocumentInstance or null.
     */
    public DocumentInstance getDocumentInstance() {
        checkErrors();
        return m_docInst.getDocumentInstance();
    }

    /**
     * Get the containing DocumentInstance representing a wsdl collection.
     *
     * @return the wsdl DocumentInstance that contains the entire collection of wsdl
     * documents (e.g. base and imports).
     */
    public DocumentInstance getContainingDocument() {
        checkErrors();
        return m_docInst.getContainingDocument();
    }

    /**
     * When a collection was read, the provider replaces the collection and is wrapped again;
     * otherwise it directly replaces the document instance.
     */
    public void setDocumentProvider(IWsdlDocumentInstance provider) {
        if (m_wsdlCollection != null) {
            m_wsdlCollection = provider;
            m_docInst = new WsdlCollectionDocInstance(provider);
        } else {
            m_docInst = provider;
        }
    }

    /**
     * Retrieve the schema DOM nodes; each Object is a {@link Element}.
     * Note: this only returns top-level schema nodes, not those
     * nested in others.
     *
     * @return Collection with the schema DOM nodes.
     */
    public Collection getSchemaElements() {
        checkErrors();
        return schemata.keySet();
    }

    /**
     * This field has no initializer on purpose: the static block above assigns it before this
     * declaration is reached, and an initializer here would overwrite that value when class
     * initialization reaches this line.
     */
    private static XPathExpression typeDefexpr;

    /**
     * Get the type definition DOM node of the requested type.
     * @param type -- the desired qname
     * @return the DOM node containing the type information, or null.
     */
    public Element getSchemaTypeElement(QName type) {
        // Searches only schemas whose non-empty targetNamespace equals the type's namespace, so a
        // type in a no-namespace schema is never found. The first match in HashMap iteration order
        // is returned.
        String typeNs = type.getNamespace();
        Map params = new HashMap();
        DocumentInstanceFactory.addXPathVar(params, "name", type.getLocalname());
        Iterator iter = schemata.keySet().iterator();
        while (iter.hasNext()) {
            Element schemaElm = (Element)iter.next();
            String ns = schemaElm.getAttribute("targetNamespace");
            if (!ns.equals("") && ns.equals(typeNs)) {
                DocumentInstance inst = DocumentInstanceFactory.create(schemaElm.getOwnerDocument(), false);
                try {
                   Element typeNode = (Element)inst.evaluate(typeDefexpr,
                                                             schemaElm,
                                                             params, null).asNodeSet().nextNode();
                    if (typeNode == null) {
                       continue;  // Try another schema
                    } else {
                        return typeNode;
                    }
                } catch (TransformerException ex) {
                    // Ignore and try the next schema
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the ordered schema DOM nodes; each Object is a {@link Element}.
     *
     * @return ArrayList with the schema DOM nodes in document order.
     */
    public ArrayList getOrderedSchemaElements() {
        checkErrors();
        return orderedSchemata;
    }


    public void clearSchemas() {
        schemata.clear();
        orderedSchemata.clear();
        schemas.clear();
    }

    /**
     * Retrieve the schema elements as a map of schema element to base URI.
     */
    public Map getSchemaMap() {
        checkErrors();
        return schemata;
    }

    /**
     * Get the map of XML schemas.
     * The map's key is the namespace for each schema.
     *
     * @return Map component namespace string mapped to
     *         an XSSchema.
     */
    public Map getSchemas() throws WSDocumentFileException {
        checkErrors();
        ensureSchemaLoaded();
        // A copy, so callers cannot change the reader's map.
        return new HashMap(schemas);
    }

    /**
     * Get the XML schema corresponding to a given namespace.
     *
     * @param namespace the target namespace
     * of the desired schema.
     * Use null for the target namespace of the WSDL.
     * @return desired schema for given namespace, or null if not found.
     */

    public XSSchema getSchema(String namespace)
        throws WSDocumentFileException {
        checkErrors();
        ensureSchemaLoaded();
        XSSchema result = null;
        // The XML Schema namespace is matched case-insensitively, and the answer is any loaded
        // schema rather than one for that namespace.
        if ("http://www.w3.org/2001/XMLSchema".equalsIgnoreCase(namespace)) {
            // Use any loaded schema so the right base URIs are kept;
            // otherwise only the default schema is being asked for.
            if (schemas.size()>0) {
                result= (XSSchema)schemas.values().iterator().next();
            } else {
                result = XSSchemaFactory.getDefault();
            }
        } else {
            // Null means the WSDL target namespace, which may itself be null.
            if (namespace == null) {
                namespace = targetNamespace;
            }
            result = (XSSchema)schemas.get(namespace);
        }
        return result;
    }

    /**
     * Get a collection of all files included.
     *
     * @return a collection of WSDLInclude elements
     * containing the files read
     */
    public Collection getIncludes() {
        return m_includes;
    }


    /**
     * Get the main XML schema corresponding to the WSDL.  This is
     * the schema corresponding to the namespace of the WSDL.
     *
     * @return main target schema, null if the target namespace
     *         is not found.
     */
    public XSSchema getTargetSchema() throws WSDocumentFileException {
        checkErrors();
        ensureSchemaLoaded();
        return getSchema(null);
    }

    /**
     * Get the target namespace for this WSDL definition
     *
     * @return targetNamespace of the definition element, or null
     *         if this is empty
     */
    public String getTargetNamespace() {
        checkErrors();
        return targetNamespace;
    }

    /**
     * Get the collection of messages.
     *
     * @return a collection of Message
     */
    public Collection getMessages() {
        checkErrors();
        return messages.values();
    }

    /**
     * Get the message as a given name.
     *
     * @param messageName the namespace-qualified message name.
     * @return Message with the given name, or null.
     */
    public Message getMessage(QName messageName) {
        checkErrors();
        return (Message)messages.get(messageName);
    }

    /**
     * Get the collection of port types.
     *
     * @return a collection of PortType
     */
    public Collection getPortTypes() {
        checkErrors();
        return portTypes.values();
    }

    /**
     * Get the portType with a given name.
     *
     * @param portTypeName the namespace-qualified portType name.
     * @return portType with the given name, or null.
     */
    public PortType getPortType(QName portTypeName) {
        checkErrors();
        return (PortType)portTypes.get(portTypeName);
    }

    /**
     * Get the portType with a given name.
     *
     * @param portTypeName the name, assumed to be in the main
     * namespace.
     * @return portType with the given name, or null.
     */
    public PortType getPortType(String portTypeName) {
        checkErrors();
        QName name = new QName(targetNamespace, portTypeName);
        return (PortType)portTypes.get(name);
    }

    /**
     * Get the collection of bindings.
     *
     * @return a collection of Binding
     */
    public Collection getBindings() {
        checkErrors();
        return bindings.values();
    }

    /**
     * Get the named binding.
     *
     * @param bindingName the namespace-qualified binding name.
     * @return the named binding, or null.
     */
    public Binding getBinding(QName bindingName) {
        checkErrors();
        return (Binding)bindings.get(bindingName);
    }

    /**
     * Get the collection of services per WSDL.
     *
     * @return a collection of Service
     */
    public Collection getServices() {
        checkErrors();
        return services.values();
    }

    /**
     * Get the named service offered via WSDL.
     *
     * @param serviceName the unadorned service name, assumed to reside
     * in the main namespace.
     * @return the named service, or null.
     */
    public Service getService(String serviceName) {
        checkErrors();
        QName name = new QName(targetNamespace, serviceName);
        return (Service)services.get(name);
    }

    /**
     * Get the named service offered via WSDL.
     *
     * @param serviceName namespace-qualified service name
     * @return the named service, or null.
     */
    public Service getService(QName serviceName) {
        checkErrors();
        return (Service)services.get(serviceName);
    }

    /**
     * Get the named service offered via WSDL.
     *
     * @param serviceName service name, resolved in the given context;
     * without a prefix the target namespace is used.
     * @return the named service, or null.
     */
    public Service getService(String serviceName, Node context) {
        checkErrors();
        QName name = createQName(serviceName, context, true);
        return (Service)services.get(name);
    }

    /**
     * Get the collection of services per WSDL.
     *
     * @param filter a filter to pick applicable services
     * @return a collection of Service for the given filter
     */
    public Collection getServices(BindingFilter filter) {
        checkErrors();

        ArrayList srvs = new ArrayList();
        Iterator i = services.values().iterator();
        while (i.hasNext()) {
            Service srv = (Service)i.next();
            if (srv.hasPortWithBinding(filter)) {
                srvs.add(srv);
            }
        }
        return srvs;
    }

    /**
     * get the Port for the given QName.
     * @param name the qname of the port as it appears in the definitions element.
     */
    public Port getPort(QName name) {
        // The first matching port is returned in service-name order. Unlike most getters, this one
        // does not call checkErrors.
        Iterator svcs = services.values().iterator();
        while (svcs.hasNext()) {
            Service svc = (Service)svcs.next();
            // A null namespace on the service matches only a null namespace on the name.
            boolean nsMatches = (null != svc.getNamespace() ? svc.getNamespace().equals(name.getNamespace()) :
                                 null == name.getNamespace());
            if (nsMatches) {
                Port rval = svc.getPort(name.getLocalname());
                if (rval != null) {
                    return rval;
                }
            }
        }
        return null;
    }

    /**
     * get all the Ports for the given QName. Currently wsdl requires unique QName
     * of ports, but does not require unique QName of services. If we allowed a port QName
     * to be duplicated, this method would return all the Ports with the same QName.
     * @param name the qname of the port as it appears in the definitions element.
     */
    public List getPorts(QName name) {
        ArrayList rval = new ArrayList();
        checkErrors();
        Iterator svcs = services.values().iterator();
        while (svcs.hasNext()) {
            Service svc = (Service)svcs.next();
            boolean nsMatches = (null != svc.getNamespace() ? svc.getNamespace().equals(name.getNamespace()) :
                                 null == name.getNamespace());
            if (nsMatches) {
                Port port = svc.getPort(name.getLocalname());
                if (port != null) {
                    rval.add(port);
                }
            }
        }
        return rval;
    }

    public Collection getFragments() {
        checkErrors();
        return fragmentFingerprints.values();
    }

    public FragmentExtension getFragment(String fragName) {
        checkErrors();
        return (FragmentExtension)fragmentFingerprints.get(fragName);
    }

    public static class WSDLSchemaException extends WSDocumentFileException {
        WSDLSchemaException(String msg) {
            super(msg);
        }
    }


    /*
     * Create a qualified name for element context.
     */
    public QName createQName(String qname, Node context) {
        return createQName(qname, context, false);
    }

    /*
     * Create a qualified name for element context. If context does not
     * contain a NS definition (string has no prefix) and useTargetNs is
     * true, use the wsdls target NS.
     */
    private QName createQName(String qname, Node context, boolean useTargetNs) {
        QName result;
        try {
            if (useTargetNs) {
                result = new QName(qname, context, getTargetNamespace());
            } else {
                result = new QName(qname, context);
            }
        } catch (QName.UnknownNamespaceException e) {
            // Rebuilds prefix and local name for the error message: "tns:Foo" gives prefix "tns"
            // and local "Foo". Without a colon, colonPos is -1, the prefix is "" and the local
            // name is the whole string.
            int colonPos = qname.indexOf(":");
            String prefix = (colonPos >= 0 ?
                             qname.substring(0, colonPos) :
                             "");
            String localname = qname.substring(colonPos+1);
            reportErrorWithID(ErrorList.ERROR, context, null,
                              "nsprefix-not-found", new Object[] {
                                  prefix, qname});
            // Create a fake QName; it won't be used since there's an error.
            // Null namespace marks it as bad.
            result = new QName(null, localname, qname);
        }
        return result;
    }

    public synchronized String createDigest(String wsDocument) {
        // parse and look for "wsdlCollection" using a DocumentInstance
        if( -1 != wsDocument.indexOf("wsdlCollection") ) {
            DocumentInstance di = null;
            try {
                di = DocumentInstanceFactory.create(wsDocument.getBytes("UTF-8"),
                         "UTF-8", false, null);
            } catch(Exception e) {
                if( s_logger.isLoggable(Level.WARNING) ) {
                    String msg = txtMgr.getTextStrict("doc-inst-create-error", new Object[] { e });
                    s_logger.warning(msg);
                }
                // An unparseable document still gets the ordinary digest.
                return super.createDigest(wsDocument);
            }

            boolean isWsdlCollection = null == di ? false :
                WSDLCollectionHelper.isWSDLCollectionDoc(di);

            if( isWsdlCollection ) {
                // A digest stored in a collection takes precedence over digesting its text.
                String digestVal = WSDLCollectionHelper.getDigestValue(di);
                if( null != digestVal ) {
                    return digestVal;
                }
            }
        }
        return super.createDigest(wsDocument);
    }

    /**
     * A UriFinder that may supply pre-parsed documents.
     */
    public static interface CachedUriFinder extends XSUriFinder {
        DocumentInstance getDocument(String uriString) throws IOException, SAXException;
    }
}
