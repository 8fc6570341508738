package com.raldevik.util.soa.utils;

import com.raldevik.util.ExceptionWithCustomStackTrace;
import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.IServiceCallRecord;
import com.raldevik.util.soap.SOAPFaultGrok;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.XmlCursor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Exception representing a SOAP fault. */
public class SOAPFaultException extends ExceptionWithCustomStackTrace implements DataClass {

    /** Element containing metadata for this complex type. */
    private QName globalElement;
    
    /**
     * Java representation of the faultcode element - a String specifying the
     * nature of the fault.
     */
    private QName code;

    /** Parsed representation of the faultstring element. */
    private String string;

    /** Parsed representation of the faultactor element. */
    private String actor;

    /** Parsed representation of the detail element. */
    private Element detail;

    /**
     * Stack trace of the remote exception.
     */
    private String remoteStackTrace;

    /**
     * Service call stack of the fault.
     */
    private TypedList serviceCallStack;

    /**
     * Severity of the fault.
     */
    private int severity = ERROR;

    /**
     * Map of Class to Elements containing custom attributes.
     */
    private Map versioningElements;

    /** Creates a fault from a parsed SOAP fault. */
    public SOAPFaultException(SOAPFaultGrok exc) {
        // The exception message is fixed to the faultstring here. A later setFaultstring() does
        // not change getMessage().
        super(exc.getString());
        this.code = exc.getCode();
        this.string = exc.getString();
        this.actor = exc.getActor();
        this.detail = exc.getDetail();
    }

    /** Creates a fault from its code, string, actor and detail. */
    public SOAPFaultException(QName code, String string,
            String actor, Element detail) {
        super(string);
        this.code = code;
        this.string = string;
        this.actor = actor;
        this.detail = detail;
    }

    /** Creates a fault from its code, string, actor and detail. */
    public SOAPFaultException(String code, String string,
            String actor, Element detail) {
        // The string code is turned into a QName by QName.soapFaultQName().
        this(QName.soapFaultQName(code), string, actor, detail);
    }
    
    public void setGlobalElement(QName globalElm) {
        globalElement = globalElm;
    }
    
    public QName getGlobalElement() {
        return globalElement;
    }

    public QName getFaultcode() {
        return code;
    }

    public String getFaultstring() {
        return string;
    }

    /**
     * Only the faultstring field changes. The exception message keeps its constructor value.
     */
    public void setFaultstring(String fault) {
        string = fault;
    }

    public String getFaultactor() {
        return actor;
    }

    public Element getFaultdetail() {
        return detail;
    }

    public void setRemoteStackTrace(String stackTrace)
    {
        this.remoteStackTrace = stackTrace;
    }

    public String getRemoteStackTrace()
    {
        return remoteStackTrace;
    }

    public TypedList getServiceCallStack()
    {
        return serviceCallStack;
    }

    public void setServiceCallStack(TypedList serviceCallStack)
    {
        this.serviceCallStack = serviceCallStack;
    }

    public String getAddedStackTrace()
    {
        String remoteStackTrace = getRemoteStackTrace();
        // Null means there is no remote trace to append.
        return (remoteStackTrace == null) ? null
            : "Caused by remote exception:\n" + remoteStackTrace;
    }

    public int getSeverity()
    {
        return severity;
    }

    /**
     * No range check. The defined values run from INFO (-2) to SEVERE (1), and ERROR (0) is the
     * default.
     */
    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    /**
     * Always false for this class.
     */
    public boolean canBeSerialized()
    {
        return false;
    }

    /**
     * Create a Detail element containing the remote stack trace, the
     * service call stack and the severity.
     */
    public static Element createFaultDetail(SOAPFaultException exc,
         Document doc)
         throws SerializationException {
         return createFaultDetail(exc.getRemoteStackTrace(),
                exc.getServiceCallStack(),
                exc.getSeverity(),
                doc);
     }

    /**
     * Create a Detail element containing the specified remote stack trace,
     * service call stack and severity.
     */
    public static Element createFaultDetail(String remoteStackTrace,
        TypedList svcCallStack, int severity, Document doc)
        throws SerializationException {
        // Each call builds a new SOA exception via reflection, carrying only the three values
        // below. The fault detail is built under a temporary element that never enters the
        // document tree.
        SOAPFaultException soaExc = getSOAException();
        // Serialize under a dummy parent and return the resulting child.
        Element parent = doc.createElement("dummy");
        soaExc.setRemoteStackTrace(remoteStackTrace);
        soaExc.setServiceCallStack(svcCallStack);
        soaExc.setSeverity(severity);
        // Null tag URI and local name are passed, so the tag choice is left to
        // Utilities.serialize().
        soaExc.serialize(
            parent, new NamespaceGenerator(), null, null);
        // The result is still the child of the temporary parent. Appending it elsewhere moves it
        // there.
        return DOM.getFirstChildElement(parent);
    }

