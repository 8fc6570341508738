package com.raldevik.util.soa.wspolicy.impl;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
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
import com.raldevik.util.soa.wspolicy.IWSPExactlyOne;
import com.raldevik.util.soa.wspolicy.IWSPolicyAlternative;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A data class for the ExactlyOne policy operator, holding a list of policy alternatives, as defined by the <a href="http://www.w3.org/Submission/ws-policy/">WS-Policy specification</a>.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class WSPExactlyOne extends DataClassBase implements IWSPExactlyOne {
    // Null until set or deserialized, because neither constructor assigns it.
    private TypedList _all;
    
    // valuesMap is accepted for the factory call shape but not read here.
    public WSPExactlyOne(Map valuesMap)
    {

    }

    public WSPExactlyOne()
    {
        this(Utilities.emptyMap());
    }

    /**
     * @see com.raldevik.util.soa.wspolicy.IWSPExactlyOne#getAll()
     * @return The value of the "all" property
     */
    public TypedList getAll()
    {
        return _all;
    }
 
    /**
     * @see com.raldevik.util.soa.wspolicy.IWSPExactlyOne#setAll(com.raldevik.util.TypedList theAll)
     * @param theAll The value of the "all" property
     */
    public void setAll(TypedList theAll)
    {
        this._all = theAll;
    }

    /** Property descriptors */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor [] {
        new SOAPropertyDescriptor(new QName("http://schemas.xmlsoap.org/ws/2004/09/policy", "All"), "all", IWSPolicyAlternative.class, 20, 0, 36, "All", "http://schemas.xmlsoap.org/ws/2004/09/policy"),
    };

    /**
     * Gets the value of a property.
     * @param      index the property index
     * @param      clazz the type corresponding to the property index
     * @param      holder the data holder to use for storing a data class
     * @param      forSDI whether or not the value will be added to the SDI
     * @return value of the property
     */
    public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
    {
        // Uses an identity test, so requests for any other type, a subinterface included, go to
        // DataClassBase.
        if (clazz != IWSPExactlyOne.class) {
            return super.getSOAProperty(index, clazz, holder, forSDI);
        }
        // Index 0 is the position of the "all" descriptor in propDescs. The two must change
        // together.
        switch (index) {
        case 0:
            return getAll();
        default:
            // If unknownProperty returns normally, the caller receives null.
            Utilities.unknownProperty(index, clazz);
            return null;
        }
    }

    /**
     * Sets the value of a property.
     * @param      index the property index
     * @param      clazz the type corresponding to the property index
     * @param      holder the data holder to use for storing a data class
     * @param      value the value to apply to the property
     * @param      forSDI whether or not the value will be added to the SDI
     */
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
    {
        if (clazz != IWSPExactlyOne.class) {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index) {
        case 0:
            // A value that is not a TypedList throws ClassCastException. A null value clears the
            // list.
            setAll((TypedList)value);
            break;
        default:
            Utilities.unknownProperty(index, clazz);
            break;
        }
    }

    /**
     * Gets the value of a property as the generated data class corresponding to the value.
     * @param      index the property index
     * @param      clazz the type corresponding to the property index
     * @param      holder the data holder to use for storing a data class
     * @param      forSDI whether or not the value will be added to the SDI
     * @return the generated data class corresponding to the value of the property
     */
    public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException {
        if (clazz != IWSPExactlyOne.class) {
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        }
        // No property of this type is exposed as a generated data class, so every index is unknown
        // here.
        switch (index) {
        default:
            Utilities.unknownProperty(index, clazz);
            return null;
        }
    }

    /**
     * Sets the value of a property with the generated data class corresponding to the value.
     * @param      index the property index
     * @param      clazz the type corresponding to the property index
     * @param      holder the data holder to use for storing a data class
     * @param      valueObj the generated data class corresponding to the value to apply to the property
     * @param      forSDI whether or not the value will be added to the SDI
     */
    public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object valueObj, boolean forSDI) {
        if (clazz != IWSPExactlyOne.class) {
            super.setSOAPropertyAsDataClass(index, clazz, holder, valueObj, forSDI);
            return;
        }
        // Mirrors getSOAPropertyAsDataClass: no index is accepted.
        switch (index) {
        default:
            Utilities.unknownProperty(index, clazz);
            return;
        }
    }

    /**
     * Serializes the data to DOM.
     * @param      parent the tag to attach this fragment to
     * @param      namespaces a list of namespaces this fragment is using and why
     * @param      tagUri the URI for the tag this should be attached to or
     *             null to use the default namespace
     * @param      tagLocal the tag of this type of object
     * @return element to hold this fragment
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException {
        // A null tagLocal selects the default ExactlyOne element and overrides any tagUri passed
        // in. A non-null tagLocal keeps the caller's tagUri, even a null one.
        if (tagLocal == null) {
            tagUri = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocal = "ExactlyOne";
        }
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }

    /**
     * Serializes the data to DOM.
     * @param      element element to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, element, namespaces);
    }

    /**
     * Serializes properties to DOM using the indicated descriptor names.
     * @param      object the object to serialize
     * @param      element element to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public static void serializeContents(IWSPExactlyOne object, Element element, NamespaceGenerator namespaces) throws SerializationException {
        // The namespace, the "WSPExactlyOneVersion" name and the interface class repeat across
        // every serialize, deserialize and namespace call. Change them together or the formats
        // disagree.
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", "WSPExactlyOneVersion", IWSPExactlyOne.class);
    }

    /**
     * Serializes the data to a string.
     * @param      creator to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     * @param      tagUri the URI for the tag this should be attached to or
     *             null to use the default namespace
     * @param      tagLocal the tag of this type of object
     * @param      runtimeTypeTag xml type to be added to the tag.
     */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException {
        // Same default tag as serializeFragment and serializeFragmentToFI, so DOM, string and FI
        // output name the element alike.
        if (tagLocal == null) {
            tagUri = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocal = "ExactlyOne";
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    /**
     * Serializes the data to a string.
     * @param      creator to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }

    /**
     * Serializes properties to a string.
     * @param      creator to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * Serializes properties to a string.
     * @param      object the object to serialize
     * @param      creator to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public static void serializeAttributesToString(IWSPExactlyOne object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        // The true flag writes attributes only. serializeContentsToString passes false for the
        // full contents.
        Utilities.serializeContentsToString(true /*attributes only*/, object, creator, namespaces, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", "WSPExactlyOneVersion", IWSPExactlyOne.class);
    }

    /**
     * Serializes properties to a string using the indicated descriptor names.
     * @param      object the object to serialize
     * @param      creator to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public static void serializeContentsToString(IWSPExactlyOne object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(false /*entire contents*/, object, creator, namespaces, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", "WSPExactlyOneVersion", IWSPExactlyOne.class);
    }

    /**
     * Serializes the data to a FI output stream.
     * @param      fiss the stream to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     * @param      tagUri the URI for the tag this should be attached to or
     *             null to use the default namespace
     * @param      tagLocal the tag of this type of object
     * @param      runtimeTypeTag xml type to be added to the tag.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, IOException {
        // Keep this default in step with the DOM and string fragment methods.
        if (tagLocal == null) {
            tagUri = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocal = "ExactlyOne";
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    /**
     * Serializes the data to a FI output stream.
     * @param      fiss the stream to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeContentsToFI(this, fiss, namespaces);
    }

    /**
     * Serializes properties to a FI output stream.
     * @param      fiss the stream to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeAttributesToFI(this, fiss, namespaces);
    }

    /**
     * Serializes properties to a FI output stream.
     * @param      object the object to serialize
     * @param      fiss the stream to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public static void serializeAttributesToFI(IWSPExactlyOne object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        // Attributes only, the FI counterpart of serializeAttributesToString.
        Utilities.serializeContentsToFI(true /*attributes only*/, object, fiss, namespaces, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", "WSPExactlyOneVersion", IWSPExactlyOne.class);
    }

    /**
     * Serializes properties to a FI output stream using the indicated descriptor names.
     * @param      object the object to serialize
     * @param      fiss the stream to hold the serialized fragment
     * @param      namespaces a list of namespaces this fragment is using and why
     */
    public static void serializeContentsToFI(IWSPExactlyOne object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false /*entire contents*/, object, fiss, namespaces, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", "WSPExactlyOneVersion", IWSPExactlyOne.class);
    }

    /**
     * @param      namespaces maps namespaces to prefixes for this fragment
     */
    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }

    /**
     * @param      namespaces maps namespaces to prefixes for this fragment
     * @param      object the object to serialize
     */
    public static void collectNamespaces(IWSPExactlyOne object, NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", IWSPExactlyOne.class);
    }

    /**
     * Deserialize the children of this object from the XML element
     * @param      deser the Deserializer
     * @param      children iterator over children of this object's XML element
     * @param      valuesMap map/properties from one of the valueOf methods associated with
     *             the enclosing element of this element
     * @param      dctx deserialization context
     */
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    /**
     * Deserialize the children of this object from the XML element
     * @param      object object to deserialize
     * @param      deser the Deserializer
     * @param      children iterator over children of object's XML element
     * @param      valuesMap map/properties from one of the valueOf methods associated with
     *             the enclosing element of this element
     * @param      dctx deserialization context
     */
    public static void deserializeContents(IWSPExactlyOne object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        // A null map becomes an empty one before it reaches the shared deserialization code.
        if (valuesMap == null) valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://schemas.xmlsoap.org/ws/2004/09/policy", "WSPExactlyOneVersion", null, IWSPExactlyOne.class);
    }

    /**
     * Called after deserialization is complete for this object (including its
     * entire containment hierarchy).
     * @exception  com.raldevik.util.soa.utils.DeserializationException A problem such as invalid data or missing 
     *             required attributes
     */
    public void deserializationComplete() throws DeserializationException {
    }

    /*
     * Clone this object.
     */  
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        // Same as the four-argument overload called with a persistence state of 1.
        return clone(this, deser, valuesMap, 1);
    }

    /*
     * Clone this object.
     */  
    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    /*
     * Clone the given object.
     */  
    public static IWSPExactlyOne clone(IWSPExactlyOne object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        // Without a Deserializer the copy is created from the source object. With one, the
        // deserializer chooses the class for the interface, so the copy's class can differ from
        // the source's.
        IWSPExactlyOne newObj = (IWSPExactlyOne)(deser == null ? Utilities.newInstance(object, valuesMap) : deser.newInstance(IWSPExactlyOne.class, valuesMap));
        // Properties are copied before deserializationComplete runs, so the hook sees a filled
        // object, as it does after real deserialization.
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }

    /**
     * Initializes this object to a copy of the passed object.
     *
     * @param      src to copy from
     */
    public void copyFrom(Deserializer deser, Map valuesMap, IWSPExactlyOne src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    /**
     * Initializes a copy of the passed object.
     *
     * @param      object to copy into
     * @param      src to copy from
     */
    public static void copyFrom(IWSPExactlyOne object, Deserializer deser, Map valuesMap, IWSPExactlyOne src, int clonePersistenceState) throws SerializationException {
        // Copies only what propDescs lists, which here is the "all" property.
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null /*no added desc*/, IWSPExactlyOne.class);
    }

   /**
    * Gets the schema type of this object.
    * @return the schema type
    */
    public QName getSchemaType() {
        return s_schemaType;
    }
}
