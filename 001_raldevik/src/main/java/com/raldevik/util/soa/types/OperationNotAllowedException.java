/*
 * Models a SOAP fault that adds no properties of its own to SOAException but has its own schema
 * type, its own default element name OperationNotAllowedFault and its own version marker. Each
 * contents, attribute, namespace-collection, deserialize and copy routine runs the matching
 * SOAException static routine first. It then calls the matching Utilities or
 * DeserializationUtilities routine with this class's empty descriptor table, so parent data comes
 * before this level's. The property accessors act only when declType is exactly this class and
 * pass any other declType to the superclass. Most instance methods forward to static twins that
 * take the object explicitly.
 */
package com.raldevik.util.soa.types;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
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
 * It declares no instance serializeAttributes methods, no canBeSerialized and no
 * deserializationComplete, so those come from SOAException.
 */
public class OperationNotAllowedException extends SOAException implements DataClass {

    /**
     * The SOAException constructor resets severity to 0 after the fault information is handed up,
     * so that default holds here too.
     */
    public OperationNotAllowedException(SOAPFaultGrok faultInfo) {
        super(faultInfo);
    }

    public OperationNotAllowedException(QName faultCode, String faultString, String faultActor) {
        super(faultCode, faultString, faultActor);
    }

    /**
     * Wraps a bare fault code in a QName in the SOAP 1.1 envelope namespace; for example "Client"
     * becomes local part Client in that namespace.
     */
    public OperationNotAllowedException(String faultCode, String faultString, String faultActor) {
        this(new QName("http://schemas.xmlsoap.org/soap/envelope/", faultCode), faultString, faultActor);
    }


    /**
     * This table is empty because this class adds no serializable properties, so every property it
     * writes, reads or copies comes from the SOAException table through the parent calls.
     */
    private static SOAPropertyDescriptor[] propDescs = {
    };

    /**
     * The identity check means only a declType of exactly this class reaches the switch; any other
     * declType, SOAException included, goes up the chain. With no cases, any index that reaches
     * the switch goes to Utilities.unknownProperty, and null is returned if that call returns.
     */
    public Object getSOAProperty(int which, Class declType, PropertyDataHolder out, boolean scm) {
        if (declType != OperationNotAllowedException.class) return super.getSOAProperty(which, declType, out, scm);
        switch (which) {
            default: Utilities.unknownProperty(which, declType);
        }
        return null;
    }

    /**
     * Same dispatch as getSOAProperty, with an early return after delegating so the switch never
     * sees another class's indexes.
     */
    public void setSOAProperty(int which, Class declType, PropertyDataHolder in, Object tmp,
                               boolean scm) {
        if (declType != OperationNotAllowedException.class) { super.setSOAProperty(which, declType, in, tmp, scm); return; }
        switch (which) {
            default: Utilities.unknownProperty(which, declType);
        }
    }

    /**
     * Same dispatch for data-class-valued properties, of which this level has none.
     */
    public Object getSOAPropertyAsDataClass(int which, Class declType, PropertyDataHolder out, boolean scm) throws TypeNotFoundException {
        if (declType != OperationNotAllowedException.class) return super.getSOAPropertyAsDataClass(which, declType, out, scm);
        switch (which) {
            default: Utilities.unknownProperty(which, declType);
        }
        return null;
    }

    public void setSOAPropertyAsDataClass(int which, Class declType, PropertyDataHolder in, Object tmp,
                               boolean scm) {
        if (declType != OperationNotAllowedException.class) { super.setSOAPropertyAsDataClass(which, declType, in, tmp, scm); return; }
        switch (which) {
            default: Utilities.unknownProperty(which, declType);
        }
    }
    /**
     * When tagLocal is null, both the namespace and the local name are replaced by this fault's
     * defaults, so a namespaceUri passed with a null tagLocal is ignored.
     */
    public Element serializeFragment(Node ctxNode, NamespaceGenerator nsGen, String namespaceUri, String tagLocal) throws SerializationException {
        if (tagLocal == null) {
            namespaceUri = "http://schemas.raldevik.com/util/soa/types"; tagLocal = "OperationNotAllowedFault";
        }
        return Utilities.serializeFragment(this, ctxNode, nsGen, namespaceUri, tagLocal);
    }

    public void serializeContents(Element ctxElt, NamespaceGenerator ns) throws SerializationException {
        serializeContents(this, ctxElt, ns);
    }

