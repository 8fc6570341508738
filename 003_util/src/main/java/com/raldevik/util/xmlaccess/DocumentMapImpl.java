package com.raldevik.util.xmlaccess;

import org.apache.xml.dtm.DTM;
import org.apache.xpath.XPathContext;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link DocumentMap}.
 */
class DocumentMapImpl extends XMLContextImpl implements DocumentMap, JavaDocumentFinder {

    /**
     * documentMap is the primary name-to-instance table. stringDocumentMap mirrors its unqualified
     * entries keyed by local name. DTMMap and stringDTMMap hold DTMs created lazily per name, and
     * domMap maps each DOM back to its instance. add, remove and invalidate must keep all of them
     * in step.
     */
    private Map documentMap = new HashMap();

    private Map DTMMap = new HashMap();

    // Maps each DOM of a bound document to its DTM.
    private Map documentDTMMap = new HashMap();  

    private Map stringDocumentMap = new HashMap();
    private Map stringDTMMap = new HashMap();

    private Map domMap = new HashMap();
    private XPathContext context;
    private Document topDoc;
    /**
     * 0 means the top document's handle has not been fetched yet.
     */
    private int dtm;

    private IdMap idMap = new IdMap();

    // Namespace context used for resolving a specific prefix to a URI for use
    // in evaluating XPath expressions. 
    private XPathContext namespaceContext;
    
    private Object owner;

    //the QNameResolver will resolve to-be-resolved QNames
    private QNameResolver m_qnameMap;

    private static boolean _apDoNotTranslate;

    // Lock guarding DTM setup and use during evaluations and transforms.
    private Object dtmLock = new Object();
    
    DocumentMapImpl() {
        this(null, null);
    }

    DocumentMapImpl(Object owner) {
        this(owner, null);
    }

    /**
     * Creates a document map which maps requested QNames through
     * the given {@link QNameResolver} before looking up documents.
     */

    DocumentMapImpl(Object owner, QNameResolver mapper) {
        this.owner = owner;
        m_qnameMap = mapper;
    }

    /**
     * Add the given {@link DocumentInstance} to this map under the given
     * name. All XPath expressions evaluated using this map will have the
     * same context (the same variable bindings, function definitions and
     * so on).  
     *
     * @return any DocumentInstance previously mapped to the given name;
     * otherwise, null.
     */
    public DocumentInstance add(String name, DocumentInstance doc) {
        return add(new QName(null, name), doc);
    }

    public DocumentInstance add(QName name, DocumentInstance doc) {
        // The context must exist because a replaced DTM is released through it below without a
        // null check.
        getXPathContext(); //for side effect of making sure context is initialized
        DocumentInstance oldDoc = (DocumentInstance)documentMap.put(name, doc);
        if(oldDoc != null) {
            Document oldDOM = oldDoc.getDOM();
            domMap.remove(oldDOM);
            documentDTMMap.remove(oldDOM);
        }
        if(doc != null) {
            // Note: removing oldDoc is important if oldDoc and doc both have
            // the same DOM.  Otherwise, our mapping of dom -> DocumentInstance
            // would lose doc.  (because of this line, doc overwrites oldDoc
            // in the table)
            domMap.put(doc.getDOM(), doc);
        }

        String uri = name.getNamespace();
        String localname = name.getLocalname();

        // Only unqualified names get a string-keyed alias. Adding a null doc keeps the name in
        // getNames() with a null value.
        if(uri == null) {
            stringDocumentMap.put(localname, doc);
        }

        //Make sure that we throw away any Document Table Models we might
        //have been holding onto for this document binding name.
        DTM oldDTM = (DTM)DTMMap.get(name);
        // Dropping the cached DTM forces the next getDTM() to rebuild it from the new DOM.
        if (oldDTM != null) {
            context.release(oldDTM, false);
            DTMMap.remove(name);
            if(uri == null) {
                stringDTMMap.remove(localname);
            }
        }
        return oldDoc;
    }
    
