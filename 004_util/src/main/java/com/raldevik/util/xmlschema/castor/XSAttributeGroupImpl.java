/*
 * Wraps a Castor attribute group declaration as an XSAttributeGroup. The name is derived once from
 * the declaration and its schema, and then cached. Its attributes and its anyAttribute wildcard
 * are wrapped fresh on each call. toString prints the group header followed by its attributes,
 * sorted and indented one level deeper.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAttributeDeclaration;
import com.raldevik.util.xmlschema.XSAttributeGroup;
import com.raldevik.util.xmlschema.XSWildcard;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.AttributeGroup;
import org.exolab.castor.xml.schema.AttributeGroupDecl;

public class XSAttributeGroupImpl extends XSAnnotatedImpl implements XSAttributeGroup
{
  /**
   * Cached name; it stays null until getName first succeeds.
   */
  private QName qn;
     public XSAttributeGroupImpl(XSSchemaImpl schema, AttributeGroup attrGroup)
     {
         super(schema, attrGroup);
     }
     
     protected AttributeGroupDecl getAttributeGroup()
     {
         return (AttributeGroupDecl) getAnnotated();
     }
     
     /**
      * Returns the attrgroup element id
      * 
      * @return The attrgroup element id
      */
     public String getId()
     {
         return getAttributeGroup().getId();
     }
     
     public QName getName()
     {
        // The name is resolved against the declaration's own schema and is computed only once.
        if (qn == null && getAttributeGroup() instanceof AttributeGroupDecl) {
          // we're only interested in the top-level.
          AttributeGroupDecl agd = (AttributeGroupDecl) getAttributeGroup();
          qn = toAPQName(agd.getName(), agd.getSchema());
        }
        return qn;
     }
     
     public Collection getAttributes()
     {
        // A LinkedList keeps the attributes in the order Castor enumerates them, and each
        // AttributeDecl is wrapped in a new XSAttributeDeclarationImpl.
        List attrs = new LinkedList();
        Enumeration e = getAttributeGroup().getAttributes();
        while (e.hasMoreElements()) {
            AttributeDecl ad = (AttributeDecl) e.nextElement();
            attrs.add(new XSAttributeDeclarationImpl(getSchemaImpl(), ad));
        }
        return attrs;
     }
     
     public XSWildcard getAnyAttribute()
     {
        // Whatever Castor returns, null included, is handed to a new XSWildcardImpl on every call.
        return new XSWildcardImpl(getSchemaImpl(),
          getAttributeGroup().getAnyAttribute());
     }

     public String toString(String indent) 
     {
         StringBuffer sb = new StringBuffer();
         sb.append(indent).append("[ATTRIBUTEGROUP:");
         if (getId() != null)      sb.append(" Id=\"").append(getId()).append('"');
         if (getName() != null)    sb.append(" Name=\"").append(getName()).append('"');
         sb.append("]");
          
         // An empty group prints only its header line. Otherwise each attribute goes on its own
         // line, indented two spaces further than the header.
         if (!getAttributeGroup().isEmpty()) {
            Iterator it = sort(getAttributes()).iterator();
            while (it.hasNext()) {
                XSAttributeDeclaration ad = (XSAttributeDeclaration)it.next();
                sb.append("\n").append(ad.toString(indent + "  "));
            }
         }
         return sb.toString();
     }

} // XSAttributeGroup
