package com.raldevik.util.wsdl;

import com.raldevik.util.StringUtil;
import com.raldevik.util.readers.WSDocumentReader;
import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.wsdlutils.WSDLCollectionHelper;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reader for updating WSDLs. Useful for loading and saving a WSDL with
 * service name and port address changes. This class also provides limited
 * merge support. To perform a merge the WSDLUpdater itself should only scope
 * the original WSDL (i.e the base WSDL) and a single merge WSDL can be merged
 * into it by calling {@link #setMergeFragment(WSDLReader)} before calling
 * {@link #read(URI)} on the base WSDL. Base and merge files must share a
 * target namespace, and the single portType of the merge file must be present
 * in the base file. If an import element in the WSDL has a URI without a
 * scheme (e.g. no http, jms, etc.), the import URI is updated to correspond to
 * the rewritten URI of the WSDL, thereby converting imports relative to the
 * WSDL to be based on the rewritten URI (see {@link #WSDLUpdater(URI, String)})
 */
public class WSDLUpdater extends WSDLReader {

    /** can be used to direct WSDLUpdater to fix relative imports */
    private URI m_originalURI;
    /** name of the service to keep when updating */
    private String m_serviceName;
    /** has ep been updated by this reader */
    private boolean m_isEndpointUpdated = false;
    /** has import been updated by this reader */
    private boolean m_isImportUpdated = false;
    /** don't update imports, even when m_originalURI set. */
    private boolean m_suppressImportUpdates = false;
    protected WSDLReader m_mergeReader = null;
    protected DocumentInstance m_mergeDoc = null;
    protected Element m_mergeRoot = null;
    protected String m_fragmentName = null;
    private static String AP_FRAGMENT_NAME_ATTRIBUTE_QUALIFIED = "apWsdlExt:sourceFragment"; //$NON-NLS-1$
    /**
     * Schema element that are top level or that can have the name attribute
     * present
     */
    private static String[] topLvlSchemaElements = {
        "attribute", "attributeGroup", "complexType", "element", "group",
        "notation", "simpleType"};
    /**
     * Schema elements that are top level or that can have the namespace
     * attribute present
     */
    private static String[] nsNamedTopLvlSchemaElements = {
        "import", "include", "redefine"};

    /**
     * Constructs a WSDLUpdater. Typically called by other operations to convert
     * the appropriate WSDL to a document, do work and then save the WSDL back
     * to the document.
     */
    public WSDLUpdater() {
        super();
    }

    /**
     * Constructs a WSDLUpdater. Allows control over updating of relative
     * imports by explicitly overriding
     * 
     * @param noImportUpdates <tt>true</tt> no update of import is to be
     *            performed and <tt>false</tt> otherwise
     */
    public WSDLUpdater(boolean noImportUpdates) {
        super();
        m_suppressImportUpdates = noImportUpdates;
    }

    /**
     * Constructs a WSDLUpdater updating "relative" import locations to be "full
     * url" imports based on the supplied original URI. The full URI being the
     * original URI path + the relative location. If the import location has a
     * scheme, the location is deemed a full URI and is not updated.
     * 
     * @param originalURI Original URI of the WSDL before it was rewritten
     * @param suppressImportUpdates <tt>true</tt> no update of import is to be
     *            performed and <tt>false</tt> otherwise
     */
    public WSDLUpdater(URI originalURI, boolean suppressImportUpdates) {
        super();
        m_originalURI = originalURI;
        m_suppressImportUpdates = suppressImportUpdates;
    }

    /**
     * Constructs a WSDLUpdater updating "relative" import locations to be "full
     * url" imports based on the supplied original URI. The full URI being the
     * original URI path + the relative location. If the import location has a
     * scheme, the location is deemed a full URI and is not updated. After
     * reading, {@link #portsDereferenceable()} tells whether the SOAP
     * addresses of the ports are dereferenceable.
     * 
     * @param originalURI Original URI of the WSDL before it was rewritten
     * @param serviceName the name of the service in the WSDL
     */
    public WSDLUpdater(URI originalURI, String serviceName) {
        // Import updates stay enabled here, so relative locations are rewritten against
        // originalURI.
        super();
        m_originalURI = originalURI;
        m_serviceName = serviceName;
    }

    /**
     * Reads the document of the given reader into this reader's
     * DocumentInstance, optionally cloning it first. As with
     * <code>super</code>, any errors found will be stored for later retrieval
     * with {@link #getErrors()}.
     * 
     * @param source The WSDL to be read.
     * @param cloneFirst If <tt>true</tt>, a clone of <code>source</code>
     *            is made.
     * @see #getService
     */
    public void read(WSDLReader source, boolean cloneFirst)
        throws WSDocumentReader.WSDocumentFileException {
	read(source, null, cloneFirst);
    }

    /**
     * Reads the document of the given reader into this reader's
     * DocumentInstance, optionally cloning it first. As with
     * <code>super</code>, any errors found will be stored for later retrieval
     * with {@link #getErrors()}.
     * 
     * @param source The WSDL to be read.
     * @param baseURI Base URI to be applied to imports
     * @param cloneFirst If <tt>true</tt>, a clone of <code>source</code>
     *            is made.
     * @see #getService
     */
    public void read(WSDLReader source, URI baseURI, boolean cloneFirst)
        throws WSDocumentReader.WSDocumentFileException {
	DocumentInstance inst = source.getDocumentInstance();

	if (cloneFirst) {
	    // Cloning deep-imports the source root into a fresh document, so later edits here do not
	    // touch the source reader's DOM. Without cloning, both readers share one DocumentInstance.
	    Document newDoc = DocumentInstanceFactory.newDocument();
	    newDoc.appendChild(newDoc.importNode(inst.getDOM()
		    .getDocumentElement(), true));
	    inst = DocumentInstanceFactory.create(newDoc, false);
	}

	read(inst, baseURI);

    }

    /**
     * Overridden only to make reading synchronized with the other mutators.
     */
    @Override
    public synchronized void read(URI wsdlFile) throws IOException,
            WSDocumentReader.WSDocumentFileException {
        super.read(wsdlFile);
    }

    /**
     * Removes all services except the one with the configured service name and
     * sets the address of every non-dereferenceable SOAP port.
     * 
     * @param portAddress new address for the port.
     */
    public synchronized void update(String portAddress) {

        // delete all service blocks except the one named m_serviceName
        deleteExtraServices();

        updatePortAddress(portAddress);

    }

    /**
     * Method to add a service to a WSDL.
     * 
     * @param serviceName The name of the new service.
     */
    public synchronized void addService(String serviceName) {
        Document wsdlDoc = getDocumentInstance().getDOM();
        Element svcElm = DOM.createElementWithNamespaceDecl(wsdlDoc,
            "http://schemas.xmlsoap.org/wsdl/", "wsdl", "service");
        svcElm.setAttribute("name", serviceName);
        wsdlDoc.getDocumentElement().appendChild(svcElm);
        prepareForResolution();
        addService(svcElm, null);
        resolveElements();
    }

    /**
     * Adds a port to the given service. Because of WSDL design, Ports should
     * not contain more than one AddressExtension.
     * 
     * @param serviceName the local name of the service to which this new Port
     *            is to be added. Must be non-<tt>null</tt>.
     * @param binding the name of the Binding to which the new port should
     *            refer.
     * @param portName a String giving the name of the new port.
     * @param addressName the name of the type of extension to be used, or
     *            <tt>null</tt> if no address extension is desired.
     * @param addressLocation The "location" whose value will be given to the
     *            AddressExtension.
     * @throws IllegalStateException if no service element is found for
     *             serviceName
     */
    public synchronized Port addPort(String serviceName, String portName,
            QName binding, QName addressName, String addressLocation) {
        // The local service name is qualified with this WSDL's target namespace.
        QName fullName = new QName(getTargetNamespace(), serviceName);
        return addPort(fullName, portName, binding, addressName, addressLocation);
    }

    /**
     * Adds a port to the given service. Because of WSDL design, Ports should
     * not contain more than one AddressExtension.
     * 
     * @param serviceName the qualified name of the service to which this new
     *            Port is to be added. Must be non-<tt>null</tt>.
     * @param binding the name of the Binding to which the new port should
     *            refer.
     * @param portName a String giving the name of the new port.
     * @param addressName the name of the type of extension to be used, or
     *            <tt>null</tt> if no address extension is desired.
     * @param addressLocation The "location" whose value will be given to the
     *            AddressExtension.
     * @throws IllegalStateException if no service element is found for
     *             serviceName
     */
    public synchronized Port addPort(QName serviceName, String portName,
            QName binding, QName addressName, String addressLocation) {
        Service svc = getService(serviceName);
        if (svc == null) {
            throw new IllegalStateException(errors.getText("WSDL-No-Such-Service", //$NON-NLS-1$
                    new Object[] {serviceName}));
        }
        Document wsdlDoc = getDocumentInstance().getDOM();
        Element portElm = DOM.createElementWithNamespaceDecl(wsdlDoc,
            "http://schemas.xmlsoap.org/wsdl/", "wsdl", "port");
        portElm.setAttribute("name", portName);
        // The binding's namespace is declared on the port itself under the prefix "bind", so the
        // QName resolves wherever the port ends up.
        DOM.addNamespaceAttr(portElm, "bind", binding.getNamespace());
        portElm.setAttribute("binding", "bind:" + binding.getLocalname());
        if (addressName != null) {
            Element addrElm = DOM.createElementWithNamespaceDecl(wsdlDoc,
                addressName.getNamespace(), "addr", addressName.getLocalname());
            addrElm.setAttribute("location", addressLocation);
            portElm.appendChild(addrElm);
        }
        // The port element is registered between prepareForResolution() and resolveElements(), the
        // same bracket every add method here uses around new components.
        prepareForResolution();
        Port port = svc.addPort(this, portElm);
        resolveElements();
        return port;
    }

    /**
     * Method to clone a binding from within this WSDLUpdater and add it.
     * 
     * @param existing the binding to be cloned.
     * @param newName The name of the new binding
     * @param newEncoding the transport to be used by the new binding.
     * @return the newly created binding.
     * @see #addBinding(Binding)
     */
    public Binding addBinding(Binding existing, String newName,
            String newEncoding) {
        prepareForResolution();
        Binding newBinding = existing.cloneBinding(this, newName, newEncoding);
        addBinding(newBinding);
        resolveElements();
        return newBinding;
    }

    /**
     * Sets the Wsdl to be merged into this one.
     * 
     * @param wsdlFrag a <code>WSDLReader</code> that should be treated as a
     *            fragment.
     * @throws NullPointerException if wsdlFrag is <code>null</code>.
     * @throws IllegalStateException if wsdlFrag is not collecting includes.
     */
    public synchronized void setMergeFragment(WSDLReader wsdlFrag)
        throws WSDocumentReader.WSDocumentFileException {
        // only a single merge fragment is kept
        if (!wsdlFrag.getCollectIncludes()) {
            throw new IllegalStateException(
                    "Error during Merge: Caller is not collecting includes.");
        }
        // Only one merge fragment is held; a second call replaces the first.
        m_mergeReader = wsdlFrag;
        m_mergeDoc = wsdlFrag.getDocumentInstance();
        m_mergeRoot = m_mergeDoc.getDOM().getDocumentElement();
        
        Collection fragments = wsdlFrag.getFragments();
        // The fragment name is taken only when the fragment has exactly one fragment. With zero or
        // several, m_fragmentName keeps its previous value (null on a new instance), and nothing
        // is stamped or cleared by name.
        if(fragments.size() == 1){
            FragmentExtension fragExt = (FragmentExtension)(wsdlFrag.getFragments().iterator().next());
            m_fragmentName = fragExt.getName();
        }
    }

    /**
     * Checks that the given fragment can be merged into this WSDL: it must
     * share the target namespace and contain exactly one portType, which must
     * be present in this WSDL.
     * 
     * @param wsdlFrag the merge fragment
     * @throws WSDLMergeException if the fragment cannot be merged
     */
    public synchronized void checkMergeErrors(WSDLReader wsdlFrag)
        throws WSDocumentReader.WSDocumentFileException {

        if (!wsdlFrag.getTargetNamespace().equals(getTargetNamespace())) {
            throw new WSDLMergeException(
                    "Error during Merge: target namespace of fragment ("
                            + wsdlFrag.getTargetNamespace()
                            + ") does not match merge target ("
                            + getTargetNamespace() + ").");
        }

        // only one portType is supported in the fragment
        Collection portTypes = wsdlFrag.getPortTypes();
        if (portTypes == null || portTypes.isEmpty()
                || portTypes.size() != 1) {
            throw new WSDLMergeException(
                    "Error during Merge: Expected merge fragment to include one (1) portTypes, found "
                            + portTypes.size() + ".");
        }
        Iterator ptIt = portTypes.iterator();
        while (ptIt.hasNext()) {
            // iterate through port types
            PortType pt = (PortType) ptIt.next();
            PortType extantPortType = getPortType(pt.getName());
            if (extantPortType == null) {
                // portType must exist
                throw new WSDLMergeException(
                        "Error during Merge: Merge fragment portType ("
                                + pt.getName().toString()
                                + ") is not present in base.");
            }
        }
    }

    /**
     * Allows messages to be changed during a merge.
     */
    @Override
    protected boolean canChangeMessages() {
        return true;
    }

    /**
     * Special Merge method to handle additions to WSDL collections.
     */
    @Override
    protected void mergeFiles(DocumentInstance collectionDoc) {

        if (m_mergeReader == null) {
            // nothing to merge
            return;
        }

        // if either document is not for a collection, do nothing
        if (m_mergeReader.getWsdlCollection() == null) {
            return;
        }
        if (!WSDLCollectionHelper.isWSDLCollectionDoc(m_mergeReader.getWsdlCollection())) {
            return;
        }

        Element files = WSDLCollectionHelper.getFiles(collectionDoc);
        if (files == null) {
            return;
        }
        Element mergeFiles = WSDLCollectionHelper.getFiles(m_mergeReader.getWsdlCollection());
        if (mergeFiles == null) {
            return;
        }
        // Holds every url already listed, including ones added from the merge document. A url
        // repeated in the merge document is therefore copied only once.
        Set urls = new TreeSet();
        // iterate through elements in original doc
        Iterator fileNodes = DOM.getChildElements(files,
            "http://namespace.raldevik.com/amf", "file").iterator();
        while (fileNodes.hasNext()) {
            Element elm = (Element) fileNodes.next();
            urls.add(elm.getAttribute("url"));
        }

        // iterate through elements in merge doc
        fileNodes = DOM.getChildElements(mergeFiles,
            "http://namespace.raldevik.com/amf", "file").iterator();
        while (fileNodes.hasNext()) {
            Element elm = (Element) fileNodes.next();

            // import elements not in current doc
            String url = elm.getAttribute("url");
            // Only files whose url is not already in the base collection are copied; the base
            // entries are left unchanged.
            if (!urls.contains(url)) {
                files.appendChild(collectionDoc.getDOM().importNode(elm, true));
                urls.add(url);
            }
        }
    }

    /**
     * Special Merge method to handle additions to schema. Unlike the superclass
     * method, this sets up schemas that have no existing schema.
     */
    @Override
    protected boolean mergeSchemas(DocumentInstance doc,
            Element typeElmLocation, Iterator types) {

        boolean docChanged = false;
        ArrayList drainedTypes = null;

        // Handle this merge's merge of the target WSDL's schemas
        if (m_mergeDoc != null) {
            Element mergeTypeElement = DOM.getChildElement(m_mergeRoot,
                "http://schemas.xmlsoap.org/wsdl/", "types");
            if (mergeTypeElement != null) {
                Iterator mSchemas = DOM.getChildElements(mergeTypeElement,
                    "http://www.w3.org/2001/XMLSchema", "schema")
                        .iterator();
                HashMap schList = null;
                Set existSchemas = new HashSet();
                Node parentNode = null;

                // If the given location is already a types element, new schemas go straight into
                // it.
                if (typeElmLocation.getLocalName().equals(
                    "types")) {
                    parentNode = typeElmLocation;
                }

                while (mSchemas.hasNext()) {
                    Element elm = (Element) mSchemas.next();
                    if (schList == null) {
                        schList = new HashMap();
                        drainedTypes = new ArrayList();
                        // The caller's types iterator is drained here on the first merge schema.
                        // The drained schemas are kept so the superclass call below still sees them.
                        while (types.hasNext()) {
                            Element selm = (Element) types.next();
                            drainedTypes.add(selm);
                            String tns = selm
                                    .getAttribute("targetNamespace");
                            // only save schemas with target
                            if (!StringUtil.isEmpty(tns)) {
                                // Schemas without a targetNamespace are never keyed, so a merge
                                // schema with no namespace always takes the text-comparison branch
                                // below.
                                schList.put(tns, selm);
                            }
                            // Every base schema's printed text is recorded, keyed or not. A merge
                            // schema whose printed form matches one exactly is not added again.
                            existSchemas.add(DocumentPrettyPrinter
                                    .SimplePrint(selm));
                        }
                        if (parentNode == null) {
                            // When the given location is not a types element, a shallow, childless
                            // copy of the merge schema's parent is imported. It is inserted just
                            // before that location and becomes the home for new schemas.
                            parentNode = typeElmLocation
                                    .getOwnerDocument().importNode(
                                        elm.getParentNode(), false);
                            // The merge schemas come from the merge document's types element, so
                            // this parent is expected to be types. Anything else stops the merge.
                            if (!parentNode.getLocalName().equals(
                                "types")) {
                                throw new IllegalStateException(
                                        "Parent of schema node expected to be \""
                                                + "types" + "\", was \""
                                                + parentNode.getLocalName()
                                                + "\"");
                            }

                            typeElmLocation.getParentNode().insertBefore(
                                parentNode, typeElmLocation);
                        }
                    }
                    String tns = elm
                            .getAttribute("targetNamespace");
                    // A merge schema whose namespace already exists in the base is merged
                    // component by component. Otherwise it is copied whole.
                    if (schList.containsKey(tns)) {
                        // merge these two schemas together
                        mergeOneSchema(elm, schList, doc);
                        docChanged = true;
                    } else {
                        String schemaText = DocumentPrettyPrinter
                                .SimplePrint(elm);
                        if (!existSchemas.contains(schemaText)) {
                            // no previous schema for this namespace
                            Element newElm = (Element) XMLUtils.importNode(elm,
                                parentNode.getOwnerDocument());
                            parentNode.appendChild(newElm);

                            docChanged = true;
                        }
                    }
                }
                // invalidate() follows any DOM change here, so the instance's cached view is
                // refreshed.
                if (docChanged) {
                    doc.invalidate();
                }
            }
        }

        // Handle base class merges
        boolean superRet = super.mergeSchemas(doc, typeElmLocation,
            drainedTypes != null ? drainedTypes.iterator() : types);
        return superRet || docChanged;
    }

    /**
     * Adds the WSDL imports of the merge document whose locations are not
     * already imported by the base document.
     * 
     * @param doc the base document
     * @param docElm the root element of the base document
     * @return <tt>true</tt> if the document was changed
     */
    @Override
    protected boolean mergeImports(DocumentInstance doc, Element docElm) {
        // Handle this merge's merge of the target WSDL's
        // imports
        boolean docChanged = false;
        if (m_mergeDoc != null) {
            // cache base imports
            Set keys = new HashSet();
            // Base imports are keyed by location, and an import without one keys as "". A merge
            // import is added only if its location is not a key.
            Iterator imports = DOM.getChildElements(docElm,
                "http://schemas.xmlsoap.org/wsdl/", "import").iterator();
            while (imports.hasNext()) {
                Element elm = (Element) imports.next();
                keys.add(elm.getAttribute("location"));
            }

            // search merge for imports..
            imports = DOM.getChildElements(
                m_mergeDoc.getDOM().getDocumentElement(),
                "http://schemas.xmlsoap.org/wsdl/", "import").iterator();

            while (imports.hasNext()) {
                Element elm = (Element) imports.next();
                // Keys are not updated inside this loop, so two merge imports with the same new
                // location are both appended.
                if (!keys.contains(elm.getAttribute("location"))) {
                    // new import
                    Node newImport = doc.getDOM().importNode(elm, true);
                    // append import to elements
                    docElm.appendChild(newImport);
                    docChanged = true;
                }
            }
            if (docChanged) {
                doc.invalidate();
            }
        }

        // Handle base class merges
        boolean superRet = super.mergeImports(doc, docElm);
        return superRet || docChanged;
    }

    /**
     * Does all the work for merging a single schema of the merge document
     * into the existing schema with the same target namespace.
     * 
     * @param newSchema new schema from a merged document
     * @param existingList hashmap of existing schemas
     * @param origDoc the base document
     * @return always <tt>true</tt>
     */
    protected boolean mergeOneSchema(Element newSchema, HashMap existingList,
            DocumentInstance origDoc) {

        String tns = newSchema
                .getAttribute("targetNamespace");

        // The merge schema's namespace must already be keyed in existingList, or this throws with
        // the namespace as message.
        Element esNode = (Element) existingList.get(tns);

        // import, include and redefine are inserted before the first child element so that they
        // come ahead of the declarations. XML Schema requires those three to precede other
        // top-level components. import is keyed by namespace, and include and redefine by
        // schemaLocation.
        if (esNode == null) {
            throw new IllegalArgumentException(tns);
        }

        // process imports by namespace
        mergeNamedThings("import", "namespace", newSchema,
            esNode, true);

        // catch possible schema locations
        mergeNamedThings("include",
            "schemaLocation", newSchema, esNode, true);

        mergeNamedThings("redefine",
            "schemaLocation", newSchema, esNode, true);

        // process single-value schema elements
        for (int i = 0; i < topLvlSchemaElements.length; i++) {
            // Named top-level components are keyed by "name". A match replaces the base component
            // in place, and new ones are appended.
            String curType = topLvlSchemaElements[i];
            mergeNamedThings(curType, newSchema, esNode);
        }

        return true;
    }

    @Override
    protected void mergeMessages(DocumentInstance doc, Element firstMsg,
            Element ptEle) {
        // similar to mergeSchema, avoid null pointers via checking for
        // mergeDoc presence
        if (m_mergeDoc != null) {
            boolean docChanged = false;

            Iterator msgNodes = DOM.getChildElements(m_mergeRoot,
                "http://schemas.xmlsoap.org/wsdl/", "message").iterator();

            // merge only if the fragment has any message definition
            if (msgNodes.hasNext()) {
                // The fetched element is not used; the check only tells whether the merge root has
                // any message.
                Element elm = (Element) msgNodes.next();

                // Messages are keyed by name against the base root's children. A same-named
                // message is replaced in place, and new ones are inserted before ptEle, which must
                // be non-null.
                mergeNamedThings("message", "name",
                    m_mergeRoot, ptEle.getOwnerDocument().getDocumentElement(),
                    false, ptEle);
                docChanged = true;
            }

            if (docChanged) {
                doc.invalidate();
            }
        }
    }

    /**
     * Adds message(s) to WSDL, clearing out messages of the current fragment
     * first.
     */
    protected void mergeMessages(DocumentInstance doc, Element firstMsg,
            Element ptEle, String dummy) {
        // similar to mergeSchema, avoid null pointers via checking for
        // mergeDoc presence
        boolean mergedMessages = false;
        if (m_mergeDoc != null) {

            // Reports the missing portType as an error and stops, since ptEle is needed to place
            // the messages.
            if (null == ptEle) {
                // expect a portType to insert messages before
                getErrors();
                reportErrorWithID(ErrorList.ERROR, null, null,
                    "wsdl-merge-no-message-porttype", new String[0]);
                return;
            }

            // if fragmentName, clear out messages previously merged from it
            if (null != m_fragmentName) {
                ArrayList dumpList = new ArrayList();
                // Walks forward from firstMsg and stops at the first element that is not a WSDL
                // message. Only that contiguous run of messages is checked for this fragment's
                // stamp.
                for (Node n = firstMsg; n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        Element dropMe = (Element) n;

                        if (!"message".equals(dropMe.getLocalName())
                                || !"http://schemas.xmlsoap.org/wsdl/".equals(dropMe.getNamespaceURI())) {
                            break;
                        }

                        if (m_fragmentName.equals(dropMe.getAttributeNS(
                            "http://namespace.raldevik.com/wsdlExtensions",
                            "sourceFragment"))) {
                            dumpList.add(dropMe);
                        }
                    }
                }
                // Collected first and removed afterwards, because removing a node mid-walk would
                // end the getNextSibling chain.
                if (!dumpList.isEmpty()) {
                    Iterator it = dumpList.iterator();
                    while (it.hasNext()) {
                        Element e = (Element) it.next();
                        e.getParentNode().removeChild(e);
                    }
                    doc.invalidate();
                }
            }

            Iterator msgNodes = DOM.getChildElements(m_mergeRoot,
                "http://schemas.xmlsoap.org/wsdl/", "message").iterator();

            while (msgNodes.hasNext()) {
                Element elm = (Element) msgNodes.next();

                // import messages and insert them before the portType
                Element newElm = (Element) XMLUtils.importNode(elm,
                    ptEle.getOwnerDocument());

                if (null != m_fragmentName) {
                    annotateWithFragmentName(newElm);
                }
                // Each merged message goes directly before the portType, so messages keep their
                // relative order and stay ahead of it.
                ptEle.getParentNode().insertBefore(newElm, ptEle);
                mergedMessages = true;
            }
            if (mergedMessages) {
                doc.invalidate();
            }
        }
    }

    @Override
    protected void mergePortType(DocumentInstance doc, Element ptElement) {
        // similar to mergeSchema, avoid null pointers via checking for
        // mergeDoc presence
        if (m_mergeDoc != null) {
            boolean docChanged = false;

            String ptName = ptElement.getAttribute("name");

            Iterator msgNodes = DOM.getChildElements(m_mergeRoot,
                "http://schemas.xmlsoap.org/wsdl/", "portType").iterator();

            while (msgNodes.hasNext()) {
                Element elm = (Element) msgNodes.next();
                String name = elm.getAttribute("name");

                // Matches on the local name attribute only, and only the first merge portType with
                // that name contributes operations.
                if (name.equals(ptName)) {
                    // Get operation(s), and append after pt operations.
                    mergeNamedThings("operation", elm, ptElement);
                    docChanged = true;
                    // merge portType only, break
                    break;
                }
            }

            if (docChanged) {
                doc.invalidate();
            }
            return;
        }
    }

    /**
     * Stores the merged document as the base WSDL of the WSDL collection.
     */
    @Override
    protected void mergeDone(DocumentInstance doc) {
        if (m_wsdlCollection != null) {
            try {
                // The whole merged document is serialized with an identity transform and stored as
                // the collection's base WSDL. A transform failure is reported, not thrown.
                WSDLCollectionHelper.updateBaseWsdl(
                    m_wsdlCollection.getContainingDocument(),
                    doc.transformToString(XSLTFactory.newIdentityTransformer()));
            }  catch (TransformerException t) {
                reportErrorWithID(ErrorList.ERROR, null, t, //$NON-NLS-1$ 
                        "wsdl-update-bad-xform", //$NON-NLS-1$
                        null);
            }
        }
    }

    /**
     * Adds operation(s) of the matching merge binding to the Binding.
     */
    @Override
    protected void mergeBinding(DocumentInstance doc, Element bindingElement) {

        // similar to mergeSchema, avoid null pointers via checking for
        // mergeDoc presence
        if (m_mergeDoc != null) {
            boolean docChanged = false;

            // get binding name
            String bindingName = bindingElement.getAttribute("name");

            Iterator msgNodes = DOM.getChildElements(m_mergeRoot,
                "http://schemas.xmlsoap.org/wsdl/", "binding").iterator();

            // iterate through mergeBindings
            while (msgNodes.hasNext()) {
                Element elm = (Element) msgNodes.next();
                String name = elm.getAttribute("name");
                // Only the first merge binding with the same name contributes operations, which
                // are keyed by operation name.
                if (bindingName.equals(name)) {
                    // Get operation(s), and append after binding operations.
                    mergeNamedThings("operation", elm, bindingElement);
                    // merge binding only, break
                    docChanged = true;
                    break;
                }
            }

            if (docChanged) {
                doc.invalidate();
            }
            return;
        }
    }

    /**
     * Merges the fragments of the merge document's fragment lists into the
     * given fragment list.
     * 
     * @param doc the base document
     * @param fragListElement the fragment list of the base document
     */
    @Override
    protected void mergeFragments(DocumentInstance doc, Element fragListElement) {
        // similar to mergeSchema, avoid null pointers via checking for
        // mergeDoc presence
        if (m_mergeDoc != null) {
            boolean docChanged = false;

            Iterator fragNodes = DOM.getChildElements(m_mergeRoot,
                "http://namespace.raldevik.com/wsdlExtensions",
                "fragmentList").iterator();
            while (fragNodes.hasNext()) {
                Element fragNode = (Element) fragNodes.next();

                // Get fragment elements and merge them into the list
                mergeNamedThings("fragment", fragNode,
                    fragListElement);
                docChanged = true;
            }

            if (docChanged) {
                doc.invalidate();
            }
        }
    }

    /**
     * The namespace and local name written here ("sourceFragment") must match the getAttributeNS
     * lookups in buildChildMap and mergeMessages. Otherwise earlier merged elements are no longer
     * recognized for removal.
     */
    private void annotateWithFragmentName(Element newElm) {

        // add an extension namespace, if needed.
        DOM.addNamespaceAttr(newElm, "apWsdlExt",
            "http://namespace.raldevik.com/wsdlExtensions");
        newElm.setAttributeNS(
            "http://namespace.raldevik.com/wsdlExtensions",
            AP_FRAGMENT_NAME_ATTRIBUTE_QUALIFIED,
            m_fragmentName);
    }

    /**
     * Returns the base children named eName, keyed by nameAttr. Children previously stamped with
     * the current fragment name are removed from the tree and left out of the map. Re-merging the
     * same fragment therefore replaces its earlier output instead of piling up copies.
     */
    private HashMap buildChildMap(String eName, String nameAttr, Element e) {
        NodeList list = e.getChildNodes();
        HashMap map = new HashMap();
        ArrayList dumpList = new ArrayList();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element elm = (Element) n;

                if (elm.getLocalName().equals(eName)) {
                    if (m_fragmentName != null
                            && m_fragmentName.equals(elm.getAttributeNS(
                                "http://namespace.raldevik.com/wsdlExtensions",
                                "sourceFragment"))) {
                        // remove elements previously merged from this fragment
                        dumpList.add(elm);
                    } else {
                        // cache all other items
                        map.put(elm.getAttribute(nameAttr), elm);
                    }
                }
            }
        }
        // Removal is deferred until after the scan because the child NodeList is live. Removing
        // during the loop would shift the indexes and skip nodes.
        if (!dumpList.isEmpty()) {
            Iterator it = dumpList.iterator();
            while (it.hasNext()) {
                Element dumped = (Element) it.next();
                dumped.getParentNode().removeChild(dumped);
            }
        }

        return map;
    }

    /**
     * Merges the named child elements, keyed by their "name" attribute, and
     * appends new ones.
     * 
     * @param eName element local name
     * @param newOnes merge definition
     * @param existing base definition
     */
    private void mergeNamedThings(String eName, Element newOnes,
            Element existing) {
        mergeNamedThings(eName, "name", newOnes, existing, false);
    }

    /**
     * Merges the named child elements of newOnes into existing. An element of
     * the merge definition replaces the base element with the same key;
     * elements without a match in the base are added.
     * 
     * @param eName element local name
     * @param nameAttr attribute used as the key of the elements
     * @param newOnes merge definition
     * @param existing base definition
     * @param insertBefore true if new elements should be inserted before the
     *            first child element instead of being appended
     */
    private void mergeNamedThings(String eName, String nameAttr,
            Element newOnes, Element existing, boolean insertBefore) {
        mergeNamedThings(eName, nameAttr, newOnes, existing,
            insertBefore, null);
    }

    /**
     * Merges the named child elements of newOnes into existing. An element of
     * the merge definition replaces the base element with the same key;
     * elements without a match in the base are added.
     * 
     * @param eName element local name
     * @param nameAttr attribute used as the key of the elements
     * @param newOnes merge definition
     * @param existing base definition
     * @param insertBefore true if new elements should be inserted before the
     *            first child element instead of being appended
     * @param insertBeforeElement if non-<tt>null</tt>, new elements are
     *            inserted before this element
     */
    private void mergeNamedThings(String eName, String nameAttr,
            Element newOnes, Element existing, boolean insertBefore,
            Element insertBeforeElement) {

        // cache all old things
        HashMap oldMap = buildChildMap(eName, nameAttr, existing);
        // import all new things,
        NodeList newList = newOnes.getChildNodes();

        for (int i = 0; i < newList.getLength(); i++) {
            Node n = newList.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element elm = (Element) n;
                if (elm.getLocalName().equals(eName)) {
                    // oldMap is built once before the loop, so it does not reflect elements added
                    // or replaced by earlier iterations.
                    Element oldElm = (Element) oldMap.get(elm
                            .getAttribute(nameAttr));
                    // import element
                    Element newElm = (Element) XMLUtils.importNode(elm,
                        existing.getOwnerDocument());

                    if (null != m_fragmentName) {
                        annotateWithFragmentName(newElm);
                    }

                    // search old list to see if element is new.
                    if (oldElm == null) {
                        // The insert point is insertBeforeElement when given, otherwise the first
                        // child element of existing. With no child element at all, the new element
                        // is appended.
                        if (insertBefore || insertBeforeElement != null) {
                            Node insertPoint = insertBeforeElement;
                            if (insertPoint == null) {
                                NodeList childList = existing.getChildNodes();
                                for (int j = 0; j < childList.getLength(); j++) {
                                    if (childList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                        insertPoint = childList.item(j);
                                        break;
                                    }
                                }
                            }
                            if (insertPoint == null) {
                                existing.appendChild(newElm);
                            } else {
                                existing.insertBefore(newElm, insertPoint);
                            }
                        } else {
                            // new element, append
                            existing.appendChild(newElm);
                        }
                    } else {
                        // replace old element.
                        existing.replaceChild(newElm, oldElm);
                    }
                }
            }
        }
    }

    private void updatePortAddress(String portAddress) {
        Collection services = getServices();
        Iterator svcIterator = services.iterator();
        while (svcIterator.hasNext()) {
            Service service = (Service) svcIterator.next();
            if (service != null) {

                Collection ports = service.getPorts();
                Iterator iterator = ports.iterator();
                while (iterator.hasNext()) {
                    Port port = (Port) iterator.next();
                    AddressExtension address = port.getAddress();
                    // Only SOAP addresses that are not dereferenceable get the new location. Any
                    // such port marks the endpoint updated, even if the location was already
                    // equal.
                    if (address instanceof SOAPAddress
                            && !address.isDereferenceable()) {
                        SOAPAddress soapAddress = (SOAPAddress) address;
                        soapAddress.setLocation(portAddress);
                        m_isEndpointUpdated = true;
                    }
                }
            }
        }
    }

    private void deleteExtraServices() {
        Collection services = getServices();
        Iterator iterator = services.iterator();
        while (iterator.hasNext()) {
            Service service = (Service) iterator.next();
            // With m_serviceName null, as after every constructor except (URI, String), no name
            // matches and every service is removed. Each removal marks the endpoint as updated.
            if (!service.getLocalname().equals(m_serviceName)) {
                service.remove();
                m_isEndpointUpdated = true;
            }
        }
    }

    /**
     * Returns the full text of the (possibly modified) WSDL, with types and
     * imports merged.
     */
    public String getText() {
        String revisedDoc = DocumentPrettyPrinter.SimplePrint(getContainingDocument()
                .getDOM());
        return revisedDoc;
    }

    @Override
    protected void processImport(Element elm, URI baseURI)
        throws WSDocumentReader.WSDocumentFileException {

        // only do the following for relative locations
        if (!m_suppressImportUpdates && null != m_originalURI) {
            String location = XMLUtil.getTextAttr(elm, "location");
            // A location counts as relative only when its last ':' is at index 0 or absent. Any
            // later colon, as in a scheme or "c:x", leaves it untouched.
            int index = location.lastIndexOf(":");
            if (index <= 0) {
                // grab the original URL
                String baseURL = m_originalURI.toString();
                // The new location is the original URI up to its last '/' plus '/' plus the
                // location, with no normalization. For example, original "dir/sub/base.wsdl" with
                // "types.xsd" gives "dir/sub/types.xsd", and "../x.xsd" gives "dir/sub/../x.xsd".
                String newLocation = baseURL.substring(0, baseURL.lastIndexOf("/"));
                // then tack on rest of relative path
                newLocation += "/" + location;
                // re-set the location
                elm.setAttribute("location", newLocation);
                m_isImportUpdated = true;
            }
            // Whenever rewriting is active, the superclass resolves against m_originalURI, even
            // for locations left unchanged. The baseURI argument is ignored on this path.
            super.processImport(elm, m_originalURI);
        } else {
            super.processImport(elm, baseURI);
        }
    }

    // rewrite the wsdl's top-level schema imports/includes/redefines
    @Override
    protected void processSchemaImports(Element elm, URI baseURI) {
        // Locations are rewritten before the superclass call so that it sees the rewritten values.
        // The superclass receives m_originalURI here when one was given, and baseURI otherwise.
        rewriteSchemaLocations(DOM.getChildElements(elm,
            "http://www.w3.org/2001/XMLSchema", "import")
                .iterator());
        rewriteSchemaLocations(DOM.getChildElements(elm,
            "http://www.w3.org/2001/XMLSchema", "include")
                .iterator());
        rewriteSchemaLocations(DOM.getChildElements(elm,
            "http://www.w3.org/2001/XMLSchema", "redefine")
                .iterator());
        super.processSchemaImports(elm, null != m_originalURI ? m_originalURI : baseURI);
    }

    private void rewriteSchemaLocations(Iterator it) {
        while (it.hasNext()) {
            Element elm = (Element) it.next();
            rewriteSchemaLocation(elm);
        }
    }

    private void rewriteSchemaLocation(Element locContainingEl) {
        // only do the following for relative locations
        if (!m_suppressImportUpdates && null != m_originalURI) {
            String location = XMLUtil.getTextAttr(locContainingEl,
                "schemaLocation");
            if (location != null) {
                // Uses the same relative-location rule as processImport: no colon, or only a
                // leading one. A missing schemaLocation is skipped.
                int index = location.lastIndexOf(":");
                if (index <= 0) {
                    // grab the original URL
                    String baseURL = m_originalURI.toString();
                    String newLocation = baseURL.substring(0,
                        baseURL.lastIndexOf("/"));
                    // then tack on rest of relative path
                    newLocation += "/" + location;
                    // re-set the location
                    locContainingEl.setAttribute(
                        "schemaLocation", newLocation);
                    m_isImportUpdated = true;
                }
            }
        }
    }

    /**
     * Returns whether the WSDL has been updated from the original in any way.
     */
    public boolean isWsdlUpdated() {
        // True after any endpoint change from update() or any rewritten import or schema location.
        return m_isEndpointUpdated || m_isImportUpdated;
    }

    /**
     * Returns whether the endpoint has been updated.
     */
    public boolean isEndpointUpdated() {
        return m_isEndpointUpdated;
    }

    /**
     * Returns whether any relative import URLs have been updated.
     */
    public boolean isImportUpdated() {
        return m_isImportUpdated;
    }

    /**
     * Returns whether the SOAP addresses of all ports are dereferenceable.
     **/
    public boolean portsDereferenceable() {

        Collection services = getServices();
        Iterator svcIterator = services.iterator();

        boolean retValue = true;
        while (svcIterator.hasNext()) {
            Service service = (Service) svcIterator.next();
            if (service != null) {
                Collection ports = service.getPorts();
                Iterator iterator = ports.iterator();
                while (iterator.hasNext()) {
                    Port port = (Port) iterator.next();
                    // Only SOAP addresses are checked. Returns false at the first one that is not
                    // dereferenceable, and true when there are none.
                    AddressExtension address = port.getAddress();
                    boolean isDeferencenceable = !(address instanceof SOAPAddress) || address.isDereferenceable();
                    if (!isDeferencenceable) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Exception class for error occurring during merge operations.
     */
    static public class WSDLMergeException extends
            WSDocumentReader.WSDocumentFileException {

        WSDLMergeException(String msg) {
            super(msg);
        }
    }

}
