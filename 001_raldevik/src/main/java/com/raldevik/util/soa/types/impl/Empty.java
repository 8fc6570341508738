/*
 * Empty is a data class with no properties. Its descriptor table has no entries, so any property
 * id asked for through IEmpty is passed to Utilities.unknownProperty, while requests for other
 * interface classes go up to DataClassBase. Serialization to DOM, string and Fast Infoset output,
 * namespace collection, deserialization and copying are each forwarded to the shared Utilities or
 * DeserializationUtilities routines. Each of these is handed the empty descriptor table, the types
 * namespace URI, the "EmptyVersion" name (except namespace collection) and IEmpty.class. Every
 * instance method calls a static twin that accepts any IEmpty, so the work is not tied to this
 * concrete class.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.IEmpty;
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

public class Empty extends DataClassBase implements IEmpty {

    // Constructor.
    public Empty(Map valuesMap) {
    }

    // Constructor.
    public Empty() {
        // The no-argument form supplies Utilities.emptyMap(); the map constructor keeps nothing
        // from its argument, since the class has no fields to fill.
        this(Utilities.emptyMap());
    }

    // SOAP Property Descriptors.
    private static SOAPropertyDescriptor[] propDescs = {
    };

    // Property Accessors.
    public Object getSOAProperty(int propId, Class ifClass,
                                 PropertyDataHolder holder, boolean element) {
        // Only requests made through IEmpty are resolved here; any other interface class is
        // answered by DataClassBase.
        if (ifClass != IEmpty.class)
            return super.getSOAProperty(propId, ifClass, holder, element);
        
        // IEmpty declares no properties, so the switch has only a default branch, and every id, 0
        // included, is reported through Utilities.unknownProperty.
        switch (propId) {
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
        // Null is the result whenever unknownProperty returns, since there is no value to give.
        return null;
    }

    public void setSOAProperty(int propId, Class ifClass,
                               PropertyDataHolder holder, Object o, boolean element) {
        if (ifClass != IEmpty.class) {
            super.setSOAProperty(propId, ifClass, holder, o, element);
            // The return keeps a write for another interface class from also falling into the
            // IEmpty switch below.
            return;
        }
        
        switch (propId) {
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
    }

    public Object getSOAPropertyAsDataClass(int propId, Class ifClass,
                                            PropertyDataHolder holder, boolean element) throws TypeNotFoundException {
        if (ifClass != IEmpty.class)
            return super.getSOAPropertyAsDataClass(propId, ifClass, holder, element);
        
        // No property of this type is a data class (there are no properties at all), so every id
        // goes to unknownProperty.
        switch (propId) {
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
        return null;
    }

    public void setSOAPropertyAsDataClass(int propId, Class ifClass,
                                          PropertyDataHolder holder, Object o, boolean element) {
        if (ifClass != IEmpty.class) {
            super.setSOAPropertyAsDataClass(propId, ifClass, holder, o, element);
            
            // Returning here is what stops a delegated write from reaching the unknown-property
            // report.
            return;
        }
        
        switch (propId) {
        default:
            Utilities.unknownProperty(propId, ifClass);
            break;
        }
    }

    // Serializers.
    public Element serializeFragment(Node parentNode, NamespaceGenerator nsGen,
                                     String namespace, String localName) throws SerializationException {
        // A null localName is reported to noGlobalElementForType with this type's schema QName;
        // the fragment is built only if that call returns.
        if (localName == null)
            Utilities.noGlobalElementForType(IEmpty.s_schemaType);
        
        // Utilities builds the element under parentNode, which presumably calls back into
        // serializeContents for the body.
        return Utilities.serializeFragment(this, parentNode, nsGen, namespace, localName);
    }

    public void serializeContents(Element parentNode, NamespaceGenerator nsGen) throws SerializationException {
        // Forwards to the static overload with this as the value to write.
        serializeContents(this, parentNode, nsGen);
    }

    public static void serializeContents(IEmpty x, Element parentNode,
                                         NamespaceGenerator nsGen) throws SerializationException {
        // The namespace URI and "EmptyVersion" literals are repeated in every serialize,
        // deserialize and namespace routine of this class, so a change to one must be made in all
        // of them.
        Utilities.serializeContents(x, parentNode, nsGen, propDescs,
                "http://schemas.vendor.example/util/soa/types", "EmptyVersion", IEmpty.class);
    }

    public void serializeFragmentToString(XMLCreator out, NamespaceGenerator nsGen, String namespace,
                                          String localName, String xsitype_prefix) throws SerializationException {
        if (localName == null)
            Utilities.noGlobalElementForType(IEmpty.s_schemaType);
        
        Utilities.serializeFragmentToString(this, out, nsGen, namespace,
                localName, xsitype_prefix);
    }

    public void serializeContentsToString(XMLCreator out, NamespaceGenerator nsGen) throws SerializationException {
        serializeContentsToString(this, out, nsGen);
    }

    public void serializeAttributesToString(XMLCreator out, NamespaceGenerator nsGen) throws SerializationException {
        serializeAttributesToString(this, out, nsGen);
    }

    public static void serializeAttributesToString(IEmpty x, XMLCreator out,
                                                   NamespaceGenerator nsGen) throws SerializationException {
        // This call differs from the contents variant below only by its leading true flag.
        Utilities.serializeContentsToString(true, x, out, nsGen, propDescs,
                "http://schemas.vendor.example/util/soa/types", "EmptyVersion", IEmpty.class);
    }

    public static void serializeContentsToString(IEmpty x, XMLCreator out,
                                                 NamespaceGenerator nsGen) throws SerializationException {
        // Same call as serializeAttributesToString, but with the flag false.
        Utilities.serializeContentsToString(false, x, out, nsGen, propDescs,
                "http://schemas.vendor.example/util/soa/types", "EmptyVersion", IEmpty.class);
    }

    public void serializeFragmentToFI(
            FastInfosetSerializer out, NamespaceGenerator nsGen, String namespace,
            String localName,
            String xsitype_prefix) throws SerializationException, IOException {
        // Same null-localName check as the DOM and string fragment writers, using the same schema
        // QName.
        if (localName == null)
            Utilities.noGlobalElementForType(IEmpty.s_schemaType);
        
        Utilities.serializeFragmentToFI(this, out, nsGen,
                namespace, localName, xsitype_prefix);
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

    public static void serializeAttributesToFI(IEmpty x,
                                               FastInfosetSerializer out,
                                               NamespaceGenerator nsGen)
    throws SerializationException, IOException {
        // The Fast Infoset attribute pass mirrors the string one: the same Utilities arguments
        // with the flag true.
        Utilities.serializeContentsToFI(true, x, out, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types", "EmptyVersion", IEmpty.class);
    }

    public static void serializeContentsToFI(IEmpty x,
                                             FastInfosetSerializer out,
                                             NamespaceGenerator nsGen)
    throws SerializationException, IOException {
        // The flag false selects the contents pass, as in serializeContentsToString.
        Utilities.serializeContentsToFI(false, x, out, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types", "EmptyVersion", IEmpty.class);
    }

    public void collectNamespaces(NamespaceGenerator nsGen) {
        collectNamespaces(this, nsGen);
    }

    public static void collectNamespaces(IEmpty x,
                                         NamespaceGenerator nsGen) {
        // Unlike the serializers, namespace collection is given no version name, only the
        // namespace URI and the descriptor table.
        Utilities.collectNamespaces(x, nsGen, propDescs, "http://schemas.vendor.example/util/soa/types", IEmpty.class);
    }

    // Deserializers.
    public void deserializeContents(Deserializer deser,
                                    ChildIterator it, Map valuesMap,
                                    DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, it, valuesMap, dctx);
    }

    public static void deserializeContents(IEmpty x, Deserializer deser,
                                           ChildIterator it, Map valuesMap,
                                           DeserializationContext dctx) throws DeserializationException {
        // A null valuesMap is swapped for an empty map so DeserializationUtilities is never handed
        // null for it.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        
        // The null before IEmpty.class is passed here and in copyFrom alike.
        DeserializationUtilities.deserializeContents(x, deser, it, valuesMap, dctx, propDescs,
                "http://schemas.vendor.example/util/soa/types", "EmptyVersion", null, IEmpty.class);
    }

    /**
     * No post-processing is needed for a type without fields, but clone still calls this hook
     * after copying.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    // clone

    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        // The two-argument clone fixes clonePersistenceState at 1; the three-argument form lets
        // the caller choose it.
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    public static IEmpty clone(IEmpty src, Deserializer deser,
                               Map valuesMap, int clonePersistenceState) throws SerializationException {
        
        // Without a Deserializer the copy is made by Utilities.newInstance from the source object;
        // with one, the Deserializer is asked for a new IEmpty built from valuesMap.
        IEmpty dst = (IEmpty) (deser == null ? Utilities.newInstance(src,valuesMap) : deser.newInstance(IEmpty.class, valuesMap));
        // Copying must come before deserializationComplete, so that the completion hook runs on
        // the filled-in copy.
        dst.copyFrom(deser, valuesMap, src, clonePersistenceState);
        dst.deserializationComplete();
        return dst;
    }

    public void copyFrom(Deserializer deser,Map valuesMap,IEmpty src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    public static void copyFrom(IEmpty x, Deserializer deser, Map valuesMap, IEmpty src,
            int clonePersistenceState) throws SerializationException {

        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's own parameter order.
        Utilities.copyFrom(src,x,deser, propDescs, valuesMap, clonePersistenceState, null, IEmpty.class);
    }

    public QName getSchemaType() {
        // The same QName is the one passed to noGlobalElementForType by the fragment writers.
        return IEmpty.s_schemaType;
    }

}
