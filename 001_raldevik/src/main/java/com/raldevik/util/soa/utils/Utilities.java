package com.raldevik.util.soa.utils;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.Assert;
import com.raldevik.util.ExceptionUtil;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.IServiceCallRecord;
import com.raldevik.util.soap.SOAPDom;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.intrinsics.DateTime;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contains miscellaneous utility routines and constants
 *
 */
public final class Utilities implements ListCreator {
    static final String LOGGER_NAME = "com.raldevik.util.soa.utils.Utilities";

    public static final String SOAP_ACTION_URI_HOST = "soa.vendor.example";

    private static Logger logger = APLogManager.getLogger(LOGGER_NAME);

    private static final String NS_PREFIX = "tns";

    private static TextManager errors = Package.errors;

    /**
     * Shared and unmodifiable: a constructor given this map throws UnsupportedOperationException
     * if it tries to store into it.
     */
    private static Map m_emptyMap = Collections.unmodifiableMap(new HashMap(1));
    private static Object[] m_emptyMapArray = { m_emptyMap };

    private static final String SOAFaultNS = "http://schemas.vendor.example/util/soa/types";
    private static final String SOAFaultPrefix = "fault";
    private static final String SOAFaultLocal = "SOAFault";
    private static final String RemoteStackTraceLocal = "remoteStackTrace";

    static final Utilities listCreator = new Utilities();

    /**
     * The only instance is listCreator, the default ListCreator used by copyFrom.
     */
    private Utilities() {
    }

    /**
     * owner is ignored; the result is a plain TypedList of memberType.
     */
    public TypedList createList(Object owner, Class memberType) {
        return new TypedList(memberType);
    }

    /**
     * Converts a boolean to its string representation
     */
    public static String toString(boolean b) {
        // Lowercase xsd:boolean form.
        return b ? "true" : "false";
    }

    /**
     * Parses the string representation of a boolean ("true" or "1")
     */
    public static boolean parseBoolean(String s) {
        // Only the exact lowercase "true" or "1" gives true; "TRUE", "yes" or " true" give false.
        // A null argument throws NullPointerException.
        return s.equals("true") || s.equals("1");
    }

    /**
     * Creates a QName object which mimics the passed element or attribute
     *
     * @param node - element or attribute Node for which a QName is to be
     *            created
     */
    public static QName createQName(Node node) {
        final String uri = node.getNamespaceURI();
        // Nodes created without a namespace (DOM Level 1 methods) report a null local name, so the
        // node name is used in that case.
        final String local = uri == null ? node.getNodeName() : node.getLocalName();
        return new QName(uri, local);
    }

    private static Map constructorMap = new HashMap();

    /**
     * Creates a new instance of a DataClass for which only the type object is
     * known
     *
     * @param template -
     *            instance of the DataClass type whose type should be
     *            instantiated
     * @param valuesMap -
     *            Map optionally containing backdoor information to data
     *            class constructor
     */
    public static Object newInstance(Object template, Map valuesMap) throws DeserializationException {
        Constructor cstr;
        final Class clazz = template.getClass();
        // Only the lookup and cache fill are locked; the constructor is invoked outside the lock.
        // Entries are never removed, so each class looked up stays in the map.
        synchronized (constructorMap) {
            cstr = (Constructor)constructorMap.get(clazz);
            if (cstr == null) {
                // Discover the cstr!
                try {
                    // getConstructor finds only a public constructor taking a single Map. A class
                    // without one fails with IllegalArgumentException, not
                    // DeserializationException.
                    cstr = clazz.getConstructor(new Class[]{Map.class});
                }
                catch (NoSuchMethodException ex) {
                    throw new IllegalArgumentException(errors.getText("dont-have-a-constructor",
                                                                      new Object[]{clazz}));
                }
                constructorMap.put(clazz, cstr);
            }
        }
        return newInstance(cstr, valuesMap);
    }

    /**
     * Invokes a data class constructor with no parameters and handles various
     * exceptions
     *
     * @param cstrctr -
     *            Constructor object
     */
    public static Object newInstance(Constructor cstrctr) throws DeserializationException {
        return newInstance(cstrctr, m_emptyMap);
    }

    /**
     * Invokes a data class constructor and handles various exceptions
     *
     * @param cstrctr -
     *            Constructor object
     * @param valuesMap -
     *            Map optionally containing backdoor information to data
     *            class constructor
     */
    public static Object newInstance(Constructor cstrctr, Map valuesMap) throws DeserializationException {
        try {
            // The shared empty map is recognised by identity so its prebuilt argument array can be
            // reused. An equal but different empty map takes the other branch.
            if (valuesMap == m_emptyMap) {
                return cstrctr.newInstance(m_emptyMapArray);
            }
            else {
                return cstrctr.newInstance(new Object[]{valuesMap});
            }
        }
        catch (InvocationTargetException ex) {
            throw new DeserializationException(ExceptionUtil.getMessage(ex.getTargetException()));
        }
        catch (Exception ex) {
            throw new DeserializationException(ExceptionUtil.getMessage(ex));
        }
    }

    /**
     * For a given QName object return a string of the form prefix:name (or
     * just name if the QName has no prefix) to be used for serialization
     *
     * @param qn -
     *            QName object for which the string should be created
     * @param namespaces -
     *            NamespaceGenerator object which should be used to resolve a
     *            namespace URI of a QName
     */
    public static String getQNameString(QName qn, NamespaceGenerator namespaces) {
        final String ns = qn.getNamespace();
        final String local = qn.getLocalname();
        // A null or empty namespace gives the bare local name with no prefix.
        if (ns == null || ns.equals("")) {
            // barebone name, no prefix needed
            return local;
        }
        // Example: if the generator gives prefix p for the namespace and the local name is
        // "Order", the result is "p:Order". The buffer is sized exactly for that.
        final String pfx = namespaces.getPrefix(ns);
        final StringBuffer qname = new StringBuffer(pfx.length() + local.length() + 1);
        qname.append(pfx).append(':').append(local);
        return qname.toString();
    }

    /**
     * Creates a QName object of a QName string encountered during the
     * deserialization process
     *
     * @param string -
     *            QName in the string format as encontered in the XML document
     * @param res -
     *           PrefixResolver object which should be used to resolve a
     *            namespace URI of a QName
     */
    public static QName makeQName(String string, PrefixResolver res) {
        try {
            return new QName(string, res);
        }
        catch (QName.UnknownNamespaceException ex) {
            // An unresolvable prefix becomes an unchecked IllegalStateException.
            throw new IllegalStateException(ExceptionUtil.getMessage(ex));
        }
    }

    /**
     * Converts a Date into its legal CST string representation suitable as part
     * of SOAP or for data serialization
     *
     * @param date - Date object to be converted into string
     */
    public static String getDateString(Date date) {
        return DateTime.getDateTime(date.getTime());
    }

    /**
     * Converts a legal CST string representation of a date into an
     * equivalent Date object
     *
     * @param string - legal CST string representation of Date
     */
    public static Date makeDate(String string) {
        try {
            return new Date(DateTime.getSystemTime(string));
        }
        catch (ParseException ex) {
            // An unparsable date becomes an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(ExceptionUtil.getMessage(ex));
        }
    }

    /**
     * Creates a SOAP envelope
     *
     * @param ns - namespace of the element to be created which wraps the list
     *            of array elements
     * @param localname - element name of the wrapper
     */
    public static Element createSOAPWrapper(String ns, String localname) {
        final Document doc = createDocument();
        // The returned node is the wrapper child inside the body, not the body. Its owner document
        // holds the whole envelope.
        final Element body = SOAPDom.SOAP1_1.createBody(SOAPDom.SOAP1_1.createEnvelope(doc));
        final Element child = DOM.createChildElement(body, ns, NS_PREFIX, localname);
        // A null namespace leaves the child unprefixed in effect, and no xmlns:tns declaration is
        // added.
        if (ns != null) {
            DOM.addNamespaceAttr(child, NS_PREFIX, ns);
        }
        // A trailing newline, so the first appended element starts on its own line.
        child.appendChild(doc.createTextNode("\n"));
        return child;
    }

    /**
     * Creates a SOAP envelope
     */
    public static Element createSOAPWrapper() {
        return createSOAPWrapper((Element)null);
    }

    /**
     * Creates a SOAP envelope with a header
     */
    public static Element createSOAPWrapper(Element header) {
        Document doc = createDocument();
        Element env = SOAPDom.SOAP1_1.createEnvelope(doc);
        // A header is imported, deep, only when it has at least one child element. Appending it
        // before createBody keeps Header ahead of Body, as SOAP requires.
        if (header != null && DOM.getFirstChildElement(header) != null) {
            env.appendChild(doc.importNode(header, true));
        }
        Element body = SOAPDom.SOAP1_1.createBody(env);
        return body;
    }

    /**
     * Creates a SOAP envelope with a header optimized for serialization.
     *
     */
    public static XMLCreator createSOAPWrapperToSerialize(Element header) {
        XMLCreator creator = new XMLCreator(true, false);

        SOAPDom.SOAP1_1.createEnvelope(creator);

        // The header is written between the envelope start and the body start; the writer is
        // sequential, so this order cannot change.
        if (header != null && DOM.getFirstChildElement(header) != null) {
            creator.appendDOMElement(header);
        }

        SOAPDom.SOAP1_1.createBody(creator);
        return creator;
    }

    /**
     * Creates a SOAP envelope with a header optimized for serialization
     * into FastInfoset.
     *
     */
    public static void serializeSOAPWrapperToFI(FastInfosetSerializer fiss, Element header)
        throws IOException {
        // begin envelope
        SOAPDom.SOAP1_1.createEnvelope(fiss);

        // As in the XMLCreator variant, the header must be written before the body is begun.
        if (header != null && DOM.getFirstChildElement(header) != null) {
            fiss.put(header);
        }

        // begin body
        SOAPDom.SOAP1_1.createBody(fiss);
    }

