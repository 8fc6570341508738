package com.raldevik.util.soa.types;

/**
 * SOA exception thrown when the service status is faulted.
 */
public class ServiceFaultedException
  extends com.raldevik.util.soa.types.SOAException
  implements com.raldevik.util.soa.utils.DataClass
{

    /**
     * Constructs a fault message object to store a SOA exception. This may be
     * either a <code>SOAException</code> or an application-defined exception.
     *
     * @param grok the <code>SOAPFaultGrok</code> object
     */
    public ServiceFaultedException (com.raldevik.util.soap.SOAPFaultGrok grok)
    {
	// The status is not set by this constructor, so getStatus returns null for an object built
	// from a fault grok. It stays null unless setSOAProperty index 0 or a framework copy or
	// deserialization fills it later.
	super (grok);
    }

    /**
     * Constructs a fault message with the given parameters.
     *
     * @param faultcode   the qualified name for the fault code
     * @param faultstring the fault string
     * @param faultactor  the fault actor
     * @param status  
     *                    A SOA service status.
     */
    public ServiceFaultedException (com.raldevik.util.xml.QName faultcode, java.lang.String faultstring, java.lang.String faultactor, com.raldevik.util.soa.types.IServiceStatus status)
    {
	// Java requires the base constructor to run first. The status is stored only after it returns,
	// so during its own construction the base class sees no status on this object.
	super (faultcode, faultstring, faultactor);
	// A null status is accepted and stored as given. No check is made here, so getStatus can
	// return null even for objects built through this constructor.
	setStatus (status);
    }

    /**
     * Constructs a fault message with the given parameters.
     *
     * @param faultcode   the local name for the fault code in the SOAP envelope namespace
     * @param faultstring the fault string
     * @param faultactor  the fault actor
     * @param status  
     *                    A SOA service status.
     */
    public ServiceFaultedException (java.lang.String faultcode, java.lang.String faultstring, java.lang.String faultactor, com.raldevik.util.soa.types.IServiceStatus status)
    {
	// A bare fault code is placed in the SOAP 1.1 envelope namespace. For example, "Server"
	// becomes the qualified name with local part Server in that namespace. A code that belongs to
	// any other namespace needs the QName constructor instead.
	this (new com.raldevik.util.xml.QName ("http://schemas.xmlsoap.org/soap/envelope/", faultcode), faultstring, faultactor, status);
    }

  /**
   * Gets the value for the property <code>status</code>.
   *
   * <p/>A SOA service status.
   *
   * @return the value of the property
   */
  public com.raldevik.util.soa.types.IServiceStatus getStatus ()
  {
    // Returns null when the object was built from a fault grok or was given a null status.
    return _status;
  }

  /**
   * Sets the value for the property <code>status</code>.
   *
   * <p/>A SOA service status.
   *
   * @param theStatus the property value
   */
  private void setStatus (com.raldevik.util.soa.types.IServiceStatus theStatus)
  {
    // Private, so callers cannot change the status directly. Outside the constructors, this class
    // itself calls it only from setSOAProperty index 0.
    _status = theStatus;
  }

  /**
   * A property for the <code> status</code> property
   */
  private com.raldevik.util.soa.types.IServiceStatus _status;

  /**
   * Static data for property descriptions.
   */
  private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs =
    {
      new com.raldevik.util.soa.utils.SOAPropertyDescriptor
        (
          // QName
          new com.raldevik.util.xml.QName("http://schemas.raldevik.com/util/soa/types", "Status"),
          // Property name
          "status",
          // Property class
          com.raldevik.util.soa.types.IServiceStatus.class,
          // Type
          20,
          // Group
          0,
          // Semantics
          0,
          // XML Attribute name
          "Status",
          // Schema namespace
          "http://schemas.raldevik.com/util/soa/types"
        ),
    };

  /**
   * Gets the specified property's value.
   *
   * @param index       the property's index value
   * @param clazz       the class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param forSDI      whether this method is being called by the SDI
   * @return the property's value
   */
  public Object getSOAProperty (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, boolean forSDI)
  {
    // The test is on exact class identity, not instanceof. Each level of the hierarchy answers
    // only for its own property indexes. A call for any other class, the base exception included,
    // is passed up to super with its index unchanged.
    if (clazz != ServiceFaultedException.class)
    {
      return super.getSOAProperty (index, clazz, holder, forSDI);
    }
    else
    {
      switch (index)
      {
        // Index 0 is status, the property described by the single entry in propDescs.
        case 0:
          return getStatus ();
        default:
          // Any other index for this exact class goes to unknownProperty. If that call returns,
          // the method ends with null.
          com.raldevik.util.soa.utils.Utilities.unknownProperty (index, clazz);
          break;
      }
    }
    return null;
  }

  /**
   * Sets the specified property's value.
   *
   * @param index       the property's index value
   * @param clazz       the class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param value       the value of the property
   * @param forSDI      whether this method is being called by the SDI
   */
  public void setSOAProperty (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, Object value, boolean forSDI)
  {
    if (clazz != ServiceFaultedException.class)
    {
      super.setSOAProperty (index, clazz, holder, value, forSDI);
    }
    else
    {
      switch (index)
      {
        case 0:
          // The value is cast without a type check. An argument that is not an IServiceStatus
          // throws ClassCastException, and a null value clears the status.
          setStatus ((com.raldevik.util.soa.types.IServiceStatus)value);
          break;
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty (index, clazz);
          break;
      }
    }
  }

  /**
   * Gets the specified property's value as a Data type.
   *
   * @param index       the property's index value
   * @param clazz       the class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param forSDI      whether this method is being called by the SDI
   * @return the property's value
   */
  public Object getSOAPropertyAsDataClass (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, boolean forSDI)
      throws com.raldevik.util.soa.utils.TypeNotFoundException
  {
    if (clazz != ServiceFaultedException.class)
    {
      return super.getSOAPropertyAsDataClass (index, clazz, holder, forSDI);
    }
    else
    {
      // No property of this class is served through the data-class accessors, so this switch has
      // no cases. Every index for this exact class goes to unknownProperty, and the method returns
      // null if that call returns.
      switch (index)
      {
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty (index, clazz);
          break;
      }
    }
    return null;
  }

  /**
   * Sets the specified property's value, which is expected to be a Data type.
   *
   * @param index       the property's index value
   * @param clazz       the class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param value       the value of the property
   * @param forSDI      whether this method is being called by the SDI
   */
  public void setSOAPropertyAsDataClass (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, Object value, boolean forSDI)
  {
    if (clazz != ServiceFaultedException.class)
    {
      super.setSOAPropertyAsDataClass (index, clazz, holder, value, forSDI);
    }
    else
    {
      // As in the getter, no index of this class is set through the data-class path. Every index
      // for this exact class is reported to unknownProperty, and the value is not stored.
      switch (index)
      {
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty (index, clazz);
          break;
      }
    }
  }

  /**
   * Serializes this DataObject to the passed Node.
   *
   * @param parent       the parent node.
   * @param namespaces   the namespace mappings.
   * @param tagUri       the schema namespace of the tag name.
   * @param tagLocal     the local part of the tag name to be used.
   *                     If this is null, the <code>ServiceFaultedFault</code>
   *                     element name is used.
   *
   * @return the output node
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String tagUri, java.lang.String tagLocal)
      throws com.raldevik.util.soa.utils.SerializationException
  {
    // Only a null local name selects the default ServiceFaultedFault element. The tag namespace is
    // then replaced as well, even if the caller supplied one, so the default name never pairs with
    // a foreign namespace. With a non-null local name, tagUri is used as given, null included.
    if (tagLocal == null)
    {
      tagUri = "http://schemas.raldevik.com/util/soa/types";
      tagLocal = "ServiceFaultedFault";
    }
    // The tag name chosen above is the only part decided here. Building the element and its
    // content is left to Utilities, which calls back into this class's serializeContents.
    return com.raldevik.util.soa.utils.Utilities.serializeFragment (this, parent, namespaces, tagUri, tagLocal);
  }

  /**
   * Serializes this DataObject's content to the given element.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param element      the element to which the data is serialized.
   * @param namespaces   the namespace mappings to use during serialization.
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public void serializeContents (org.w3c.dom.Element element, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
      throws com.raldevik.util.soa.utils.SerializationException
  {
    // Delegates to the static form, so this instance method and a direct static call produce the
    // same output.
    serializeContents (this, element, namespaces);
  }

  /**
   * Serializes a DataObject's content to the given element.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object       the object whose data is to be serialized
   * @param element      the element to which the data is serialized.
   * @param namespaces   the namespace mappings to use during serialization.
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public static void serializeContents (ServiceFaultedException object, org.w3c.dom.Element element, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
      throws com.raldevik.util.soa.utils.SerializationException
  {
     // Base-class content is written before this class's status. deserializeContents reads in the
     // same order, base first, so the two orders must stay matched.
     SOAException.serializeContents(object, element, namespaces);
    // The schema namespace, the "ServiceFaultedExceptionVersion" name and the class literal here
    // are the same in every serializer, collector and deserializer of this class. Keep them in
    // step when changing any one of them.
    com.raldevik.util.soa.utils.Utilities.serializeContents (object, element, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "ServiceFaultedExceptionVersion", ServiceFaultedException.class);
  }

  /**
   * Serializes this DataObject to an over the wire xml formatted StringBuffer.
   *
   * @param creator      the buffer to which the data is serialized.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   * @param tagUri       the schema namespace of the tag name.
   * @param tagLocal     the local part of the tag name to be used.
   *                     If this is null, the <code>ServiceFaultedFault</code>
   *                     element name is used.
   * @param runtimeTypeTag
   *                     the runtime type tag passed on to the serializer
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public void serializeFragmentToString (com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String tagUri, java.lang.String tagLocal, java.lang.String runtimeTypeTag)
     throws com.raldevik.util.soa.utils.SerializationException
  {
    // Same default as serializeFragment: only a null local name switches both the namespace and
    // the name to the ServiceFaultedFault element.
    if (tagLocal == null)
    {
      tagUri = "http://schemas.raldevik.com/util/soa/types";
      tagLocal = "ServiceFaultedFault";
    }
    // runtimeTypeTag is passed through unchanged. This method does not read it.
    com.raldevik.util.soa.utils.Utilities.serializeFragmentToString (this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
  }

  /**
   * Serializes this DataObject's content to the given creator.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param creator      the buffer to which the data is serialized.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public void serializeContentsToString (com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Delegates to the static form so both entry points produce the same text.
    serializeContentsToString (this, creator, namespaces);
  }

  /**
   * Serializes a DataObjects xml attributes to an over the wire xml formatted StringBuffer.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object       the DataObject
   * @param creator      the buffer to which the data is serialized.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public static void serializeAttributesToString (ServiceFaultedException object, com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Base-class attributes go out first. The leading true asks Utilities for the attribute pass
    // over this class's descriptors.
    SOAException.serializeAttributesToString(object, creator, namespaces);
    com.raldevik.util.soa.utils.Utilities.serializeContentsToString (true, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "ServiceFaultedExceptionVersion", ServiceFaultedException.class);
  }

  /**
   * Serializes a DataObjects content to an over the wire xml formatted StringBuffer.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object       the DataObject
   * @param creator      the buffer to which the data is serialized.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public static void serializeContentsToString (ServiceFaultedException object, com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Base-class content precedes this class's content, matching the DOM serializer and the
    // deserializer. The leading false selects the content pass, as opposed to the attribute pass
    // above.
    SOAException.serializeContentsToString(object, creator, namespaces);
    com.raldevik.util.soa.utils.Utilities.serializeContentsToString (false, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "ServiceFaultedExceptionVersion", ServiceFaultedException.class);
  }

  /**
   * Serializes this DataObject to a FastInfoset stream.
   *
   * @param fiss         the serializer to which the data is written.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   * @param tagUri       the schema namespace of the tag name.
   * @param tagLocal     the local part of the tag name to be used.
   *                     If this is null, the <code>ServiceFaultedFault</code>
   *                     element name is used.
   * @param runtimeTypeTag
   *                     the runtime type tag passed on to the serializer
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public void serializeFragmentToFI (com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String tagUri, java.lang.String tagLocal, java.lang.String runtimeTypeTag)
     throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Same default as the other fragment serializers: a null local name replaces both parts of the
    // tag with the ServiceFaultedFault element.
    if (tagLocal == null)
    {
      tagUri = "http://schemas.raldevik.com/util/soa/types";
      tagLocal = "ServiceFaultedFault";
    }
    com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI (this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
  }

  /**
   * Serializes this DataObject's content to a FastInfoset stream.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param fiss         the serializer to which the data is written.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public void serializeContentsToFI (com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Delegates to the static form so both entry points write the same FastInfoset stream.
    serializeContentsToFI (this, fiss, namespaces);
  }

  /**
   * Serializes a DataObjects xml attributes to a FastInfoset stream.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object       the DataObject
   * @param fiss         the serializer to which the data is written.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public static void serializeAttributesToFI (ServiceFaultedException object, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Base attributes first, then this class's attribute pass, selected by the leading true, in
    // the same order as the text serializer.
    SOAException.serializeAttributesToFI(object, fiss, namespaces);
    com.raldevik.util.soa.utils.Utilities.serializeContentsToFI (true, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "ServiceFaultedExceptionVersion", ServiceFaultedException.class);
  }

  /**
   * Serializes a DataObjects content to a FastInfoset stream.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object       the DataObject
   * @param fiss         the serializer to which the data is written.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public static void serializeContentsToFI (ServiceFaultedException object, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Base content first, then this class's content pass, selected by the leading false. The order
    // matches the DOM and text serializers and the deserializer.
    SOAException.serializeContentsToFI(object, fiss, namespaces);
    com.raldevik.util.soa.utils.Utilities.serializeContentsToFI (false, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "ServiceFaultedExceptionVersion", ServiceFaultedException.class);
  }

  /**
   * Collects the namespaces that are used.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param namespaces     the namespace generator to which namespaces should be
   *                       added
   */
  public void collectNamespaces (com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
  {
    // Delegates to the static form so both entry points register the same namespaces.
    collectNamespaces (this, namespaces);
  }

  /**
   * Collects the namespaces that are used.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object         the object for which namespaces should be collected
   * @param namespaces     the namespace generator to which namespaces should be
   *                       added
   */
  public static void collectNamespaces (ServiceFaultedException object, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
  {
     // The base class registers its namespaces first, then this class's descriptors add theirs.
     // The generator therefore holds both sets before any output that uses them.
     SOAException.collectNamespaces(object, namespaces);
    com.raldevik.util.soa.utils.Utilities.collectNamespaces (object, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", ServiceFaultedException.class);
  }

  /**
   * Deserializes the contents from <code>children</code>.
   *
   * This method is solely used by the deseraliation framework and should
   * not be called by anything else.
   *
   * @param deser   the <code>Deserializer</code> used by this method
   * @param children the iterator that contains child elements to be deserialized.
   * @param valuesMap   a Map that has name value pairs for the type's properties.
   *                    this value may be null.
   * @param dctx   the deserialization context
   *
   * @exception DeserializationException if there is a problem during
   *                                     the deserialization
   */
  public void deserializeContents (com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, java.util.Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dctx)
      throws com.raldevik.util.soa.utils.DeserializationException
  {
    // Delegates to the static form. The null check on valuesMap is done there, so this method may
    // pass null.
    deserializeContents (this, deser, children, valuesMap, dctx);
  }

  /**
   * Deserializes the contents from <code>children</code>.
   *
   * This method is solely used by the deseraliation framework and should
   * not be called by anything else.
   *
   * @param object the object whose data is being deserialized.
   * @param deser   the <code>Deserializer</code> used by this method
   * @param children the iterator that contains child elements to be deserialized.
   * @param valuesMap   a Map that has name value pairs for the type's properties.
   *                    this value may be null.
   * @param dctx   the deserialization context
   *
   * @exception DeserializationException if there is a problem during
   *                                     the deserialization
   */
  public static void deserializeContents (ServiceFaultedException object, com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, java.util.Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dctx)
      throws com.raldevik.util.soa.utils.DeserializationException
  {
    // A null map is replaced by an empty one here, so neither the base class nor
    // DeserializationUtilities ever receives null.
    if (valuesMap == null)
    {
      valuesMap = com.raldevik.util.soa.utils.Utilities.emptyMap ();
    }
     // The base class reads first from the shared children iterator, matching the order the
     // serializers write in, so this class's status is read from what remains.
     SOAException.deserializeContents(object, deser, children, valuesMap, dctx);
    // The null argument and the class literal follow the same pattern as copyFrom. The namespace
    // and version name must equal those the serializers pass.
    com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents (object, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/util/soa/types", "ServiceFaultedExceptionVersion", null, ServiceFaultedException.class);
  }

  /**
    * Creates a copy of this object with a clone persistence state of 1.
    *
    * @param deser the <code>Deserializer</code> used by this method; may be null
    * @param valuesMap the future values for the properties; may be null
    *
    * @return the created copy
    */
  public com.raldevik.util.soa.utils.DataClass clone (com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap)
     throws com.raldevik.util.soa.utils.SerializationException
  {
    // The persistence state is fixed at 1 here. Use the three-argument form to pass any other
    // state.
    return clone (this, deser, valuesMap, 1);
  }

  /**
    * Creates a copy of this object.  
    *
    * @param deser the <code>Deserializer</code> used by this method; may be null
    * @param valuesMap the future values for the properties; may be null
    * @param clonePersistenceState the persistence state passed on to the copy
    *
    * @return the created copy
    */
  public com.raldevik.util.soa.utils.DataClass clone (com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, int clonePersistenceState)
     throws com.raldevik.util.soa.utils.SerializationException
  {
   return clone (this, deser, valuesMap, clonePersistenceState);
  }

  /**
    * Creates a copy of the given object.  
    *
    * @param object the DataObject
    * @param deser the <code>Deserializer</code> that creates the new instance;
    *             if null, the instance is created by <code>Utilities</code>
    * @param valuesMap the future values for the properties; may be null
    * @param clonePersistenceState the persistence state passed on to the copy
    *
    * @return the created copy
    */
  public static ServiceFaultedException clone (ServiceFaultedException object, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, int clonePersistenceState)
     throws com.raldevik.util.soa.utils.SerializationException
  {
      // Without a deserializer, Utilities builds the new instance from the source object.
      // Otherwise the deserializer creates it by class. The cast throws ClassCastException if
      // either returns another type.
      ServiceFaultedException newObj = (ServiceFaultedException) (deser == null ? com.raldevik.util.soa.utils.Utilities.newInstance (object, valuesMap)
                                    :
                                    deser.newInstance(ServiceFaultedException.class, valuesMap));

      // The new object is filled first, then deserializationComplete runs. Completion therefore
      // always sees the copied values, and the copy is returned only after both steps succeed.
      newObj.copyFrom (deser, valuesMap, object, clonePersistenceState);
      newObj.deserializationComplete ();
      return newObj;
  }

  /**
    * Copies values from the passed object into the current object.
    *
    * @param deser the <code>Deserializer</code> used by this method
    * @param valuesMap the future values for the properties; may be null
    * @param src the object whose data will be copied
    * @param clonePersistenceState the persistence state passed on to the copy
    */
  public void copyFrom (com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, ServiceFaultedException src, int clonePersistenceState)
     throws com.raldevik.util.soa.utils.SerializationException
  {
    // Delegates to the static form, with this object as the target.
    copyFrom (this, deser, valuesMap, src, clonePersistenceState);
  }

  /**
    * Copies values from the passed object into the given object.
    *
    * @param object the object whose data will be updated
    * @param deser the <code>Deserializer</code> used by this method
    * @param valuesMap the future values for the properties; may be null
    * @param src    is the object from which values are copied
    * @param clonePersistenceState the persistence state passed on to the copy
    */
  public static void copyFrom (ServiceFaultedException object, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, ServiceFaultedException src, int clonePersistenceState)
      throws com.raldevik.util.soa.utils.SerializationException
  {
     // Base-class state is copied first, then this class's status through its descriptors, the
     // same base-first order used by serialization.
     SOAException.copyFrom(object, deser, valuesMap, src, clonePersistenceState);
    com.raldevik.util.soa.utils.Utilities.copyFrom (src, object, deser, propDescs, valuesMap, clonePersistenceState, null, ServiceFaultedException.class);

  }


  /**
   * Returns the schema type
   *
   * @return the schema type
   */
  public com.raldevik.util.xml.QName getSchemaType ()
  {
    // Returns the shared static constant, so every instance reports the same qualified name.
    return s_schemaType;
  }

  /**
   * The schema type.
   */
  public final static com.raldevik.util.xml.QName s_schemaType =
    new com.raldevik.util.xml.QName ("http://schemas.raldevik.com/util/soa/types", "ServiceFaultedException");

}
