/*
 * Holds a WS-Policy expression, made of an ExactlyOne operator, metadata, a name, a settings DOM
 * element and a target namespace, and exposes those five values to generic helpers by property
 * index. The static propDescs table describes them, and its array order differs from its index
 * order. That table goes, with the 2004/09 policy namespace, to every Utilities and
 * DeserializationUtilities call. Each instance method forwards to a static twin that takes an
 * IWSPolicyExpression, so the same code serves any implementation. Fragments default to a Policy
 * element in that namespace, and clone creates an instance, fills it through copyFrom and then
 * runs the empty completion hook.
 */
package com.raldevik.util.soa.wspolicy.impl;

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
import com.raldevik.util.soa.wspolicy.IWSPolicyExpression;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Only calls whose forClass is exactly IWSPolicyExpression.class are answered by the index
 * switches below. Calls for any other class are passed up to DataClassBase unchanged.
 */
public class WSPolicyExpression
    extends DataClassBase
    implements IWSPolicyExpression
{
    //
    // Constructor
    //

    public WSPolicyExpression(Map valuesMap) {}
    /**
     * Delegates with an empty map to a constructor with an empty body, so all five fields start
     * null.
     */
    public WSPolicyExpression()
    {
        this(Utilities.emptyMap());
    }

    //
    // Base Interface Methods
    //

    public IWSPExactlyOne getExactlyOne()
    {
        // All five accessors read and write the fields directly, with no checks and no copies. A
        // null from any getter means the value was never set or was set to null.
        return _exactlyOne;
    }
    public void setExactlyOne(IWSPExactlyOne theExactlyOne)
    {
        _exactlyOne = theExactlyOne;
    }
    public IMetaData getMetaData()
    {
        return _metaData;
    }
    public void setMetaData(IMetaData theMetaData)
    {
        _metaData = theMetaData;
    }
    /**
     * In propDescs, name and targetNamespace are described by QNames with a null namespace, while
     * settings, metaData and exactlyOne carry a namespace URI.
     */
    public String getName()
    {
        return _name;
    }
    public void setName(String theName)
    {
        _name = theName;
    }
    /**
     * The settings value is a DOM Element held by reference. It keeps its owner document, and
     * later changes to that node show up here.
     */
    public Element getSettings()
    {
        return _settings;
    }
    public void setSettings(Element theSettings)
    {
        _settings = theSettings;
    }
    public String getTargetNamespace()
    {
        return _targetNamespace;
    }
    public void setTargetNamespace(String theTargetNamespace)
    {
        _targetNamespace = theTargetNamespace;
    }

    //
    // Property Descriptors
    //

    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor( // settings
            new QName( "http://namespace.raldevik.com/policy", "Settings" ),
            "settings",
            null,
            22,
            3, // property index
            33,
            "Settings",
            "http://namespace.raldevik.com/policy" ),
        new SOAPropertyDescriptor( // metaData
            new QName( "http://namespace.raldevik.com/policy", "MetaData" ),
            "metaData",
            IMetaData.class,
            20,
            1, // property index
            33,
            "MetaData",
            "http://namespace.raldevik.com/policy" ),
        new SOAPropertyDescriptor( // exactlyOne
            new QName( "http://schemas.xmlsoap.org/ws/2004/09/policy", "ExactlyOne" ),
            "exactlyOne",
            IWSPExactlyOne.class,
            20,
            0, // property index
            33,
            "ExactlyOne",
            "http://schemas.xmlsoap.org/ws/2004/09/policy" ),
        new SOAPropertyDescriptor( // name
            new QName( null, "Name" ),
            "name",
            null,
            8,
            2, // property index
            9,
            "Name",
            null ),
        new SOAPropertyDescriptor( // targetNamespace
            new QName( null, "TargetNamespace" ),
            "targetNamespace",
            null,
            8,
            4, // property index
            9,
            "TargetNamespace",
            null )
    };

    /**
     * Case numbers follow the property index in propDescs, not the array position. For example,
     * settings comes first in the array but is index 3, and exactlyOne comes third but is index 0.
     * Any change to an index must be made here, in setSOAProperty and in the descriptor together.
     */
    public Object getSOAProperty(int index, java.lang.Class forClass, PropertyDataHolder holder,
                                 boolean forSDI)
    {
        if ( forClass != IWSPolicyExpression.class )
            return super.getSOAProperty(index, forClass, holder, forSDI);

        switch ( index )
        {
            case 0: // exactlyOne
                return getExactlyOne();
            case 1: // metaData
                return getMetaData();
            case 2: // name
                return getName();
            case 3: // settings
                return getSettings();
            case 4: // targetNamespace
                return getTargetNamespace();
            default:
                // Indices outside 0 to 4 are reported through Utilities.unknownProperty. If that
                // call returns, control falls through to return null.
                Utilities.unknownProperty(index, forClass);
        }

        return null;
    }

    /**
     * Uses the same index mapping as getSOAProperty. Each value is cast to its field's type before
     * it is stored, so null is always accepted.
     */
    public void setSOAProperty(int index, java.lang.Class forClass, PropertyDataHolder holder, Object value,
                               boolean forSDI)
    {
        if ( forClass != IWSPolicyExpression.class )
        {
            super.setSOAProperty(index, forClass, holder, value, forSDI);
            return;
        }

        switch ( index )
        {
            case 0: // exactlyOne
                setExactlyOne((IWSPExactlyOne) value);
                break;
            case 1: // metaData
                setMetaData((IMetaData) value);
                break;
            case 2: // name
                setName((String) value);
                break;
            case 3: // settings
                // The cast requires an org.w3c.dom.Element. Passing another node type, such as a
                // Text node, raises ClassCastException, and the field is left unchanged.
                setSettings((Element) value);
                break;
            case 4: // targetNamespace
                // Both String properties, name and targetNamespace, are stored as given, with no
                // trimming or validation.
                setTargetNamespace((String) value);
                break;
            default:
                Utilities.unknownProperty(index, forClass);
        }
    }

    public Object getSOAPropertyAsDataClass(int index, java.lang.Class forClass, PropertyDataHolder holder,
                                            boolean forSDI)
            throws TypeNotFoundException
    {
        // None of the five properties is served in the data-class form. For this class every index
        // reaches Utilities.unknownProperty and then returns null.
        if ( forClass != IWSPolicyExpression.class )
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
        // This switch has only a default branch, so for this class the value is never stored and
        // the index is reported as unknown.
        if ( forClass != IWSPolicyExpression.class )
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
        // "urn:x" and a null local name writes Policy in the 2004/09 policy namespace, and "urn:x"
        // is never passed on. A non-null local name keeps the caller's URI.
        if ( tagLocalName == null )
        {
            tagURI = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocalName = "Policy";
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

    public static void serializeContents(IWSPolicyExpression object, Element parent, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Passes WSPolicyExpressionVersion as the version name, the counterpart of
        // WSPolicyAlternativeVersion in the alternative class.
        Utilities.serializeContents(object, parent, namespaces, propDescs,
                                    "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                    "WSPolicyExpressionVersion", IWSPolicyExpression.class);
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
        // Applies the same Policy default as serializeFragment before calling the XMLCreator
        // helper, along with the runtime tag it was given.
        if ( tagLocalName == null )
        {
            tagURI = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocalName = "Policy";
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

    public static void serializeAttributesToString(IWSPolicyExpression object, XMLCreator buff,
                                                   NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The attribute and content passes call one helper and differ only in the leading flag:
        // true here, false in serializeContentsToString. Both read the same descriptor table.
        Utilities.serializeContentsToString(true, object, buff, namespaces, propDescs,
                                            "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                            "WSPolicyExpressionVersion", IWSPolicyExpression.class);
    }

    public static void serializeContentsToString(IWSPolicyExpression object, XMLCreator buff,
                                                 NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, buff, namespaces, propDescs,
                                            "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                            "WSPolicyExpressionVersion", IWSPolicyExpression.class);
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
        // The Fast Infoset path uses the same Policy default and also declares IOException for the
        // stream write.
        if ( tagLocalName == null )
        {
            tagURI = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            tagLocalName = "Policy";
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

    public static void serializeAttributesToFI(IWSPolicyExpression object, FastInfosetSerializer fiss,
                                               NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        // This method passes true and serializeContentsToFI passes false to the same Utilities
        // method, as in the XMLCreator pair.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs,
                                        "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                        "WSPolicyExpressionVersion", IWSPolicyExpression.class);
    }

    public static void serializeContentsToFI(IWSPolicyExpression object, FastInfosetSerializer fiss,
                                             NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
                                        "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                        "WSPolicyExpressionVersion", IWSPolicyExpression.class);
    }

    //
    // Namespace collection
    //

    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(IWSPolicyExpression object, NamespaceGenerator namespaces)
    {
        // Namespace collection receives the descriptor table and the policy namespace but no
        // version name.
        Utilities.collectNamespaces(object, namespaces, propDescs,
                                    "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                    IWSPolicyExpression.class);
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

    public static void deserializeContents(IWSPolicyExpression _this, Deserializer deser, ChildIterator ci,
                                           Map propertyMap, DeserializationContext context)
        throws DeserializationException
    {
        // A null property map is replaced with Utilities.emptyMap(), so the helper never receives
        // null for it.
        if (propertyMap == null)
            propertyMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(_this, deser, ci, propertyMap, context, propDescs,
                                                     "http://schemas.xmlsoap.org/ws/2004/09/policy",
                                                     "WSPolicyExpressionVersion", null, IWSPolicyExpression.class);
    }

    /**
     * Empty, so deserialization and cloning finish with no extra step for this class. clone calls
     * it only after copyFrom has filled the properties.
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

    public static IWSPolicyExpression clone(IWSPolicyExpression _this, Deserializer deser, Map map,
                                            int persistenceState)
        throws SerializationException
    {
        // With no deserializer, Utilities.newInstance creates the object based on _this. Otherwise
        // the deserializer builds an instance for the IWSPolicyExpression interface with the same
        // map.
        IWSPolicyExpression clone = (IWSPolicyExpression) (deser == null ? Utilities.newInstance(_this, map) : deser.newInstance(IWSPolicyExpression.class, map));
        // Copying happens before deserializationComplete, so the completion hook sees a filled
        // object rather than an empty one.
        clone.copyFrom(deser, map, _this, persistenceState);
        clone.deserializationComplete();
        return clone;
    }

    public void copyFrom(Deserializer deser, Map map, IWSPolicyExpression src, int persistenceState)
        throws SerializationException
    {
        copyFrom(this, deser, map, src, persistenceState);
    }

    public static void copyFrom(IWSPolicyExpression _this, Deserializer deser, Map map, IWSPolicyExpression src,
                                int persistenceState)
        throws SerializationException
    {
        // The source goes first and the target second, which reverses this method's own parameter
        // order. The map and persistenceState are passed through unchanged.
        Utilities.copyFrom(src, _this, deser, propDescs, map, persistenceState, null, IWSPolicyExpression.class);
    }

    public QName getSchemaType()
    {
        // Returns the interface's shared constant, so every instance reports the same schema type.
        return IWSPolicyExpression.s_schemaType;
    }

    //
    // Private Member Variables
    //

    private IMetaData _metaData;
    private IWSPExactlyOne _exactlyOne;
    private String _name;
    private Element _settings;
    /**
     * The target namespace is plain text from setTargetNamespace or deserialization. Nothing in
     * this class checks it against the namespaces used in propDescs.
     */
    private String _targetNamespace;
}
