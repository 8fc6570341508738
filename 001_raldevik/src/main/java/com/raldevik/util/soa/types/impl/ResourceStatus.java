/*
 * Holds seven properties (three strings, two Dates, an EnumResourceStatus and a TypedList of
 * facets) and exposes them to the generic SOA serialization helpers. The propDescs table and the
 * index-based accessors let Utilities read and write each field by number. Each instance method
 * for serializing, deserializing, collecting namespaces or copying forwards to a static overload
 * that takes an IResourceStatus. That overload passes the table, the types namespace and
 * ResourceStatusVersion to the matching helper. Cloning builds a new object, runs copyFrom and
 * then deserializationComplete, and any request naming an interface other than IResourceStatus
 * goes to DataClassBase.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.EnumResourceStatus;
import com.raldevik.util.soa.types.INVSet;
import com.raldevik.util.soa.types.IResourceStatus;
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
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Concrete and public, with a public no-argument constructor, so callers can create it directly,
 * unlike NVSet_Base.
 */
public class ResourceStatus extends DataClassBase implements IResourceStatus
{
    /**
     * The values map is not stored; the no-argument constructor passes an empty map, and every
     * field starts null either way.
     */
    public ResourceStatus(Map valuesMap)
    {
    }

    public ResourceStatus()
    {
        this(Utilities.emptyMap());
    }



    /**
     * Property index 0, even though its descriptor comes last in propDescs.
     */
    private String _description;
    public String getDescription() {return _description;}
    public void setDescription(String theDescription) {_description = theDescription;}


    /**
     * Property index 1. The Date reference is stored as given, so if the caller later changes that
     * Date object, this value changes with it.
     */
    private Date _lastAccessTime;
    public Date getLastAccessTime() {return _lastAccessTime;}
    public void setLastAccessTime(Date theLastAccessTime) {_lastAccessTime = theLastAccessTime;}


    /**
     * Property index 2; a plain string that is stored without any check.
     */
    private String _lastError;
    public String getLastError() {return _lastError;}
    public void setLastError(String theLastError) {_lastError = theLastError;}


    /**
     * Property index 3; like the access time, the caller and this object share the same Date
     * reference.
     */
    private Date _lastSuccessTime;
    public Date getLastSuccessTime() {return _lastSuccessTime;}
    public void setLastSuccessTime(Date theLastSuccessTime) {_lastSuccessTime = theLastSuccessTime;}


    /**
     * Property index 4; its descriptor is the second entry in propDescs.
     */
    private String _name;
    public String getName() {return _name;}
    public void setName(String theName) {_name = theName;}


    /**
     * Property index 5; its descriptor passes EnumResourceStatus.class, and case -6 in
     * setSOAProperty converts a string into this type.
     */
    private EnumResourceStatus _status;
    public EnumResourceStatus getStatus() {return _status;}
    public void setStatus(EnumResourceStatus theStatus) {_status = theStatus;}


    /**
     * Property index 6. The getter and setter pass the same raw TypedList reference in and out
     * without copying it, and its descriptor passes INVSet.class.
     */
    private TypedList _facet;
    public TypedList getFacet() {return _facet;}
    public void setFacet(TypedList theFacet) {_facet = theFacet;}



