package com.raldevik.util.soa.types.impl;

import com.raldevik.util.soa.types.IBooleanType;

/**
 * A data class holding a single boolean value.
 *
 * @see com.raldevik.util.soa.types.IBooleanType
 */
public class BooleanType
  extends com.raldevik.util.soa.utils.DataClassBase
  implements com.raldevik.util.soa.types.IBooleanType
{

    /**
      * Constructs a <code> BooleanType</code>object.
      *
      * @param valuesMap not used
      */
    public BooleanType (java.util.Map valuesMap)
    {
    }

    /**
      * Constructs a <code> BooleanType</code> object.
      */
    public BooleanType ()
    {
        // The no-argument form passes an empty map to the map constructor, which ignores it.
        // Either way value starts as false, the Java default for boolean.
        this (com.raldevik.util.soa.utils.Utilities.emptyMap ());
    }

  /**
    * Gets the value for the property <code>value</code>.
    *
    * @return the value of the property
    */
  public boolean getValue ()
  {
    return _value;
  }

  /**
    * Sets the value for the property <code>value</code>.
    *
    * @param theValue the property value
    */
  public void setValue (boolean theValue)
  {
    _value = theValue;
  }

  /**
    * A property for the <code> value</code> property
    */
  private boolean _value;

  /**
   * Static data for property descriptions.
   */
  private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs =
    {
      new com.raldevik.util.soa.utils.SOAPropertyDescriptor
        (
          // QName
          new com.raldevik.util.xml.QName("http://schemas.raldevik.com/util/soa/types", "value"),
          // Property name
          "value",
          // Property class
          null,
          // Type
          7,
          // Group
          0,
          // Semantics
          0,
          // XML Attribute name
          "value",
          // Schema namespace
          "http://schemas.raldevik.com/util/soa/types"
        ),
    };

  /**
   * Selects the specified property's value.
   *
   * @param index       the property's index value
   * @param clazz       the interface class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param forSDI      whether this method is being called by the SDI
   *
   * @return the property's value (if there is one); the boolean value
   *         is passed back through <code>holder</code>.
   */
  public Object getSOAProperty (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, boolean forSDI)
  {
    // The test is on the IBooleanType interface, not on this class, and by identity. Only calls
    // made through that interface are answered here. Any other class goes to DataClassBase.
    if (clazz != IBooleanType.class)
    {
      return super.getSOAProperty (index, clazz, holder, forSDI);
    }
    else
    {
      switch (index)
      {
        case 0:
          // The boolean travels back through holder.booleanValue, and the method still returns
          // null. Callers must read the holder, not the return value. A null holder throws
          // NullPointerException.
          holder.booleanValue = getValue ();
          break;
        default:
          // Any other index for IBooleanType goes to unknownProperty, and the method returns null
          // if that call returns.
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
   * @param clazz       the interface class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param value       the value of the property
   * @param forSDI      whether this method is being called by the SDI
   */
  public void setSOAProperty (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, Object value, boolean forSDI)
  {
    if (clazz != IBooleanType.class)
    {
      super.setSOAProperty (index, clazz, holder, value, forSDI);
    }
    else
    {
      switch (index)
      {
        case 0:
          // The new value is read from holder.booleanValue, and the value argument is ignored. A
          // caller must load the holder first; a null holder throws NullPointerException.
          setValue (holder.booleanValue);
          break;
        default:
          // Unknown indexes are reported and nothing is stored.
          com.raldevik.util.soa.utils.Utilities.unknownProperty (index, clazz);
          break;
      }
    }
  }

  /**
   * Selects the specified property's value as a Data type.
   *
   * @param index       the property's index value
   * @param clazz       the interface class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param forSDI      whether this method is being called by the SDI
   *
   * @return the property's value (if there is one).
   */
  public Object getSOAPropertyAsDataClass (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, boolean forSDI)
      throws com.raldevik.util.soa.utils.TypeNotFoundException
  {
    if (clazz != IBooleanType.class)
    {
      return super.getSOAPropertyAsDataClass (index, clazz, holder, forSDI);
    }
    else
    {
      // A primitive boolean has no data-class form, so the switch has no cases. Every index for
      // IBooleanType is reported to unknownProperty, and null is returned if that call returns.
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
   * @param clazz       the interface class from which this method
   *                    is being invoked
   * @param holder      the property holder for fast access to primitive
   *                    properties
   * @param value       the value of the property
   * @param forSDI      whether this method is being called by the SDI
   */
  public void setSOAPropertyAsDataClass (int index, Class clazz, com.raldevik.util.soa.utils.PropertyDataHolder holder, Object value, boolean forSDI)
  {
    if (clazz != IBooleanType.class)
    {
      super.setSOAPropertyAsDataClass (index, clazz, holder, value, forSDI);
    }
    else
    {
      // As in the getter, nothing is set through the data-class path for IBooleanType. Every index
      // is reported, and the value is not stored.
      switch (index)
      {
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty (index, clazz);
          break;
      }
    }
  }

  /**
   * Serializes an object to the given node.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param parent       the node to which the object is serialized.
   * @param namespaces   the namespace generator to use.
   * @param tagUri       the schema namespace of the tag name.
   * @param tagLocal     the local part of the tag name to be used; this type
   *                     has no global element, so it is reported if null.
   *
   * @return the output element
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public org.w3c.dom.Element serializeFragment (org.w3c.dom.Node parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String tagUri, java.lang.String tagLocal)
      throws com.raldevik.util.soa.utils.SerializationException
  {
    // This type has no global element, so a null local name has no default to fall back on and is
    // reported to noGlobalElementForType. If that call returns, serialization continues with the
    // null name.
    if (tagLocal == null)
    {
      com.raldevik.util.soa.utils.Utilities.noGlobalElementForType (IBooleanType.s_schemaType);
    }
    // The tag namespace and name are passed through unchanged. The element and its content are
    // built by Utilities.
    return com.raldevik.util.soa.utils.Utilities.serializeFragment (this, parent, namespaces, tagUri, tagLocal);
  }

  /**
   * Serializes this DataObject's content to the given element.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param element      the element to which the data is serialized.
   * @param namespaces   the namespace generator to use.
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public void serializeContents (org.w3c.dom.Element element, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
      throws com.raldevik.util.soa.utils.SerializationException
  {
    // Delegates to the static form so both entry points produce the same output.
    serializeContents (this, element, namespaces);
  }

  /**
   * Serializes a DataObject's content to the given element.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param object       the DataObject
   * @param element      the element to which the data is serialized.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   *
   * @exception SerializationException if there is a problem during
   *                                   serialization.
   */
  public static void serializeContents (IBooleanType object, org.w3c.dom.Element element, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
      throws com.raldevik.util.soa.utils.SerializationException
  {
    // Only this type's own descriptor is written. No superclass content step comes before it.
    com.raldevik.util.soa.utils.Utilities.serializeContents (object, element, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "BooleanTypeVersion", IBooleanType.class);
  }

  /**
   * Serializes this DataObject to an over the wire xml formatted StringBuffer.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param creator      the buffer to which the data is serialized.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   * @param tagUri       the schema namespace of the tag name.
   * @param tagLocal     the local part of the tag name to be used.
   * @param runtimeTypeTag
   *                     the runtime type tag passed on to the serializer
   *
   * @exception SerializationException if there is a problem during
   *                    serialization.
   */
  public void serializeFragmentToString (com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String tagUri, java.lang.String tagLocal, java.lang.String runtimeTypeTag)
     throws com.raldevik.util.soa.utils.SerializationException
  {
    // A null local name is reported the same way as in serializeFragment. There is no default
    // element.
    if (tagLocal == null)
    {
      com.raldevik.util.soa.utils.Utilities.noGlobalElementForType (IBooleanType.s_schemaType);
    }
    // runtimeTypeTag is passed through unchanged and not read here.
    com.raldevik.util.soa.utils.Utilities.serializeFragmentToString (this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
  }

  /**
   * Serializes this DataObject to an over the wire xml formatted StringBuffer.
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
    serializeContentsToString (this, creator, namespaces);
  }

  /**
   * Serializes a DataObjects xml attributes to an over the wire xml formatted StringBuffer.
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
  public void serializeAttributesToString (com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Delegates to the static attribute form with this object.
    serializeAttributesToString (this, creator, namespaces);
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
  public static void serializeAttributesToString (IBooleanType object, com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // The leading true selects the attribute pass over the single descriptor. The content pass
    // below passes false.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToString (true, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "BooleanTypeVersion", IBooleanType.class);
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
  public static void serializeContentsToString (IBooleanType object, com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // The leading false selects the content pass over the same descriptor. The namespace and
    // "BooleanTypeVersion" name must match those given to the deserializer.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToString (false, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "BooleanTypeVersion", IBooleanType.class);
  }

  /**
   * Serializes this DataObject to a FastInfoset stream.
   *
   * This method is solely used by the seraliation framework and should
   * not be called by anything else.
   *
   * @param fiss         the serializer to which the data is written.
   * @param namespaces   the namespace generator used to generate prefixes and
   *                     interface to writing namespaces
   * @param tagUri       the schema namespace of the tag name.
   * @param tagLocal     the local part of the tag name to be used.
   * @param runtimeTypeTag
   *                     the runtime type tag passed on to the serializer
   *
   * @exception SerializationException if there is a problem during
   *                    serialization.
   */
  public void serializeFragmentToFI (com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String tagUri, java.lang.String tagLocal, java.lang.String runtimeTypeTag)
     throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // A null local name is reported here too, with no default element to use.
    if (tagLocal == null)
    {
      com.raldevik.util.soa.utils.Utilities.noGlobalElementForType (IBooleanType.s_schemaType);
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
    // Delegates to the static form so both entry points write the same stream.
    serializeContentsToFI (this, fiss, namespaces);
  }

  /**
   * Serializes a DataObjects xml attributes to a FastInfoset stream.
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
  public void serializeAttributesToFI (com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Delegates to the static attribute form with this object.
    serializeAttributesToFI (this, fiss, namespaces);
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
  public static void serializeAttributesToFI (IBooleanType object, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Attribute pass, selected by the leading true, over the same descriptor the text serializer
    // uses.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToFI (true, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "BooleanTypeVersion", IBooleanType.class);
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
  public static void serializeContentsToFI (IBooleanType object, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
    throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Content pass, selected by the leading false, matching the text serializer's argument order
    // and names.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToFI (false, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", "BooleanTypeVersion", IBooleanType.class);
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
    // Delegates to the static form.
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
  public static void collectNamespaces (IBooleanType object, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
  {
    // Only the namespaces of this type's single descriptor are registered. No base-class step
    // precedes it.
    com.raldevik.util.soa.utils.Utilities.collectNamespaces (object, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/types", IBooleanType.class);
  }

  /**
   * Deserializes the contents from <code>children</code>.
   *
   * This method is solely used by the deseraliation framework and should
   * not be called by anything else.
   *
   * @param deser   the <code>Deserializer</code> used by this method
   * @param children the iterator that contains child elements to be deserialized.
   * @param valuesMap   a Map that has name value pairs for the type's properties;
   *                    may be null.
   * @param dctx   the deserialization context
   * @exception DeserializationException if there is a problem during
   *                                     the deserialization
   */
  public void deserializeContents (com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, java.util.Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dctx)
      throws com.raldevik.util.soa.utils.DeserializationException
  {
    // Delegates to the static form. A null map is handled there.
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
   * @param valuesMap   a Map that has name value pairs for the type's properties;
   *                    may be null.
   * @param dctx   the deserialization context
   * @exception DeserializationException if there is a problem during the
   *                                     deserialization
   */
  public static void deserializeContents (IBooleanType object, com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, java.util.Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dctx)
      throws com.raldevik.util.soa.utils.DeserializationException
  {
    // A null map is replaced by an empty one, so DeserializationUtilities never receives null.
    if (valuesMap == null)
    {
      valuesMap = com.raldevik.util.soa.utils.Utilities.emptyMap ();
    }
    // The namespace, version name and class literal here equal those the serializers pass.
    com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents (object, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/util/soa/types", "BooleanTypeVersion", null, IBooleanType.class);
  }

  /**
    * Called when deserialization has finished; there is nothing to resolve.
    *
    * @exception DeserializationException if there is a problem during
    *           the deserialization
    */
  public void deserializationComplete ()
    throws com.raldevik.util.soa.utils.DeserializationException
  {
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
    // The persistence state is fixed at 1. Use the three-argument form to choose another.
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
    * @param valuesMap contains the future values for the properties; may be null
    * @param clonePersistenceState the persistence state passed on to the copy
    *
    * @return the created copy
    */
  public static IBooleanType clone (IBooleanType object, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, int clonePersistenceState)
     throws com.raldevik.util.soa.utils.SerializationException
  {
      // Without a deserializer, Utilities creates the instance from the source object. Otherwise
      // the deserializer creates it by the interface class. The cast throws ClassCastException if
      // the result is not an IBooleanType.
      IBooleanType newObj = (IBooleanType) (deser == null ? com.raldevik.util.soa.utils.Utilities.newInstance (object, valuesMap)
                                    :
                                    deser.newInstance(IBooleanType.class, valuesMap));

      // Values are copied before deserializationComplete is called. That method is empty in this
      // class, so the copy is final once copyFrom returns.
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
  public void copyFrom (com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, IBooleanType src, int clonePersistenceState)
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
  public static void copyFrom (IBooleanType object, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, IBooleanType src, int clonePersistenceState)
      throws com.raldevik.util.soa.utils.SerializationException
  {
    // Only the single descriptor is copied. No base-class copy step runs first.
    com.raldevik.util.soa.utils.Utilities.copyFrom (src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IBooleanType.class);

  }

  /**
    * Gets the schema type.
    *
    * @see com.raldevik.util.soa.types.IBooleanType#s_schemaType
    *
    * @return the schema type
    */
  public com.raldevik.util.xml.QName getSchemaType ()
  {
    // Returns the interface's constant, so this class and IBooleanType always report the same
    // schema type.
    return IBooleanType.s_schemaType;
  }

}
