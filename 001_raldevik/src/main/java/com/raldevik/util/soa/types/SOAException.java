/*
 * Defines a SOAP fault data class with three serializable properties: a remote stack trace, a
 * service call stack and an int severity, which subclasses such as OperationNotAllowedException
 * build on. The propDescs table ties each schema element to a property number, and getSOAProperty
 * and setSOAProperty switch on that number to reach the getters and setters. Serialization to DOM,
 * string and Fast Infoset, namespace collection, deserialization and copying all hand this class,
 * its descriptor table and its version marker to Utilities or DeserializationUtilities. Accessors
 * act only when declType is exactly SOAException and defer any other declType to
 * SOAPFaultException. Every constructor path sets severity to 0.
 */
package com.raldevik.util.soa.types;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPFaultException;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.soap.SOAPFaultGrok;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Subclasses include this class's properties by calling its static routines before their own.
 */
public class SOAException extends SOAPFaultException implements DataClass {

    /**
     * Severity is set to 0 after the superclass has taken faultInfo, so any severity the
     * superclass set is overwritten.
     */
    public SOAException(SOAPFaultGrok faultInfo) {
        super(faultInfo);
        set__default__values();
    }

    public SOAException(QName faultCode, String faultString, String faultActor) {
        // Passes null as the fourth superclass argument, then applies the same default severity.
        super(faultCode, faultString, faultActor, null);
        set__default__values();
    }

    /**
     * Wraps a bare fault code in a QName in the SOAP 1.1 envelope namespace, then delegates to the
     * QName constructor.
     */
    public SOAException(String faultCode, String faultString, String faultActor) {
        this(new QName("http://schemas.xmlsoap.org/soap/envelope/", faultCode), faultString, faultActor);
    }


    /**
     * Returns true unconditionally, for this class and for any subclass that doesn't override it.
     */
    public boolean canBeSerialized(){
        return true;
    }
    /**
     * Both constructors that call the superclass directly run this, so every instance starts with
     * severity 0 whichever constructor is used.
     */
    private void set__default__values() {
        setSeverity(0);
    }
    /**
     * The property number in each named entry is the which index that getSOAProperty and
     * setSOAProperty switch on: 0 for remoteStackTrace, 1 for serviceCallStack and 2 for severity.
     * serviceCallStack names IServiceCallRecord as its collection element type. The unnamed entry
     * has property number -1, which matches no case in those switches. Changing a property number
     * here means changing the switch cases to match.
     */
    private static SOAPropertyDescriptor[] propDescs = {
            new SOAPropertyDescriptor(new QName(
                    "http://schemas.raldevik.com/util/soa/types", "remoteStackTrace")
                    , "remoteStackTrace"
                    , null // collection element type
                    , 8
                    , 0 // property number
                    , 1 // info
                    , "remoteStackTrace" // java property name
                    , "http://schemas.raldevik.com/util/soa/types"
            ) // schema namespace
            , new SOAPropertyDescriptor(null, null, null,
            21, -1, 2048, null, null)
            , new SOAPropertyDescriptor(new QName(
                    "http://schemas.raldevik.com/util/soa/types", "serviceCallStack")
                    , "serviceCallStack"
                    , IServiceCallRecord.class // collection element type
                    , 20
                    , 1 // property number
                    , 4 // info
                    , "serviceCallStack" // java property name
                    , "http://schemas.raldevik.com/util/soa/types"
            ) // schema namespace
            , new SOAPropertyDescriptor(new QName(
                    "http://schemas.raldevik.com/util/soa/types", "severity")
                    , "severity"
                    , null // collection element type
                    , 3
                    , 2 // property number
                    , 1 // info
                    , "severity" // java property name
                    , "http://schemas.raldevik.com/util/soa/types"
            ) // schema namespace
    };

    /**
     * Object-valued properties are returned directly. Severity, an int, is written to out.intValue
     * and null is returned, so callers must read the holder for index 2. For example, which 2 with
     * severity 3 leaves out.intValue at 3 and returns null.
     */
    public Object getSOAProperty(int which, Class declType, PropertyDataHolder out, boolean scm) {
        if (declType != SOAException.class) return super.getSOAProperty(which, declType, out, scm);
        switch (which) {
            case 0: return getRemoteStackTrace();
            case 1: return getServiceCallStack();
            case 2: out.intValue = getSeverity(); break;
            default: Utilities.unknownProperty(which, declType);
        }
        return null;
    }

