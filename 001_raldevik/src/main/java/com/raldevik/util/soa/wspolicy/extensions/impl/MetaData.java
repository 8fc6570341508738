/*
 * Holds one DOM element, the metadata document, and plugs it into a generic descriptor-driven
 * serialization framework. The single-entry propDescs array describes that property. The indexed
 * get/set accessors answer index 0 for IMetaData and pass other interfaces to the superclass.
 * Every serialization path (DOM, XML text, Fast Infoset), namespace collection, deserialization
 * and copying goes to shared Utilities helpers. Each passes the same propDescs, the extension
 * namespace and the "MetaDataVersion" name, so the descriptor array and the switch indexes must
 * stay in step. Cloning makes a new instance, copies into it, then calls deserializationComplete.
 */
package com.raldevik.util.soa.wspolicy.extensions.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;

import org.w3c.dom.Element;

public class MetaData extends DataClassBase implements IMetaData  {


    /**
     * The document field starts null under both constructors.
     */
    public MetaData(java.util.Map valuesMap) {
    }

    /**
     * Supplies an empty map so both construction paths end in the same constructor.
     */
    public MetaData() {
        this(Utilities.emptyMap());
    }

    private Element _metadataDocument;
    public Element getMetadataDocument()
    {
    return _metadataDocument;}
    public void setMetadataDocument(Element themetadataDocument)
{
    _metadataDocument = themetadataDocument;}
    /**
     * Index 0 of this array is the index the property switches map to the metadata document. Every
     * helper below receives this same array, so adding a property needs a new descriptor and
     * matching cases at the same index in the accessor switches.
     */
    private static SOAPropertyDescriptor [] propDescs = {
        new SOAPropertyDescriptor(null, "metadataDocument", null, 22,
                                  0, 1, "metadataDocument",
                                  null)
    };

    /**
     * Gives access by index to this class's own properties only when ifc is exactly
     * IMetaData.class. The test compares identity, so any other interface goes to the superclass.
     * Index 0 returns the document. Any other index is reported through Utilities.unknownProperty,
     * and null is returned if that call comes back.
     */
    public Object getSOAProperty(final int index, final Class ifc, final com.raldevik.util.soa.utils.PropertyDataHolder holder, final boolean forSDI)
    {
        if(ifc != IMetaData.class)
        {
            return super.getSOAProperty(index, ifc, holder, forSDI);
        }
        switch(index)
        {
            case 0: return getMetadataDocument();
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(index, ifc);
        }
        return null;
    }

    /**
     * Mirror of getSOAProperty for writing. It passes to the superclass for other interfaces and
     * reports unknown indexes.
     */
    public void setSOAProperty(final int index, final Class ifc,
                               final com.raldevik.util.soa.utils.PropertyDataHolder holder, final Object value, final boolean forSDI)
    {
        if(ifc != IMetaData.class)
        {
            super.setSOAProperty(index, ifc, holder, value, forSDI);
            return;
        }
        switch(index)
        {
            // A value that is not a DOM Element throws ClassCastException here; null is accepted
            // and clears the document.
            case 0: setMetadataDocument(((Element)value)); break;
            default:
                com.raldevik.util.soa.utils.Utilities.unknownProperty(index, ifc);
        }
    }

    /**
     * The only property is a raw Element, not a data class, so for IMetaData every index counts as
     * unknown and the method returns null if the report returns.
     */
    public Object getSOAPropertyAsDataClass(final int index, final Class ifc,
                                            final com.raldevik.util.soa.utils.PropertyDataHolder holder, final boolean forSDI)
            throws com.raldevik.util.soa.utils.TypeNotFoundException
    {
        if(ifc != IMetaData.class)
        {
            return super.getSOAPropertyAsDataClass(index, ifc, holder, forSDI);
        }
        switch(index)
        {
            default:
                Utilities.unknownProperty(index, ifc);
        }
        return null;
    }

    /**
     * Likewise, no IMetaData property can be set as a data class, so every index is reported as
     * unknown.
     */
    public void setSOAPropertyAsDataClass(final int index, final Class ifc,
                                          final com.raldevik.util.soa.utils.PropertyDataHolder holder, final Object value, final boolean forSDI)
    {
        if(ifc != IMetaData.class)
        {
            super.setSOAPropertyAsDataClass(index, ifc, holder, value, forSDI);
            return;
        }
        switch(index)
        {
            default:
                Utilities.unknownProperty(index, ifc);
        }
    }

    public Element serializeFragment(org.w3c.dom.Node parent, NamespaceGenerator namespaces, String tagUri,
                                     String tagLocal) throws SerializationException {
        // A null local name selects the default MetaData element in the extension namespace and
        // overwrites tagUri too. For example, a call with tagUri "urn:x" and tagLocal null writes
        // MetaData in the policy extension namespace, not in "urn:x".
        if (tagLocal == null) {
            tagUri = "http://namespace.raldevik.com/policy";
            tagLocal = "MetaData";
        }
        return Utilities.serializeFragment(this, parent, namespaces, tagUri,
                                           tagLocal);
    }

