package com.raldevik.util.soa.entitytypes.impl;

import com.raldevik.util.soa.entitytypes.IImportImpl;

/** 
	<p>An ImportImpl represents a WSDL import statement.</p>
	
 **/
public abstract  class ImportImpl_Base extends com.raldevik.util.soa.utils.DataClassBase  implements IImportImpl
{

/**
 * Both properties start as null here; they are set only through the setters, setSOAProperty,
 * copyFrom or deserialization.
 */
protected        ImportImpl_Base(java.util.Map valuesMap)
{
}

/**
 * Passes the shared empty map so that every construction goes through the one-argument
 * constructor.
 */
protected         ImportImpl_Base()
{
  this(com.raldevik.util.soa.utils.Utilities.emptyMap());
}

/**
 * Plain field access with no checks: null is stored as given and the location string is not
 * validated as a URI.
 */
public  String getLocation(){ return _location; };
  // The URI of the location where the import resides.
public  void setLocation(String theLocation) { _location = theLocation; };
  // The URI of the location where the import resides.
public  String getTargetNamespace(){ return _targetNamespace; };
  // The target namespace of the import file.
public  void setTargetNamespace(String theTargetNamespace) { _targetNamespace = theTargetNamespace; };
  // The target namespace of the import file.

// Descriptors for the targetNamespace and location properties.
private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs = new com.raldevik.util.soa.utils.SOAPropertyDescriptor[]  {
  new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "targetNamespace"), "targetNamespace", null, 8, 1, 8, "targetNamespace", null), 
  new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "location"), "location", null, 8, 0, 9, "location", null)};

/** Get a SOA style property from the IImportImpl interface. **/
public Object getSOAProperty(int propID, Class primarySOAInterface, com.raldevik.util.soa.utils.PropertyDataHolder propData, boolean treeishSearch ) {
  // Property IDs are numbered per interface, so 0 means location only when the request names
  // IImportImpl. Requests for any other interface go up to DataClassBase unchanged.
  if (primarySOAInterface != com.raldevik.util.soa.entitytypes.IImportImpl.class)
    return super.getSOAProperty(propID, primarySOAInterface, propData, treeishSearch );

  // These case labels match the fifth argument of each entry in propDescs (location 0,
  // targetNamespace 1). Renumbering one side without the other swaps the two properties.
  switch (propID)
  {
    case 0: return getLocation();
    case 1: return getTargetNamespace();
    // An unknown ID is reported through Utilities.unknownProperty. If that call returns, the
    // caller gets null, the same as for an unset property.
    default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propID, primarySOAInterface); return null;
  }
}

/** Set a SOA style property on the IImportImpl interface. **/
public void setSOAProperty(int propID, Class primarySOAInterface, com.raldevik.util.soa.utils.PropertyDataHolder propData, Object theValue, boolean treeishSearch) {
  // Same per-interface dispatch as getSOAProperty.
  if (primarySOAInterface != com.raldevik.util.soa.entitytypes.IImportImpl.class)
  { super.setSOAProperty(propID, primarySOAInterface, propData, theValue, treeishSearch); return; }

  // theValue is cast to String, so a value of any other type throws ClassCastException before a
  // field changes. null is accepted and clears the property.
  switch (propID)
  {
    case 0: setLocation((String)theValue); break;
    case 1: setTargetNamespace((String)theValue); break;
    // An unknown ID is reported and no field is changed.
    default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propID, primarySOAInterface); break;
  }
}

/** Get a SOA style property from the IImportImpl interface as a DataClass. **/
public Object getSOAPropertyAsDataClass(int propID, Class primarySOAInterface, com.raldevik.util.soa.utils.PropertyDataHolder propData, boolean treeishSearch ) throws com.raldevik.util.soa.utils.TypeNotFoundException {
  // Neither property is a DataClass, so this switch has no cases and every ID takes the
  // unknown-property path.
  if (primarySOAInterface != com.raldevik.util.soa.entitytypes.IImportImpl.class)
    return super.getSOAPropertyAsDataClass(propID, primarySOAInterface, propData, treeishSearch);

  switch (propID)
  {
    default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propID, primarySOAInterface); return null;
  }
}

/** Set a SOA style property on the IImportImpl interface as a DataClass. **/
public void setSOAPropertyAsDataClass(int propID, Class primarySOAInterface, com.raldevik.util.soa.utils.PropertyDataHolder propData, Object theValue, boolean treeishSearch) {
  // Same dispatch as above. No property here can be set as a DataClass.
  if (primarySOAInterface != com.raldevik.util.soa.entitytypes.IImportImpl.class)
  { super.setSOAPropertyAsDataClass(propID, primarySOAInterface, propData, theValue, treeishSearch); return; }

  switch (propID)
  {
    default: com.raldevik.util.soa.utils.Utilities.unknownProperty(propID, primarySOAInterface); break;
  }
}

