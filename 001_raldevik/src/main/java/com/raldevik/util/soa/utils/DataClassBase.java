package com.raldevik.util.soa.utils;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.XmlCursor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Serialization delegates to Utilities and deserialization to DeserializationUtilities. The
 * indexed property accessors only throw IllegalStateException, so a class exposing properties has
 * to override them.
 */
public abstract class DataClassBase implements DataClass {

  /** XXX: make refs to keys in managed branch? */
  private Map versioningElements;

  public void serialize ( Node parent, NamespaceGenerator namespaces,
                          String tagUri, String tagLocal )
    throws SerializationException
  {
    Utilities.serialize(this, parent, namespaces, tagUri, tagLocal);
  }

  /**
   * Streams a string representation of this object to the specified creator
   *
   * @param creator The creator to stream to
   * @param tagUri The target namespace of the tag
   * @param tagLocal The name of the tag used to represent the object
   * @throws SerializationException If an error occurs during serialization
   */
  public void serializeToString(
        XMLCreator creator, NamespaceGenerator namespaces,
        String tagUri, String tagLocal )
        throws SerializationException {
    Utilities.serializeToString(this, creator, namespaces, tagUri, tagLocal);
  }

  /**
   * Streams a fastinfoset representation of this object to the specified serializer
   *
   * @param fiss The serializer to stream to
   * @param tagUri The target namespace of the tag
   * @param tagLocal The name of the tag used to represent the object
   * @throws SerializationException If an error occurs during serialization
   */
  public void serializeToFI(
        FastInfosetSerializer fiss, NamespaceGenerator namespaces,
        String tagUri, String tagLocal )
        throws SerializationException, java.io.IOException {
    Utilities.serializeToFI(this, fiss, namespaces, tagUri, tagLocal);
  }

  /**
   * Deserializes this DataClass from xml stream.
   *
   * @param deser
   * @param parent
   * @param persistenceValuesMap persistent cache of PropertyDataHolders, may be null
   * @throws DeserializationException
   */
  public final void deserialize(Deserializer deser, Element parent, Map persistenceValuesMap)
    throws DeserializationException
  {
    // Final, like the cursor overload, so every entry point ends in the ChildIterator overload,
    // the only one a subclass can override.
    this.deserialize(deser, ChildIterator.createChildIterator(parent),
                     persistenceValuesMap);
  }

  /**
   * Deserializes this DataClass from xml stream.
   *
   * @param deser
   * @param cursor
   * @param persistenceValuesMap persistent cache of PropertyDataHolders, may be null
   * @throws DeserializationException
   */
  public final void deserialize(Deserializer deser, XmlCursor cursor, Map persistenceValuesMap)
    throws DeserializationException
  {
    // Building the cursor iterator reads the cursor and can throw checked IOException or
    // SAXException. Both are rethrown unchecked with the message and cause kept.
    try {
      this.deserialize(deser, ChildIterator.createChildIterator(cursor),
                       persistenceValuesMap);
    }
    catch (IOException ex) {
      throw new DeserializationException(ex.getMessage(), ex);
    }
    catch (SAXException ex) {
      throw new DeserializationException(ex.getMessage(), ex);
    }
  }

  /**
   * Deserializes this DataClass from xml stream.
   *
   * @param deser
   * @param iterator
   * @param persistenceValuesMap persistent cache of PropertyDataHolders, may be null
   * @throws DeserializationException
   */
  public void deserialize(Deserializer deser, ChildIterator iterator, Map persistenceValuesMap)
    throws DeserializationException
  {
    // we can never be sure who is creating dataclass's xml source document
    // XXX: what if iterator.getDefaultDocument is not enough?
    DeserializationContext dctx = new DeserializationContext(iterator.getDefaultDocument());

    // A fresh context is made per top-level call and seeded with the iterator's document. For a
    // DOM source this is the source document. A cursor iterator gives null, so the context creates
    // its own document when first needed.
    DeserializationUtilities.deserialize(this, deser, iterator, persistenceValuesMap, dctx);
  }

  /**
   * Deserializes this DataClass from xml stream.
   *
   */
  public final void deserializeChild(Deserializer deser,
                                     ChildIterator children,
                                     Map persistenceValuesMap,
                                     DeserializationContext dctx)
    throws DeserializationException
  {
    // Reuses the caller's context instead of creating one, so nested objects share its document
    // and flags.
    DeserializationUtilities.deserialize(this, deser, children,
                                         persistenceValuesMap, dctx);
  }