    /**
     * Mirrors getSOAProperty. Object values arrive in tmp and are cast, so a tmp of the wrong type
     * throws ClassCastException. Severity is read from in.intValue, and tmp is ignored for it.
     */
    public void setSOAProperty(int which, Class declType, PropertyDataHolder in, Object tmp,
                               boolean scm) {
        if (declType != SOAException.class) { super.setSOAProperty(which, declType, in, tmp, scm); return; }
        switch (which) {
            case 0: setRemoteStackTrace((String)tmp); break;
            case 1: setServiceCallStack((TypedList)tmp); break;
            case 2: setSeverity(in.intValue); break;
            default: Utilities.unknownProperty(which, declType);
        }
    }

    /**
     * No property is handled as a data class at this level, so any index with declType
     * SOAException goes to Utilities.unknownProperty.
     */
    public Object getSOAPropertyAsDataClass(int which, Class declType, PropertyDataHolder out, boolean scm) throws TypeNotFoundException {
        if (declType != SOAException.class) return super.getSOAPropertyAsDataClass(which, declType, out, scm);
        switch (which) {
            default: Utilities.unknownProperty(which, declType);
        }
        return null;
    }

    /**
     * Same as above for the setter: other declTypes go to the superclass, and any index for
     * SOAException itself is reported as unknown.
     */
    public void setSOAPropertyAsDataClass(int which, Class declType, PropertyDataHolder in, Object tmp,
                                          boolean scm) {
        if (declType != SOAException.class) { super.setSOAPropertyAsDataClass(which, declType, in, tmp, scm); return; }
        switch (which) {
            default: Utilities.unknownProperty(which, declType);
        }
    }
    /**
     * A null tagLocal selects the element SOAFault in the types namespace and overrides any given
     * namespaceUri; subclasses substitute their own names.
     */
    public Element serializeFragment(Node ctxNode, NamespaceGenerator nsGen, String namespaceUri, String tagLocal) throws SerializationException {
        if (tagLocal == null) {
            namespaceUri = "http://schemas.raldevik.com/util/soa/types"; tagLocal = "SOAFault";
        }
        return Utilities.serializeFragment(this, ctxNode, nsGen, namespaceUri, tagLocal);
    }

    public void serializeContents(Element ctxElt, NamespaceGenerator ns) throws SerializationException {
        serializeContents(this, ctxElt, ns);
    }

    /**
     * Writes only this level's properties; subclass serializers call this before writing their
     * own.
     */
    public static void serializeContents(SOAException dc, Element ctxElt, NamespaceGenerator ns)
            throws SerializationException {
        Utilities.serializeContents(dc, ctxElt, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "SOAExceptionVersion", SOAException.class);
    }

    public void serializeFragmentToString(XMLCreator ctxXml, NamespaceGenerator nsGen, String namespaceUri, String tagLocal, String arrayTagForParts) throws SerializationException {
        if (tagLocal == null) {
            namespaceUri = "http://schemas.raldevik.com/util/soa/types"; tagLocal = "SOAFault";
        }
        Utilities.serializeFragmentToString(this, ctxXml, nsGen, namespaceUri, tagLocal, arrayTagForParts);
    }

    public void serializeContentsToString(XMLCreator ctxXml, NamespaceGenerator ns) throws SerializationException {
        serializeContentsToString(this, ctxXml, ns);
    }

    /**
     * Forwards to the static attribute pass with this object.
     */
    public void serializeAttributesToString(XMLCreator ctxXml, NamespaceGenerator ns) throws SerializationException {
        serializeAttributesToString(this, ctxXml, ns);
    }

    /**
     * The true flag selects the attribute pass of Utilities.serializeContentsToString; the
     * contents variant below passes false with otherwise identical arguments.
     */
    public static void serializeAttributesToString(SOAException dc, XMLCreator ctxXml, NamespaceGenerator ns)
            throws SerializationException {
        Utilities.serializeContentsToString(true, dc, ctxXml, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "SOAExceptionVersion", SOAException.class);
    }
    public static void serializeContentsToString(SOAException dc, XMLCreator ctxXml, NamespaceGenerator ns)
            throws SerializationException {
        Utilities.serializeContentsToString(false, dc, ctxXml, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "SOAExceptionVersion", SOAException.class);
    }


