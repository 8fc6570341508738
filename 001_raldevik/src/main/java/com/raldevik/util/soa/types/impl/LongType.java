/*
 * LongType wraps a single long, theLong, and exposes it to generic property machinery as property
 * id 0. Its accessors move the value through the primitive PropertyDataHolder.longValue slot
 * rather than as an object. Requests made for any interface class other than ILongType go to
 * DataClassBase. Serialization in DOM, string and Fast Infoset form, namespace collection,
 * deserialization and copying each forward to Utilities or DeserializationUtilities. These calls
 * pass the one-entry descriptor table, the types namespace URI, the "LongTypeVersion" name (except
 * namespace collection) and ILongType.class. Each instance method calls a static twin taking any
 * ILongType, with this as the argument.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.ILongType;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DataClassBase;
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
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LongType extends DataClassBase implements ILongType {

    // Constructor.
    public LongType(Map valuesMap) {
    }

    // Constructor.
    public LongType() {
        // Neither constructor touches _theLong, so a new instance holds 0 until setTheLong or
        // deserialization sets it; the valuesMap argument is ignored.
        this(Utilities.emptyMap());
    }

    // Fields.

    private long _theLong;

    public long getTheLong() {
        return _theLong;
    }

    public void setTheLong(long theTheLong) {
        _theLong = theTheLong;
    }

    // SOAP Property Descriptors.
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(new QName("http://schemas.vendor.example/util/soa/types", "theLong"),
                                  "theLong", null,
                                  4,
                                  0,
                                  0, "theLong", "http://schemas.vendor.example/util/soa/types"),
    };

    // Property Accessors.
    public Object getSOAProperty(int propId, Class ifClass,
                                 PropertyDataHolder holder, boolean element) {
        // Requests for any interface class other than ILongType are answered by DataClassBase;
        // only ILongType ids are handled below.
        if (ifClass != ILongType.class)
            return super.getSOAProperty(propId, ifClass, holder, element);
        // Id 0 is theLong. For example, with _theLong at 42, a call with id 0 leaves
        // holder.longValue at 42 and still returns null.
        switch (propId) {
        case 0:
            holder.longValue = getTheLong();
            break;
        default:
            // Any other id, such as 1, is reported through unknownProperty, and the holder is not
            // written.
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
        // The long travels in the holder, not in the return value, so null is returned for id 0 as
        // well.
        return null;
    }

    public void setSOAProperty(int propId, Class ifClass,
                               PropertyDataHolder holder, Object o, boolean element) {
        if (ifClass != ILongType.class) {
            super.setSOAProperty(propId, ifClass, holder, o, element);
            // The return stops a delegated write from also reaching the ILongType switch.
            return;
        }
        switch (propId) {
        case 0:
            // The value is read from holder.longValue. For example, id 0 with longValue -5 sets
            // _theLong to -5, while other ids leave the field unchanged.
            setTheLong(holder.longValue);
            break;
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
    }

    public Object getSOAPropertyAsDataClass(int propId, Class ifClass,
                                            PropertyDataHolder holder, boolean element) throws TypeNotFoundException {
        if (ifClass != ILongType.class)
            return super.getSOAPropertyAsDataClass(propId, ifClass, holder, element);
        // theLong is a primitive, not a data class, so no id is served through this path; even id
        // 0 goes to unknownProperty.
        switch (propId) {
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
        return null;
    }

    public void setSOAPropertyAsDataClass(int propId, Class ifClass,
                                          PropertyDataHolder holder, Object o, boolean element) {
        if (ifClass != ILongType.class) {
            super.setSOAPropertyAsDataClass(propId, ifClass, holder, o, element);
            return;
        }
        // Writes as a data class are likewise refused for every id, since the only property is a
        // plain long.
        switch (propId) {
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
    }

    // Serializers.
    public Element serializeFragment(Node parentNode, NamespaceGenerator nsGen,
                                     String namespace, String localName) throws SerializationException {
        // A null localName is reported to noGlobalElementForType with ILongType's schema QName;
        // the fragment is built only if that returns.
        if (localName == null)
            Utilities.noGlobalElementForType(ILongType.s_schemaType);
        
        return Utilities.serializeFragment(this, parentNode, nsGen, namespace, localName);
    }

    public void serializeContents(Element parentNode, NamespaceGenerator nsGen) throws SerializationException {
        // Forwards to the static overload with this as the value to write.
        serializeContents(this, parentNode, nsGen);
    }

    public static void serializeContents(ILongType x, Element parentNode,
                                         NamespaceGenerator nsGen) throws SerializationException {
        // The namespace URI and "LongTypeVersion" literals recur in every serialize and
        // deserialize routine here and must stay identical across them.
        Utilities.serializeContents(x, parentNode, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types",
                                    "LongTypeVersion", ILongType.class);
    }

    public void serializeFragmentToString(XMLCreator out, NamespaceGenerator nsGen, String namespace,
                                          String localName, String xsitype_prefix) throws SerializationException {
        // Same null-localName check as the DOM fragment writer.
        if (localName == null)
            Utilities.noGlobalElementForType(ILongType.s_schemaType);
        
        Utilities.serializeFragmentToString(this, out, nsGen, namespace,
                                            localName, xsitype_prefix);
    }

    public void serializeContentsToString(XMLCreator out, NamespaceGenerator nsGen) throws SerializationException {
        serializeContentsToString(this, out, nsGen);
    }

    public void serializeAttributesToString(XMLCreator out, NamespaceGenerator nsGen) throws SerializationException {
        serializeAttributesToString(this, out, nsGen);
    }

    public static void serializeAttributesToString(ILongType x, XMLCreator out,
            NamespaceGenerator nsGen) throws SerializationException {
        // The only difference from serializeContentsToString below is the leading true flag.
        Utilities.serializeContentsToString(true, x, out, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types",
                                            "LongTypeVersion", ILongType.class);
    }

    public static void serializeContentsToString(ILongType x, XMLCreator out,
            NamespaceGenerator nsGen) throws SerializationException {
        // The flag false selects the contents pass over the same descriptor table.
        Utilities.serializeContentsToString(false, x, out, nsGen, propDescs,
                                            "http://schemas.vendor.example/util/soa/types", "LongTypeVersion", ILongType.class);
    }

    public void serializeFragmentToFI(
            FastInfosetSerializer out, NamespaceGenerator nsGen, String namespace,
            String localName,
            String xsitype_prefix) throws SerializationException, IOException {
        // Same null-localName check as the other two fragment writers, using the same schema
        // QName.
        if (localName == null)
            Utilities.noGlobalElementForType(ILongType.s_schemaType);
        
        Utilities.serializeFragmentToFI(this, out, nsGen, namespace,
                                        localName, xsitype_prefix);
    }

    public void serializeContentsToFI(
            FastInfosetSerializer out, NamespaceGenerator nsGen) throws SerializationException, IOException {
        serializeContentsToFI(this, out, nsGen);
    }

    public void serializeAttributesToFI(
            FastInfosetSerializer out,
            NamespaceGenerator nsGen)
    throws SerializationException, IOException {
        serializeAttributesToFI(this, out, nsGen);
    }

    public static void serializeAttributesToFI(ILongType x,
            FastInfosetSerializer out,
            NamespaceGenerator nsGen)
    throws SerializationException, IOException {
        // The Fast Infoset attribute pass mirrors the string one: the same arguments with the flag
        // true.
        Utilities.serializeContentsToFI(true, x, out, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types",
                                        "LongTypeVersion", ILongType.class);
    }

    public static void serializeContentsToFI(ILongType x,
            FastInfosetSerializer out,
            NamespaceGenerator nsGen)
    throws SerializationException, IOException {
        // The flag false selects the contents pass, as in the string writer.
        Utilities.serializeContentsToFI(false, x, out, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types",
                                        "LongTypeVersion", ILongType.class);
    }

    public void collectNamespaces(NamespaceGenerator nsGen) {
        collectNamespaces(this, nsGen);
    }

    public static void collectNamespaces(ILongType x,
                                         NamespaceGenerator nsGen) {
        // Namespace collection gets the descriptor table and namespace URI but no version name.
        Utilities.collectNamespaces(x, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types", ILongType.class);
    }

    // Deserializers.
    public void deserializeContents(Deserializer deser,
                                    ChildIterator it, Map valuesMap,
                                    DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, it, valuesMap, dctx);
    }

    public static void deserializeContents(ILongType x,
                                           Deserializer deser,
                                           ChildIterator it,
                                           Map valuesMap,
                                           DeserializationContext dctx) throws DeserializationException {
        // A null valuesMap is replaced with an empty map before the shared deserializer sees it.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // The descriptor table tells DeserializationUtilities which child maps to theLong; the
        // null before ILongType.class matches the one passed in copyFrom.
        DeserializationUtilities.deserializeContents
        (x, deser, it, valuesMap, dctx, propDescs,  "http://schemas.vendor.example/util/soa/types",
         "LongTypeVersion", null, ILongType.class);
    }

    /**
     * There is nothing to finish after theLong is read, but clone still calls this hook after
     * copying.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    // clone
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        // The two-argument clone uses clonePersistenceState 1; the three-argument form lets the
        // caller choose it.
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    public static ILongType clone(ILongType src, Deserializer deser,
                                  Map valuesMap, int clonePersistenceState) throws SerializationException {

        // Without a Deserializer the copy comes from Utilities.newInstance on the source;
        // otherwise the Deserializer creates a new ILongType from valuesMap.
        ILongType dst = (ILongType) (deser == null ? Utilities.newInstance(src, valuesMap)
                : deser.newInstance(ILongType.class, valuesMap));
        // Copying runs before deserializationComplete so the hook sees the copied theLong, e.g. 42
        // in the source gives 42 in the copy.
        dst.copyFrom(deser, valuesMap, src, clonePersistenceState);
        dst.deserializationComplete();
        return dst;

    }

    public void copyFrom(Deserializer deser, Map valuesMap, ILongType src,
                         int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    public static void copyFrom(ILongType x, Deserializer deser, Map valuesMap, ILongType src,
                                int clonePersistenceState) throws SerializationException {

        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's own parameter order.
        Utilities.copyFrom(src, x, deser, propDescs, valuesMap, clonePersistenceState,
                           null, ILongType.class);
    }

    public QName getSchemaType() {
        // This is the same QName passed to noGlobalElementForType by the fragment writers.
        return ILongType.s_schemaType;
    }

}
