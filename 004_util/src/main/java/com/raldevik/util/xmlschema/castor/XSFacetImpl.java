/*
 * Wraps a Castor Facet as an XSFacet, passing its name and value straight through.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSFacet;

import org.exolab.castor.xml.schema.Facet;

public class XSFacetImpl extends XSAnnotatedImpl implements XSFacet 
{ 
  public XSFacetImpl(XSSchemaImpl schema, Facet facet)
  {
      super(schema, facet);
  }
  
  protected Facet getFacet()
  {
      return (Facet) getAnnotated();
  }
  
  public String getName()
  {
    return getFacet().getName();
  }
  
  public String getValue()
  {
    return getFacet().getValue();
  }

  public String toString(String indent) 
  {
      // Prints null literally when the name or value is absent.
      return indent + "[FACET: Name=\"" + getName() + "\" Value=\"" + getValue() + "\"]";
  }

} // XSFacetImpl
