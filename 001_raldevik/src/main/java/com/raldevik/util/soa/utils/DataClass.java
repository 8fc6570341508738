package com.raldevik.util.soa.utils;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.XmlCursor;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contract for data classes that serialize to DOM, XMLCreator or FastInfoset, deserialize from
 * Element, XmlCursor or ChildIterator, and expose properties by index. The clone flags widen in
 * order: CLONE_NONE 0, CLONE_DBPK 1, CLONE_ALL 2. Versioning elements are kept per envelope class.
 */
public interface DataClass {
	
  /**
   * Clone flag. CLONE_ALL makes plain properties primitive key sensitive
   * (and primitive keys themselves too of course).
   *
   * Clone is never plain if the dataclass's pk is not initialized. In such a
   * case new clone will always be created.
   */
  int CLONE_ALL = 2;

  /**
   * Clone flag. Make only primitive keys sensitive
   */
  int CLONE_DBPK = 1;

  /**
   * Clone flag. Don't make any properties primitive key sensitive.
   */
  int CLONE_NONE = 0;

  /**
   * Returns schema type of DataClass that this instance represents. Sometimes
   * this method can return null (i.e. if no specific mapping is found).
   */
  QName getSchemaType();

  /**
   * Gets versioning element from SDO object.
   * @param envClass Envelope class whose versioning element you want to access.
   * @return versioning element for given SDO and given envelope class
   *    or null if no such element exists or there are no versioning attributes
   *    for this class.
   */
  Element getVersioningElement(Class envClass);

  /**
   * Sets versioning element for SDO object
   * @param envClass Envelope class
   * @param versioningElement Element to set as versioning element for this
   *    object in given envelope.
   */
  void setVersioningElement(Class envClass, Element versioningElement);

  /**
   * Serializes this DataClass into node.
   *
   * @param parent
   * @param namespaces may be null
   * @param tagUri
   * @param tagLocal
   * @throws SerializationException
   */
  void serialize(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal)
        throws SerializationException;

  /**
   * Streams a string representation of this object to the specified creator
   *
   * @param creator The creator to stream to
   * @param namespaces
   * @param tagUri The target namespace of the tag
   * @param tagLocal The name of the tag used to represent the object
   * @throws SerializationException If an error occurs during serialization
   */
  void serializeToString(
        XMLCreator creator, NamespaceGenerator namespaces,
        String tagUri, String tagLocal )
        throws SerializationException;

  /**
   * Streams a fastinfoset representation of this object to the specified serializer
   *
   * @param fiss The serializer to stream to
   * @param namespaces
   * @param tagUri The target namespace of the tag
   * @param tagLocal The name of the tag used to represent the object
   * @throws SerializationException If an error occurs during serialization
   */
  void serializeToFI(
        FastInfosetSerializer fiss, NamespaceGenerator namespaces,
        String tagUri, String tagLocal )
        throws SerializationException, java.io.IOException;

  /**
   * Serializes <b>nested</b> DataClass into new created element.
   * <p>Rationale: A data class known to be a composed (or aggregated) property may never need to
   * be represented by an entire XML document fragment and is well represented by its XML
   * infoset fragment. In such case, we do not require the wasteful serialization of multi-level
   * fastinfoset interning</p>
   * <p>Additionally, it can be represented during serialize as a pre-serialized
   * byte buffer which contains the exact binary fastinfoset infoset fragment of this type</p>
   * <p>The production of this fragment is produced using a completely segregated fastinfoset
   * serializer which may re-use the old coding scheme (namespace mappings style) but use new
   * mappings across fragmented elements</p>
   *
   * @param parent The element of which all the exact instance xml attributes and sub-elements
   * of this dataclass may be appended upon. This interface should grow a throws block containing
   * ParseExceptions for any caller of this serialization routine to be aware of
   * @param namespaces Namespace context information
   * @param tagUri
   * @param tagLocal
   *
   * @return the root element added to parent
   *
   * @throws SerializationException the exception caught when this DataClass fragment cannot
   * be converted
   */
  Element serializeFragment( Node parent, NamespaceGenerator namespaces,
                                   String tagUri, String tagLocal )
          throws SerializationException;

  /**
   * XMLCreator counterpart of serializeFragment. It takes a fragment name in addition to the tag
   * namespace and local name, and returns nothing.
   */
  void serializeFragmentToString(
                 XMLCreator creator, NamespaceGenerator namespaces,
                 String tagUri,
                 String tagLocal,
                 String fragmentName )
          throws SerializationException;

  /**
   * FastInfoset counterpart of serializeFragmentToString. Write failures of the serializer surface
   * as IOException.
   */
  void serializeFragmentToFI(
        FastInfosetSerializer fiss, NamespaceGenerator namespaces,
        String tagUri, String tagLocal,
        String fragName )
        throws SerializationException, java.io.IOException;

  /**
   * Serializes content of this DataClass into parent element.
   *
   * @param parent element into which content will be appended
   * @param namespaces
   * @throws SerializationException
   */
  void serializeContents(Element parent, NamespaceGenerator namespaces)
    throws SerializationException;

  /**
   * Streams a string representation of the contents of this object to the specified creator
   *
   * @param creator The creator to stream to
   * @param namespaces Namespace generator to use for generating namespaces
   * @throws SerializationException If an error occurs during serialization
   */
  void serializeContentsToString(
                 XMLCreator creator,
                 NamespaceGenerator namespaces
                 )
        throws SerializationException;