/** Serialize the object as an XML fragment. **/
public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parentNode, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String tagNS, String tagName) throws com.raldevik.util.soa.utils.SerializationException 
{
  // If we don't have a tag name to use, determine if we can use
  // a standard default.
  if (tagName == null)
    com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IImportImpl.s_schemaType);
  // With a null tagName, noGlobalElementForType is called first. SOAManagerImpl.getGlobalElements
  // registers no global element, so this type has no default tag and callers should pass one.
  return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, parentNode, namespaces, tagNS, tagName);
}

/** Serialize the object's content (attributes and children nodes). **/
public void serializeContents(org.w3c.dom.Element rootNode, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException 
{
  // Delegates to the static form so that code holding only an IImportImpl serializes by the same
  // rules.
  serializeContents(this, rootNode, namespaces);
}

/** Serialize the object's content (attributes and children nodes). **/
public static void serializeContents(IImportImpl theObj, org.w3c.dom.Element rootNode, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException 
{
  // Output is driven entirely by propDescs. A new field needs a descriptor entry, or it is never
  // written, copied or read. This namespace string matches SOAManagerImpl.getTargetNamespace.
  com.raldevik.util.soa.utils.Utilities.serializeContents(theObj, rootNode, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ImportImplVersion", IImportImpl.class);
}

/** Serialize the fragment as XML to the specified XMLCreator object. **/
public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String tagNS, String tagName, String tagPrefix) throws com.raldevik.util.soa.utils.SerializationException 
{
  // If we don't have a tag name to use, determine if we can use
  // a standard default.
  if (tagName == null)
    com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IImportImpl.s_schemaType);
  // Same tag-name rule as serializeFragment.
  com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, creator, namespaces, tagNS, tagName, tagPrefix);
}

/** Solely serialize the object's contents (elements). **/
public void serializeContentsToString(com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException 
{
  serializeContentsToString(this,creator,namespaces);
}

/** Solely serialize the object's attributes. **/
public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException 
{
  serializeAttributesToString(this,creator,namespaces);
}

/** Solely serialize the object's attributes. **/
public static void serializeAttributesToString(IImportImpl theObj, com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException 
{
  // true selects the attribute pass. It uses the same descriptor table as the element pass below
  // and differs only in this flag.
  com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, theObj, creator, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes","ImportImplVersion",com.raldevik.util.soa.entitytypes.IImportImpl.class);
}

/** Solely serialize the object's contents (elements). **/
public static void serializeContentsToString(IImportImpl theObj, com.raldevik.util.xml.XMLCreator creator, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException 
{
  // false selects the element pass over the same propDescs.
  com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, theObj, creator, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes","ImportImplVersion",com.raldevik.util.soa.entitytypes.IImportImpl.class);
}

/** Serialize the fragment as FastInfoset to the specified FastInfosetSerializer object. **/
public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer serializer, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String tagNS, String tagName, String tagPrefix) throws com.raldevik.util.soa.utils.SerializationException
, java.io.IOException
{
  // If we don't have a tag name to use, determine if we can use
  // a standard default.
  if (tagName == null)
    com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IImportImpl.s_schemaType);
  // Same tag-name rule as serializeFragment, writing FastInfoset instead of text.
  com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, serializer, namespaces, tagNS, tagName, tagPrefix);
}

/** Solely serialize the object's contents (elements). **/
public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer serializer, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
, java.io.IOException
{
  serializeContentsToFI(this,serializer,namespaces);
}

/** Solely serialize the object's attributes. **/
public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer serializer, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
, java.io.IOException
{
  serializeAttributesToFI(this,serializer,namespaces);
}

