/*
 * Creates instances for registered interfaces and deserializes DataClass values from a
 * ChildIterator or a DOM Element.
 */
package com.raldevik.util.soa.utils;

import java.util.Map;

import org.w3c.dom.Element;

public interface InstanceCreator
{
  Object newInstance(Class intfc) throws DeserializationException;

  /**
   * DeserializationUtilities uses this values-cache overload for nested members.
   */
  Object newInstance(Class intfc, Map valuesCache) throws DeserializationException;

  String registerClass(Class intfc, Class schemaClass);

  String registerClass(Class intfc, String grok, Class schemaClass);

  DataClass deserialize(ChildIterator children, Class intfc, Map valuesCache, boolean isComplete) throws DeserializationException;

  DataClass deserialize(Element element, Class intfc, Map valuesCache, boolean isComplete) throws DeserializationException;
}
