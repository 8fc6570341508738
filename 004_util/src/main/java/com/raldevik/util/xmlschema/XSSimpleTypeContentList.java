package com.raldevik.util.xmlschema;

/**
 * @see XSSchema
 * @see XSSimpleType
 */
public interface XSSimpleTypeContentList extends XSSimpleTypeContent
{
  /** 
   * @return the simple type from which this type is derived, if any
   * @see XSSchema
   */
  XSSimpleType getItemType();
}
