/*
 * Holds a service call record of three string properties (message exchange id, service id and
 * service name) and connects them to the generic SOA property, serialization, deserialization and
 * copy machinery. Generic callers reach the properties by integer id through getSOAProperty and
 * setSOAProperty, which switch on ids 0 to 2 and hand calls for any other interface to
 * DataClassBase. The contents, attribute, namespace, deserialization and copy routines pass the
 * shared static propDescs table and IServiceCallRecord.class to Utilities or
 * DeserializationUtilities. Each of these routines has a static overload taking an
 * IServiceCallRecord, so the same logic runs on any implementation, and the instance methods just
 * pass this. Cloning creates an instance, copies the properties into it and only then calls
 * deserializationComplete.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.IServiceCallRecord;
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

public  class ServiceCallRecord
    extends DataClassBase
    implements IServiceCallRecord
{
    public ServiceCallRecord(Map valuesMap)
    {
    }

    public ServiceCallRecord()
    {
        // Starts from Utilities.emptyMap(), so both constructors go through the map form.
        this(Utilities.emptyMap());
    }

    /**
     * Property id 0. Both the typed accessors and getSOAProperty/setSOAProperty read and write it.
     */
    private String _messageExchangeId;


    public String getMessageExchangeId()
    {
        return _messageExchangeId;
    }

    public void setMessageExchangeId(String theMessageExchangeId)
    {
        _messageExchangeId = theMessageExchangeId;
    }

    /**
     * Property id 1 in the generic switches.
     */
    private String _serviceId;


    public String getServiceId()
    {
        return _serviceId;
    }

    public void setServiceId(String theServiceId)
    {
        _serviceId = theServiceId;
    }

    /**
     * Property id 2 in the generic switches.
     */
    private String _serviceName;


    public String getServiceName()
    {
        return _serviceName;
    }

    public void setServiceName(String theServiceName)
    {
        _serviceName = theServiceName;
    }

    /**
     * Descriptor table shared by all instances and by the static helpers. It names each property's
     * element in the types namespace. The fifth argument of each entry equals the id the switches
     * below use for that property: serviceName 2, serviceId 1, messageExchangeId 0. The array
     * order does not follow the ids. The third argument is null for all three entries.
     */
    private static SOAPropertyDescriptor[]
    propDescs = new SOAPropertyDescriptor[]
{
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "serviceName"),
   		"serviceName",
   		null,
   		8,
   		2,
   		0,
   		"serviceName",
   		"http://schemas.raldevik.com/util/soa/types"),
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "serviceId"),
   		"serviceId",
   		null,
   		8,
   		1,
   		0,
   		"serviceId",
   		"http://schemas.raldevik.com/util/soa/types"),
   	new SOAPropertyDescriptor(
   		new QName("http://schemas.raldevik.com/util/soa/types", "messageExchangeId"),
   		"messageExchangeId",
   		null,
   		8,
   		0,
   		0,
   		"messageExchangeId",
   		"http://schemas.raldevik.com/util/soa/types"),
};
	/**
	 * Generic read by property id. Only calls made for IServiceCallRecord are answered here. For
	 * example, getSOAProperty(1, IServiceCallRecord.class, ...) returns getServiceId(), while the
	 * same id with another interface goes to DataClassBase. propDataHolder and datasrvc_setting
	 * are used only when the call is passed to the superclass.
	 */
	public Object getSOAProperty(int propId, Class iface, PropertyDataHolder propDataHolder, boolean datasrvc_setting)
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceCallRecord.class)
            return super.getSOAProperty(propId, iface, propDataHolder, datasrvc_setting);
    
        switch (propId)
        {
	        case 0:
		        return getMessageExchangeId();
	        case 1:
		        return getServiceId();
	        case 2:
		        return getServiceName();
        }
        // Reached for any id other than 0, 1 or 2. If unknownProperty returns, the caller receives
        // null.
        Utilities.unknownProperty(propId, iface);
        return null;
   }

    /**
     * Generic write by property id, mirroring getSOAProperty. newVal is cast to String, so null
     * clears the property, while a value of another type throws ClassCastException before any
     * field changes.
     */
    public void setSOAProperty(int propId, Class iface, PropertyDataHolder propDataHolder, Object newVal, boolean datasrvc_setting)
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceCallRecord.class)
        {
            super.setSOAProperty(propId, iface, propDataHolder, newVal, datasrvc_setting);
            return;
        }
    
        switch (propId)
        {
	        case 0:
		        setMessageExchangeId((String)newVal);
		        return;
	        case 1:
		        setServiceId((String)newVal);
		        return;
	        case 2:
		        setServiceName((String)newVal);
		        return;
        }
        // For ids outside 0 to 2, no field is changed.
        Utilities.unknownProperty(propId, iface);
    }

    /**
     * There is no switch for this interface, so every id asked for with IServiceCallRecord goes to
     * unknownProperty.
     */
    public Object getSOAPropertyAsDataClass(int propId, Class iface, PropertyDataHolder propDataHolder, boolean datasrvc_setting)
        throws TypeNotFoundException
    {
        // properties of other interfaces are handled by the superclass
        if (iface != IServiceCallRecord.class)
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
        if (iface != IServiceCallRecord.class)
        {
            super.setSOAPropertyAsDataClass(propId, iface, propDataHolder, newVal, datasrvc_setting);
            return;
        }
    
        Utilities.unknownProperty(propId, iface);
    }

    /**
     * Builds a DOM element for this record under parent. A null local name is first reported
     * through noGlobalElementForType with the record's schema type, and then
     * Utilities.serializeFragment writes the element.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator nsgen, String nsURI, String local)
            throws SerializationException
    {
        if (local==null)
            Utilities.noGlobalElementForType(IServiceCallRecord.s_schemaType);
        return Utilities.serializeFragment(this, parent, nsgen, nsURI, local);
    }

    public void serializeContents(Element contents, NamespaceGenerator nsgen) 
        throws SerializationException
    {
        serializeContents(this, contents, nsgen);
    }
    
    /**
     * Static form that writes the child content of any IServiceCallRecord into contents. It uses
     * this class's descriptor table, the types namespace and the ServiceCallRecordVersion name.
     */
    public static void serializeContents(
        IServiceCallRecord _this,
        Element contents,
        NamespaceGenerator nsgen)
    throws SerializationException
    {
    	Utilities.serializeContents(_this, contents, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceCallRecordVersion", IServiceCallRecord.class);
    }

    /**
     * String-XML counterpart of serializeFragment. It applies the same null-local check, and
     * xsiTypeAttr goes to the helper unchanged.
     */
    public void serializeFragmentToString(XMLCreator xml, NamespaceGenerator nsgen, String nsURI, String local, String xsiTypeAttr)
            throws SerializationException
    {
        if (local==null)
            Utilities.noGlobalElementForType(IServiceCallRecord.s_schemaType);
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
     * The attribute pass and the content pass call the same Utilities method with identical
     * arguments except the leading flag, which is true here and false in
     * serializeContentsToString.
     */
    public static void serializeAttributesToString(
        IServiceCallRecord _this,
        XMLCreator xml,
        NamespaceGenerator nsgen)
    throws SerializationException
    {
    	Utilities.serializeContentsToString(true, _this, xml, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceCallRecordVersion", IServiceCallRecord.class);
    }
    
    public static void serializeContentsToString(
        IServiceCallRecord _this, XMLCreator xml, NamespaceGenerator nsgen) 
    throws SerializationException
    {
    	Utilities.serializeContentsToString(false, _this, xml, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceCallRecordVersion", IServiceCallRecord.class);
    }
    
    /**
     * Fast Infoset counterpart of serializeFragment. An IOException from the serializer propagates
     * to the caller.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiser, NamespaceGenerator nsgen, String nsURI, String local, String xsiTypeAttr)
            throws SerializationException, IOException
    {
        if (local==null)
            Utilities.noGlobalElementForType(IServiceCallRecord.s_schemaType);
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
        IServiceCallRecord _this,
        FastInfosetSerializer fiser,
        NamespaceGenerator nsgen)
    throws SerializationException, IOException
    {
    	Utilities.serializeContentsToFI(true, _this, fiser, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceCallRecordVersion", IServiceCallRecord.class);
    }
    
    public static void serializeContentsToFI(
        IServiceCallRecord _this, FastInfosetSerializer fiser, NamespaceGenerator nsgen) 
    throws SerializationException, IOException
    {
    	Utilities.serializeContentsToFI(false, _this, fiser, nsgen, propDescs, 
    	    "http://schemas.raldevik.com/util/soa/types",
    	    "ServiceCallRecordVersion", IServiceCallRecord.class);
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
    public static void collectNamespaces(IServiceCallRecord _this, NamespaceGenerator nsgen)
    {
        // Unlike the serialization helpers, this call receives no version name, only the
        // descriptor table, namespace and interface.
        Utilities.collectNamespaces(
            _this, nsgen, propDescs, 
            "http://schemas.raldevik.com/util/soa/types",
    	    IServiceCallRecord.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator contents, Map valuesMap, DeserializationContext context)
           throws DeserializationException
    {
        deserializeContents(this, deser, contents, valuesMap, context);
    }
    
    public static void deserializeContents(
        IServiceCallRecord _this, Deserializer deser, ChildIterator contents,
        Map valuesMap, DeserializationContext context)
    throws DeserializationException
    {
        // A null map is replaced by Utilities.emptyMap(), so the shared deserializer always
        // receives a map.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
    
        // Hands the iterator, values map and context to the shared deserializer together with this
        // type's descriptor table, namespace and ServiceCallRecordVersion name, so that it fills
        // the properties of _this.
        DeserializationUtilities.deserializeContents(
            	_this, deser, contents, valuesMap, context,
                propDescs, "http://schemas.raldevik.com/util/soa/types", 
                "ServiceCallRecordVersion", null, 
                IServiceCallRecord.class);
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
     * Clone with includeDataAndEJB fixed at 1. Use the three-argument overload to pass another
     * value.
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
     * Creates the new object through deser when one is given, or through Utilities.newInstance
     * from _this when deser is null, then copies _this into it. deserializationComplete runs only
     * after copyFrom, so the callback sees the copied properties. A factory result that is not an
     * IServiceCallRecord fails the cast with ClassCastException.
     */
    public static IServiceCallRecord clone(
        IServiceCallRecord _this, 
        Deserializer deser, Map valuesMap, int includeDataAndEJB)
        throws SerializationException
    {
        IServiceCallRecord newObj =
            (IServiceCallRecord)(deser==null ?
                Utilities.newInstance(_this, valuesMap) :
                deser.newInstance(IServiceCallRecord.class,valuesMap));
        newObj.copyFrom(deser, valuesMap, _this, includeDataAndEJB);
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom(
        Deserializer deser, Map valuesMap,
        IServiceCallRecord src, int includeDataAndEJB)
        throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, includeDataAndEJB);
    }

    public static void copyFrom(
        IServiceCallRecord _this, 
        Deserializer deser, Map valuesMap,
        IServiceCallRecord src, int includeDataAndEJB)
        throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, so src is copied into
        // _this, which is the reverse of this method's own parameter order.
        Utilities.copyFrom(src, _this, deser, propDescs, valuesMap, includeDataAndEJB, null,
            IServiceCallRecord.class);
    }

	/**
	 * The same schema type that the fragment methods report when local is null.
	 */
	public QName getSchemaType()
	{
		return IServiceCallRecord.s_schemaType;
	}
}