    /** 
     * Get a view of all the entries in this map. No add/delete operations
     * allowed.  It is safe to iterate using an Iterator obtained from
     * the returned value.
     */
    public Set entrySet() { return documentMap.entrySet(); }

    public DocumentInstance remove(String name) {
        return remove(new QName(null, name));
    }

    /**
     * Works before any context exists. An unbound name simply returns null.
     */
    public DocumentInstance remove(QName name) {
        DocumentInstance oldDoc = (DocumentInstance)documentMap.remove(name);
        DTM oldDTM = (DTM)DTMMap.remove(name);

        if(name.getNamespace() == null) {           //no string binding for qualified docs
            String local = name.getLocalname();
            stringDocumentMap.remove(local);
            stringDTMMap.remove(local);
        }

        if(context != null && oldDTM != null) {
            context.release(oldDTM, false);
        }
        if(oldDoc != null) {
            Document oldDOM = oldDoc.getDOM();
            domMap.remove(oldDOM);
            documentDTMMap.remove(oldDOM);
        }
        return oldDoc;
    }
    
    public void invalidate(String name) {
        invalidate(new QName(null, name));
    }

    /**
     * Invalidate any previously cached values (such as DTMs or evaluated
     * XPaths) for the {@link DocumentInstance} bound to the given name.
     * @param name the name with an Document instance mapped to it
     */
    public void invalidate(QName name) {
        // An unbound name is a no-op. The instance is invalidated first, so its listeners run
        // before its DTM and ID entries are discarded.
        DocumentInstance inst = get(name);
        if (inst != null) {
            inst.invalidate();
            DTM oldDTM = (DTM)DTMMap.remove(name);
            documentDTMMap.remove(inst.getDOM());
            if(name.getNamespace() == null) {
                stringDTMMap.remove(name.getLocalname());
            }
            if(oldDTM != null) {
                idMap.invalidate(oldDTM);
                if(context != null) {
                    context.release(oldDTM, false);
                }
            }
        }
    }

    /**
     * Get the {@link DocumentInstance} associated with the given name.
     * @param name the name (Document URI) to search for
     * @return the Document instance, or null if no document has been
     *         registered for the given name.
     */
    public DocumentInstance get(String name) {
        // Only unqualified bindings are visible here, and the QNameResolver is not applied.
        return (DocumentInstance)stringDocumentMap.get(name);
    }

    public DocumentInstance get(QName name) {

        //if there is a mapper registered, try to use it here to make
        //the QName resolve to the correct document
        if (m_qnameMap != null) {
            // Lookups use the resolved name, while add() stores under the name exactly as given.
            name = m_qnameMap.mapQName(name);
        }
        return (DocumentInstance)documentMap.get(name);
    }

    /**
     * Retrieves the {@link DocumentInstance} associated with the given
     * org.w3c.dom.Document. This method is generally used to retrieve
     * the DocumentInstance corresponding to a Document returned through
     * {@link #getDocument(String)}.
     * @param dom the Document to search for
     * @return the DocumentInstance that owns the given Document, or null
     *     if none of the documents mapped by this DocumentMap has the given
     *     Document.
     */
    public DocumentInstance get(Document dom) {
        return (DocumentInstance)domMap.get(dom);
    }

    /**
     * Get the document associated with the given name.
     * @param name the name (Document URI) to search for
     * @return the Document, or null if no document has been
     *         registered for the given name.
     */
    public Document getDocument(String uri, String local) {
        // A null uri uses the string table, which bypasses the QNameResolver.
        if(uri == null) {
            return getDocument(local);
        }
        else {
            return getDocument(new QName(uri, local));
        }
    }


    public Document getDocument(String name) {
        DocumentInstance inst = get(name);
        return (inst == null) ? null : inst.getDOM();
    }

    public Document getDocument(QName name) {
        DocumentInstance inst = get(name);
        return (inst == null) ? null : inst.getDOM();
    }

