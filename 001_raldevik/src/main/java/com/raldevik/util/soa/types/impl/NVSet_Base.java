/*
 * Holds one name/value pair of strings and links it to the shared SOA serialization helpers. The
 * static propDescs table and two index-based accessors let Utilities and DeserializationUtilities
 * read and write the fields by number. Each instance method for DOM, string, Fast Infoset,
 * namespace collection, deserialization or copying forwards to a static overload that takes an
 * INVSet. That overload passes the table, the types namespace and the version name NVSetVersion to
 * the matching generic helper. Cloning creates an instance, copies properties through copyFrom and
 * then calls deserializationComplete, in that order, and any call naming an interface other than
 * INVSet goes to DataClassBase.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.INVSet;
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
 * Abstract, so it is only used through subclasses; the INVSet property handling lives at this
 * level, while DataClassBase answers for any other interface.
 */
public abstract class NVSet_Base extends DataClassBase implements INVSet
{
    /**
     * The values map argument is not stored; the no-argument constructor below passes
     * Utilities.emptyMap(), so both constructors leave both fields null.
     */
    protected NVSet_Base(Map valuesMap)
    {
    }

    protected NVSet_Base()
    {
        this(Utilities.emptyMap());
    }



    /**
     * Property index 0 in the accessors and in propDescs; it stays null until it is set,
     * deserialized or copied.
     */
    private String _name;
    public String getName() {return _name;}
    public void setName(String theName) {_name = theName;}


    /**
     * Property index 1; no check is made, so null and empty strings are stored exactly as given.
     */
    private String _value;
    public String getValue() {return _value;}
    public void setValue(String theValue) {_value = theValue;}



