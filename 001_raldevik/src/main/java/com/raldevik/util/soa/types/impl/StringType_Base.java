/*
 * Gives IStringType implementations one string property, theString, as an abstract base. It also
 * supplies the code to read and write that property by numeric id, serialize it to a DOM element,
 * an XMLCreator or a Fast Infoset stream, collect its namespaces, deserialize it and copy it. The
 * static methods take any IStringType and pass the private propDescs table, the types namespace,
 * the version name StringTypeVersion and IStringType.class to Utilities or
 * DeserializationUtilities. The instance methods simply hand this to those static forms. Id-based
 * accessors answer only when forClass is IStringType and otherwise defer to DataClassBase.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.IStringType;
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
 * Abstract, so instances exist only through subclasses; the single field _theString is null until
 * it is set.
 */
public abstract class StringType_Base extends DataClassBase
                            implements IStringType
{
    /* DataClassBase */
    protected StringType_Base (Map valuesMap) {
    }

    /**
     * Both constructors are protected; the no-argument one passes an empty map to the map
     * constructor, whose body sets nothing.
     */
    protected StringType_Base () {
        this(Utilities.emptyMap());
    }


    /* Property methods */
    private String _theString;
    /**
     * Returns the stored String, or null when it was never set.
     */
    public String getTheString () {
        return _theString;
    }

    /**
     * Accepts null and applies no trimming or validation.
     */
    public void setTheString (String theTheString) {
        _theString = theTheString;
    }


    /* Property Attributes and Elements */
    // property descriptors
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/util/soa/types", "theString"),
            /*javaprop*/             "theString",
            /*propertyType*/         null,
            /*attributes*/           8,
            /*minOccurs*/            0,
            /*maxOccurs*/            0,
            /*propSetter*/           "theString",
            /*defaultAttrNamespace*/ "http://schemas.raldevik.com/util/soa/types"
        ),
    };

    /* For Properties and Elements */

    public Object getSOAProperty (int propId, Class forClass, PropertyDataHolder pdh,
                                  boolean fetchReadOnlyProp)
    {
        // Compares Class objects by identity, so a call for any other class is passed up unchanged
        // to DataClassBase.
        if (forClass != IStringType.class)
            return super.getSOAProperty(propId, forClass, pdh, fetchReadOnlyProp);

        Object val;
        switch (propId) {
            // Id 0 maps to theString, the single entry in propDescs; for example, propId 0 with
            // forClass IStringType yields getTheString().
            case 0: val = getTheString(); break;
            default:
                // Null is assigned before reporting, so an unknown id yields null if
                // unknownProperty returns normally.
                val = null;
                Utilities.unknownProperty (propId, forClass);
                break;
        }
        return val;
    }

    public void setSOAProperty (int propId, Class forClass, PropertyDataHolder pdh,
                                Object val, boolean fetchReadOnlyProp)
    {
        if (forClass != IStringType.class) {
            super.setSOAProperty(propId, forClass, pdh, val, fetchReadOnlyProp);
            return;
        }

        switch (propId) {
            // A non-String value fails the cast with ClassCastException; null is accepted and
            // clears the property.
            case 0: setTheString((String) val); break;
            default:
                Utilities.unknownProperty (propId, forClass);
                break;
        }
    }

    public Object getSOAPropertyAsDataClass (int propId, Class forClass, PropertyDataHolder pdh,
                                             boolean fetchReadOnlyProp)
        throws TypeNotFoundException
    {
        if (forClass != IStringType.class)
            return super.getSOAPropertyAsDataClass(propId, forClass, pdh, fetchReadOnlyProp);

        Object val;
        // No ids are handled in the data-class form at this level, so every id is reported as
        // unknown.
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
        if (forClass != IStringType.class) {
            super.setSOAPropertyAsDataClass(propId, forClass, pdh, val, fetchReadOnlyProp);
            return;
        }

        // The value is never stored, and every id is reported as unknown.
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
        // A missing local name is reported through noGlobalElementForType using
        // IStringType.s_schemaType, the same QName that getSchemaType returns.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IStringType.s_schemaType);
        }
        return Utilities.serializeFragment (this, parent, namespaces, tagUri, tagLocal);
    }

    public void serializeContents (Element pThis, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Delegates to the static overload, which works on any IStringType and not only on
        // subclasses of this class.
        serializeContents(this, pThis, namespaces);
    }

    public static void serializeContents (IStringType pThis, Element pThisElem,
                                          NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The version name StringTypeVersion and the types namespace are repeated in every
        // serialize and deserialize call of this class, and they must stay in step with each
        // other.
        Utilities.serializeContents (pThis, pThisElem, namespaces,
                                     propDescs,
                                     "http://schemas.raldevik.com/util/soa/types",
                                     "StringTypeVersion",
                                     IStringType.class);
    }

    /* Serialization - XMLCreator */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
                                          String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException
    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IStringType.s_schemaType);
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

    public static void serializeAttributesToString(IStringType pThis, XMLCreator creator,
                                                   NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The true flag is the only difference from serializeContentsToString, which passes false.
        Utilities.serializeContentsToString(true, pThis, creator, namespaces,
                                            propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "StringTypeVersion",
                                            IStringType.class);
    }

    public static void serializeContentsToString (IStringType pThis, XMLCreator creator,
                                                  NamespaceGenerator namespaces)
        throws SerializationException
    {
        // False selects the contents pass; the other arguments match serializeAttributesToString.
        Utilities.serializeContentsToString(false, pThis, creator, namespaces,
                                            propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "StringTypeVersion",
                                            IStringType.class);
    }

    /* Serialization - Fast Infoset */
    public void serializeFragmentToFI (FastInfosetSerializer fiss, NamespaceGenerator namespaces,
                                       String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException, IOException
    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IStringType.s_schemaType);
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

    public static void serializeAttributesToFI (IStringType pThis, FastInfosetSerializer fiss,
                                                NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        // Fast Infoset counterpart of the string pair: true here and false in
        // serializeContentsToFI.
        Utilities.serializeContentsToFI(true, pThis, fiss, namespaces,
                                        propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "StringTypeVersion",
                                        IStringType.class);
    }

    public static void serializeContentsToFI (IStringType pThis, FastInfosetSerializer fiss,
                                              NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, pThis, fiss, namespaces,
                                        propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "StringTypeVersion",
                                        IStringType.class);
    }

    public void collectNamespaces (NamespaceGenerator namespaces)
    {
        collectNamespaces (this, namespaces);
    }

    public static void collectNamespaces (IStringType pThis, NamespaceGenerator namespaces)
    {
        // Takes no version name, unlike the serialize helpers.
        Utilities.collectNamespaces (pThis, namespaces, propDescs,
                                     "http://schemas.raldevik.com/util/soa/types",
                                     IStringType.class);
    }


    /* Deserialization */
    public void deserializeContents (Deserializer deser, ChildIterator theChildren,
                                     Map valuesMap, DeserializationContext deserCtx)
        throws DeserializationException
    {
        deserializeContents (this, deser, theChildren, valuesMap, deserCtx);
    }

    public static void deserializeContents (IStringType pThis, Deserializer deser,
                                            ChildIterator theChildren, Map valuesMap,
                                            DeserializationContext deserCtx)
        throws DeserializationException
    {
        // Substitutes an empty map for null so the helper always receives a map.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // Passes null for theAtts; the version name matches the one used by serialization.
        DeserializationUtilities.deserializeContents (pThis, deser, theChildren, valuesMap, deserCtx,
                                                      propDescs,
                                                      "http://schemas.raldevik.com/util/soa/types",
                                                      "StringTypeVersion",
                                                      null, /* theAtts */
                                                      IStringType.class);
    }

    /**
     * Empty, yet clone calls it after copyFrom, so a subclass that overrides it also changes what
     * cloning does.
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
        IStringType dup = (IStringType) StringType_Base.clone (this, deser, valuesMap, 1);
        return dup;
    }
    public DataClass clone (Deserializer deser, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        // Passes the caller's persistence state through unchanged, whereas the shorter overload
        // always passes 1.
        IStringType dup = (IStringType) StringType_Base.clone (this, deser, valuesMap, clonePersistenceState);
        return dup;
    }
    public static IStringType clone (IStringType src, Deserializer deser, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        // Without a Deserializer, the instance is built by Utilities.newInstance from src,
        // whatever concrete IStringType that is. With a Deserializer, deser.newInstance is asked
        // for an IStringType.
        IStringType dst = (IStringType) ((deser == null)
                                                 ? Utilities.newInstance(src, valuesMap)
                                                 : deser.newInstance (IStringType.class,
                                                                      valuesMap));
        // Copies first, then runs the completion hook, then returns; swapping the two steps would
        // run the hook on an object not yet filled.
        dst.copyFrom(deser, valuesMap, src, clonePersistenceState);
        dst.deserializationComplete();
        return dst;
    }

    public void copyFrom (Deserializer deser, Map valuesMap, IStringType src,
                          int clonePersistenceState)
        throws SerializationException
    {
        copyFrom (this, deser, valuesMap, src, clonePersistenceState);
    }

    public static void copyFrom (IStringType pThis, Deserializer deser, Map valuesMap,
                                 IStringType src, int clonePersistenceState)
        throws SerializationException
    {
        // The Utilities call takes src before pThis, the opposite of this method's parameter
        // order.
        Utilities.copyFrom (src, pThis, deser, propDescs, valuesMap, clonePersistenceState, null,
                            IStringType.class);
    }

    public QName getSchemaType() {
        // Returns the interface's schema QName, which is the same for every instance.
        return IStringType.s_schemaType;
    }

}