    /**
     * Replace the given {@link DocumentInstance} with the one generated from
     * the input bytes.
     * @param toChange the DocumentInstance object that is to be
     *     replaced
     * @param newBytes the bytes from which the new DocumentInstance is
     *     to be created
     * @param newEncoding the hint as to what the input byte encoding is (null
     *     if none)
     * @return true if the named source was in the document map and
     *     replacement was successful; false means no mapping for the given file
     *     name was found.
     * @throws IOException from parsing the input bytes
     * @throws SAXException from parsing the input bytes
     */
    public boolean replace(DocumentInstance toChange, byte [] newBytes, String newEncoding)
        throws IOException, SAXException {
        // Names are matched by identity and collected first, so add() never runs during the
        // iteration. The new bytes are parsed only if some binding exists. A parse failure leaves
        // every binding unchanged, and on success all names share one new instance.
        DocumentInstance newDoc = null;
        List names = new ArrayList();
        for(Iterator iter = documentMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            if(entry.getValue() == toChange) {
                names.add(entry.getKey());
            }
        }
        if(names.size() > 0) { 
            newDoc = DocumentInstanceFactory.create(newBytes, newEncoding, false,
            ParserFeatures.AP_INCREMENTAL);
            for(Iterator nmIter = names.iterator(); nmIter.hasNext(); ) {
                add((QName)nmIter.next(), newDoc);
            }
            return true;
        }
        else {
            return false;
        }
    }

    public Object getOwner() { return owner; }

    public Set getNames() { return documentMap.keySet(); }

    /**
     * A DTM is created on first request and cached until add, remove or invalidate drops it.
     * Returns null when nothing is bound.
     */
    public DTM getDTM(String uri, String local) {

        DTM result;
        QName qname = null;
        if(uri == null) {
            result = (DTM)stringDTMMap.get(local);
        }
        else {
            qname = new QName(uri, local);
            if (m_qnameMap != null) {
                qname  = m_qnameMap.mapQName(qname);
            }
            result = (DTM)DTMMap.get(qname);
        }
        if(result == null) {
            // The DTM for this document hasn't been initialized yet, so we'll create
            // one now.
            DocumentInstance instance;
            if(uri == null) {
                instance =(DocumentInstance)stringDocumentMap.get(local);
            }
            else {
                instance =(DocumentInstance)documentMap.get(qname);
            }
            result = createDTM(uri, local, qname, instance);
        }
        // Result could still be null if no document exists for that binding
        return result;
    }

    public DTM getDTM(Document dom) {
        return (DTM)documentDTMMap.get(dom);
    }

    /**
     * Evaluations hold dtmLock and also pass it to execute(), so DTM setup and use are serialised.
     */
    public XPathObject evaluate(XPathExpression expr, NamespaceResolver res)
        throws TransformerException {
        synchronized(dtmLock) {
            getXPathContext(); // Initializes the context

            // getDTMHandle() makes use of topDoc which is initialized in getXPathContext()
            // if it has not yet happened.
            return getImpl(expr).execute(this.context, getDTMHandle(), null, res, dtmLock);
        }
    }

    public XPathObject evaluate(XPathExpression expr, Map params, NamespaceResolver res)
        throws TransformerException {
        synchronized(dtmLock) {
            getXPathContext(); // Initializes the context

            return getImpl(expr).execute(this.context, getDTMHandle(), params, res, dtmLock);
        }
    }

    public XPathObject evaluate(XPathExpression expr)
        throws TransformerException {
        synchronized(dtmLock) {
            getXPathContext(); // Initializes the context

            // getDTMHandle() makes use of topDoc which is initialized in getXPathContext()
            // if it has not yet happened.
            return getImpl(expr).execute(this.context, getDTMHandle(), null, null, dtmLock);
        }
    }
    
    public Element evaluate(XPathDestination dest) throws TransformerException {
        return ((XPathDestinationImpl)dest.getDestinationImplementation()).evaluate(this);
    }

