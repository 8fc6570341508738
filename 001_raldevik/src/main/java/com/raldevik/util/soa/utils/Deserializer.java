/*
 * Contract for the object that checks child element names against expected names and creates
 * DataClass instances, as DeserializationUtilities uses it. It extends InstanceCreator and adds
 * fault-constructor registration and lookups from a schema type to an interface.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.soap.SOAPFaultGrok;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface Deserializer extends InstanceCreator
{
  /**
   * Returns whether childName matches the expected name; DeserializationUtilities passes throwEx
   * as true only for required properties.
   */
  boolean isExpected(ChildIterator children, 
                     QName childName, 
                     QName expected, 
                     boolean throwEx)
    throws DeserializationException;

  boolean isExpected(ChildIterator children, 
                     QName childName, 
                     String namespaceURI, 
                     String localName, 
                     boolean throwEx)
    throws DeserializationException;

  /**
   * Returns the Java class for a matching, possibly substituted, element; DeserializationUtilities
   * treats null as no match.
   */
  Class isExpectedGlobal(ChildIterator children, 
                         QName childName, 
                         QName expected, 
                         boolean thorwEx)
    throws DeserializationException;

  Class isExpectedGlobal(ChildIterator children, 
                         QName childName, 
                         String namespaceURI, 
                         String localName, 
                         boolean thorwEx)
    throws DeserializationException;

  Class getClass(Class baseClass) throws DeserializationException;

  public void registerFaultConstructor(QName faultQName, Class clazz);

  public SOAPFaultException getDetailedException(SOAPFaultGrok faultGrok, 
                                                 Map valuesCache);

  Class getInterfaceForSchemaType(QName schemaType);

  Deserializer getMutableDeserializer();
}