  public final void deserializeChild(Deserializer deser,
                                     Element parent,
                                     Map persistenceValuesMap,
                                     DeserializationContext dctx)
    throws DeserializationException
  {
    // Final and throwing, so no subclass can revive this signature and every call fails
    // immediately.
    throw new IllegalStateException("This method signature is obsolete.");
  }

  public final void deserializeContents(Deserializer deser,
                                        Element contents,
                                        ChildIterator children,
                                        Map persistenceValuesMap,
                                        DeserializationContext dctx)
    throws DeserializationException
  {
    throw new IllegalStateException("This method signature is obsolete.");
  }

  public Element getVersioningElement(Class envelope)
  {
    if(this.versioningElements == null)
    {
      // No element has been stored for any envelope yet.
      return null;
    }
    else
    {
      return (Element) this.versioningElements.get(envelope);
    }
  }

  public void setVersioningElement(Class envelope, Element versioningElement)
  {
    if(this.versioningElements == null)
    {
      this.versioningElements = new HashMap();
    }
    // A null element may be stored, and get then returns null just as if none were set.
    this.versioningElements.put(envelope, versioningElement);
  }

  /**
   * Gets SOA property of given index.
   * @param propertyIndex
   * @param dataHolder
   * @param forSDI true is this method is called for ProxyDataHolder
   * @return Property value, may return null
   */
  public Object getSOAProperty(int propertyIndex,
                               Class classType,
                               PropertyDataHolder dataHolder,
                               boolean forSDI)
  {
    // property handling should be specially generated for dataclass
    // by our decorator

    throw new IllegalStateException(
      "Invalid GET request for property " +
      propertyIndex + " of class " + classType.toString() +
      " for dataHolder " + dataHolder + "." +
      " This request" + (forSDI ? " is " : " is NOT ") + "for SDI." +
      " The actual " + "runtime type of this object is " +
      this.getClass().toString());
  }

  /**
   * A null value raises NullPointerException while the message is being built, before the
   * IllegalStateException is reached.
   */
  public void setSOAProperty(int propertyIndex,
                             Class classType,
                             PropertyDataHolder dataHolder,
                             Object value,
                             boolean forSDI)
  {
    // property handling should be specially generated for dataclass
    // by our decorator

    throw new IllegalStateException(
      "Invalid SET request for property " +
      propertyIndex + " with value " + value.toString() +
      " of class " + classType.toString() +
      " for dataHolder " + dataHolder + "." +
      " This request " + (forSDI ? " is " : " is NOT ") + " for SDI." +
      " The actual " + " runtime type of this object is " +
      this.getClass().toString());
  }

  /**
   * Gets SOA property of given index. If this property belongs to other
   * DataClass, <code>getData</code> should return instance of DataClass.
   * Plain XSD properties and arrays should return String array. This way
   * invoke API will be able to "convert" this property to caller specific
   * representation (i.e. DOM, SDO etc.)
   * @param propertyIndex
   * @return Property value as unmanaged DataClass.
   * @throws TypeNotFoundException If propertyIndex points to complex property
   */
  public Object getSOAPropertyAsDataClass(int propertyIndex,
                                          Class classType,
                                          PropertyDataHolder dataHolder,
                                          boolean forSDI)
    throws TypeNotFoundException
  {
    // Throws without a message. A subclass supporting this call must override it.
    throw new IllegalStateException();
  }

  /**
   * Sets SOA property of given index using unmanaged DataClass as the source.
   * This allows to store any arbitrary property without
   * additional knowledge about trusted propertiy value type.
   * @param propertyIndex
   * @param value as unmanaged DataClass, can be either managed or unmanaged
   * @param forSDI true if called from SDI
   */
  public void setSOAPropertyAsDataClass(int propertyIndex,
                                        Class classType,
                                        PropertyDataHolder dataHolder,
                                        Object value,
                                        boolean forSDI)
  {
    throw new IllegalStateException();
  }

  /**
   * Adds a new item to an array property.
   *
   * @param propertyIndex
   * @param classType
   * @param value
   */
  public void addSOAProperty(int propertyIndex, Class classType, Object value)
  {
    // As in setSOAProperty, a null value or class type fails with NullPointerException while the
    // message is built.
    throw new IllegalStateException(
        "Invalid ADD request for property "
            + propertyIndex + " with value " + value.toString()
            + " of class " + classType.toString()
            + ". The actual "
            + " runtime type of this object is " + this.getClass().toString());
    }

}
