package com.raldevik.util.xmlschema;

/**
 * @see XSSimpleContentRestriction
 * @see XSSimpleContentExtension
 */
public interface XSSimpleContent extends XSAnnotated
{
  /** 
   * @return the simple type from which this type is derived, if any.
   * A simple type instance or null.
   * @see XSSchema
   */
  XSSimpleType getBaseType();
}