    /**
     * Creates a new DOM Document to be used for utility purposes
     *
     */
    public static Document createDocument() {
        // Every utility document is created with the AP_INCREMENTAL parser feature.
        return DocumentInstanceFactory.newDocument(ParserFeatures.AP_INCREMENTAL);
    }

    /**
     * Serializes the detail part of the Exception to SOAP Fault.  If the caught
     * fault can be serialized, serializing of the detail part is performed exactly
     * as the serialization of the data class is being performed.
     * Note that the thrower of the fault might NOT have the original Fault data
     * class on the classpath, so make sure to fallback to create the DOM element
     * out of the fault exception.
     */
    public static Element makeFaultDetail(Document doc,
                                          SOAPFaultException fault,
                                          String strace,
                                          TypedList svcCallStack) {
        Element detail = null;

        // set stack trace and service call stack
        fault.setRemoteStackTrace(strace);
        // The stack trace and the call stack are set before serializing, so they become part of
        // the detail written below.
        fault.setServiceCallStack(svcCallStack);

        // Any failure while serializing falls back to the fault's existing detail element. That
        // may be null, which createFaultFromThrowable handles.
        try {
            if (fault.canBeSerialized()) {
                // The fragment is serialized under a throwaway parent that is never attached to
                // doc. Only its first child element is returned.
                Element parent = doc.createElement("dummy");
                String ns = null, tag = null;
                QName globalElm = fault.getGlobalElement();
                if (globalElm != null) {
                    ns = globalElm.getNamespace();
                    tag = globalElm.getLocalname();
                }
                fault.serialize(parent, new NamespaceGenerator(), ns, tag);
                detail = (Element)DOM.getFirstChildElement(parent);
            }
            else {
                detail = SOAPFaultException.createFaultDetail(fault, doc);
            }
        } catch (Exception wtf) {
            // try to fall-back to create simple SOA Fault element
            detail = fault.getFaultdetail();
        }

        return detail;
    }

    /**
     * Creates a SOAP Fault DOM Document out of a Throwable.  <br> If it is
     * not a SOAPFaultException, the original exception message is used to
     * assemble a new SOAPFaultException, similar to what is done in RPC
     * routines
     *
     * @param ex - Throwable to be converted
     * @return - Document containing a SOAP Fault element
     */
    public static Document createFaultFromThrowable(Throwable ex) {
        return createFaultFromThrowable(ex, null, null);
    }

    /**
     * Creates a SOAP Fault DOM Document out of a Throwable.  <br> If it is
     * not a SOAPFaultException, the original exception message is used to
     * assemble a new SOAPFaultException, similar to what is done in RPC
     * routines
     *
     * @param ex - Throwable to be converted
     * @param strace - String that contains local stack trace
     * @return - The converted Document containing a SOAP Fault element
     */
    public static Document createFaultFromThrowable(Throwable ex, String strace,
                                                    IServiceCallRecord svcRec) {
        final Element body = createSOAPWrapper();
        // With no trace supplied, the trace is taken from ex itself.
        if (strace == null) {
            strace = StackTrace.getStackTrace(ex);
        }

        final TypedList svcCallStack = SOAPFaultException.createServiceCallStack(ex, svcRec);
        // SOAPFaultExceptions keep their own code, string and actor. Any other Throwable becomes a
        // "Server" fault with its message, no actor and severity 0.
        if (ex instanceof SOAPFaultException) {
            final SOAPFaultException sfx = (SOAPFaultException) ex;
            Element detail = makeFaultDetail(body.getOwnerDocument(), sfx, strace, svcCallStack);
            // A null detail from makeFaultDetail is replaced by a generic SOA fault detail that
            // carries the fault's severity.
            if(detail == null) {
              detail = createSOAFaultDetail(strace, svcCallStack, sfx.getSeverity(), body.getOwnerDocument());
            }
            SOAPDom.SOAP1_1.createFault(body, sfx.getFaultcode(),
                                        sfx.getFaultstring(),
                                        sfx.getFaultactor(),
                                        detail);
        }
        else {
            // make up the exception message with the one that happened
            SOAPDom.SOAP1_1.createFault(body, "Server", ExceptionUtil.getMessage(ex),
                                        null,
                                        createSOAFaultDetail(strace, svcCallStack, 0, body.getOwnerDocument()));
        }

        // The whole envelope is returned, not just the body.
        return body.getOwnerDocument();
    }

    public static Element createSOAFaultDetail(String strace,
                                               TypedList svcStack,
                                               int severity,
                                               Document doc) {
    Element detail = null;
    try {
      detail = SOAPFaultException.createFaultDetail(strace, svcStack, severity, doc);
    }
    catch (Exception wtf) {
        // try to fall-back to create simple SOA Fault element
        detail = DOM.createElementWithNamespaceDecl(doc, SOAFaultNS, SOAFaultPrefix, SOAFaultLocal);
        // Fallback: a bare fault:SOAFault holding only a fault:remoteStackTrace text child.
        // Severity and the call stack are dropped. checkForRemoteStackTrace recognises exactly
        // this shape.
        Element remoteStackTrace = doc.createElementNS(SOAFaultNS, SOAFaultPrefix+":"+RemoteStackTraceLocal);
        detail.appendChild(remoteStackTrace);
        remoteStackTrace.appendChild(doc.createTextNode(strace));
    }
    return detail;
    }

    /**
     * Inspects the passed SOAPFaultException if it contains a SOA
     * fault element. If it does, it extracts the remote stack trace (as XML)
     * into a string and stores it as the remote stack trace of the exception.
     *
     * @param ex - SOAPFaultException object to be analyzed
     */
    public static void checkForRemoteStackTrace(SOAPFaultException ex) {
        final Element detail = ex.getFaultdetail();

        // Only the first child element of the detail is examined, and only the first child element
        // inside it. Later siblings are never looked at.
        final Element soaFault = (detail == null ? null : (Element)DOM.getFirstChildElement(detail));
        if (soaFault != null) {
            if (SOAFaultNS.equals(soaFault.getNamespaceURI()) &&
                SOAFaultLocal.equals(soaFault.getLocalName())) {
                final Element remoteStack = (Element)DOM.getFirstChildElement(soaFault);
                if (remoteStack != null) {
                    if (SOAFaultNS.equals(remoteStack.getNamespaceURI()) &&
                       RemoteStackTraceLocal.equals(remoteStack.getLocalName())) {
                       // The stored trace is the serialized remoteStackTrace element, markup
                       // included, not just its text.
                       ex.setRemoteStackTrace(XMLUtils.getNodeString(remoteStack));
                    }
                }
            }
        }
    }

    /**
     * Convenience method to pick up a shared copy of an empty Map object.
     */
    public static Map emptyMap() {
        return m_emptyMap;
    }

    /**
     * Logs a text message to a Logger if the latter is enabled.
     */
    public static void logMessage(Level lvl, String text) {
        logger.log(lvl, text);
    }

    /**
     * Logs a Node to a Logger if the latter is enabled.
     *
     * @param lvl -
     *            Level of the operation code
     * @param node -
     *            XML Document node as Element
     */
    public static void logMessage(Level lvl, String opcode, Node node) {
        logMessage(lvl, opcode, null, node);
    }