    /**
     * Create a service call stack for the specified Throwable and service
     * call record. If ex is a SOAPFaultException, its service call stack
     * (or a new list if it has none) is extended with the records of the
     * first SOAPFaultException among its causes; otherwise a new list is
     * used. svcRec, if not null, is inserted at the front.
     */
    public static TypedList createServiceCallStack( Throwable ex,
            IServiceCallRecord svcRec)
    {
        TypedList svcCallStack;

        // An existing call stack on ex is extended in place and returned as the same list. Calling
        // this twice on the same fault adds the child records twice.
        if (ex instanceof SOAPFaultException) {
            SOAPFaultException fault =
                (SOAPFaultException) ex;
            svcCallStack = fault.getServiceCallStack();
            if (svcCallStack == null) {
                svcCallStack = new TypedList(IServiceCallRecord.class);
            }

            // Only the nearest SOAPFaultException in the cause chain adds its records, and deeper
            // ones are not walked. With ex holding [A], a cause chain of an IOException then a
            // fault holding [B, C], and svcRec R, the result is [R, A, B, C].
            Throwable childException = fault.getCause();
            while (childException != null) {
                if (childException instanceof SOAPFaultException) {
                    SOAPFaultException childFault =
                            (SOAPFaultException) childException;
                    TypedList callStack
                            = childFault.getServiceCallStack();
                    for (int i = 0; callStack != null
                            && i < callStack.size(); i++) {
                        svcCallStack.add(callStack.get(i));
                    }
                    break;
                }
                childException = childException.getCause();
            }
        } else {
            svcCallStack = new TypedList(IServiceCallRecord.class);
        }

        if (svcRec != null) {
            // Index 0, so the given record always comes first.
            svcCallStack.add(0, svcRec);
        }

        return svcCallStack;
    }

    /**
     * Retrieves a SOA Exception from the specified SOAP fault detail.
     * If the detail is null or has no child element, this returns null.
     */
    public static SOAPFaultException createFault(Deserializer deser, Element detail)
            throws DeserializationException {
        // A null detail, or one with no child element such as text only, yields null.
        Element firstChild = (detail == null)
            ? null
            : DOM.getFirstChildElement(detail);
        if (firstChild != null) {
            SOAPFaultException soaExc = getSOAException();
            // Fields are filled from the detail's first child element. The "dummy" message set at
            // construction is not replaced here.
            soaExc.deserialize(deser, firstChild, null);
            return soaExc;
        }
        return null;
    }

    public void serialize(Node parent, NamespaceGenerator namespaces,
            String tagUri, String tagLocal)
            throws SerializationException {
        Utilities.serialize(this, parent, namespaces, tagUri, tagLocal);
    }
    
    public void serializeToString(XMLCreator xml,
        NamespaceGenerator namespaces, String tagUri, String tagLocal)
        throws SerializationException {
        Utilities.serializeToString(this, xml, namespaces, tagUri, tagLocal);
    }
    
    public void serializeToFI(FastInfosetSerializer fastSerializer,
        NamespaceGenerator namespaces, String tagUri, String tagLocal)
        throws SerializationException, IOException {
        Utilities.serializeToFI(this, fastSerializer, namespaces, tagUri,
            tagLocal);
    }

    public final void deserialize(Deserializer deser,
            Element parent, Map valuesMap) throws DeserializationException {
        deserialize(deser, ChildIterator.createChildIterator(parent), valuesMap);
    }
    
    public final void deserialize(Deserializer deser,
            XmlCursor cursor, Map valuesMap) throws DeserializationException {
        // Cursor read errors are wrapped so callers only see DeserializationException.
        try {
            deserialize(deser, ChildIterator.createChildIterator(cursor), valuesMap);
        } catch (IOException ex) {
            throw new DeserializationException(ex.getMessage(), ex);
        } catch (SAXException ex) {
            throw new DeserializationException(ex.getMessage(), ex);
        }
    }
    
    
    public void deserialize(Deserializer deser, ChildIterator iterator,
        Map valuesMap) throws DeserializationException {
        // A top-level call starts a new context. deserializeChild() reuses the caller's context
        // instead.
        DeserializationContext dctx = new DeserializationContext(iterator.getDefaultDocument());
        DeserializationUtilities.deserialize(this, deser, iterator, valuesMap, dctx);
    }

    public final void deserializeChild(Deserializer deser,
            ChildIterator parent, Map valuesMap,
            DeserializationContext dctx) throws DeserializationException {
        DeserializationUtilities.deserialize(this, deser, parent, valuesMap, dctx);
    }

    public final void deserializeChild(Deserializer deser,
            Element parent, Map valuesMap, DeserializationContext dctx)
            throws DeserializationException {
        // Element-based child deserialization always throws, so callers must use the ChildIterator
        // form.
        throw new IllegalStateException("This method signature is obsolete.");
    }

    public final void deserializeContents(Deserializer deser,
            Element parent, ChildIterator children, Map valuesMap,
            DeserializationContext dctx) throws DeserializationException {
        throw new IllegalStateException("This method signature is obsolete.");
    }