  /**
   * Streams a string representation of the attributes of this object to the specified creator
   *
   * @param creator The creator to stream to
   * @param namespaces Namespace generator to use for generating namespaces
   * @throws SerializationException If an error occurs during serialization
   */
  void serializeAttributesToString(
        XMLCreator creator,
        NamespaceGenerator namespaces
        )
        throws SerializationException;

  /**
   * Streams a fastinfoset representation of the contents of this object to the specified serializer
   *
   * @param fiss The serializer to stream to
   * @param namespaces Namespace generator to use for generating namespaces
   * @throws SerializationException If an error occurs during serialization
   */
  void serializeContentsToFI(
                 FastInfosetSerializer fiss,
                 NamespaceGenerator namespaces
                 )
        throws SerializationException, java.io.IOException;

  /**
   * Streams a fastinfoset representation of the attributes of this object to the specified serializer
   *
   * @param fiss
   * @param namespaces
   *
   * @throws SerializationException
   * @throws IOException
   */
  void serializeAttributesToFI(
        FastInfosetSerializer fiss,
        NamespaceGenerator namespaces
        )
        throws SerializationException, java.io.IOException;

  /**
   * This method collects namespaces from this data
   * object into given namespace generator
   * @param namespaces
   */
  void collectNamespaces(NamespaceGenerator namespaces);

  /**
   * Deserializes this DataClass from xml stream.
   *
   * @param deser
   * @param parent
   * @param valuesMap persistent cache of PropertyDataHolders, may be null
   * @throws DeserializationException
   */
  void deserialize(Deserializer deser,
                   Element parent,
                   Map valuesMap)
    throws DeserializationException;

  /**
   * Deserializes this DataClass from xml stream.
   *
   * @param deser
   * @param cursor
   * @param valuesMap persistent cache of PropertyDataHolders, may be null
   * @throws DeserializationException
   */
  void deserialize(Deserializer deser,
                   XmlCursor cursor,
                   Map valuesMap)
    throws DeserializationException;

  /**
   * Deserializes this DataClass from xml stream.
   *
   * @param deser
   * @param iterator
   * @param valuesMap persistent cache of PropertyDataHolders, may be null
   * @throws DeserializationException
   */
  void deserialize(Deserializer deser,
                   ChildIterator iterator,
                   Map valuesMap)
    throws DeserializationException;

  /*
   * Deserializes this DataClass from XML stream. Only the contents are
   * processed here, since attributes have been processed previously.
   * Internal access only.
   */
  void deserializeChild(Deserializer deser,
                        ChildIterator children,
                        Map valuesMap,
                        DeserializationContext dctx)
    throws DeserializationException;

  /**
   * Takes the same arguments as deserializeChild. The shared DeserializationContext is passed down
   * so nested objects use one context.
   */
  void deserializeContents(Deserializer deser,
                           ChildIterator children,
                           Map valuesMap,
                           DeserializationContext dctx)
    throws DeserializationException;

  /**
   * Notification that this object has been successfully deserialized.
   * If you override this method, be sure to call super().
   * This method is intended to allow object to perform management tasks like
   * later initialization of properties etc.
   * @throws DeserializationException
   */
  void deserializationComplete()
    throws DeserializationException;

  /**
   * Clones this dataclass and applies persistence to created clone.
   *
   * @param deser may be null
   * @param persistenceValuesMap may be null
   * @throws SerializationException
   */
  DataClass clone(Deserializer deser, Map persistenceValuesMap)
    throws SerializationException;

  /**
   * Clones this dataclass
   *
   * @param deser used for persistence, may be null
   * @param persistenceValuesMap used for persistence, may be null
   * @param clonePersistent one of CLONE_* constants
   * @return cloned object
   */
  DataClass clone(Deserializer deser, Map persistenceValuesMap, int clonePersistent)
    throws SerializationException;

  /**
   * Gets SOA property of given index.
   * @param propertyIndex
   * @param dataHolder may be null
   * @param forSDI true if PropertyDataHolder is used in selector
   * @return Property value, may return null
   */
  Object getSOAProperty(int propertyIndex,
                        Class classType,
                        PropertyDataHolder dataHolder,
                        boolean forSDI);

  /**
   * Setter paired with getSOAProperty. It uses the same property index, class type, data holder
   * and SDI flag.
   */
  void setSOAProperty(int propertyIndex,
                        Class classType,
                        PropertyDataHolder dataHolder,
                        Object value,
                        boolean forSDI);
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
  Object getSOAPropertyAsDataClass(int propertyIndex,
      Class classType,
      PropertyDataHolder dataHolder,
      boolean forSDI) throws TypeNotFoundException;

  /**
   * Sets SOA property of given index using unmanaged DataClass as the source.
   * This allows to store any arbitrary property without
   * additional knowledge about trusted propertiy value type.
   * @param propertyIndex
   * @param value
   *
   */
  void setSOAPropertyAsDataClass(int propertyIndex,
      Class classType,
      PropertyDataHolder dataHolder,
      Object value,
      boolean forSDI);

  /**
   * Appends one item to an array property. Unlike the other accessors it takes no data holder and
   * no SDI flag.
   */
  void addSOAProperty(int propertyIndex,
      Class classType,
      Object value);
}
