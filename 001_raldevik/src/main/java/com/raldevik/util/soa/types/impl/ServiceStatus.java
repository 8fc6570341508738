/*
 * Holds a service status made of an id, a service type, a URL, an EnumServiceStatus value and a
 * TypedList of resources, and connects them to the generic SOA property, serialization,
 * deserialization and copy machinery. getSOAProperty and setSOAProperty dispatch property ids 0 to
 * 4 for IServiceStatus and pass any other interface to DataClassBase. setSOAProperty also accepts
 * id -4, which only converts a string to an enum value without storing it. The contents,
 * attribute, namespace, deserialization and copy routines pass the shared propDescs table and
 * IServiceStatus.class to Utilities or DeserializationUtilities through static overloads that
 * accept any IServiceStatus. Cloning creates an instance, copies into it and then calls
 * deserializationComplete.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.EnumServiceStatus;
import com.raldevik.util.soa.types.IResourceStatus;
import com.raldevik.util.soa.types.IServiceStatus;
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

public  class ServiceStatus
    extends DataClassBase
    implements IServiceStatus
{
    public ServiceStatus(Map valuesMap)
    {
    }

    public ServiceStatus()
    {
        // Starts from Utilities.emptyMap(), so both constructors go through the map form.
        this(Utilities.emptyMap());
    }

    /**
     * Property id 0, element Id.
     */
    private String _id;


    public String getId()
    {
        return _id;
    }

    public void setId(String theId)
    {
        _id = theId;
    }

    /**
     * Property id 1. The list reference is kept as given, and getResources returns that same list,
     * so changes a caller makes through it change this object.
     */
    private TypedList _resources;


    public TypedList getResources()
    {
        return _resources;
    }

    public void setResources(TypedList theResources)
    {
        _resources = theResources;
    }

    /**
     * Property id 2, element ServiceType.
     */
    private String _serviceType;


    public String getServiceType()
    {
        return _serviceType;
    }

    public void setServiceType(String theServiceType)
    {
        _serviceType = theServiceType;
    }

    /**
     * Property id 3, element Status. It is typed as EnumServiceStatus rather than String.
     */
    private EnumServiceStatus _status;


    public EnumServiceStatus getStatus()
    {
        return _status;
    }

    public void setStatus(EnumServiceStatus theStatus)
    {
        _status = theStatus;
    }

    /**
     * Property id 4, element Url.
     */
    private String _url;


    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String theUrl)
    {
        _url = theUrl;
    }

    /**
     * Descriptor table shared by all instances and the static helpers. Element names are
     * capitalised (Id, Url), while the second argument keeps the lower-case property name. The
     * fifth argument matches the switch ids below: ServiceType 2, Url 4, Id 0, Status 3, Resources
     * 1. Only Status and Resources carry a class in the third argument: EnumServiceStatus and
     * IResourceStatus. Resources also differs in its fourth and sixth arguments.
     */
    private static SOAPropertyDescriptor[]
    propDescs = new SOAPropertyDescriptor[]
{
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "ServiceType"),
   		"serviceType",
   		null,
   		8,
   		2,
   		0,
   		"ServiceType",
   		"http://schemas.raldevik.com/util/soa/types"),
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "Url"),
   		"url",
   		null,
   		8,
   		4,
   		0,
   		"Url",
   		"http://schemas.raldevik.com/util/soa/types"),
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "Id"),
   		"id",
   		null,
   		8,
   		0,
   		0,
   		"Id",
   		"http://schemas.raldevik.com/util/soa/types"),
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "Status"),
   		"status",
   		EnumServiceStatus.class,
   		9,
   		3,
   		0,
   		"Status",
   		"http://schemas.raldevik.com/util/soa/types"),
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "Resources"),
   		"resources",
   		IResourceStatus.class,
   		20,
   		1,
   		4,
   		"Resources",
   		"http://schemas.raldevik.com/util/soa/types"),
};
	/**
	 * Generic read by property id, answered here only for IServiceStatus. For example, id 3
	 * returns the stored EnumServiceStatus and id 1 returns the TypedList itself. Calls for other
	 * interfaces go to DataClassBase.
	 */
	public Object getSOAProperty(int propId, Class iface, PropertyDataHolder propDataHolder, boolean datasrvc_setting)
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceStatus.class)
            return super.getSOAProperty(propId, iface, propDataHolder, datasrvc_setting);
    
        switch (propId)
        {
	        case 0:
		        return getId();
	        case 1:
		        return getResources();
	        case 2:
		        return getServiceType();
	        case 3:
		        return getStatus();
	        case 4:
		        return getUrl();
        }
        // Reached for any id outside 0 to 4. If unknownProperty returns, the caller receives null.
        Utilities.unknownProperty(propId, iface);
        return null;
   }

    /**
     * Generic write by property id, mirroring getSOAProperty. Each case casts newVal to that
     * property's type, so a null clears the property and a value of the wrong type throws
     * ClassCastException before any field changes.
     */
    public void setSOAProperty(int propId, Class iface, PropertyDataHolder propDataHolder, Object newVal, boolean datasrvc_setting)
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceStatus.class)
        {
            super.setSOAProperty(propId, iface, propDataHolder, newVal, datasrvc_setting);
            return;
        }
    
        switch (propId)
        {
	        // converts the string form into the enum value
	        case -4:
		        // Id -4 is not a stored property. It looks up the enum value for the string
		        // through getInstance and returns it in propDataHolder.objectValue, leaving
		        // _status unchanged.
		        propDataHolder.objectValue = (EnumServiceStatus.getInstance((String)newVal));
		        return;
	        case 0:
		        setId((String)newVal);
		        return;
	        case 1:
		        // Stores the caller's list reference without copying it.
		        setResources((TypedList)newVal);
		        return;
	        case 2:
		        setServiceType((String)newVal);
		        return;
	        case 3:
		        // Expects the enum value itself. A String here fails the cast, since id -4 is the
		        // path that takes the string form.
		        setStatus((EnumServiceStatus)newVal);
		        return;
	        case 4:
		        setUrl((String)newVal);
		        return;
        }
        // Ids other than -4 and 0 to 4 leave every field and the holder unchanged.
        Utilities.unknownProperty(propId, iface);
    }

    /**
     * There is no switch for this interface, so every id asked for with IServiceStatus goes to
     * unknownProperty, including the Resources id.
     */
    public Object getSOAPropertyAsDataClass(int propId, Class iface, PropertyDataHolder propDataHolder, boolean datasrvc_setting)
        throws TypeNotFoundException
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceStatus.class)
            return super.getSOAPropertyAsDataClass(propId, iface, propDataHolder, datasrvc_setting);
    
        Utilities.unknownProperty(propId, iface);
        return null;
    }

    /**
     * As in the getter, no id is accepted for this interface. Only other interfaces reach the
     * superclass.
     */
    public void setSOAPropertyAsDataClass(int propId, Class iface, PropertyDataHolder propDataHolder, Object newVal, boolean datasrvc_setting)
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceStatus.class)
        {
            super.setSOAPropertyAsDataClass(propId, iface, propDataHolder, newVal, datasrvc_setting);
            return;
        }
    
        Utilities.unknownProperty(propId, iface);
    }

    /**
     * Builds a DOM element for this status under parent. A null local name is first reported
     * through noGlobalElementForType with the schema type, and then the shared helper writes the
     * element.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator nsgen, String nsURI, String local)
            throws SerializationException
    {
        if (local==null)
            Utilities.noGlobalElementForType(IServiceStatus.s_schemaType);
        return Utilities.serializeFragment(this, parent, nsgen, nsURI, local);
    }

    public void serializeContents(Element contents, NamespaceGenerator nsgen) 
        throws SerializationException
    {
        serializeContents(this, contents, nsgen);
    }
    
    /**
     * Static form that writes the child content of any IServiceStatus into contents, using this
     * class's descriptor table, the types namespace and the ServiceStatusVersion name.
     */
    public static void serializeContents(
        IServiceStatus _this,
        Element contents,
        NamespaceGenerator nsgen)
    throws SerializationException
    {
    	Utilities.serializeContents(_this, contents, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceStatusVersion", IServiceStatus.class);
    }

    /**
     * String-XML counterpart of serializeFragment. It applies the same null-local check and passes
     * xsiTypeAttr through unchanged.
     */
    public void serializeFragmentToString(XMLCreator xml, NamespaceGenerator nsgen, String nsURI, String local, String xsiTypeAttr)
            throws SerializationException
    {
        if (local==null)
            Utilities.noGlobalElementForType(IServiceStatus.s_schemaType);
        Utilities.serializeFragmentToString(this, xml, nsgen, nsURI, local, xsiTypeAttr);
    }

    public void serializeContentsToString(XMLCreator xml, NamespaceGenerator nsgen) 
        throws SerializationException
    {
        serializeContentsToString(this, xml, nsgen);
    }
    
    public void serializeAttributesToString(XMLCreator xml, NamespaceGenerator nsgen)
    	throws SerializationException
    {
        serializeAttributesToString(this, xml, nsgen);
    }
    
    /**
     * Attribute and content passes call the same Utilities method with identical arguments except
     * the leading flag, which is true here and false in serializeContentsToString.
     */
    public static void serializeAttributesToString(
        IServiceStatus _this,
        XMLCreator xml,
        NamespaceGenerator nsgen)
    throws SerializationException
    {
    	Utilities.serializeContentsToString(true, _this, xml, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceStatusVersion", IServiceStatus.class);
    }
    
    public static void serializeContentsToString(
        IServiceStatus _this, XMLCreator xml, NamespaceGenerator nsgen) 
    throws SerializationException
    {
    	Utilities.serializeContentsToString(false, _this, xml, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceStatusVersion", IServiceStatus.class);
    }
    
    /**
     * Fast Infoset counterpart of serializeFragment. An IOException from the serializer propagates
     * to the caller.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiser, NamespaceGenerator nsgen, String nsURI, String local, String xsiTypeAttr)
            throws SerializationException, IOException
    {
        if (local==null)
            Utilities.noGlobalElementForType(IServiceStatus.s_schemaType);
        Utilities.serializeFragmentToFI(this, fiser, nsgen, nsURI, local, xsiTypeAttr);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiser, NamespaceGenerator nsgen) 
        throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiser, nsgen);
    }
    
    public void serializeAttributesToFI(FastInfosetSerializer fiser, NamespaceGenerator nsgen)
    	throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiser, nsgen);
    }
    
    /**
     * Same flag split as the string forms: true for attributes here, false in
     * serializeContentsToFI.
     */
    public static void serializeAttributesToFI(
        IServiceStatus _this,
        FastInfosetSerializer fiser,
        NamespaceGenerator nsgen)
    throws SerializationException, IOException
    {
    	Utilities.serializeContentsToFI(true, _this, fiser, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceStatusVersion", IServiceStatus.class);
    }
    
    public static void serializeContentsToFI(
        IServiceStatus _this, FastInfosetSerializer fiser, NamespaceGenerator nsgen) 
    throws SerializationException, IOException
    {
    	Utilities.serializeContentsToFI(false, _this, fiser, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceStatusVersion", IServiceStatus.class);
    }
    
    public void collectNamespaces(NamespaceGenerator nsgen)
    {
        collectNamespaces(this, nsgen);
    }

    /**
     * Gathers namespaces for this object and all contained objects.
     * 
     * @param _this			Instance value
     * @param nsgen			NamespaceGenerator context
     */
    public static void collectNamespaces(IServiceStatus _this, NamespaceGenerator nsgen)
    {
        // This helper receives no version name, only the descriptor table, namespace and
        // interface.
        Utilities.collectNamespaces(
            _this, nsgen, propDescs, 
            "http://schemas.raldevik.com/util/soa/types",
    	    IServiceStatus.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator contents, Map valuesMap, DeserializationContext context)
           throws DeserializationException
    {
        deserializeContents(this, deser, contents, valuesMap, context);
    }
    
    public static void deserializeContents(
        IServiceStatus _this, Deserializer deser, ChildIterator contents,
        Map valuesMap, DeserializationContext context)
    throws DeserializationException
    {
        // A null map is replaced by Utilities.emptyMap(), so the shared deserializer always
        // receives a map.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
    
        // Hands the iterator, values map and context to the shared deserializer with this type's
        // descriptor table, namespace and ServiceStatusVersion name, so that it fills the
        // properties of _this.
        DeserializationUtilities.deserializeContents(
            	_this, deser, contents, valuesMap, context,
                propDescs, "http://schemas.raldevik.com/util/soa/types", 
                "ServiceStatusVersion", null, 
                IServiceStatus.class);
    }

    /**
     * Deserialization complete callback to notify implementations that property
     * population has been completed.
     */
    public void deserializationComplete()
		throws DeserializationException
	{
	}


    /**
     * Clone with includeDataAndEJB fixed at 1. The three-argument overload lets callers choose
     * another value.
     */
    public DataClass clone(Deserializer deser, Map valuesMap)
    	throws SerializationException
    {
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int includeDataAndEJB)
    	throws SerializationException
    {
        return clone(this, deser, valuesMap, includeDataAndEJB);
    }

    /**
     * Uses deser.newInstance when a Deserializer is given, and otherwise Utilities.newInstance
     * based on _this. The copy runs before deserializationComplete, so the callback sees populated
     * properties. A factory result that is not an IServiceStatus fails the cast with
     * ClassCastException.
     */
    public static IServiceStatus clone(
        IServiceStatus _this, 
        Deserializer deser, Map valuesMap, int includeDataAndEJB)
        throws SerializationException
    {
        IServiceStatus newObj =
            (IServiceStatus)(deser==null ?
                Utilities.newInstance(_this, valuesMap) :
                deser.newInstance(IServiceStatus.class,valuesMap));
        newObj.copyFrom(deser, valuesMap, _this, includeDataAndEJB);
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom(
        Deserializer deser, Map valuesMap,
        IServiceStatus src, int includeDataAndEJB)
        throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, includeDataAndEJB);
    }

    public static void copyFrom(
        IServiceStatus _this, 
        Deserializer deser, Map valuesMap,
        IServiceStatus src, int includeDataAndEJB)
        throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, so src is copied into
        // _this. The descriptor table includes the Resources and Status entries with their
        // classes.
        Utilities.copyFrom(src, _this, deser, propDescs, valuesMap, includeDataAndEJB, null,
            IServiceStatus.class);
    }

	/**
	 * The same schema type that the fragment methods report when local is null.
	 */
	public QName getSchemaType()
	{
		return IServiceStatus.s_schemaType;
	}
}