/** Solely serialize the object's attributes. **/
public static void serializeAttributesToFI(IImportImpl theObj, com.raldevik.util.fastinfoset.FastInfosetSerializer serializer, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
, java.io.IOException
{
  // Attribute pass (true) for FastInfoset, mirroring serializeAttributesToString.
  com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, theObj, serializer, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes","ImportImplVersion",com.raldevik.util.soa.entitytypes.IImportImpl.class);
}

/** Solely serialize the object's contents (elements). **/
public static void serializeContentsToFI(IImportImpl theObj, com.raldevik.util.fastinfoset.FastInfosetSerializer serializer, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
, java.io.IOException
{
  // Element pass (false) for FastInfoset, mirroring serializeContentsToString.
  com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, theObj, serializer, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes","ImportImplVersion",com.raldevik.util.soa.entitytypes.IImportImpl.class);
}

/** Register namespace usage for this object. **/
public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator namespaces) {
  collectNamespaces(this, namespaces);
}

/** Register namespace usage for this object. **/
public static void collectNamespaces(IImportImpl theObj, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) {
  // Uses the same descriptor table and namespace as the serializers, so both cover the same
  // properties.
  com.raldevik.util.soa.utils.Utilities.collectNamespaces(theObj, namespaces, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", IImportImpl.class);
}

/** Deserialize the contents (attributes and children) of this object. **/
public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator attributes, java.util.Map unmodifiableSyntheticAttributesMap, com.raldevik.util.soa.utils.DeserializationContext dctx) throws com.raldevik.util.soa.utils.DeserializationException 
{
  deserializeContents(this, deser, attributes, unmodifiableSyntheticAttributesMap, dctx);
}

/** Deserialize the contents (attributes and children) of this object. **/
public static void deserializeContents(IImportImpl theObj, com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator attributes, java.util.Map unmodifiableSyntheticAttributesMap, com.raldevik.util.soa.utils.DeserializationContext dctx) throws com.raldevik.util.soa.utils.DeserializationException 
{
  // A null map is replaced by the empty map, so the utility always receives a non-null map.
  if (unmodifiableSyntheticAttributesMap == null)
    unmodifiableSyntheticAttributesMap = com.raldevik.util.soa.utils.Utilities.emptyMap();
  com.raldevik.util.soa.utils.DeserializationUtilities.deserializeContents(theObj, deser, attributes, unmodifiableSyntheticAttributesMap, dctx, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ImportImplVersion", null, IImportImpl.class);
}

/** Called when deserialization of the object is complete. **/
public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
{
}

/** Clone this object **/
public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map unmodifiableSyntheticPropertiesMap) throws com.raldevik.util.soa.utils.SerializationException 
{
  // Clones with cloneToPersistenceState 1. Use the three-argument form to choose another state.
  return clone(this, deser, unmodifiableSyntheticPropertiesMap, 1);
}

/** Clone this object **/
public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map unmodifiableSyntheticPropertiesMap, int cloneToPersistenceState) throws com.raldevik.util.soa.utils.SerializationException 
{
  return clone(this, deser, unmodifiableSyntheticPropertiesMap, cloneToPersistenceState);
}

/** Clone a DataClass given a pure SOA interface for it. **/
public static IImportImpl clone(IImportImpl theObj, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map unmodifiableSyntheticPropertiesMap, int cloneToPersistenceState) throws com.raldevik.util.soa.utils.SerializationException 
{
  // Without a deserializer, the new object is created from theObj itself. With one, the
  // deserializer supplies the class registered for IImportImpl, which getDefaultTypes maps to
  // ImportImpl.
  IImportImpl newObj = (com.raldevik.util.soa.entitytypes.IImportImpl)( (deser == null)?
    com.raldevik.util.soa.utils.Utilities.newInstance(theObj, unmodifiableSyntheticPropertiesMap):
    deser.newInstance(com.raldevik.util.soa.entitytypes.IImportImpl.class, unmodifiableSyntheticPropertiesMap));
  // State is copied before deserializationComplete, so a clone passes the same completion step as
  // a parsed object.
  newObj.copyFrom(deser, unmodifiableSyntheticPropertiesMap, (IImportImpl)theObj, cloneToPersistenceState);
  newObj.deserializationComplete();
  return newObj;
}

/** Copy another object's state into this object's state. **/
public void copyFrom(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map unmodifiableSyntheticPropertiesMap, IImportImpl srcObj, int cloneToPersistenceState) throws com.raldevik.util.soa.utils.SerializationException 
{
  copyFrom(this, deser, unmodifiableSyntheticPropertiesMap, srcObj, cloneToPersistenceState);
}

/** Copy another object's state into this object's state. **/
public static void copyFrom(IImportImpl destObj, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map unmodifiableSyntheticPropertiesMap, IImportImpl srcObj, int cloneToPersistenceState) throws com.raldevik.util.soa.utils.SerializationException 
{
  // The copy is driven by propDescs, so only location and targetNamespace are transferred.
  com.raldevik.util.soa.utils.Utilities.copyFrom(srcObj, destObj, deser, propDescs, unmodifiableSyntheticPropertiesMap, cloneToPersistenceState, null, IImportImpl.class);
}

/** Get the schema type QName for this XML type. **/
  public com.raldevik.util.xml.QName getSchemaType() {
      // The same s_schemaType is the key in SOAManagerImpl.getSchemaMappings, so the two must stay
      // equal.
      return s_schemaType;
  }


private String _location;
private String _targetNamespace;

}