    /**
     * Passed to every Utilities and DeserializationUtilities call in this class. The second
     * integer in each entry (0 for name, 1 for value) is the case number used by the accessors
     * below. A new property therefore needs an entry here and cases with the same number in those
     * switches. Apart from the element name and that number, the two entries are identical.
     */
    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "name"), "name", null, 8, 0, 0, "name", "http://schemas.raldevik.com/util/soa/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/types", "value"), "value", null, 8, 1, 0, "value", "http://schemas.raldevik.com/util/soa/types"),
    };



    /**
     * Generic getter: the interface argument picks which class level answers and the index picks
     * the field, so (1, INVSet.class) returns getValue().
     */
    public Object getSOAProperty(int index, Class intf, PropertyDataHolder pdh, boolean stringify)
    {
        // Any other interface belongs to a superclass level, so the request is passed up
        // unchanged.
        if (intf != INVSet.class)
            return super.getSOAProperty(index, intf, pdh, stringify);
        switch (index)
        {
            case 0: return getName();
            case 1: return getValue();
        }
        // Indexes other than 0 and 1 fall out of the switch to unknownProperty, and null is
        // returned if that call comes back normally.
        Utilities.unknownProperty(index, intf); return null;
    }

    /**
     * Mirror of getSOAProperty. Each value is cast to String, so a non-String argument for index 0
     * or 1 throws ClassCastException before the field changes.
     */
    public void setSOAProperty(int index, Class intf, PropertyDataHolder pdh, Object aValue, boolean destringify)
    {
        if (intf != INVSet.class)
        {
            super.setSOAProperty(index, intf, pdh, aValue, destringify); return;
        }
        switch (index)
        {
            case 0: setName((String)aValue); break;
            case 1: setValue((String)aValue); break;
            default: Utilities.unknownProperty(index, intf);
        }
    }



    /**
     * The switch has no cases, so every INVSet index goes to unknownProperty; neither property of
     * this type is handed out as a data class.
     */
    public Object getSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder pdh, boolean stringify) throws TypeNotFoundException
    {
        if (intf != INVSet.class)
            return super.getSOAPropertyAsDataClass(index, intf, pdh, stringify);
        switch (index)
        {
        }
        Utilities.unknownProperty(index, intf); return null;
    }

    /**
     * As in the getter above, only the default branch exists, so every INVSet index is reported as
     * unknown and nothing is stored.
     */
    public void setSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder pdh, Object aValue, boolean destringify)
    {
        if (intf != INVSet.class)
        {
            super.setSOAPropertyAsDataClass(index, intf, pdh, aValue, destringify); return;
        }
        switch (index)
        {
            default: Utilities.unknownProperty(index, intf);
        }
    }



    /**
     * A null tag is passed to noGlobalElementForType together with the schema type before the
     * generic DOM writer is called.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagURI, String tag) throws SerializationException
    {
        if (tag == null)
            Utilities.noGlobalElementForType(INVSet.s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, tagURI, tag);
    }

    public void serializeContents(Element dest, NamespaceGenerator namespaces) throws SerializationException
    {
        // Calls the static overload, and Java does not override static methods, so this class's
        // propDescs are used even when the object is a subclass instance.
        this.serializeContents(this, dest, namespaces);
    }

    /**
     * Writes element contents under the types namespace with the version name NVSetVersion; these
     * same arguments recur in every static helper below and must stay in step.
     */
    public static void serializeContents(INVSet src, Element dest, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContents(src, dest, namespaces, propDescs,
                                    "http://schemas.raldevik.com/util/soa/types",
                                    "NVSetVersion",
                                    INVSet.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagURI, String tag, String runtimeType) throws SerializationException
    {
        if (tag == null)
            Utilities.noGlobalElementForType(INVSet.s_schemaType);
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
     * Calls the same helper as serializeContentsToString; the only difference is the leading flag,
     * which is true here and false there.
     */
    public static void serializeAttributesToString(INVSet src, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(true, src, creator, namespaces, propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "NVSetVersion",
                                            INVSet.class);
    }

    public static void serializeContentsToString(INVSet src, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(false, src, creator, namespaces, propDescs,
                                            "http://schemas.raldevik.com/util/soa/types",
                                            "NVSetVersion",
                                            INVSet.class);
    }

    /**
     * Fast Infoset counterpart of serializeFragmentToString, with the same handling of a null tag.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagURI, String tag, String runtimeType) throws SerializationException, IOException
    {
        if (tag == null)
            Utilities.noGlobalElementForType(INVSet.s_schemaType);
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

    public static void serializeAttributesToFI(INVSet src, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, src, fiss, namespaces, propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "NVSetVersion",
                                        INVSet.class);
    }

    public static void serializeContentsToFI(INVSet src, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, src, fiss, namespaces, propDescs,
                                        "http://schemas.raldevik.com/util/soa/types",
                                        "NVSetVersion",
                                        INVSet.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        this.collectNamespaces(this, namespaces);
    }

    /**
     * Unlike the serialize and deserialize helpers, this call passes no version name, only the
     * table, the namespace and the interface.
     */
    public static void collectNamespaces(INVSet src, NamespaceGenerator namespaces)
    {
        Utilities.collectNamespaces(src, namespaces, propDescs,
                                    "http://schemas.raldevik.com/util/soa/types",
                                    INVSet.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        this.deserializeContents(this, deser, children, valuesMap, dctx);
    }

    /**
     * A null values map is replaced with Utilities.emptyMap() so the helper never receives null;
     * the separate null argument is passed on as given.
     */
    public static void deserializeContents(INVSet dest, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(dest, deser, children, valuesMap, dctx, propDescs,
                                                     "http://schemas.raldevik.com/util/soa/types",
                                                     "NVSetVersion",
                                                     null,
                                                     INVSet.class);
    }

    /**
     * Empty hook. clone calls it after copyFrom, so any step that must run once all properties are
     * set belongs here.
     */
    public void deserializationComplete() throws DeserializationException
    {
    }

    /**
     * Uses a fixed clonePersistenceState of 1; the three-argument overload below lets the caller
     * choose the state.
     */
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
    {
        return clone((INVSet)this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        return clone((INVSet)this, deser, valuesMap, clonePersistenceState);
    }

    /**
     * Without a Deserializer the copy comes from Utilities.newInstance(src, ...); with one, the
     * Deserializer supplies the instance for INVSet. Properties are copied before
     * deserializationComplete runs, the same order that follows a normal read.
     */
    public static INVSet clone(INVSet src, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        INVSet dest = (INVSet)(deser == null ?
                               Utilities.newInstance(src, valuesMap) :
                               deser.newInstance(INVSet.class, valuesMap));
        dest.copyFrom(deser, valuesMap, src, clonePersistenceState);
        dest.deserializationComplete();
        return dest;
    }


    public void copyFrom(Deserializer deser, Map valuesMap, INVSet src, int clonePersistenceState) throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    /**
     * Both src and dest are typed as INVSet, so a copy can come from, or go to, any implementation
     * of the interface and not only from this class.
     */
    public static void copyFrom(INVSet dest, Deserializer deser, Map valuesMap, INVSet src, int clonePersistenceState) throws SerializationException
    {
        Utilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState, null, INVSet.class);
    }

    /**
     * Returns the interface constant, so subclasses that do not override this method report the
     * same schema type.
     */
    public QName getSchemaType()
    {
        return INVSet.s_schemaType;
    }
}
