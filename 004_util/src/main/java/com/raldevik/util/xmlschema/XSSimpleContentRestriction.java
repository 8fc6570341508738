package com.raldevik.util.xmlschema;

import java.util.Collection;

/**
 * @see XSSchema
 * @see XSComplexType
 * @see XSSimpleType
 */
public interface XSSimpleContentRestriction extends XSSimpleContent
{
  /** 
   * return a collection of XSConstraint instances
   * 
   * @param expanded whether all inherited constraints are also returned
   * @return collection of the facets of this content
   * 
   * @see com.raldevik.util.xmlschema.XSConstraint
   */
  Collection getFacets(boolean expanded);
}
