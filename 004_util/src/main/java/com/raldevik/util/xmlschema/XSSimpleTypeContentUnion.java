package com.raldevik.util.xmlschema;

import java.util.Collection;

/**
 * @see XSSchema
 * @see XSSimpleType
 */
public interface XSSimpleTypeContentUnion extends XSSimpleTypeContent
{
  /** 
   * @return the simple types that are unified in this union
   * @see XSSchema
   */
  Collection getMemberTypes();
}
