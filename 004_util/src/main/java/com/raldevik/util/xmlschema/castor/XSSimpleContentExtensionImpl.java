/*
 * Simple content that extends a base type; its text form prints the indent, the EXTENSION tag and,
 * when present, the base type's name, as in [EXTENSION: BaseType="decimal"].
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSSimpleContentExtension;

import org.exolab.castor.xml.schema.SimpleContent;

public class XSSimpleContentExtensionImpl extends XSSimpleContentImpl 
  implements XSSimpleContentExtension
{
  
  public XSSimpleContentExtensionImpl(XSSchemaImpl schema, SimpleContent sc)
  {
    super(schema, sc);
  }

  public String toString(String indent)
  {
    StringBuffer sb = new StringBuffer();

    sb.append(indent).append("[EXTENSION:");
    if (getBaseType() != null)
    {
      sb.append(" BaseType=\"").append(getBaseType().getName()).append('"');
    }
    sb.append(']');

    return sb.toString();
  }
}
