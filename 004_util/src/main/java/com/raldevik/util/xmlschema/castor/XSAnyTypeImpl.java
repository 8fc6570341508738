/*
 * Wraps a Castor AnyType as an XSAnyType whose name is fixed to the XML Schema anyType.
 * XSElementDeclarationImpl falls back to it when an element has no resolvable type.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAnyType;

import org.exolab.castor.xml.schema.AnyType;

public class XSAnyTypeImpl extends XSTypeImpl implements XSAnyType
{ 
    /**
     * Constructor
     * 
     */
    public XSAnyTypeImpl(XSSchemaImpl schema, AnyType any)
    {
        super(schema, any);
    }

    public QName getName()
    {
      // The name is the same for every wrapped AnyType. It is built on the first call and kept in
      // the inherited apqn field.
      if (apqn == null)
        apqn = new QName("http://www.w3.org/2001/XMLSchema", "anyType");
      return apqn;
    }
    
    /* (non-Javadoc)
     * @see com.raldevik.util.xmlschema.XSObject#toString()
     */
    public String toString(String indent) 
    {
        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("[ANYTYPE:");
        if (getId() != null) sb.append(" Id=\"").append(getId()).append('"');
        if (getName() != null) sb.append(" Name=\"").append(getName()).append('"');
        sb.append("]");
        return sb.toString();
    }
} // XSAnyType
