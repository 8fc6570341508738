/*
 * Base for a complex type's simple content: it keeps the Castor SimpleContent and hands that
 * content's simple type to the annotated base as the wrapped object. The construct factory returns
 * null for content that is not simple, a restriction for a restricted type and an extension
 * otherwise. getBaseType wraps that same simple type afresh on each call.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSSimpleContent;
import com.raldevik.util.xmlschema.XSSimpleType;

import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.SimpleContent;
import org.exolab.castor.xml.schema.SimpleType;

public abstract class XSSimpleContentImpl extends XSAnnotatedImpl 
  implements XSSimpleContent {

  private SimpleContent _simpleContent = null;
  
  protected XSSimpleContentImpl(XSSchemaImpl schema, 
                                SimpleContent simpleContent)
  {
    // simpleContent must not be null; its simple type is read before the field is set.
    super(schema, simpleContent.getSimpleType());
    _simpleContent = simpleContent;
  }

  protected SimpleType getSimpleType()
  {
    return (SimpleType) getAnnotated();
  }

  protected SimpleContent getSimpleContent()
  {
    return _simpleContent;
  }

  public static XSSimpleContent construct(XSSchemaImpl schema, ComplexType ct)
  {
    if (ct.isSimpleContent()) 
    {
      SimpleContent sc = (SimpleContent) ct.getContentType();

      if (ct.isRestricted())
      {
        return new XSSimpleContentRestrictionImpl(schema, sc);
      }
      else
      {
        return new XSSimpleContentExtensionImpl(schema, sc);
      }
    }
    else
    {
      return null;
    }
  }
    
  public XSSimpleType getBaseType()
  {
    return new XSSimpleTypeImpl(getSchemaImpl(), (SimpleType) getSimpleType());
  }

}