    /**
     * Same defaulting as serializeFragment, for Fast Infoset output, which can also throw
     * IOException.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fis, NamespaceGenerator nsGen, String namespaceUri, String tagLocal, String arrayTagForParts) throws SerializationException, java.io.IOException {
        if (tagLocal == null) {
            namespaceUri = "http://schemas.raldevik.com/util/soa/types"; tagLocal = "SOAFault";
        }
        Utilities.serializeFragmentToFI(this, fis, nsGen, namespaceUri, tagLocal, arrayTagForParts);
    }

    public void serializeContentsToFI(FastInfosetSerializer fis, NamespaceGenerator ns) throws SerializationException, java.io.IOException {
        serializeContentsToFI(this, fis, ns);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fis, NamespaceGenerator ns) throws SerializationException, java.io.IOException {
        serializeAttributesToFI(this, fis, ns);
    }

    /**
     * The Fast Infoset attribute pass uses true and the contents pass below uses false, mirroring
     * the string pair.
     */
    public static void serializeAttributesToFI(SOAException dc, FastInfosetSerializer fis, NamespaceGenerator ns)
            throws SerializationException, java.io.IOException {
        Utilities.serializeContentsToFI(true, dc, fis, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "SOAExceptionVersion", SOAException.class);
    }
    public static void serializeContentsToFI(SOAException dc, FastInfosetSerializer fis, NamespaceGenerator ns)
            throws SerializationException, java.io.IOException {
        Utilities.serializeContentsToFI(false, dc, fis, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "SOAExceptionVersion", SOAException.class);
    }

    public void collectNamespaces(NamespaceGenerator ns) {
        collectNamespaces(this, ns);
    }

    /**
     * Hands Utilities this level's descriptors and the types namespace to register with the
     * generator.
     */
    public static void collectNamespaces(SOAException obj, NamespaceGenerator ns) {
        Utilities.collectNamespaces(obj, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", SOAException.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator cfti, Map pn, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, cfti, pn, dctx);
    }

    /**
     * A null pn is replaced with Utilities.emptyMap(). Properties are then read from cfti using
     * this level's descriptor table and the SOAExceptionVersion marker.
     */
    public static void deserializeContents(SOAException obj, Deserializer deser,
                                           ChildIterator cfti, Map pn, DeserializationContext dctx) throws DeserializationException {
        if (pn == null) pn = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(obj, deser, cfti, pn, dctx, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "SOAExceptionVersion", null, SOAException.class);
    }


    /**
     * An empty hook that clone calls after copyFrom. OperationNotAllowedException inherits it, so
     * its clones also finish with this no-op.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    /**
     * Uses clonePersistenceState 1 when the caller gives none.
     */
    public DataClass clone(Deserializer deser, Map pn) throws SerializationException {
        return SOAException.clone(this, deser, pn, 1);
    }

    public DataClass clone(Deserializer deser, Map pn, int clonePersistenceState) throws SerializationException {
        return SOAException.clone(this, deser, pn, clonePersistenceState);
    }

    /**
     * Without a Deserializer, the new object comes from Utilities.newInstance based on src;
     * otherwise deser.newInstance is asked for a SOAException. The copy and then the completion
     * hook run on the new object, in that order.
     */
    public static SOAException clone(SOAException src, Deserializer deser, Map pn, int clonePersistenceState)
            throws SerializationException {
        SOAException clonedSuper
         = (deser == null ? (SOAException)Utilities.newInstance(src, pn) : (SOAException)deser
                .newInstance(SOAException.class, pn));
        clonedSuper.copyFrom(deser, pn, src, clonePersistenceState);
        clonedSuper.deserializationComplete();
        return clonedSuper;
    }

    public void copyFrom(Deserializer deser, Map pn,
                         SOAException src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, pn, src, clonePersistenceState);
    }
    /**
     * Copies only this level's properties from src to dest through the descriptor table; a
     * subclass's copyFrom calls this before copying its own.
     */
    public static void copyFrom(SOAException dest, Deserializer deser, Map pn,
                         SOAException src, int clonePersistenceState)
            throws SerializationException {
        Utilities.copyFrom(src, dest, deser, propDescs, pn, clonePersistenceState, null, SOAException.class);
    }


    /**
     * The schema type name SOAException, separate from the element name SOAFault that the fragment
     * serializers use.
     */
    public static final QName s_schemaType =
            new QName("http://schemas.raldevik.com/util/soa/types", "SOAException");

    public QName getSchemaType() {
        return s_schemaType;
    }
}