    /**
     * The entry order (Status, Name, LastAccessTime, LastError, LastSuccessTime, facet, an unnamed
     * entry, Description) is not the index order. The second integer in each named entry is the
     * accessor case number: 5 for Status, 4 for Name, 0 for Description. Edit that number and the
     * switch cases together. The unnamed entry has no QName, and its -1 matches no accessor case.
     */
    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "Status"), "status", EnumResourceStatus.class, 9, 5, 0, "Status", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "Name"), "name", null, 8, 4, 0, "Name", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "LastAccessTime"), "lastAccessTime", null, 11, 1, 1, "LastAccessTime", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "LastError"), "lastError", null, 8, 2, 1, "LastError", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "LastSuccessTime"), "lastSuccessTime", null, 11, 3, 1, "LastSuccessTime", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "facet"), "facet", INVSet.class, 20, 6, 4, "facet", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(null, null, null, 21, -1, 2048, null, null),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "Description"), "description", null, 8, 0, 1, "Description", "http://schemas.raldevik.com/util/soa/types"),
    };



    /**
     * Returns a field by index, so (3, IResourceStatus.class) gives getLastSuccessTime(); Dates
     * and the facet list come back as the stored references.
     */
    public Object getSOAProperty(int index, Class intf, PropertyDataHolder pdh, boolean stringify)
    {
        if (intf != IResourceStatus.class)
            return super.getSOAProperty(index, intf, pdh, stringify);
        switch (index)
        {
            case 0: return getDescription();
            case 1: return getLastAccessTime();
            case 2: return getLastError();
            case 3: return getLastSuccessTime();
            case 4: return getName();
            case 5: return getStatus();
            case 6: return getFacet();
        }
        // Indexes outside 0 to 6 reach unknownProperty, and null is returned if that call comes
        // back.
        Utilities.unknownProperty(index, intf); return null;
    }

    /**
     * Casts each value to its field's type, so a mismatched object, such as a String for index 1,
     * throws ClassCastException and the field keeps its old value.
     */
    public void setSOAProperty(int index, Class intf, PropertyDataHolder pdh, Object aValue, boolean destringify)
    {
        if (intf != IResourceStatus.class)
        {
            super.setSOAProperty(index, intf, pdh, aValue, destringify); return;
        }
        switch (index)
        {
            case 0: setDescription((String)aValue); break;
            case 1: setLastAccessTime((Date)aValue); break;
            case 2: setLastError((String)aValue); break;
            case 3: setLastSuccessTime((Date)aValue); break;
            case 4: setName((String)aValue); break;
            case 5: setStatus((EnumResourceStatus)aValue); break;
            case 6: setFacet((TypedList)aValue); break;
            // converts the string form of the status into its enum instance
            case -6: pdh.objectValue = EnumResourceStatus.getInstance((String)aValue); break;
            default: Utilities.unknownProperty(index, intf);
        }
    }



    /**
     * The switch has no cases, so every IResourceStatus index, including the facet list, goes to
     * unknownProperty.
     */
    public Object getSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder pdh, boolean stringify) throws TypeNotFoundException
    {
        if (intf != IResourceStatus.class)
            return super.getSOAPropertyAsDataClass(index, intf, pdh, stringify);
        switch (index)
        {
        }
        Utilities.unknownProperty(index, intf); return null;
    }

    /**
     * Only the default branch exists, so every index for this interface is reported as unknown and
     * nothing is stored.
     */
    public void setSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder pdh, Object aValue, boolean destringify)
    {
        if (intf != IResourceStatus.class)
        {
            super.setSOAPropertyAsDataClass(index, intf, pdh, aValue, destringify); return;
        }
        switch (index)
        {
            default: Utilities.unknownProperty(index, intf);
        }
    }



    /**
     * A null tag is passed to noGlobalElementForType with the schema type before the generic DOM
     * writer is called.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagURI, String tag) throws SerializationException
    {
        if (tag == null)
            Utilities.noGlobalElementForType(IResourceStatus.s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, tagURI, tag);
    }

    public void serializeContents(Element dest, NamespaceGenerator namespaces) throws SerializationException
    {
        // Because Java binds static calls at compile time, this always uses this class's table,
        // even on a subclass instance.
        this.serializeContents(this, dest, namespaces);
    }

    /**
     * The types namespace and ResourceStatusVersion are repeated in every static serialize and
     * deserialize helper here and must match one another.
     */
    public static void serializeContents(IResourceStatus src, Element dest, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContents(src, dest, namespaces, propDescs,
                                    "http://schemas.raldevik.com/util/soa/types",
                                    "ResourceStatusVersion",
                                    IResourceStatus.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagURI, String tag, String runtimeType) throws SerializationException
    {
        if (tag == null)
            Utilities.noGlobalElementForType(IResourceStatus.s_schemaType);
        Utilities.serializeFragmentToString(this, creator, namespaces, tagURI, tag, runtimeType);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        this.serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        this.serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * Calls the same helper as serializeContentsToString, with the leading flag set to true here
     * instead of false.
     */
    public static void serializeAttributesToString(IResourceStatus src, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(true, src, creator, namespaces, propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "ResourceStatusVersion",
                                            IResourceStatus.class);
    }

    public static void serializeContentsToString(IResourceStatus src, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(false, src, creator, namespaces, propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "ResourceStatusVersion",
                                            IResourceStatus.class);
    }

    /**
     * Fast Infoset counterpart of serializeFragmentToString, with the same handling of a null tag
     * before delegating.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagURI, String tag, String runtimeType) throws SerializationException, IOException
    {
        if (tag == null)
            Utilities.noGlobalElementForType(IResourceStatus.s_schemaType);
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagURI, tag, runtimeType);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        this.serializeContentsToFI(this, fiss, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        this.serializeAttributesToFI(this, fiss, namespaces);
    }

    public static void serializeAttributesToFI(IResourceStatus src, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, src, fiss, namespaces, propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "ResourceStatusVersion",
                                        IResourceStatus.class);
    }

    /**
     * Flag false, so this is the contents pass; serializeAttributesToFI above makes the same call
     * with true.
     */
    public static void serializeContentsToFI(IResourceStatus src, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, src, fiss, namespaces, propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "ResourceStatusVersion",
                                        IResourceStatus.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        this.collectNamespaces(this, namespaces);
    }

    /**
     * Passes no version name, unlike the serialize and deserialize helpers; only the table, the
     * namespace and the interface are given.
     */
    public static void collectNamespaces(IResourceStatus src, NamespaceGenerator namespaces)
    {
        Utilities.collectNamespaces(src, namespaces, propDescs,
                                    "http://schemas.raldevik.com/util/soa/types",
                                    IResourceStatus.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        this.deserializeContents(this, deser, children, valuesMap, dctx);
    }

    /**
     * A null values map becomes Utilities.emptyMap() so the helper never receives null; the extra
     * null argument is passed on unchanged.
     */
    public static void deserializeContents(IResourceStatus dest, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(dest, deser, children, valuesMap, dctx, propDescs,
                                                     "http://schemas.raldevik.com/util/soa/types",
                                                     "ResourceStatusVersion",
                                                     null,
                                                     IResourceStatus.class);
    }

    /**
     * Empty hook that clone calls after copyFrom; steps that need every property already set would
     * run here.
     */
    public void deserializationComplete() throws DeserializationException
    {
    }

    /**
     * Uses a fixed clonePersistenceState of 1; the next overload lets the caller choose the state.
     */
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
    {
        return clone((IResourceStatus)this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        return clone((IResourceStatus)this, deser, valuesMap, clonePersistenceState);
    }

    /**
     * With no Deserializer the new object comes from Utilities.newInstance(src, ...); otherwise
     * the Deserializer supplies it for IResourceStatus. copyFrom must run before
     * deserializationComplete so that the hook sees the copied values.
     */
    public static IResourceStatus clone(IResourceStatus src, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        IResourceStatus dest = (IResourceStatus)(deser == null ?
                                                 Utilities.newInstance(src, valuesMap) :
                                                 deser.newInstance(IResourceStatus.class, valuesMap));
        dest.copyFrom(deser, valuesMap, src, clonePersistenceState);
        dest.deserializationComplete();
        return dest;
    }


    public void copyFrom(Deserializer deser, Map valuesMap, IResourceStatus src, int clonePersistenceState) throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    /**
     * src and dest are typed as IResourceStatus, so the copy works between any two implementations
     * of that interface.
     */
    public static void copyFrom(IResourceStatus dest, Deserializer deser, Map valuesMap, IResourceStatus src, int clonePersistenceState) throws SerializationException
    {
        Utilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState, null, IResourceStatus.class);
    }

    /**
     * Returns the interface constant, so subclasses that do not override this method report the
     * same schema type.
     */
    public QName getSchemaType()
    {
        return IResourceStatus.s_schemaType;
    }
}