    /////  Implementation  //////

    private DTM createDTM(String uri, String local, QName qname, DocumentInstance inst) {
        // No binding means no DTM, and nothing is cached.
        if(inst == null) {
            return null;
        }

        // Relies on the context having been created already.
        int newDocHandle = context.getDTMHandleFromNode(inst.getDOM());
        DTM newDTM = context.getDTM(newDocHandle);

        // Unqualified lookups pass a null qname. It is built here in the same form add() uses, new
        // QName(null, local), so the DTMMap key matches.
        if (qname == null) {
            qname = new QName(uri, local);
        }
        DTMMap.put(qname, newDTM);
        documentDTMMap.put(inst.getDOM(), newDTM);
        if(uri == null) {
            stringDTMMap.put(local, newDTM);
        }
        return newDTM;
    }


    private XPathExpressionImpl getImpl(XPathExpression expr) {
        return (XPathExpressionImpl)expr.getExpressionImplementation();
    }

    public XPathContext getXPathContext() {
        if(context == null) {
            // topDoc is created together with the context; its handle is the context node that
            // evaluate() passes to execute().
            topDoc = DocumentInstanceFactory.newDocument();
            context = new XPathContext(this);
        }
        return context;
    }

    private int getDTMHandle() {
        if (dtm == 0) {
            dtm = context.getDTMHandleFromNode(topDoc);
        }
        return dtm;
    }

    public DocumentFinder getDocumentFinder() { return this; }

    //'DocumentFinder' method.
    public int lookupID(DTM document, String ref) {
        return idMap.lookupID(document, ref);
    }

    /**
     * Set up the namespace context under which the given XPath expression should be
     * evaluated.  The given namespace is installed and the previous one, if any,
     * is returned.  Passing null has the effect of removing the previously installed
     * namespace context.
     */
    public XPathContext setNamespaceContext(XPathContext nsCtx) {
        XPathContext oldNsCtx = namespaceContext;
        namespaceContext = nsCtx;
        return oldNsCtx;
    }

    public String getNamespaceForPrefix(String prefix) {
        XPathContext nsCtx;
        // An installed namespace context takes precedence over the map's own context.
        if(namespaceContext != null) {
            nsCtx = namespaceContext;
        }
        else {
            getXPathContext(); //for side effects -  ie ensuring that there is a context
            nsCtx = context;
        }
        return nsCtx.getNamespaceContext().getNamespaceForPrefix(prefix);
    }
    
    /**
     * Returns the handle of the top document node, initializing the
     * XPath context first if needed.
     */
    public int getTopNodeHandle() {
        getXPathContext(); // for side-effect of initializing document map.

        return getDTMHandle(); //which may also initialize stuff
    }

    

    // XSLTTransformer methods.
    // See DocumentInstance interface for method documentation.
    @Override
    public Node transform(XSLTTransformer transform, Node node, Map vars) throws TransformerException {
        // Only AbstractXSLTTransformer implementations are accepted; any other XSLTTransformer
        // causes a ClassCastException. The transform runs under dtmLock, like evaluations.
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
        synchronized(dtmLock) {
            return trans.doTransform(node, this, vars);
        }
    }

    @Override
    public DocumentInstance transformToDocument(XSLTTransformer transform, Node node, Map vars)
        throws TransformerException {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
        synchronized(dtmLock) {
            return trans.doTransformToDocument(node, this, vars);
        }
    }

    @Override
    public InputStream transformToStream(XSLTTransformer transform, Node node, Map vars)
        throws TransformerException {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
        synchronized(dtmLock) {
            return trans.doTransformToStream(node, this, vars);
        }
    }

    @Override
    public byte[] transformToBytes(XSLTTransformer transform, Node node, Map vars)
        throws TransformerException {
        AbstractXSLTTransformer trans = (AbstractXSLTTransformer)transform;
        synchronized(dtmLock) {
            return trans.doTransformToBytes(node, this, vars);
        }
    }
}