    public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, element, namespaces);
    }

    /**
     * The static form lets callers serialize any IMetaData implementation with this class's
     * descriptors, not only instances of this class.
     */
    public static void serializeContents(IMetaData object, Element element, NamespaceGenerator namespaces) throws
            SerializationException {
        com.raldevik.util.soa.utils.Utilities.serializeContents(object, element,
                                                                  namespaces, propDescs,
                                                                  "http://namespace.raldevik.com/policy",
                                                                  "MetaDataVersion",
                                                                  IMetaData.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri,
                                          String tagLocal, String runtimeTypeTag) throws SerializationException {
        // Same defaulting as serializeFragment: a null local name replaces both parts of the tag.
        if (tagLocal == null) {
            tagUri = "http://namespace.raldevik.com/policy";
            tagLocal = "MetaData";
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri,
                                            tagLocal, runtimeTypeTag);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws
            SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws
            SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * Identical to serializeContentsToString except that the leading flag is true, selecting the
     * attribute pass of the shared helper instead of the contents pass.
     */
    public static void serializeAttributesToString(IMetaData object, XMLCreator creator, NamespaceGenerator namespaces) throws
            SerializationException {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, object,
                                                                          creator, namespaces, propDescs,
                                                                          "http://namespace.raldevik.com/policy",
                                                                          "MetaDataVersion",
                                                                          IMetaData.class);
    }

    public static void serializeContentsToString(IMetaData object, XMLCreator creator, NamespaceGenerator namespaces) throws
            SerializationException {
        // Leading flag false selects the element-contents pass; the attribute pass uses true with
        // otherwise identical arguments.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, object,
                                                                          creator, namespaces, propDescs,
                                                                          "http://namespace.raldevik.com/policy",
                                                                          "MetaDataVersion",
                                                                          IMetaData.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
            throws SerializationException, IOException
    {
        // Same null-local-name defaulting as the other fragment writers, here for Fast Infoset
        // output.
        if(tagLocal == null)
        {
            tagUri = "http://namespace.raldevik.com/policy";
            tagLocal = "MetaData";
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, namespaces);
    }

    /**
     * Fast Infoset counterpart of serializeAttributesToString: flag true for attributes, false in
     * serializeContentsToFI for contents.
     */
    public static void serializeAttributesToFI(IMetaData object, FastInfosetSerializer fiss,
                                               NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, object, fiss,
                                                                      namespaces, propDescs, "http://namespace.raldevik.com/policy",
                                                                      "MetaDataVersion", IMetaData.class);
    }

    public static void serializeContentsToFI(IMetaData object, FastInfosetSerializer fiss,
                                             NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, object, fiss,
                                                                      namespaces, propDescs, "http://namespace.raldevik.com/policy",
                                                                      "MetaDataVersion", IMetaData.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }

    /**
     * Registers this type's namespace and property namespaces with the generator, which
     * serialization needs so that prefixes are known before output.
     */
    public static void collectNamespaces(IMetaData object, NamespaceGenerator namespaces) {
        com.raldevik.util.soa.utils.Utilities.collectNamespaces(object, namespaces,
                                                                  propDescs, "http://namespace.raldevik.com/policy",
                                                                  IMetaData.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator children, java.util.Map valuesMap,
                                    DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    public static void deserializeContents(IMetaData object, Deserializer deser, ChildIterator children, java.util.Map valuesMap,
                                    DeserializationContext dctx) throws DeserializationException {
        // A null values map is replaced by an empty one, so the shared deserializer never receives
        // null.
        if (valuesMap == null) { valuesMap = Utilities.emptyMap(); }
        com.raldevik.util.soa.utils.DeserializationUtilities.
                deserializeContents(object, deser, children, valuesMap, dctx,
                                    propDescs,
                                    "http://namespace.raldevik.com/policy",
                                    "MetaDataVersion", null, IMetaData.class);
    }

    /**
     * Nothing is derived after the properties are read, so completion has no work to do; clone
     * still calls it to keep the usual lifecycle.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    /**
     * Without an explicit state, clones use persistence state 1.
     */
    public DataClass clone(Deserializer deser, java.util.Map valuesMap) throws SerializationException
    {
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, java.util.Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    public static IMetaData clone(IMetaData object, Deserializer deser, java.util.Map valuesMap, int clonePersistenceState)
            throws SerializationException
    {
        // With no deserializer, a new instance is made from the source object; otherwise the
        // deserializer creates one by interface. In either case the copy is filled and then
        // completed, in that order.
        IMetaData newObj = (IMetaData )(deser == null ? Utilities.newInstance(object, valuesMap) : deser.newInstance(IMetaData.class, valuesMap));
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom(Deserializer deser, java.util.Map valuesMap, IMetaData src, int clonePersistenceState)
            throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    public static void copyFrom(IMetaData object, Deserializer deser, java.util.Map valuesMap, IMetaData src,
                                int clonePersistenceState) throws SerializationException
    {
        // The helper takes the source first and the destination second: src is read and object is
        // written.
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IMetaData.class);
    }


    /**
     * Returns the interface's constant so every implementation reports the same schema type.
     */
    public QName getSchemaType() {
        return IMetaData.s_schemaType;}

}