    /**
     * Logs a Node, according to the message format string opcode to a Logger
     * if the latter is enabled.
     *
     * @param lvl -
     *            Level of the operation code
     * @param node -
     *            XML Document node as Element
     */
    public static void logMessage(Level lvl, String opcode, Object[] params, Node node) {
        // The opcode is logged as a message with params, and the node as a second record.
        logger.log(lvl, opcode, params);
        if (node != null) {
            try {
                // The whole owning document is rendered, not just the node. A rendering failure is
                // dropped so that it does not reach the caller.
                final Document doc = node.getOwnerDocument();
                final IdentityTransformer ident = XSLTFactory.newIdentityTransformer();
                final String str = ident.transformToString(doc);
                logger.log(lvl, str);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Logs two texts message with same log level - according to the message
     * format string opcode to a Logger if the latter is enabled.
     *
     * @param lvl -
     *            Level of the operation code
     * @param msg -
     *            Message text
     */
    public static void logMessage(Level lvl, String opcode, String msg) {
        logMessage(lvl, opcode, null, msg);
    }

    /**
     * Logs the message, according to the message
     * format string opcode to a Logger if the latter is enabled.
     *
     * @param lvl -
     *            Level of the operation code
     * @param msg -
     *            Message text
     */
    public static void logMessage(Level lvl, String opcode, Object[] params,
                                  String msg) {
        logger.log(lvl, opcode, params);
        // Two separate log records: the formatted opcode, then msg.
        logger.log(lvl, msg);
    }

    public static void mandatoryPropertyUnset(String propName, QName schemaType)
        throws SerializationException {
        // Always throws. The void return type means call sites read as if execution continues, but
        // it never does.
        throw new SerializationException(errors.getText("Mandatory-property",
                                                        new Object[]{propName,
                                                                     schemaType}));
    }

    public static void expungedPropertySet(String propName, QName schemaType) {
        // DeserializationException is unchecked here, since no throws clause is needed.
        throw new DeserializationException(errors.getText("Expunged-property",
                                                          new Object[]{propName,
                                                                       schemaType}));
    }

    public static void noGlobalElementForType(QName schemaType) throws SerializationException {
        throw new SerializationException(errors.getText("No-global",
                                                        new Object[]{schemaType}));
    }

    public static void noDelegateSpecified(Class abstractType) {
        throw new RuntimeException(errors.getText("No-delegate", new Object[]{abstractType}));
    }

    public static void unknownProperty(int propNum, Class clazz) {
        throw new IllegalArgumentException(errors.getText("Illegal-proprty-number",
                                                          new Object[]{new Integer(propNum),
                                                                       clazz}));
    }

    // --------------------------------------------------------------------

    /*
     * This is a helper routine which populates the Map passed into it with a
     * list of attributes split off the string (using spaces as delimiters)
     */
    public static void addAttributesToMap(Map map, String key, String attrValue) {
        final List attrs = new ArrayList();
        // The default delimiters are space, tab, newline, carriage return and form feed. Example:
        // "a  b\tc" gives [a, b, c]. An empty or blank value stores an empty list. Any earlier
        // entry under key is replaced.
        final StringTokenizer tokenizer = new StringTokenizer(attrValue);
        while (tokenizer.hasMoreTokens()) {
            attrs.add(tokenizer.nextToken());
        }
        map.put(key, attrs);
    }

    /*
     * Debugging helper routine which writes a dumpable form of a node
     */
    public static void dumpXML(String msg, Node node) {

        // Writes to System.err. Serialization failures are printed there instead of being thrown.
        System.err.println(msg);
        System.err.println("----------------------------------------");
        try {
            final IdentityTransformer ident = XSLTFactory.newIdentityTransformer();
            final byte[] bytes = ident.transformToBytes(node);
            System.err.write(bytes);
        }
        catch (Exception ex) {
            System.err.println(ExceptionUtil.getMessage(ex));
            ex.printStackTrace(System.err);
        }
        System.err.println();
        System.err.println("----------------------------------------");
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serialize(DataClass object, Node parent,
                                       NamespaceGenerator namespaces,
                                       String tagUri,
                                       String tagLocal)
                                       throws SerializationException {
        // serializeFragment runs first, so the element and all its nested content exist before the
        // xsi:type prefix and the namespace declarations are settled.
        final Element element = object.serializeFragment(parent, namespaces, tagUri, tagLocal);
        final QName schemaType = object.getSchemaType();
        final String schemaPrefix = namespaces.getPrefix(schemaType.getNamespace());
        DOM.addNamespaceAttr(element, "xsi", "http://www.w3.org/2001/XMLSchema-instance");
        element.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type",
                               schemaPrefix + ":" + schemaType.getLocalname());
        // Namespace definitions are added last. By then every prefix requested while writing the
        // content and the xsi:type has been given out, so the declarations cover all of them.
        namespaces.addNamespaceDefinitions(element);
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static Element serializeFragment(DataClass object,
                                                  Node parent,
                                                  NamespaceGenerator namespaces,
                                                  String tagUri,
                                                  String tagLocal)
                                                  throws SerializationException {
        final boolean parentIsDoc = (parent.getNodeType() == Node.DOCUMENT_NODE);
        // When parent is itself the Document, its getOwnerDocument() returns null, so it has to be
        // used directly.
        final Document parentDoc = parentIsDoc
            ? (Document) parent
            : parent.getOwnerDocument();
        Element element;
        if (tagUri != null) {
            final String prefix = namespaces.getPrefix(tagUri);
            element = parentDoc.createElementNS(tagUri,
                                                prefix + ":" + tagLocal);
        }
        else {
            element = parentDoc.createElement(tagLocal);
        }
        // The leading newline makes nested content start on its own line in the serialized text.
        element.appendChild(parentDoc.createTextNode("\n"));
        parent.appendChild(element);
        object.serializeContents(element, namespaces);
        // A Document may not hold text node children; DOM rejects them with a hierarchy error. So
        // the formatting newline after the element is added only under an element parent.
        if (!parentIsDoc) parent.appendChild(parentDoc.createTextNode("\n"));
        return element;
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static Element createVersioningElement(Document parentDoc,
                                                        Element element,
                                                        String ns,
                                                        String qname) {
        // The version element gets a newline after it in element and a newline inside it, matching
        // the DOM layout used elsewhere.
        final Element version = parentDoc.createElementNS(ns, qname);
        element.appendChild(version);
        element.appendChild(parentDoc.createTextNode("\n"));
        version.appendChild(parentDoc.createTextNode("\n"));

        return version;
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeToString(DataClass object,
                                               XMLCreator creator,
                                               NamespaceGenerator namespaces,
                                               String tagUri,
                                               String tagLocal)
                                               throws SerializationException {

        object.serializeFragmentToString(creator, namespaces, tagUri, tagLocal, null);

        QName schemaType = object.getSchemaType();
        String elmStr = namespaces.getXsiTypeAttribute(schemaType) +
                                namespaces.getNamespaceDefinitionsFragment();
        // The xsi:type and namespace definitions are built only after the whole fragment has been
        // written, so they include every prefix handed out while writing it. They are then
        // inserted into the root start tag.
        creator.insertDeferredAttributes(elmStr);
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeFragmentToString(DataClass object,
                                                       XMLCreator creator,
                                                       NamespaceGenerator namespaces,
                                                       String tagUri,
                                                       String tagLocal,
                                                       String runtimeTypeTag)
                                                       throws SerializationException {
        // A null tagUri writes an unprefixed element.
        if (tagUri != null) {
            final String prefix = namespaces.getPrefix(tagUri);
            creator.beginElementWithPrefix(prefix, tagLocal);
        }
        else {
            creator.beginElement(tagLocal);
        }
        // The runtime type is the first attribute, ahead of any the object adds.
        if (runtimeTypeTag != null)
            creator.addAttr("xsi:type", runtimeTypeTag);

        // Attributes must be written before content while the start tag is still open.
        object.serializeAttributesToString(creator, namespaces);
        object.serializeContentsToString(creator, namespaces);
        creator.endElement();
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeContentsToString(
                                                       boolean selectAttrs,
                                                       DataClass object,
                                                       XMLCreator creator,
                                                       NamespaceGenerator namespaces,
                                                       SOAPropertyDescriptor[] props,
                                                       String verNS,
                                                       String verName,
                                                       Class clazz)
                                                       throws SerializationException {
        final PropertyDataHolder holder = namespaces.getDataHolder();

        int versionDepth = -1;
        for (int i = 0; i < props.length; ++i) {
            final SOAPropertyDescriptor desc = props[i];
            if (desc.getLifecyclePhase() >= 2
                // Throwaway marker for nested properties
                || desc.shouldSkipForXML())
                continue;

            // Each call handles only one kind of descriptor: attributes when selectAttrs is true,
            // child content when it is false. Callers run one pass of each, and the attribute pass
            // must come first while the start tag is still open.
            if (selectAttrs != desc.isAttr()) {
                continue;
            }

            final int typeCode = desc.getDataType();
            if (typeCode == 21) {
                // version marker
                final String vPfx = namespaces.getPrefix(verNS);
                // The version element is opened and left open, so every later property of this
                // pass is written inside it. Only the depth of the first version element opened is
                // kept. A later marker opens a nested element without changing versionDepth.
                int depth = creator.beginElementWithPrefix(vPfx, verName);
                if (versionDepth < 0)
                    versionDepth = depth;
                // We use beginElement to write the version data; DOM tree is not used.
                //
                continue;
            }

            final int idx = desc.getPropertyIndex();
            final boolean arrayProp = desc.isArray();
            boolean converted = true;
            Object value = null;
            Object dc = null;

            // A property read as a type first tries the DataClass view. A missing type or a null
            // result falls back to the raw value, so at most one of dc and value is non-null.
            if (!desc.isDeserializedAsType()) {
                value = object.getSOAProperty(idx, clazz, holder, false);
            } else {
                try {
                    dc = object.getSOAPropertyAsDataClass(idx, clazz, holder, false);
                } catch (TypeNotFoundException tnf) {
                    // no dataClass setters, fall back to regular DOM List
                }
                if (dc == null) {
                    value = object.getSOAProperty(idx, clazz, holder, false);
                }
            }

            switch (typeCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // this statement intentionally blank
                //
                break;

            case 8:
            case 9:
                // Codes 8 and 9 clear converted and then run into the mandatory check of codes 10
                // and 11. Their values are written through addAttr or writeElement instead of the
                // Raw variants.
                converted = false;
                // Break intentionally omitted!
            case 10:
            case 11:
                // The mandatory check applies only to singular properties. A null array property
                // is allowed and writes nothing.
                if (!arrayProp && value == null && !desc.isOptional())
                    mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                break;

            case 20: {
                // DataClass reference
                final String tagUri;
                final String tagLocal;
                // Global-element references pass null namespace and local name instead of the
                // descriptor's tag name.
                if (desc.isGlobalElement()) {
                    tagUri = null;
                    tagLocal = null;
                }
                else {
                    final QName tagName = desc.getTagName();
                    tagUri = tagName.getNamespace();
                    tagLocal = tagName.getLocalname();
                }

                if (arrayProp) {
                    final List list = (List) value;
                    if (list != null) {
                        // The list is locked while it is iterated, so writers that lock the same
                        // list cannot change it mid-loop. Its size is read once, before the loop,
                        // and null members are skipped.
                        synchronized (list) {
                            for (int j = 0, size2 = list.size(); j < size2; ++j) {
                                final DataClass soaObj = (DataClass) list.get(j);
                                if (soaObj != null) {
                                    soaObj.serializeFragmentToString(creator, namespaces, tagUri, tagLocal, null);
                                }
                            }
                        }
                    }
                }
                else {
                    final DataClass soaObj = (DataClass) value;
                    if (soaObj == null) {
                        if (!desc.isOptional()) {
                            mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                        }
                    }
                    else {
                        // An xsi:type is written only for a named (non-global) tag whose
                        // descriptor asks for one. The element is then placed in the descriptor's
                        // namespace.
                        if (tagLocal != null && desc.requiresXsiType()) {
                            serializeFragmentToStringWithType(soaObj, namespaces, creator, tagLocal, desc.getNamespace());
                        } else {
                            soaObj.serializeFragmentToString(creator, namespaces, tagUri, tagLocal, null);
                        }
                    }
                }
                continue;
            }

            case 22:
                // DOM element content
                if (arrayProp) {
                    if (desc.isDeserializedAsType() && dc != null) {
                        String namespace = desc.getNamespace();
                        // for the case when the type is DataClass or Any this will be null.
                        // However, if no setters have been generated, from code perspective
                        // this will be treated as type Element. So, we consult the typedlist.
                        serializeFragmentToStringWithType((TypedList) dc, namespaces, creator, desc.getJavaName(), namespace);
                    } else {
                        final List list = (List) value;
                        if (list != null) {
                            synchronized (list) {
                                for (int j = 0, size2 = list.size(); j < size2; ++j) {
                                    final Element elm = (Element) list.get(j);
                                    if (elm != null)
                                        creator.appendDOMNode(elm);
                                }
                            }
                        }
                    }
                }
                else {
                    if (dc != null) {
                        // must be deserializedAsType
                        Assert.check(desc.isDeserializedAsType(), "must be deserializedAsType");
                        String namespace = desc.getNamespace();
                        // serializeFragmentToStringWithType asserts that its namespace is
                        // non-null. When the descriptor carries none, the schema type namespace of
                        // the value is used instead.
                        if (namespace == null) {
                            // For the case when the type is simply DataClass or Any,
                            // thenamespace will be null (since it's not required for code gen)
                            // grab the namespace from the dataclass.
                            namespace = ((DataClass)dc).getSchemaType().getNamespace();
                        }
                        serializeFragmentToStringWithType((DataClass) dc, namespaces, creator, desc.getJavaName(), namespace);
                    } else {
                        final Element elm = (Element) value;
                        if (elm == null) {
                            if (!desc.isOptional()) {
                                mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                            }
                        }
                        else {
                            creator.appendDOMNode(elm);
                        }
                    }
                }

                continue;

            default:
                throw new IllegalStateException("Illegal data type " + typeCode);
            }

            // simple-typed property
            if (arrayProp) {
                final List list = (List) value;
                if (list != null) {
                    synchronized (list) {
                        for (int j = 0, size2 = list.size(); j < size2; ++j) {
                            final Object item = list.get(j);
                            if (item != null) {
                                serializeSimplePropertyToString(creator,
                                                                desc,
                                                                namespaces,
                                                                holder.getStringRepresentation(desc, object, namespaces, item),
                                                                converted);
                            }
                        }
                    }
                }
            }
            else {
                serializeSimplePropertyToString(creator,
                                                desc,
                                                namespaces,
                                                holder.getStringRepresentation(desc, object, namespaces, value),
                                                converted);
            }
        }

        // Only the element pass appends the versioning element and closes the version elements.
        // The attribute pass must not do this, or the work would happen twice per object.
        if (!selectAttrs) {    // once for each object
            final Element verCont = object.getVersioningElement(clazz);
            if (verCont != null) {
                creator.appendDOMNode(verCont);
            }

            // Closes the version elements opened in the loop by passing the depth of the first
            // one. This happens after the versioning element is appended, so that element ends up
            // inside the innermost open version element.
            if (versionDepth >= 0) {
                creator.endElement(versionDepth);
            }
        }
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeContents(DataClass object,
                                               Element element,
                                               NamespaceGenerator namespaces,
                                               SOAPropertyDescriptor[] props,
                                               String verNS,
                                               String verName,
                                               Class clazz)
                                               throws SerializationException {
        final PropertyDataHolder holder = namespaces.getDataHolder();
        final Document parentDoc = element.getOwnerDocument();

        for (int i = 0; i < props.length; ++i) {
            final SOAPropertyDescriptor desc = props[i];

            if (desc.getLifecyclePhase() >= 2
                // Throwaway marker for nested properties
                || desc.shouldSkipForXML())
                continue;

            final int idx = desc.getPropertyIndex();
            final int typeCode = desc.getDataType();
            if (typeCode == 21) {
                // version marker
                final String vPfx = namespaces.getPrefix(verNS);
                final Element vElm = parentDoc.createElementNS(verNS,
                                                               vPfx + ":" + verName);
                element.appendChild(vElm);
                element.appendChild(parentDoc.createTextNode("\n"));
                vElm.appendChild(parentDoc.createTextNode("\n"));
                // The version element becomes the new target for this method. Every later
                // property, and the versioning element appended after the loop, is written inside
                // it. A second marker nests one level deeper again.
                element = vElm;   // Some of the new versioning may itself be versioned

                continue;
            }

            final boolean arrayProp = desc.isArray();
            Object value = null;
            Object dc = null;

            if (!desc.isDeserializedAsType()) {
                value = object.getSOAProperty(idx, clazz, holder, false);
            } else {
                try {
                    dc = object.getSOAPropertyAsDataClass(idx, clazz, holder, false);
                } catch (TypeNotFoundException tnf) {
                    // no dataClass setters, fall back to regular DOM List
                }
                if (dc == null) {
                    value = object.getSOAProperty(idx, clazz, holder, false);
                }
            }

            switch (typeCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // this statement intentionally blank
                //
                break;

            case 8:
            case 9:
            case 10:
            case 11:
                if (!arrayProp && value == null && !desc.isOptional())
                    mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                break;

            case 20: {
                // DataClass reference
                final String tagUri;
                final String tagLocal;
                if (desc.isGlobalElement()) {
                    tagUri = null;
                    tagLocal = null;
                }
                else {
                    final QName tagName = desc.getTagName();
                    tagUri = tagName.getNamespace();
                    tagLocal = tagName.getLocalname();
                }

                if (arrayProp) {
                    final List list = (List) value;
                    if (list != null) {
                        synchronized (list) {
                            for (int j = 0, size2 = list.size(); j < size2; ++j) {
                                final DataClass soaObj = (DataClass) list.get(j);
                                if (soaObj != null) {
                                    soaObj.serializeFragment(element, namespaces, tagUri, tagLocal);
                                }
                            }
                        }
                    }
                }
                else {
                    final DataClass soaObj = (DataClass) value;
                    if (soaObj == null) {
                        if (!desc.isOptional()) {
                            mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                        }
                    }
                    else {
                        if (tagLocal != null && desc.requiresXsiType()) {
                            // On the DOM path the typed child is placed in its schema type's
                            // namespace, and the xsi namespace is declared on the parent.
                            serializeFragmentWithType(soaObj, namespaces, element, tagLocal);
                        } else {
                            soaObj.serializeFragment(element, namespaces, tagUri, tagLocal);
                        }
                    }
                }
                continue;
            }

            case 22:
                // DOM element content
                if (arrayProp) {
                    if (desc.isDeserializedAsType() && dc != null) {
                        // for the case when the type is DataClass or Any this will be null.
                        // However, if no setters have been generated, from code perspective
                        // this will be treated as type Element. So, we consult the typedlist.
                        serializeFragmentWithType((TypedList) dc, namespaces, element, desc.getJavaName());
                    } else {
                        final List list = (List) value;
                        if (list != null) {
                            synchronized (list) {
                                for (int j = 0, size2 = list.size(); j < size2; ++j) {
                                    final Element elm = (Element) list.get(j);
                                    if (elm != null)
                                        serializeElementProperty(parentDoc, element, elm,
                                                                 desc.isDeserializedAsType(), namespaces);
                                }
                            }
                        }
                    }
                }
                else {
                    if (dc != null) {
                        // must be deserializedAsType
                        Assert.check(desc.isDeserializedAsType(), "must be deserializedAsType");
                        serializeFragmentWithType((DataClass) dc, namespaces, element, desc.getJavaName());
                    } else {
                        final Element elm = (Element) value;
                        if (elm == null) {
                            if (!desc.isOptional()) {
                                mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                            }
                        }
                        else {
                            serializeElementProperty(parentDoc, element, elm,
                                                     desc.isDeserializedAsType(), namespaces);
                        }
                    }
                }

                continue;

            default:
                throw new IllegalStateException("Illegal data type " + typeCode);
            }

            boolean largeString = false;

            // Codes 8 and 10 have non-printable characters removed here. Only this DOM path does
            // this; the string and FastInfoset paths write those codes unchanged.
            switch (typeCode) {
            case 8:
            case 10:
                largeString = true; // it may need removal of non-printable characters
                break;
            default:
                break;
            }

            // simple-typed property
            if (arrayProp) {
                final List list = (List) value;
                if (list != null) {
                    synchronized (list) {
                        for (int j = 0, size2 = list.size(); j < size2; ++j) {
                            final Object item = list.get(j);
                            if (item != null) {
                                String rep = holder.getStringRepresentation(desc, object, namespaces, item);
                                if (largeString) {
                                    rep = ObjectUtil.removeNonPrintables(rep);
                                }
                                serializeSimpleProperty(parentDoc, element,
                                                        desc, namespaces, rep);
                            }
                        }
                    }
                }
            }
            else {
                String rep = holder.getStringRepresentation(desc, object, namespaces, value);
                if (largeString) {
                    rep = ObjectUtil.removeNonPrintables(rep);
                }
                serializeSimpleProperty(parentDoc, element, desc, namespaces, rep);
            }
        }

        final Element verCont = object.getVersioningElement(clazz);
        if (verCont != null) {
            element.appendChild(XMLUtils.importNode(verCont, parentDoc));
            element.appendChild(parentDoc.createTextNode("\n"));
        }
    }

    // --------------------------------------------------------------------

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void copyFrom(DataClass src, DataClass target,
                                    Deserializer deser,
                                    SOAPropertyDescriptor[] props,
                                    Map valuesMap,
                                    int clonePersistenceState,
                                    ListCreator creator,
                                    Class clazz)
                                    throws SerializationException {
        // When no creator is given, this class acts as the list factory and yields plain
        // TypedLists of the member type.
        if (creator == null)
            creator = listCreator;

        if (props != null && props.length > 0) {
            final PropertyDataHolder holder = new PropertyDataHolder();

            for (int i = 0; i < props.length; ++i) {
                final SOAPropertyDescriptor desc = props[i];

                // Generated primary keys are left out of the copy when clonePersistenceState is 0.
                // All other values copy them.
                if (desc.getLifecyclePhase() >= 2
                    // Throwaway marker for nested properties
                    || desc.shouldSkipForXML()
                    || (desc.isGeneratedPK() && clonePersistenceState == 0)
                )
                    continue;

                boolean isDate = false;
                final int idx = desc.getPropertyIndex();
                Object value;
                switch (desc.getDataType()) {
                // Simple types - copied after the switch
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    break;

                // Modifiable object types
                case 11:
                    isDate = true;
                    break;

                case 20:
                    // Reference types
                    value = src.getSOAProperty(idx, clazz, holder, false);
                    if (desc.isArray()) {
                        // Reference array property
                        final TypedList oldList = (TypedList) value;
                        TypedList newList = (TypedList) target.getSOAProperty(idx, clazz, holder, false);
                        // The target's list is reused only when it already exists and is empty. A
                        // null list, or one that already holds members, is replaced by a new list
                        // from the creator, so copied members are never appended to earlier ones.
                        if (newList == null || newList.size() != 0) {
                            newList = creator.createList(target, desc.getJavaType());
                            target.setSOAProperty(idx, clazz, holder, newList, false);
                        }
                        if (oldList != null) {
                            synchronized (oldList) {
                                for (int j = 0, size2 = oldList.size(); j < size2; ++j) {
                                    DataClass member = (DataClass) oldList.get(j);
                                    // Null members are kept as nulls, so the copy has the same
                                    // size and positions as the source. The serializers, by
                                    // contrast, skip null members.
                                    if (member != null)
                                        member = member.clone(deser, valuesMap, clonePersistenceState);
                                    newList.add(member);
                                }
                            }
                        }
                    }
                    else {
                        // Singular Reference Type
                        if (value == null) {
                            // A missing optional reference leaves the target's current value
                            // unchanged; it is not set to null. A missing mandatory one throws
                            // SerializationException.
                            if (!desc.isOptional()) {
                                mandatoryPropertyUnset(desc.getPropertyName(), src.getSchemaType());
                            }
                        }
                        else {
                            final DataClass cloned = ((DataClass) value).clone(deser, valuesMap, clonePersistenceState);
                            target.setSOAProperty(idx, clazz, holder, cloned, false);
                        }
                    }
                    // Done with reference
                    continue;
                case 22:
                    Object dc = null;
                    value = null;

                    if (!desc.isDeserializedAsType()) {
                        value = src.getSOAProperty(idx, clazz, holder, false);
                    } else {
                        // attempt to get the value as dataClass
                        try {
                            dc = src.getSOAPropertyAsDataClass(idx, clazz, holder, false);
                        } catch (TypeNotFoundException tnf) {
                            // no dataClass setters, fall back to regular DOM List
                        }
                        if (dc == null) {
                            value = src.getSOAProperty(idx, clazz, holder, false);
                        }
                    }

                    if (desc.isArray()) {
                        if (desc.isDeserializedAsType() && dc != null) {
                            try {
                                TypedList cloneDC =
                                    cloneDataClassTypedList((TypedList)dc, deser, valuesMap);
                                // If the deserializer does not know the type, the property is
                                // copied as cloned DOM fragments instead.
                                target.setSOAPropertyAsDataClass(idx, clazz, holder, cloneDC, false);
                            } catch (TypeUnknownToDeserializer tu) {
                                // Unknown Type! fall back to regular DOM List
                                value = src.getSOAProperty(idx, clazz, holder, false);
                                // Wrapper Element List
                                final TypedList oldList = (TypedList) value;
                                // On fallback the raw value is read again, because dc was set and
                                // value is still null at this point.
                                TypedList newList = cloneElementList(oldList, creator, target);
                                target.setSOAProperty(idx, clazz, holder, newList, false);
                            }
                        } else {
                            // Wrapper Element List
                            final TypedList oldList = (TypedList) value;
                            // cloneElementList turns a null source list into an empty list, so the
                            // target never ends up with a null element array.
                            TypedList newList = cloneElementList(oldList, creator, target);
                            target.setSOAProperty(idx, clazz, holder, newList, false);
                        }
                    }
                    else {
                        if (dc != null) {
                            // must be deserializedAsType
                            Assert.check(desc.isDeserializedAsType(), "must be deserializedAsType");
                            try {
                                final DataClass cloned = ((DataClass) dc).clone(deser, valuesMap, clonePersistenceState);
                                target.setSOAPropertyAsDataClass(idx, clazz, holder, cloned, false);
                            } catch (TypeUnknownToDeserializer tu) {
                                // Unknown Type! fall back to regular DOM List
                                value = src.getSOAProperty(idx, clazz, holder, false);
                                // Fallback for an unknown type: deep-clone the raw element.
                                Element elm = XMLUtils.cloneFragment((Element)value);
                                target.setSOAProperty(idx, clazz, holder, elm, false);
                            }
                        } else {
                            // As for references, a null optional element leaves the target's
                            // property untouched rather than clearing it.
                            final Element elm = (Element) value;
                            if (elm == null) {
                                if (!desc.isOptional()) {
                                    mandatoryPropertyUnset(desc.getPropertyName(), src.getSchemaType());
                                }
                            }
                            else {
                                Element elm2 = XMLUtils.cloneFragment((Element)elm);
                                target.setSOAProperty(idx, clazz, holder, elm2, false);
                            }
                        }
                    }

                    continue;

                default:
                    // version marker and other types are not copied here
                    continue;
                }

                // Simple-typed properties (codes 1 to 11) reach this point after the switch.
                // References, element content and all other codes have already continued.
                value = src.getSOAProperty(idx, clazz, holder, false);
                if (desc.isArray()) {
                    final TypedList oldList = (TypedList) value;
                    // Simple arrays always get a fresh list. A null source list becomes an empty
                    // list on the target, not null.
                    final TypedList newList = creator.createList(target, desc.getJavaType());
                    if (oldList != null) {
                        synchronized (oldList) {
                            for (int j = 0, size2 = oldList.size(); j < size2; ++j) {
                                Object member = oldList.get(j);
                                // Date is mutable. Code 11 values are cloned so that source and
                                // copy do not share one Date instance. All other simple members
                                // are shared as they are.
                                if (member != null && isDate)
                                    member = ((Date) member).clone();
                                newList.add(member);
                            }
                        }
                    }
                    target.setSOAProperty(idx, clazz, holder, newList, false);
                }
                else if (!desc.isObjectValued()) {
                    // Primitive-valued properties are always assigned, with no null or mandatory
                    // check.
                    target.setSOAProperty(idx, clazz, holder, value, false);
                }
                else if (value == null) {
                    if (!desc.isOptional()) {
                        mandatoryPropertyUnset(desc.getPropertyName(), src.getSchemaType());
                    }
                }
                else {
                    if (isDate)
                        value = ((Date) value).clone();
                    target.setSOAProperty(idx, clazz, holder, value, false);
                }
            }
        }

        // Versioning content is deep-cloned after all properties, so source and target never share
        // DOM nodes.
        Element versionElm = src.getVersioningElement(clazz);
        if (versionElm != null) {
            target.setVersioningElement
                (clazz, XMLUtils.cloneFragment(versionElm));
        }
    }

    private static TypedList cloneElementList(TypedList oldList, ListCreator creator,
                                                    DataClass target) {
        // The list is always typed as Element, whatever the descriptor's Java type. Null entries
        // are copied as nulls, and a null source gives an empty list.
        final TypedList newList = creator.createList(target, Element.class);
        if (oldList != null) {
            synchronized (oldList) {
                for (int j = 0, size2 = oldList.size(); j < size2; ++j) {
                    Element frag = (Element)oldList.get(j);
                    if (frag != null)
                        frag = XMLUtils.cloneFragment(frag);
                    newList.add(frag);
                }
            }
        }
        return newList;
    }

    private static  void serializeSimpleProperty(Document parentDoc, Element parent,
                                                       SOAPropertyDescriptor desc,
                                                       NamespaceGenerator namespaces,
                                                       String value) {
        // A null string representation writes nothing at all: no empty element and no attribute.
        if (value == null) {
            return;
        }
        final String ns = desc.getTagName().getNamespace();
        final String localname = desc.getTagName().getLocalname();
        final String fullName;
        if (ns != null) {
            final String pfx = namespaces.getPrefix(ns);
            fullName = pfx + ":" + localname;
        }
        else {
            fullName = localname;
        }

        if (desc.isAttr()) {
            if (ns != null) {
                parent.setAttributeNS(ns, fullName, value);
            }
            else {
                parent.setAttribute(fullName, value);
            }
        }
        else {
            Element childElm;
            if (ns != null) {
                childElm = parentDoc.createElementNS(ns, fullName);
            }
            else {
                childElm = parentDoc.createElement(fullName);
            }
            parent.appendChild(childElm);
            // A CDATA descriptor writes the value as a single CDATA section instead of a text
            // node.
            if (desc.isCDATA()) {
                childElm.appendChild(parentDoc.createCDATASection(value));
            }
            else {
                childElm.appendChild(parentDoc.createTextNode(value));
            }
            // Newline after each child element for readable output.
            parent.appendChild(parentDoc.createTextNode("\n"));
        }
    }

    private static  void serializeElementProperty(Document parentDoc, Element parent,
                                                        Element value, boolean isDeserializedAsType,
                                                        NamespaceGenerator namespaces) {
        Node newChild;
        if (!isDeserializedAsType) {
            // The value may belong to another document. DOM refuses to append a node owned by a
            // different document, so it is imported into parentDoc first.
            newChild = XMLUtils.importNode(value, parentDoc);
        } else {
            newChild = importNodeMergingNamespaces(value, parentDoc, namespaces);
        }
        parent.appendChild(newChild);
        parent.appendChild(parentDoc.createTextNode("\n"));
    }

    private static void serializeSimplePropertyToString(XMLCreator creator,
                                                              SOAPropertyDescriptor desc,
                                                              NamespaceGenerator namespaces,
                                                              String value, boolean converted) {
        if (value == null) {
            return;
        }
        final String ns = desc.getTagName().getNamespace();
        final String localname = desc.getTagName().getLocalname();
        String pfx = null;
        if (ns != null) {
            pfx = namespaces.getPrefix(ns);
        }

        if (desc.isAttr()) {
            // When converted is true (codes 1 to 7, 10 and 11), the Raw writer calls are used.
            // Codes 8 and 9 set it to false and go through addAttr or writeElement. A CDATA
            // descriptor overrides this choice for elements.
            if (converted) {
                creator.addAttrRaw(pfx, localname, value);
            }
            else {
                creator.addAttr(pfx, localname, value);
            }
        }
        else {
            // CDATA takes precedence over the converted flag.
            if (desc.isCDATA()) {
                creator.writeElementCDATA(pfx, localname, value);
            }
            else if (converted) {
                creator.writeElementRaw(pfx, localname, value);
            }
            else {
                creator.writeElement(pfx, localname, value);
            }
        }
    }

    public static DataClass attemptDataClassDeserialization(
                ChildIterator children, Deserializer deser,
                Map valuesMap, DeserializationContext dctx) {

        // All three inputs are required; valuesMap may be null.
        Assert.isNotNull(children, "children");
        Assert.isNotNull(deser, "deser");
        Assert.isNotNull(dctx, "dctx");

        DataClass dc = null;

        String explicitType =
            children.getParentAttrValue("http://www.w3.org/2001/XMLSchema-instance", "type");

        // If explicit type is found, turn it on into QName and look for
        // an appropriate DataClass implementation class
        //
        if (explicitType != null) {
            try {
                // The xsi:type prefix is resolved against the parent element. An unknown prefix,
                // an unmapped type or a type that is not a DataClass all give null. Errors from
                // deserializeChild propagate.
                final QName type = new QName(explicitType, children.getQNameResolver(true));
                final Class clazz = deser.getInterfaceForSchemaType(type);

                // An xsi:type that maps to a non-DataClass interface also returns null.
                if (clazz != null) {
                    if (DataClass.class.isAssignableFrom(clazz)) {
                        // Create an instance and deserialize the fragment
                        // into it right away.
                        //
                        dc = (DataClass)deser.newInstance(clazz, valuesMap);
                        // Deserialization runs at once into the new instance, before it is
                        // returned.
                        dc.deserializeChild(deser, children, valuesMap, dctx);
                    }
                }
            } catch (QName.UnknownNamespaceException une) {
                // fall through
            }
        }
        return dc;
    }

    /**
     * Serializes a DataClass object into a DOM Element named tagName, prefixed
     * with the prefix of the namespace of its schema type, and carrying an
     * xsi:type attribute naming the schema type.  The DataClass contents
     * are also serialized.
     */
    public static Element serializeDataClass(DataClass dataClass, String tagName) {
        Assert.isNotNull(dataClass, "dataClass");
        Assert.isNotNull(tagName, "tagName");
        QName schema = dataClass.getSchemaType();
        try {
            Document doc = DocumentInstanceFactory.newDocument();
            String namespace = schema.getNamespace();
            NamespaceGenerator namespaces = new NamespaceGenerator();
            String prefix = namespaces.getPrefix(namespace);
            // Example: tagName "item" and a schema type whose namespace gets prefix p, with local
            // name "Order", give p:item carrying xsi:type="p:Order". Each call uses a fresh
            // NamespaceGenerator and a fresh Document.
            Element element = doc.createElement(prefix + ':' + tagName);
            DOM.addNamespaceAttr(element,"xsi","http://www.w3.org/2001/XMLSchema-instance");
            element.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance","xsi:type",
                                   prefix + ":" + schema.getLocalname());
            dataClass.serializeContents(element, namespaces);
            // Definitions are added after the contents, so prefixes requested by nested properties
            // are declared as well.
            namespaces.addNamespaceDefinitions(element);
            return element;
        } catch (SerializationException e) {
            // SerializationException is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Serialize a TypedList of DataClass into an TypedList of Element
     * The list does not have to be homogeneous
     */
    public static TypedList serializeDataClass(TypedList dataClassArray, String tagName) {
        // Each member is serialized into its own Document. A null member fails the assertion in
        // serializeDataClass.
        TypedList ret = new TypedList(Element.class);
        Iterator iterator = dataClassArray.iterator();
        while (iterator.hasNext()) {
            DataClass dataClass = (DataClass) iterator.next();
            Element element = serializeDataClass (dataClass, tagName);
            ret.add(element);
        }
        return ret;
    }

    /**
     * Serialize a DataClass into an Element
     */
    public static void serializeFragmentWithType(DataClass dataClass,
                                                       NamespaceGenerator namespaces,
                                                       Element parent,
                                                       String tagLocal) throws SerializationException {
        QName schemaType = dataClass.getSchemaType();
        String namespace = schemaType.getNamespace();
        String schemaPrefix = namespaces.getPrefix(namespace);
        Element childElm = dataClass.serializeFragment (parent, namespaces, namespace, tagLocal);
        String localname = schemaType.getLocalname();
        String runtimeType =  schemaPrefix+":"+localname;
        // The xsi namespace is declared on the parent, not on the child.
        DOM.addNamespaceAttr(parent,"xsi", "http://www.w3.org/2001/XMLSchema-instance");
        childElm.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance","xsi:type", runtimeType);
        // A newline follows each typed child inside the parent.
        parent.appendChild(parent.getOwnerDocument().createTextNode("\n"));
    }

    /**
     * Serialize a TypedList of DataClass into an Element
     */
    public static void serializeFragmentWithType(TypedList dataClassArray,
                                                       NamespaceGenerator namespaces,
                                                       Element parent,
                                                       String tagLocal) throws SerializationException {
        Iterator iterator = dataClassArray.iterator();
        while (iterator.hasNext()) {
            DataClass dataClass = (DataClass) iterator.next();
            Utilities.serializeFragmentWithType(dataClass, namespaces, parent, tagLocal);
        }
    }

    /**
     * Serialize a dataClass into a string
     */
    public static void serializeFragmentToStringWithType(DataClass dataClass,
                                                               NamespaceGenerator namespaces,
                                                               XMLCreator creator,
                                                               String tagLocal,
                                                               String parentNamespace) throws SerializationException {
        // Callers must resolve a namespace before calling; the list variant and the singular
        // DataClass branches do this from the schema type.
        Assert.isNotNull(parentNamespace, "parentNamespace");
        Assert.isNotNull(dataClass, "dataClass");
        QName schemaType = dataClass.getSchemaType();
        // The xsi:type value comes from the generator, so its prefix is registered there as well.
        String runtimeType = namespaces.getXsiTypeAttrValue(schemaType);
        dataClass.serializeFragmentToString(creator, namespaces, parentNamespace, tagLocal, runtimeType);
    }

    /**
     * Serialize a TypedList of dataClass into a String
     */
    public static void serializeFragmentToStringWithType(TypedList dataClassArray,
                                                               NamespaceGenerator namespaces,
                                                               XMLCreator creator,
                                                               String tagLocal,
                                                               String namespace) throws SerializationException {
        // if namespace is null, then use the namespace of the first element's type
        Iterator iterator = dataClassArray.iterator();
        while (iterator.hasNext()) {
            DataClass dataClass = (DataClass) iterator.next();
            // Once filled from the first member, namespace stays fixed for the rest of the list.
            // An empty list writes nothing.
            if (namespace == null) {
                namespace = dataClass.getSchemaType().getNamespace();
            }

            Utilities.serializeFragmentToStringWithType(dataClass, namespaces, creator, tagLocal, namespace);
        }
    }

    public static boolean isConsistentDataClassArray(TypedList elementArray, TypedList dataClassArray) {
        int elmSize = elementArray.size();
        int dcSize = dataClassArray.size();
        if (elmSize > 0 && dcSize > 0) {
            // A list may hold plain elements or typed DataClass elements, but not both. Example: 2
            // elements and 0 DataClasses returns false, 0 and 3 returns true, 2 and 3 throws. Two
            // empty lists return false.
            throw new DeserializationException("Cannot handle mixed arrays of generic elements and "+
                                               "DataClass elements. Found " + dcSize +
                                               " elements with xsi:type attribute and " + elmSize + " without.");
        }

        return (dcSize > 0);
    }

    public static TypedList cloneDataClassTypedList(TypedList dataClassArray,
                                                          Deserializer deser,
                                                          Map valuesMap) throws SerializationException {
        // The result is always typed as DataClass, whatever the source list's type. Members are
        // cloned with the two-argument clone.
        TypedList ret = new TypedList(DataClass.class);
        Iterator iterator = dataClassArray.iterator();
        while (iterator.hasNext()) {
            DataClass dataClass = (DataClass) iterator.next();
            ret.add(dataClass.clone(deser, valuesMap));
        }
        return ret;
    }

    public static Node importNodeMergingNamespaces(Element origNode,
                                                         Document target,
                                                         NamespaceGenerator namespaces) {
        Node node = XMLUtils.importNode(origNode, target);
        return node;
    }

    public static String getOperationName(String soapAction) {
        String opname = null;
        if (soapAction != null) {
            // One surrounding quote is removed from each end, independently. A value that starts
            // with a quote but does not end with one still loses the first character.
            if (soapAction.startsWith("\"")) {
                soapAction = soapAction.substring(1);
            }
            if (soapAction.endsWith("\"")) {
                soapAction =
                    soapAction.substring(0, soapAction.length() - 1);
            }
            try {
                URI sauri = new URI(soapAction);
                // Only URIs whose host is SOAP_ACTION_URI_HOST yield a name. Opaque URIs have no
                // host and give null, and so do unparsable values.
                if (SOAP_ACTION_URI_HOST.equals(sauri.getHost())) {
                    opname = sauri.getPath();
                    // Example: a path of "/getQuote" gives "getQuote". An empty path gives "".
                    if (opname.startsWith("/")) {
                        opname = opname.substring(1);
                    }
                }
            } catch (URISyntaxException ex) {
                // not a parsable URI, no operation name
            }
        }

        return opname;
    }

    /*** Serialization to FastInfoset ***/


    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeToFI(DataClass object, FastInfosetSerializer fiss,
                                           NamespaceGenerator namespaces,
                                           String tagUri,
                                           String tagLocal)
                                           throws SerializationException, IOException {
        // The document is started only when none is open, and ended only when it was started here.
        // This lets the method write into an envelope that is already in progress.
        boolean inDoc = fiss.isInDocument();
        if (!inDoc) {
            fiss.beginDocument();
        }
        final QName schemaType = object.getSchemaType();
        final String xsiType = namespaces.getXsiTypeAttrValue(schemaType);

        // FastInfoset cannot add prefix mappings once an element has been written. So all
        // namespaces are collected before the first element, and the xsi:type value is obtained
        // before that so its prefix is collected too.
        object.collectNamespaces(namespaces);
        // Marks this object as root, so its namespace declarations are written on its start tag.
        fiss.setRootObject(true);

        object.serializeFragmentToFI(fiss, namespaces, tagUri, tagLocal, xsiType);

        if (! inDoc) {
            // pair with beginDocument
            fiss.endDocument();
        }
    }

    /**
     * Helper method that serializes all prefix-to-namespace mapping to FI.
     * <p>Unlike other DOM methods, this serialize methods should not attach
     * attributes to the element being currently serialized and by default
     * serializes the same namespaces. Therefore this method is called
     * only once, for the root element of a serialized object.
     */
    public static void insertNamespacesInFastInfoset(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws IOException {
        // Writes every mapping collected so far. It must run after beginElement and before any
        // attribute content or child content of the root element.
        for (NamespaceGenerator.MappingIterator prefixes = namespaces.iterator();
             prefixes.hasNext(); ) {
            final NamespaceGenerator.Mapping map =
                (NamespaceGenerator.Mapping)prefixes.next();
            fiss.addNamespaceAttribute(map.getPrefix(), map.getUri());
        }
    }

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeFragmentToFI(DataClass object, FastInfosetSerializer fiss,
                                                   NamespaceGenerator namespaces,
                                                   String tagUri,
                                                   String tagLocal,
                                                   String runtimeTypeTag)
                                                   throws SerializationException, IOException {

        // The root flag is read before anything is written for this element.
        boolean isRoot = fiss.isRootObject();

        if (tagUri != null) {
            final String prefix = namespaces.getPrefix(tagUri);
            fiss.beginElement(prefix, tagUri, tagLocal);
        } else {
            fiss.beginElement(null, null, tagLocal);
        }

        // Namespace declarations are written only when this object is the root and also carries a
        // runtime type tag. serializeToFI always supplies one.
        if (runtimeTypeTag != null) {
            if (isRoot) {
                // add namespaces
                insertNamespacesInFastInfoset(fiss, namespaces);
            }
            fiss.addAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "type", runtimeTypeTag);
        }

        object.serializeAttributesToFI(fiss, namespaces);
        object.serializeContentsToFI(fiss, namespaces);

        fiss.endElement();
    }

    /**
     * Part of the implementation of the DataClass construct.
     * Should not be used by application programmers.
     */
    public static void serializeContentsToFI(boolean selectAttrs,
                                                   DataClass object,
                                                   FastInfosetSerializer fiss,
                                                   NamespaceGenerator namespaces,
                                                   SOAPropertyDescriptor[] props,
                                                   String verNS,
                                                   String verName,
                                                   Class clazz)
                                                   throws SerializationException, IOException {
        final PropertyDataHolder holder = namespaces.getDataHolder();

        int versionDepth = -1;
        for (int i = 0; i < props.length; ++i) {
            final SOAPropertyDescriptor desc = props[i];

            if (desc.getLifecyclePhase() >= 2
                // Throwaway marker for nested properties
                || desc.shouldSkipForXML())
                continue;
            if (selectAttrs != desc.isAttr())
                continue;

            final int typeCode = desc.getDataType();
            if (typeCode == 21) {
                // version marker
                final String vPfx = namespaces.getPrefix(verNS);
                int depth = fiss.beginElement(vPfx, verNS, verName);
                if (versionDepth < 0)
                    versionDepth = depth;
                // We use beginElement to write the version data; DOM tree is not used.
                //
                continue;
            }

            final int idx = desc.getPropertyIndex();
            final boolean arrayProp = desc.isArray();
            Object value = null;
            Object dc = null;

            if (!desc.isDeserializedAsType()) {
                value = object.getSOAProperty(idx, clazz, holder, false);
            } else {
                try {
                    dc = object.getSOAPropertyAsDataClass(idx, clazz, holder, false);
                } catch (TypeNotFoundException tnf) {
                    // no dataClass setters, fall back to regular DOM List
                }
                if (dc == null) {
                    value = object.getSOAProperty(idx, clazz, holder, false);
                }
            }

            switch (typeCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // this statement intentionally blank
                //
                break;

            case 8:
            case 9:
            case 10:
            case 11:
                if (!arrayProp && value == null && !desc.isOptional()) {
                    mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                }
                break;

            case 20: {
                // DataClass reference
                final String tagUri;
                final String tagLocal;

                if (desc.isGlobalElement()) {
                    tagUri = null;
                    tagLocal = null;
                }
                else {
                    final QName tagName = desc.getTagName();
                    tagUri = tagName.getNamespace();
                    tagLocal = tagName.getLocalname();
                }

                if (arrayProp) {
                    final List list = (List)value;
                    if (list != null) {
                        synchronized (list) {
                            for (int j = 0, size2 = list.size(); j < size2; ++j) {
                                final DataClass soaObj = (DataClass) list.get(j);
                                if (soaObj != null)
                                    soaObj.serializeFragmentToFI(fiss, namespaces, tagUri, tagLocal, null);
                            }
                        }
                    }
                }
                else {
                    final DataClass soaObj = (DataClass) value;
                    if (soaObj == null) {
                        if (!desc.isOptional())
                            mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                    }
                    else {
                        if (tagLocal != null && desc.requiresXsiType()) {
                            serializeFragmentToFIWithType(soaObj, namespaces, fiss, tagLocal, desc.getNamespace());
                        } else {
                            soaObj.serializeFragmentToFI(fiss, namespaces, tagUri, tagLocal, null);
                        }
                    }
                }
                continue;
            }

            case 22:
                // DOM element content
                if (arrayProp) {
                    if (desc.isDeserializedAsType() && dc != null) {
                        // for the case when the type is DataClass or Any this will be null.
                        // However, if no setters have been generated, from code perspective
                        // this will be treated as type Element. So, we consult the typedlist.
                        String namespace = desc.getNamespace();
                        serializeFragmentToFIWithType((TypedList) dc, namespaces, fiss, desc.getJavaName(), namespace);
                    } else {
                        final List list = (List) value;
                        if (list != null) {
                            synchronized (list) {
                                for (int j = 0, size2 = list.size(); j < size2; ++j) {
                                    final Element elm = (Element) list.get(j);
                                    if (elm != null) {
                                        fiss.put(elm);
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    if (dc != null) {
                        // must be deserializedAsType
                        Assert.check(desc.isDeserializedAsType(), "must be deserializedAsType");
                        String namespace = desc.getNamespace();
                        // serializeFragmentToFIWithType asserts that its namespace is non-null.
                        // When the descriptor carries none, the schema type namespace of the value
                        // is used instead.
                        if (namespace == null) {
                            // For the case when the type is simply DataClass or Any,
                            // thenamespace will be null (since it's not required for code gen)
                            // grab the namespace from the dataclass.
                            namespace = ((DataClass)dc).getSchemaType().getNamespace();
                        }
                        serializeFragmentToFIWithType((DataClass)dc, namespaces, fiss, desc.getJavaName(), namespace);
                    } else {
                        final Element elm = (Element) value;
                        if (elm == null) {
                            if (!desc.isOptional()) {
                                mandatoryPropertyUnset(desc.getPropertyName(), object.getSchemaType());
                            }
                        }
                        else {
                            fiss.put(elm);
                        }
                    }
                }
                continue;

            default:
                throw new IllegalStateException("Illegal data type " + typeCode);
            }

            // simple-typed property
            if (arrayProp) {
                final List list = (List) value;
                if (list != null) {
                    synchronized (list) {
                        for (int j = 0, size2 = list.size(); j < size2; ++j) {
                            final Object item = list.get(j);
                            if (item != null)
                                serializeSimplePropertyToFI(fiss, desc,
                                                               namespaces, holder,
                                                               object, item);
                        }
                    }
                }
            }
            else {
                serializeSimplePropertyToFI(fiss, desc, namespaces, holder, object, value);
            }
        }

        if (!selectAttrs) {    // once for each object
            final Element verCont = object.getVersioningElement(clazz);
            if (verCont != null) {
                fiss.put(verCont);
            }

            if (versionDepth >= 0) {
                fiss.endElement(versionDepth);
            }
        }
    }

    /**
     * Helper method that handles serialization of a simple value
     */
    private static void serializeSimplePropertyToFI(FastInfosetSerializer fiss,
                                                          SOAPropertyDescriptor desc,
                                                          NamespaceGenerator namespaces,
                                                          PropertyDataHolder holder,
                                                          DataClass object,
                                                          Object toConvert)
                                                          throws SerializationException, IOException {
        // Unset object-valued properties are skipped. Primitive-valued ones are always written.
        if (desc.isObjectValued() && toConvert == null)
            return ;    // property was not set (and is NULL)

        // A null tag namespace leaves pfx null, and the item is written without a prefix.
        final String ns = desc.getTagName().getNamespace();
        final String localname = desc.getTagName().getLocalname();
        String pfx = null;
        if (ns != null) {
            pfx = namespaces.getPrefix(ns);
        }

        // Attributes need the string form; elements let the holder write the value directly.
        if (desc.isAttr()) {
            final String value = holder.getStringRepresentation(desc, object,
                                                                   namespaces, toConvert);
            fiss.addAttribute(pfx, ns, localname, value);
        } else {
            fiss.beginElement(pfx, ns, localname);
            holder.serializeValueToFastInfoset(fiss, object, desc,
                                                  namespaces, toConvert);
            fiss.endElement();
        }
    }

    /**
     * Serialize a DataClass into FastInfoset
     */
    public static void serializeFragmentToFIWithType(DataClass dataClass,
                                                            NamespaceGenerator namespaces,
                                                            FastInfosetSerializer fiss,
                                                            String tagLocal,
                                                            String parentNamespace)
                                                            throws SerializationException, IOException {
        Assert.isNotNull(parentNamespace, "parentNamespace");
        Assert.isNotNull(dataClass, "dataClass");
        QName schemaType = dataClass.getSchemaType();
        String runtimeType = namespaces.getXsiTypeAttrValue(schemaType);
        dataClass.serializeFragmentToFI(fiss, namespaces, parentNamespace, tagLocal, runtimeType);
    }

    /**
     * Serialize a TypedList of DataClass into FastInfoset
     */
    public static void serializeFragmentToFIWithType(TypedList dataClassArray,
                                                            NamespaceGenerator namespaces,
                                                            FastInfosetSerializer fiss,
                                                            String tagLocal,
                                                            String namespace)
                                                            throws SerializationException, IOException {
        // if namespace is null, then use the namespace of the first element's type
        Iterator iterator = dataClassArray.iterator();
        while (iterator.hasNext()) {
            DataClass dataClass = (DataClass) iterator.next();
            // Once filled from the first member, namespace stays fixed for the rest of the list.
            // An empty list writes nothing.
            if (namespace == null) {
                namespace = dataClass.getSchemaType().getNamespace();
            }
            Utilities.serializeFragmentToFIWithType(dataClass, namespaces, fiss, tagLocal, namespace);
        }
    }

    /**
     * Initial step during serialize to FI to grab namespaces.
     * This method visits all elements of the data class to extract the namespaces
     * necessary for computer XML prefixes. This phase, as opposed to standard DOM
     * serialization, is necessary because FastInfoset serializer cannot add prefix
     * mapping to XML while it is being serialized, so all mapping should be created
     * a priori.
     */
    public static void collectNamespaces(DataClass object,
                                               NamespaceGenerator namespaces,
                                               SOAPropertyDescriptor[] props,
                                               String tagNamespace,
                                               Class clazz) {
        final PropertyDataHolder holder = namespaces.getDataHolder();

        // The tag namespace is registered first, so it gets a prefix even when no property uses
        // it.
        namespaces.getPrefix(tagNamespace);    // Just load the tag's namespace

        for (int i = 0; i < props.length; ++i) {
            final SOAPropertyDescriptor desc = props[i];

            if (desc.getLifecyclePhase() >= 2
                // Throwaway marker for nested properties
                || desc.shouldSkipForXML())
                continue;

            final int typeCode = desc.getDataType();
            if (typeCode == 21)    // version marker
                continue;

            final int idx = desc.getPropertyIndex();
            final boolean arrayProp = desc.isArray();
            Object value = null;
            Object dc = null;

            if (!desc.isDeserializedAsType()) {
                // Without the DataClass view, only codes 22, 20 and 10 are read. Other simple
                // properties stay null here and contribute only their tag namespace, never a QName
                // value's namespace.
                if (typeCode == 22 ||
                    typeCode == 20 ||
                    typeCode == 10) {
                    value = object.getSOAProperty(idx, clazz, holder, false);
                }
            } else {
                try {
                    dc = object.getSOAPropertyAsDataClass(idx, clazz, holder, false);
                } catch (TypeNotFoundException tnf) {
                    // no dataClass setters, fall back to regular DOM List
                }
                if (dc == null) {
                    value = object.getSOAProperty(idx, clazz, holder, false);
                }
            }

            // Element arrays (code 22) contribute namespaces only when read as DataClass. Plain
            // element lists are written as they are and declare their own namespaces.
            if (arrayProp) {
                if (typeCode != 22) {
                    collectNamespacesForArrayProperty(desc, namespaces, (List)value);
                } else if (desc.isDeserializedAsType()) {
                    collectNamespacesForArrayProperty(desc, namespaces, (List)dc);
                }
            }
            else {
                if (typeCode == 22) {
                    if (desc.isDeserializedAsType()) {
                        collectNamespacesForComplexProperty(desc, namespaces, (DataClass)dc);
                    }
                } else if (typeCode == 20) {
                    collectNamespacesForComplexProperty(desc, namespaces, (DataClass)value);
                } else {
                    // Simple properties register their tag namespace, plus the namespace of a
                    // QName value.
                    collectNamespacesForSimpleProperty(desc, namespaces, value);
                }
            }
        }
    }

    /**
     * Helper method that extracts namespaces from a value of a Simple type property.
     */
    private static void collectNamespacesForSimpleProperty(SOAPropertyDescriptor desc,
                                                                 NamespaceGenerator namespaces,
                                                                 Object value) {
        final String ns = desc.getTagName().getNamespace();

        if (ns != null)
            namespaces.getPrefix(ns);
        // ok to be not there for a simple type

        // Find namespace and eventually a prefix for a QName object
        if (value instanceof QName) {
            QName qn = (QName) value;
            if (qn.getNamespace() != null) {
                namespaces.getPrefix(qn.getNamespace());
                // ok to be not there for a simple type
            }
        }
    }

    /**
     * Helper method that extracts namespaces from a value of a Complex type property.
     */
    private static void collectNamespacesForComplexProperty(SOAPropertyDescriptor desc,
                                                                  NamespaceGenerator namespaces,
                                                                  DataClass value) {
        if (value == null)
            return;    // Complex value was not set

        String ns = null;

        // Typed content uses the descriptor namespace, falling back to the value's schema
        // namespace, the same choice the string and FastInfoset writers make. Plain global-element
        // references register no tag namespace of their own.
        if (desc.isDeserializedAsType()) {
            ns = desc.getNamespace();
            if (ns == null) {
                ns = value.getSchemaType().getNamespace();
            }
        } else {
            if (!desc.isGlobalElement()) {
                QName tagName = desc.getTagName();
                ns = tagName.getNamespace();
            }
        }

        if (ns != null)
            namespaces.getPrefix(ns);

        // Recurses into the nested object, so its own properties' namespaces are collected too.
        value.collectNamespaces(namespaces);
    }

    /**
     * Helper method that extracts namespaces from a value of an Array property.
     */
    private static void collectNamespacesForArrayProperty(SOAPropertyDescriptor desc,
                                                                NamespaceGenerator namespaces,
                                                                List list) {
        // An unset array still registers its tag namespace, except for element content. Only
        // DataClass members of a non-null list are visited; simple members add nothing.
        if (list == null) {
            if (desc.getDataType() != 22) {
                String ns = desc.getTagName().getNamespace();

                if (ns != null)
                    namespaces.getPrefix(ns);
            }

            return;  // Array property was not set
        }

        synchronized (list) {
            for (int j = 0, size2 = list.size(); j < size2; ++j) {
                final Object value = list.get(j);

                // Only DataClass members carry namespaces of their own to collect.
                if (value instanceof DataClass) {
                    collectNamespacesForComplexProperty(desc, namespaces, (DataClass) value);
                }
            }
        }
    }

    /**
     * Null unboxes to 0, false or null. A value boxed as a different type, such as an Integer
     * passed to unboxLongVal, throws ClassCastException.
     */
    public static int unboxIntVal(Object value) {
        return (value == null) ? 0 : ((Integer) value).intValue();
    }

    /**
     * Nullsafe unboxing of double values.
     */
    public static double unboxDoubleVal(Object value) {
        return (value == null) ? 0 : ((Double) value).doubleValue();
    }

    /**
     * Nullsafe unboxing of float values.
     */
    public static float unboxFloatVal(Object value) {
        return (value == null) ? 0 : ((Float) value).floatValue();
    }

    /**
     * Nullsafe unboxing of long values.
     */
    public static long unboxLongVal(Object value) {
        return (value == null) ? 0 : ((Long) value).longValue();
    }

    /**
     * Nullsafe unboxing of short values.
     */
    public static short unboxShortVal(Object value) {
        return (value == null) ? 0 : ((Short) value).shortValue();
    }

    /**
     * Nullsafe unboxing of String values.
     */
    public static String unboxStringVal(Object value) {
        return (value == null) ? null : ((String) value);
    }

    /**
     * Nullsafe unboxing of boolean values.
     */
    public static boolean unboxBoolVal(Object value) {
        return (value == null) ? false : ((Boolean) value).booleanValue();
    }
}
