package com.raldevik.util.xmlschema;

import java.util.Collection;

/**
 * @see XSSchema
 * @see XSSimpleType
 */
public interface XSSimpleTypeContentRestriction extends XSSimpleTypeContent
{
  /** 
   * @return the simple type from which this type is derived, if any
   * @see XSSchema
   * @see XSSimpleType
   */
  XSSimpleType getBaseType();

  /** 
   * return a collection of XSConstraint instances
   * 
   * @param expanded whether all inherited constraints are also returned
   * 
   * @see com.raldevik.util.xmlschema.XSConstraint
   */
  Collection getFacets(boolean expanded);
}