    /**
     * SOAException's properties go into the same element before this level's, which is the order
     * deserializeContents reads them.
     */
    public static void serializeContents(OperationNotAllowedException dc, Element ctxElt, NamespaceGenerator ns)
            throws SerializationException {
        SOAException.serializeContents(dc, ctxElt, ns);
        Utilities.serializeContents(dc, ctxElt, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedExceptionVersion", OperationNotAllowedException.class);
    }

    /**
     * Same defaulting as serializeFragment, for output through an XMLCreator.
     */
    public void serializeFragmentToString(XMLCreator ctxXml, NamespaceGenerator nsGen, String namespaceUri, String tagLocal, String arrayTagForParts) throws SerializationException {
        if (tagLocal == null) {
            namespaceUri = "http://schemas.raldevik.com/util/soa/types"; tagLocal = "OperationNotAllowedFault";
        }
        Utilities.serializeFragmentToString(this, ctxXml, nsGen, namespaceUri, tagLocal, arrayTagForParts);
    }

    public void serializeContentsToString(XMLCreator ctxXml, NamespaceGenerator ns) throws SerializationException {
        serializeContentsToString(this, ctxXml, ns);
    }

    /**
     * The true flag selects the attribute pass of Utilities.serializeContentsToString, while the
     * contents variant below passes false. Parent attributes are written first.
     */
    public static void serializeAttributesToString(OperationNotAllowedException dc, XMLCreator ctxXml, NamespaceGenerator ns)
            throws SerializationException {
        SOAException.serializeAttributesToString(dc, ctxXml, ns);
        Utilities.serializeContentsToString(true, dc, ctxXml, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedExceptionVersion", OperationNotAllowedException.class);
    }
    public static void serializeContentsToString(OperationNotAllowedException dc, XMLCreator ctxXml, NamespaceGenerator ns)
            throws SerializationException {
        SOAException.serializeContentsToString(dc, ctxXml, ns);
        Utilities.serializeContentsToString(false, dc, ctxXml, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedExceptionVersion", OperationNotAllowedException.class);
    }


    /**
     * Same defaulting again, for Fast Infoset output, which can also throw IOException.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fis, NamespaceGenerator nsGen, String namespaceUri, String tagLocal, String arrayTagForParts) throws SerializationException, java.io.IOException {
        if (tagLocal == null) {
            namespaceUri = "http://schemas.raldevik.com/util/soa/types"; tagLocal = "OperationNotAllowedFault";
        }
        Utilities.serializeFragmentToFI(this, fis, nsGen, namespaceUri, tagLocal, arrayTagForParts);
    }

    public void serializeContentsToFI(FastInfosetSerializer fis, NamespaceGenerator ns) throws SerializationException, java.io.IOException {
        serializeContentsToFI(this, fis, ns);
    }

    /**
     * Mirrors the string attribute pass, with true for attributes and false in the contents
     * variant below.
     */
    public static void serializeAttributesToFI(OperationNotAllowedException dc, FastInfosetSerializer fis, NamespaceGenerator ns)
            throws SerializationException, java.io.IOException {
        SOAException.serializeAttributesToFI(dc, fis, ns);
        Utilities.serializeContentsToFI(true, dc, fis, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedExceptionVersion", OperationNotAllowedException.class);
    }
    public static void serializeContentsToFI(OperationNotAllowedException dc, FastInfosetSerializer fis, NamespaceGenerator ns)
            throws SerializationException, java.io.IOException {
        SOAException.serializeContentsToFI(dc, fis, ns);
        Utilities.serializeContentsToFI(false, dc, fis, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedExceptionVersion", OperationNotAllowedException.class);
    }

    public void collectNamespaces(NamespaceGenerator ns) {
        collectNamespaces(this, ns);
    }

    /**
     * Registers SOAException's namespaces first and then this level's.
     */
    public static void collectNamespaces(OperationNotAllowedException obj, NamespaceGenerator ns) {
        SOAException.collectNamespaces(obj, ns);
        Utilities.collectNamespaces(obj, ns, propDescs,
                "http://schemas.raldevik.com/util/soa/types", OperationNotAllowedException.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator cfti, Map pn, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, cfti, pn, dctx);
    }

    /**
     * A null pn becomes Utilities.emptyMap() before either call, so both levels get the same
     * non-null map. Both calls consume the same ChildIterator, parent first, which matches the
     * order serializeContents writes.
     */
    public static void deserializeContents(OperationNotAllowedException obj, Deserializer deser,
                                           ChildIterator cfti, Map pn, DeserializationContext dctx) throws DeserializationException {
        if (pn == null) pn = Utilities.emptyMap();
        SOAException.deserializeContents(obj, deser, cfti, pn, dctx);
        DeserializationUtilities.deserializeContents(obj, deser, cfti, pn, dctx, propDescs,
                "http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedExceptionVersion", null, OperationNotAllowedException.class);
    }


    /**
     * Uses clonePersistenceState 1 when the caller gives none.
     */
    public DataClass clone(Deserializer deser, Map pn) throws SerializationException {
        return OperationNotAllowedException.clone(this, deser, pn, 1);
    }

    public DataClass clone(Deserializer deser, Map pn, int clonePersistenceState) throws SerializationException {
        return OperationNotAllowedException.clone(this, deser, pn, clonePersistenceState);
    }

    /**
     * Without a Deserializer, the instance comes from Utilities.newInstance based on src;
     * otherwise deser.newInstance builds one for this class. Properties are then copied, and
     * deserializationComplete, the inherited SOAException no-op, runs last.
     */
    public static OperationNotAllowedException clone(OperationNotAllowedException src, Deserializer deser, Map pn, int clonePersistenceState)
            throws SerializationException {
        OperationNotAllowedException clonedSuper
         = (deser == null ? (OperationNotAllowedException)Utilities.newInstance(src, pn) : (OperationNotAllowedException)deser
                .newInstance(OperationNotAllowedException.class, pn));
        clonedSuper.copyFrom(deser, pn, src, clonePersistenceState);
        clonedSuper.deserializationComplete();
        return clonedSuper;
    }

    public void copyFrom(Deserializer deser, Map pn,
                         OperationNotAllowedException src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, pn, src, clonePersistenceState);
    }
    /**
     * Copies SOAException's properties into dest first, then this level's, of which there are none
     * because propDescs is empty.
     */
    public static void copyFrom(OperationNotAllowedException dest, Deserializer deser, Map pn,
                         OperationNotAllowedException src, int clonePersistenceState)
            throws SerializationException {
        SOAException.copyFrom(dest, deser, pn, src, clonePersistenceState);
        Utilities.copyFrom(src, dest, deser, propDescs, pn, clonePersistenceState, null, OperationNotAllowedException.class);
    }


    /**
     * The schema type name, separate from the element name OperationNotAllowedFault that the
     * fragment serializers use.
     */
    public static final QName s_schemaType =
            new QName("http://schemas.raldevik.com/util/soa/types", "OperationNotAllowedException");

    public QName getSchemaType() {
        return s_schemaType;
    }
}