    public Element getVersioningElement( Class classType ) {
        // Null when no versioning element was set for any class or for this one.
        if( versioningElements == null ) {
            return null;
        } else {
            return (Element)versioningElements.get( classType );
        }
    }

    public void setVersioningElement( Class classType,
            Element versioningElement ) {
        if( versioningElements == null ) {
            versioningElements = new HashMap();
        }
        versioningElements.put( classType, versioningElement );
    }

    //Methods not needed for the representation of a complex type, but
    //required in the interface.
    public QName getSchemaType() {
        //Not needed for the representation of a complex type.
        throw new IllegalStateException();
    }

    /**
     * The fragment, contents, attribute, namespace, clone and property methods below always throw
     * IllegalStateException. Only the full serialize and deserialize paths work for this class.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces,
            String tagUri, String tagLocal) throws SerializationException {
        //We never use the short-form
        throw new IllegalStateException();
    }
    
    public void serializeFragmentToString(XMLCreator xml, NamespaceGenerator namespaces,
            String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException {
        throw new IllegalStateException();
    }
    
    public void serializeFragmentToFI(FastInfosetSerializer fastSerializer, NamespaceGenerator namespaces,
        String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException, IOException {
        throw new IllegalStateException();
    }

    public void serializeContents(Element element,
            NamespaceGenerator namespaces) throws SerializationException {
        //Not needed for the representation of a complex type.
        throw new IllegalStateException();
    }
    
    public void serializeContentsToString(XMLCreator xml,
        NamespaceGenerator namespaces) throws SerializationException {
        throw new IllegalStateException();
    }

    public void serializeContentsToFI(FastInfosetSerializer fastSerializer,
        NamespaceGenerator namespaces) throws SerializationException, IOException {
        throw new IllegalStateException();
    }
    
    public void serializeAttributesToString(XMLCreator xml, NamespaceGenerator namespaces)
        throws SerializationException {
        throw new IllegalStateException();
    }
    
    public void serializeAttributesToFI(FastInfosetSerializer fastSerializer, NamespaceGenerator namespaces)
        throws SerializationException, IOException {
        throw new IllegalStateException();
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        //Not needed for the representation of a complex type.
        throw new IllegalStateException();
    }

    public void deserializeContents(Deserializer deser,
            ChildIterator children, Map valuesMap, DeserializationContext dctx)
            throws DeserializationException {
        //Not needed for the representation of a complex type.
        throw new IllegalStateException();
    }

    public void deserializationComplete() throws DeserializationException {
        //Not needed for the representation of a complex type.
        throw new IllegalStateException();
    }

    public DataClass clone(Deserializer deser,
            Map referenceMap) throws SerializationException {
        throw new IllegalStateException();
    }


    public DataClass clone(Deserializer deser,
            Map referenceMap, int clonePersistenceState)
            throws SerializationException {
        throw new IllegalStateException();
    }

    public Object getSOAProperty(int propIndex, Class propClass, PropertyDataHolder data, boolean ignoreForInCache) {
        throw new IllegalStateException();
    }


    public void setSOAProperty(int propIndex, Class propClass, PropertyDataHolder data, Object value, boolean overwrite) {
        throw new IllegalStateException();
    }


    public void addSOAProperty(int propIndex, Class propClass, Object value) {
        throw new IllegalStateException();
    }

    /**  Reference to the class used to represent a SOA Exception. */
    private static Constructor soaExcCstr = null;
    private static String soaExceptionClassName =
        "com.raldevik.util.soa.types.SOAException";

    private static SOAPFaultException getSOAException()
        throws DeserializationException {
        try {
            // The constructor is looked up once and cached in a static field. Concurrent first
            // calls may each look it up, storing an equivalent constructor.
            if (soaExcCstr == null) {
                // The class is loaded by name at runtime. It must have a public (String, String,
                // String) constructor and be a SOAPFaultException, or the call fails.
                Class soaExceptionClass = Class.forName(soaExceptionClassName);
                soaExcCstr  = soaExceptionClass.getConstructor(
                    new Class[] { String.class, String.class, String.class });
            }
            return (SOAPFaultException) soaExcCstr.newInstance(
                new Object[] { "dummy", null, null });
        } catch (Exception e) {
            // Any lookup, creation or cast failure becomes a DeserializationException carrying
            // only the original message.
            throw new DeserializationException(e.getMessage());
        }
    }

    public Object getSOAPropertyAsDataClass(int propIndex,
        Class propClass, PropertyDataHolder data, boolean forSDI)
        throws TypeNotFoundException {
        throw new IllegalStateException();
    }


    public void setSOAPropertyAsDataClass(int propIndex,
        Class propClass, PropertyDataHolder data,
        Object value, boolean overwrite) {
        throw new IllegalStateException();
    }

    /** Informational severity. */
    public static final int INFO = -2;

    /** Warning severity. */
    public static final int WARNING = -1;

    /** This is the default SOA Exception severity. */
    public static final int ERROR = 0;

    /** Severe severity. */
    public static final int SEVERE = 1;
}
