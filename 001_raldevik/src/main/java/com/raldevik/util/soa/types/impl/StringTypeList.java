/*
 * Holds one list-valued property, strings, and connects it to a generic data-class framework. That
 * framework covers reads and writes by numeric property id, DOM, string and Fast Infoset
 * serialization, namespace collection, deserialization and copying. Nearly every method forwards
 * to a static helper in Utilities or DeserializationUtilities. Each call hands over the shared
 * propDescs table, the types namespace URI, a version name and IStringTypeList.class. The
 * property-id methods first check forClass and defer to DataClassBase for any other class, so this
 * layer answers only for its own interface. Instance methods pass this to static overloads that
 * accept any IStringTypeList.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.IStringType;
import com.raldevik.util.soa.types.IStringTypeList;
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

/**
 * The only instance state is _strings, which stays null until setStrings or setSOAProperty with id
 * 0 assigns it.
 */
public class StringTypeList extends DataClassBase
                            implements IStringTypeList
{
    /* DataClassBase */
    public StringTypeList (Map valuesMap) {
    }

    /**
     * Delegates to the map constructor with Utilities.emptyMap(); that constructor's body is
     * empty, so neither constructor sets any state.
     */
    public StringTypeList () {
        this(Utilities.emptyMap());
    }


    /* Property methods */
    private TypedList _strings;
    /**
     * Returns the stored list object itself, or null if nothing was ever set; callers share that
     * same TypedList.
     */
    public TypedList getStrings () {
        return _strings;
    }

    /**
     * Stores the reference as given, so later changes made through the caller's list are seen by
     * this object.
     */
    public void setStrings (TypedList theStrings) {
        _strings = theStrings;
    }


    /* Property Attributes and Elements */
    // property descriptors
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/util/soa/types", "strings"),
            /*javaprop*/             "strings",
            /*propertyType*/         IStringType.class,
            /*attributes*/           20,
            /*minOccurs*/            0,
            /*maxOccurs*/            4,
            /*propSetter*/           "strings",
            /*defaultAttrNamespace*/ "http://schemas.raldevik.com/util/soa/types"
        ),
    };

    /* For Properties and Elements */

    public Object getSOAProperty (int propId, Class forClass, PropertyDataHolder pdh,
                                  boolean fetchReadOnlyProp)
    {
        // Class objects are compared by identity; any class other than IStringTypeList goes to
        // DataClassBase, so the ids below are numbered only within this interface.
        if (forClass != IStringTypeList.class)
            return super.getSOAProperty(propId, forClass, pdh, fetchReadOnlyProp);

        Object val;
        switch (propId) {
            // Id 0 is the only id handled here, paired with the single strings entry in propDescs;
            // for example, propId 0 with forClass IStringTypeList returns getStrings().
            case 0: val = getStrings(); break;
            default:
                // The result is set to null before reporting, so if unknownProperty returns
                // normally the caller receives null.
                val = null;
                Utilities.unknownProperty (propId, forClass);
                break;
        }
        return val;
    }

    public void setSOAProperty (int propId, Class forClass, PropertyDataHolder pdh,
                                Object val, boolean fetchReadOnlyProp)
    {
        if (forClass != IStringTypeList.class) {
            super.setSOAProperty(propId, forClass, pdh, val, fetchReadOnlyProp);
            return;
        }

        switch (propId) {
            // The cast means a non-null value that is not a TypedList raises ClassCastException,
            // while null passes the cast and clears the field.
            case 0: setStrings((TypedList) val); break;
            default:
                Utilities.unknownProperty (propId, forClass);
                break;
        }
    }

    public Object getSOAPropertyAsDataClass (int propId, Class forClass, PropertyDataHolder pdh,
                                             boolean fetchReadOnlyProp)
        throws TypeNotFoundException
    {
        if (forClass != IStringTypeList.class)
            return super.getSOAPropertyAsDataClass(propId, forClass, pdh, fetchReadOnlyProp);

        Object val;
        // No case exists at this level, so every id for IStringTypeList is reported as unknown,
        // and null is returned if that report returns.
        switch (propId) {
            default:
                val = null;
                Utilities.unknownProperty (propId, forClass);
                break;
        }
        return val;
    }

    public void setSOAPropertyAsDataClass (int propId, Class forClass, PropertyDataHolder pdh,
                                           Object val, boolean fetchReadOnlyProp)
    {
        if (forClass != IStringTypeList.class) {
            super.setSOAPropertyAsDataClass(propId, forClass, pdh, val, fetchReadOnlyProp);
            return;
        }

        // As in the getter, no id is accepted here and the value is never stored.
        switch (propId) {
            default:
                Utilities.unknownProperty (propId, forClass);
                break;
        }
    }

    /* Serialization */
    public Element serializeFragment (Node parent, NamespaceGenerator namespaces,
                                      String tagUri, String tagLocal)
        throws SerializationException
    {
        // A null tagLocal is reported through noGlobalElementForType, naming the same s_schemaType
        // that getSchemaType returns.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IStringTypeList.s_schemaType);
        }
        return Utilities.serializeFragment (this, parent, namespaces, tagUri, tagLocal);
    }

    public void serializeContents (Element pThis, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Forwards to the static overload, so the same logic serves any IStringTypeList and not
        // only this class.
        serializeContents(this, pThis, namespaces);
    }

    public static void serializeContents (IStringTypeList pThis, Element pThisElem,
                                          NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The helper receives the shared descriptor table, the types namespace and the version
        // name StringTypeListVersion. The same three values recur in the string, Fast Infoset and
        // deserialization paths, so a change to one should be matched in all of them.
        Utilities.serializeContents (pThis, pThisElem, namespaces,
                                     propDescs,
                                     "http://schemas.raldevik.com/util/soa/types",
                                     "StringTypeListVersion",
                                     IStringTypeList.class);
    }

    /* Serialization - XMLCreator */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
                                          String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException
    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IStringTypeList.s_schemaType);
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    public void serializeContentsToString (XMLCreator creator, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeAttributesToString(this, creator, namespaces);
    }

    public static void serializeAttributesToString(IStringTypeList pThis, XMLCreator creator,
                                                   NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Identical to serializeContentsToString except for the leading flag, which is true here
        // and false there; that flag alone separates the attribute pass from the contents pass.
        Utilities.serializeContentsToString(true, pThis, creator, namespaces,
                                            propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "StringTypeListVersion",
                                            IStringTypeList.class);
    }

    public static void serializeContentsToString (IStringTypeList pThis, XMLCreator creator,
                                                  NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Passes false as the leading flag; serializeAttributesToString makes the same call with
        // true.
        Utilities.serializeContentsToString(false, pThis, creator, namespaces,
                                            propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "StringTypeListVersion",
                                            IStringTypeList.class);
    }

    /* Serialization - Fast Infoset */
    public void serializeFragmentToFI (FastInfosetSerializer fiss, NamespaceGenerator namespaces,
                                       String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException, IOException
    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IStringTypeList.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    public void serializeContentsToFI (FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeContentsToFI (this, fiss, namespaces);
    }

    public void serializeAttributesToFI (FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeAttributesToFI (this, fiss, namespaces);
    }

    public static void serializeAttributesToFI (IStringTypeList pThis, FastInfosetSerializer fiss,
                                                NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        // Follows the same pairing as the string path: true here and false in
        // serializeContentsToFI, with all other arguments equal.
        Utilities.serializeContentsToFI(true, pThis, fiss, namespaces,
                                        propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "StringTypeListVersion",
                                        IStringTypeList.class);
    }

    public static void serializeContentsToFI (IStringTypeList pThis, FastInfosetSerializer fiss,
                                              NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, pThis, fiss, namespaces,
                                        propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "StringTypeListVersion",
                                        IStringTypeList.class);
    }

    public void collectNamespaces (NamespaceGenerator namespaces)
    {
        collectNamespaces (this, namespaces);
    }

    public static void collectNamespaces (IStringTypeList pThis, NamespaceGenerator namespaces)
    {
        // Unlike the serialization calls, no version name is passed, only the descriptor table,
        // the namespace and the interface class.
        Utilities.collectNamespaces (pThis, namespaces, propDescs,
                                     "http://schemas.raldevik.com/util/soa/types",
                                     IStringTypeList.class);
    }


    /* Deserialization */
    public void deserializeContents (Deserializer deser, ChildIterator theChildren,
                                     Map valuesMap, DeserializationContext deserCtx)
        throws DeserializationException
    {
        deserializeContents (this, deser, theChildren, valuesMap, deserCtx);
    }

    public static void deserializeContents (IStringTypeList pThis, Deserializer deser,
                                            ChildIterator theChildren, Map valuesMap,
                                            DeserializationContext deserCtx)
        throws DeserializationException
    {
        // A null map is replaced with Utilities.emptyMap() so the helper never receives null; a
        // map supplied by the caller is passed through unchanged.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // Passes null for theAtts, and uses the same version name as serialization.
        DeserializationUtilities.deserializeContents (pThis, deser, theChildren, valuesMap, deserCtx,
                                                      propDescs,
                                                      "http://schemas.raldevik.com/util/soa/types",
                                                      "StringTypeListVersion",
                                                      null, /* theAtts */
                                                      IStringTypeList.class);
    }

    /**
     * Does no work after deserialization; clone still calls this hook after copying, so anything
     * added here also runs for every clone.
     */
    public void deserializationComplete ()
        throws DeserializationException
    {
    }

    /* Copying */
    public DataClass clone (Deserializer deser, Map valuesMap)
        throws SerializationException
    {
        // default clone persistence state
        IStringTypeList dup = StringTypeList.clone (this, deser, valuesMap, 1);
        return dup;
    }
    public DataClass clone (Deserializer deser, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        IStringTypeList dup = StringTypeList.clone (this, deser, valuesMap, clonePersistenceState);
        return dup;
    }
    public static IStringTypeList clone (IStringTypeList src, Deserializer deser, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        // With no Deserializer, the new object comes from Utilities.newInstance based on src; with
        // one, deser.newInstance is asked for an IStringTypeList. For example, clone(null, map)
        // reaches Utilities.newInstance(this, map).
        IStringTypeList dst = (IStringTypeList) ((deser == null)
                                                 ? Utilities.newInstance(src, valuesMap)
                                                 : deser.newInstance (IStringTypeList.class,
                                                                      valuesMap));
        // Fields are copied before deserializationComplete runs, so the hook sees the populated
        // copy; the result is returned only after both steps.
        dst.copyFrom(deser, valuesMap, src, clonePersistenceState);
        dst.deserializationComplete();
        return dst;
    }

    public void copyFrom (Deserializer deser, Map valuesMap, IStringTypeList src,
                          int clonePersistenceState)
        throws SerializationException
    {
        copyFrom (this, deser, valuesMap, src, clonePersistenceState);
    }

    public static void copyFrom (IStringTypeList pThis, Deserializer deser, Map valuesMap,
                                 IStringTypeList src, int clonePersistenceState)
        throws SerializationException
    {
        // The Utilities call takes src first and pThis second, the reverse of this method's
        // parameter order, so take care when editing either signature.
        Utilities.copyFrom (src, pThis, deser, propDescs, valuesMap, clonePersistenceState, null,
                            IStringTypeList.class);
    }

    public QName getSchemaType() {
        // Returns the same QName that the serialize methods report when tagLocal is null.
        return IStringTypeList.s_schemaType;
    }

}
