/*
 * Holds one WS-Policy alternative, made of a metadata object and a typed list of assertions, and
 * lets generic helpers read, write, serialize, deserialize and copy it by property index. The
 * static propDescs table describes both properties. Every Utilities and DeserializationUtilities
 * call in the class receives that table along with the 2004/09 policy namespace. Each instance
 * method forwards to a static twin that takes an IWSPolicyAlternative, so the same logic runs for
 * any implementation of the interface. When no tag name is given, fragments default to an All
 * element in that namespace.
 */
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
import com.raldevik.util.soa.wspolicy.IWSPolicyAlternative;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Only calls whose forClass is exactly IWSPolicyAlternative.class are answered by the index
 * switches below. Calls for any other class are passed up to DataClassBase unchanged.
 */
public class WSPolicyAlternative
    extends DataClassBase
    implements IWSPolicyAlternative
{
    //
    // Constructor
    //

    public WSPolicyAlternative(Map valuesMap) {}
    /**
     * Delegates with Utilities.emptyMap(). The map constructor has an empty body, so both fields
     * stay null until a setter, deserialization or copyFrom fills them.
     */
    public WSPolicyAlternative()
    {
        this(Utilities.emptyMap());
    }

    //
    // Base Interface Methods
    //

    public IMetaData getMetaData()
    {
        // Returns the stored reference, which is null until something sets it.
        return _metaData;
    }
    public void setMetaData(IMetaData theMetaData)
    {
        _metaData = theMetaData;
    }
    public TypedList getAssertions()
    {
        // Returns the stored list itself, not a copy, so a caller that changes it changes this
        // object's assertions.
        return _assertions;
    }
    public void setAssertions(TypedList theAssertions)
    {
        // Keeps the caller's list reference. Null is accepted and is later returned both by
        // getAssertions and by case 1 of getSOAProperty.
        _assertions = theAssertions;
    }

    //
    // Property Descriptors
    //

    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor( // metaData
            new QName( "http://namespace.raldevik.com/policy", "MetaData" ),
            "metaData",
            IMetaData.class,
            20,
            0, // property index
            33,
            "MetaData",
            "http://namespace.raldevik.com/policy" ),
        new SOAPropertyDescriptor( // assertions
            null,
            "assertions",
            null,
            22,
            1, // property index
            4,
            "assertions",
            null )
    };

    /**
     * Index 0 maps to metaData and index 1 to assertions, matching the property index in each
     * propDescs entry. forClass is compared by identity, so even a subclass's own Class object is
     * delegated to the superclass rather than handled here.
     */
    public Object getSOAProperty(int index, java.lang.Class forClass, PropertyDataHolder holder,
                                 boolean forSDI)
    {
        if ( forClass != IWSPolicyAlternative.class )
            return super.getSOAProperty(index, forClass, holder, forSDI);

        switch ( index )
        {
            case 0: // metaData
                return getMetaData();
            case 1: // assertions
                return getAssertions();
            default:
                // Any index other than 0 or 1 is reported through Utilities.unknownProperty. If
                // that call returns, control falls through to return null.
                Utilities.unknownProperty(index, forClass);
        }

        return null;
    }

    /**
     * Mirrors getSOAProperty index for index. The value is cast to the field's type, so an object
     * of the wrong type raises ClassCastException, while null passes the cast and clears the
     * field.
     */
    public void setSOAProperty(int index, java.lang.Class forClass, PropertyDataHolder holder, Object value,
                               boolean forSDI)
    {
        if ( forClass != IWSPolicyAlternative.class )
        {
            super.setSOAProperty(index, forClass, holder, value, forSDI);
            return;
        }

        switch ( index )
        {
            case 0: // metaData
                setMetaData((IMetaData) value);
                break;
            case 1: // assertions
                setAssertions((TypedList) value);
                break;
            default:
                Utilities.unknownProperty(index, forClass);
        }
    }

    public Object getSOAPropertyAsDataClass(int index, java.lang.Class forClass, PropertyDataHolder holder,
                                            boolean forSDI)
            throws TypeNotFoundException
    {
        // No property of this type is handled in the data-class form. Other classes go to the
        // superclass, and every index for IWSPolicyAlternative reaches Utilities.unknownProperty
        // and then returns null.
        if ( forClass != IWSPolicyAlternative.class )
            return super.getSOAPropertyAsDataClass(index, forClass, holder, forSDI);
        
        switch ( index )
        {
            default:
                Utilities.unknownProperty(index, forClass);
        }

        return null;
    }

    public void setSOAPropertyAsDataClass(int index, java.lang.Class forClass, PropertyDataHolder holder, Object value,
                                          boolean forSDI)
    {
        // Like the getter, this switch has only a default branch. For this class each index is
        // passed to Utilities.unknownProperty, and the value is not stored.
        if ( forClass != IWSPolicyAlternative.class )
        {
            super.setSOAPropertyAsDataClass(index, forClass, holder, value, forSDI);
            return;
        }

        switch ( index )
        {
            default:
                Utilities.unknownProperty(index, forClass);
        }
    }

    //
    // Serialization fragment
    //
    public Element serializeFragment(Node parent,
                                     NamespaceGenerator namespaces,
                                     String tagURI,
                                     String tagLocalName)
        throws SerializationException
    {
        // A null local name replaces both parts of the tag. For example, a call with tagURI
        // "urn:x" and a null local name writes All in the 2004/09 policy namespace, and "urn:x" is
        // never passed on. Any non-null local name is used together with the URI exactly as given.
        if ( tagLocalName == null )
        {
            tagURI = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocalName = "All";
        }
        return Utilities.serializeFragment(this, parent, namespaces, tagURI, tagLocalName);
    }

    //
    // Serialization contents
    //

    public void serializeContents(Element parent, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContents(this, parent, namespaces);
    }

    public static void serializeContents(IWSPolicyAlternative object, Element parent, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The static form serializes any IWSPolicyAlternative with this class's descriptor table
        // and version name, not just this instance.
        Utilities.serializeContents(object, parent, namespaces, propDescs,
                                    "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                    "WSPolicyAlternativeVersion", IWSPolicyAlternative.class);
    }

    //
    // XMLCreator serialization fragment
    //
    public void serializeFragmentToString(XMLCreator buff,
                                          NamespaceGenerator namespaces,
                                          String tagURI,
                                          String tagLocalName,
                                          String runtimeTag)
        throws SerializationException
    {
        // Applies the same All default as serializeFragment before handing off to the XMLCreator
        // helper, along with the runtime tag it was given.
        if ( tagLocalName == null )
        {
            tagURI = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocalName = "All";
        }
        Utilities.serializeFragmentToString(this, buff, namespaces, tagURI, tagLocalName, runtimeTag);
    }

    //
    // XMLCreator serialization content
    //

    public void serializeContentsToString(XMLCreator buff, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContentsToString(this, buff, namespaces);
    }

    public void serializeAttributesToString(XMLCreator buff, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeAttributesToString(this, buff, namespaces);
    }

    public static void serializeAttributesToString(IWSPolicyAlternative object, XMLCreator buff,
                                                   NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The attribute and content passes share one helper and differ only in the leading flag:
        // true here, false in serializeContentsToString. A change to propDescs therefore affects
        // both passes.
        Utilities.serializeContentsToString(true, object, buff, namespaces, propDescs,
                                            "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                            "WSPolicyAlternativeVersion", IWSPolicyAlternative.class);
    }

    public static void serializeContentsToString(IWSPolicyAlternative object, XMLCreator buff,
                                                 NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, buff, namespaces, propDescs,
                                            "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                            "WSPolicyAlternativeVersion", IWSPolicyAlternative.class);
    }

    //
    // FIStream serialization fragment
    //

    public void serializeFragmentToFI(FastInfosetSerializer fiss,
                                      NamespaceGenerator namespaces,
                                      String tagURI,
                                      String tagLocalName,
                                      String runtimeTag)
        throws SerializationException, IOException
    {
        // The Fast Infoset path uses the same All default. It also declares IOException because it
        // writes to the serializer stream.
        if ( tagLocalName == null )
        {
            tagURI = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocalName = "All";
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagURI, tagLocalName, runtimeTag);
    }

    //
    // FIStream serialization content
    //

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

    public static void serializeAttributesToFI(IWSPolicyAlternative object, FastInfosetSerializer fiss,
                                               NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        // As in the XMLCreator pair, this method passes true and serializeContentsToFI passes
        // false to the same Utilities method.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs,
                                        "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                        "WSPolicyAlternativeVersion", IWSPolicyAlternative.class);
    }

    public static void serializeContentsToFI(IWSPolicyAlternative object, FastInfosetSerializer fiss,
                                             NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
                                        "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                        "WSPolicyAlternativeVersion", IWSPolicyAlternative.class);
    }

    //
    // Namespace collection
    //

    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(IWSPolicyAlternative object, NamespaceGenerator namespaces)
    {
        // Unlike the serialization and deserialization calls, no version name is passed when
        // collecting namespaces.
        Utilities.collectNamespaces(object, namespaces, propDescs,
                                    "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                    IWSPolicyAlternative.class);
    }

    //
    // Deserialization
    //

    public void deserializeContents(Deserializer deser, ChildIterator ci,
                                    Map propertyMap, DeserializationContext context)
        throws DeserializationException
    {
        deserializeContents(this, deser, ci, propertyMap, context);
    }

    public static void deserializeContents(IWSPolicyAlternative _this, Deserializer deser, ChildIterator ci,
                                           Map propertyMap, DeserializationContext context)
        throws DeserializationException
    {
        // A null property map is replaced with Utilities.emptyMap(), so the helper never receives
        // null for it.
        if (propertyMap == null)
            propertyMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(_this, deser, ci, propertyMap, context, propDescs,
                                                     "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                                     "WSPolicyAlternativeVersion", null, IWSPolicyAlternative.class);
    }

    /**
     * Empty, so finishing deserialization or cloning adds no step for this class. clone calls it
     * after copyFrom, so an override would run once the properties are already set.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }

    //
    // Clone
    //

    public DataClass clone(Deserializer deser, Map map)
        throws SerializationException
    {
        // The two-argument form fixes persistenceState at 1. The three-argument form passes the
        // caller's value through.
        return clone(this, deser, map, 1);
    }

    public DataClass clone(Deserializer deser, Map map, int persistenceState)
        throws SerializationException
    {
        return clone(this, deser, map, persistenceState);
    }

    public static IWSPolicyAlternative clone(IWSPolicyAlternative _this, Deserializer deser, Map map,
                                             int persistenceState)
        throws SerializationException
    {
        // With no deserializer, the new object comes from Utilities.newInstance based on _this.
        // Otherwise the deserializer creates an instance for the IWSPolicyAlternative interface
        // with the same map.
        IWSPolicyAlternative clone = (IWSPolicyAlternative) (deser == null ? Utilities.newInstance(_this, map) : deser.newInstance(IWSPolicyAlternative.class, map));
        // Properties are copied before deserializationComplete runs, so the completion hook sees a
        // filled object rather than an empty one.
        clone.copyFrom(deser, map, _this, persistenceState);
        clone.deserializationComplete();
        return clone;
    }

    public void copyFrom(Deserializer deser, Map map, IWSPolicyAlternative src, int persistenceState)
        throws SerializationException
    {
        copyFrom(this, deser, map, src, persistenceState);
    }

    public static void copyFrom(IWSPolicyAlternative _this, Deserializer deser, Map map, IWSPolicyAlternative src,
                                int persistenceState)
        throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, which is the reverse of
        // this method's own parameter order.
        Utilities.copyFrom(src, _this, deser, propDescs, map, persistenceState, null, IWSPolicyAlternative.class);
    }

    public QName getSchemaType()
    {
        // Returns the interface's shared constant, so every instance reports the same schema type.
        return IWSPolicyAlternative.s_schemaType;
    }

    //
    // Private Member Variables
    //

    private IMetaData _metaData;
    private TypedList _assertions;
}
