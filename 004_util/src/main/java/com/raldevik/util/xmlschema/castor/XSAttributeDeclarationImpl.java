/*
 * Wraps a Castor AttributeDecl as an XSAttributeDeclaration. Most getters pass through to Castor.
 * The name is derived from the form rules and cached, and a reference attribute takes its name
 * from the declaration it refers to. The type is taken from an inline simple type, else from a
 * resolved type reference, else anySimpleType. Each call to getAttributeType or getReference
 * builds a new wrapper.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAttributeDeclaration;
import com.raldevik.util.xmlschema.XSSimpleType;

import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.Form;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;

public class XSAttributeDeclarationImpl extends XSAnnotatedImpl
               implements XSAttributeDeclaration
{
  /**
   * Caches the name computed by getName for a non-reference attribute; once set it is never
   * recomputed.
   */
  QName apqn;
     public XSAttributeDeclarationImpl(XSSchemaImpl schema, AttributeDecl decl)
     {
         super(schema, decl);
     }
     
     protected AttributeDecl getAttributeDecl()
     {
         return (AttributeDecl) getAnnotated();
     }
     
     /**
      * Returns the &lt;attribute&gt; element id
      * 
      * @return The &lt;attribute&gt; element id
      */
     public String getId()
     {
         return getAttributeDecl().getId();
     }
     
     /**
      * Returns the attribute name for the &lt;attribute&gt; element
      * 
      * @return The &lt;attribute&gt; name
      */
     public QName getName()
     {
        // A reference attribute is named by its target, so nothing is cached for it.
        if (isReference())
          return getReference().getName();
        if (apqn == null) {
          AttributeDecl attr = getAttributeDecl();
          // Top-level attributes, whose parent is the schema itself, are always qualified. A local
          // one is unqualified when its own form says so, or when it has no form and
          // attributeFormDefault is unqualified or absent. For example, a local attribute with
          // neither setting gives qualified false.
          boolean qualified = true;
          Schema s = attr.getSchema();
          if (attr.getParent() != s) {
            Form attributeForm =
                activeForm(attr.getForm(), s.getAttributeFormDefault());
            if (attributeForm == Form.Unqualified)
              qualified = false;
          }
          apqn = toAPQName(attr.getName(), s, qualified);
        }
        return apqn;
     }
     
    public XSSimpleType getAttributeType()
    {
        SimpleType type = getAttributeDecl().getSimpleType();
        if (type == null) {
          // With no inline type, the type reference name is read from Castor's declaration and
          // resolved through the schema. That result is returned as it is, even when null, so the
          // anySimpleType fallback below applies only when there is neither an inline type nor a
          // reference name.
          String simpleTypeRefName =
             typeReferenceName(getAttributeDecl(), AttributeDecl.class, "_simpleType");
            if (simpleTypeRefName != null)
                return (XSSimpleType) getSchemaImpl().resolveType(
                                        refToAPQName(simpleTypeRefName, getAttributeDecl().getSchema()));
        }
        // Falls back to anySimpleType in the XML Schema namespace, looked up in the wrapped
        // schema's Castor schema.
        if (type == null) {
          type = getSchemaImpl().getSchema().getSimpleType(
            "anySimpleType", "http://www.w3.org/2001/XMLSchema");
        }
        return new XSSimpleTypeImpl(getSchemaImpl(), type);
    }
    
     public String getDefaultValue()
     {
        return getAttributeDecl().getDefaultValue();
     }
     
     public String getFixedValue()
     {
        return getAttributeDecl().getFixedValue();
     }
     
     public String getUse()
     {
        return getAttributeDecl().getUse();
     }
     
     public boolean isDefault()
     {
        return getAttributeDecl().isDefault();
     }
     
     public boolean isFixed()
     {
        return getAttributeDecl().isFixed();
     }
     
     public boolean isOptional()
     {
        return getAttributeDecl().isOptional();
     }
     
     public boolean isProhibited()
     {
        return getAttributeDecl().isProhibited();
     }
     
     public boolean isReference()
     {
        return getAttributeDecl().isReference();
     }
     
     public XSAttributeDeclaration getReference()
     {
        // Returns null for a non-reference. Otherwise it returns a fresh wrapper around Castor's
        // target declaration, sharing this schema.
        if (isReference())
            return new XSAttributeDeclarationImpl(getSchemaImpl(), getAttributeDecl().getReference());
        else
            return null;
     }
     
     public String toString(String indent)
     {
         StringBuffer sb = new StringBuffer();
         sb.append(indent).append("[ATTIBUTE:");
         if (getId() != null)      sb.append(" Id=\"").append(getId()).append('"');
         if (getName() != null)    sb.append(" Name=\"").append(getName()).append('"');
         if (isFixed())            sb.append(" Fixed=\"").append(getFixedValue()).append('"');
         if (isDefault())          sb.append(" Default=\"").append(getDefaultValue()).append('"');
         sb.append(" Use=\"").append(getUse()).append('"');
         if (isReference())        sb.append("  Reference=\"").append(getReference().getName()).append('"');
         XSSimpleType type = getAttributeType();
         // References print their target name instead of a type, and anonymous or unresolved types
         // print no Type at all.
         if (!isReference() && type != null && type.getName() != null) {
             sb.append(" Type=\"").append(type.getName()).append('"');
         }
         sb.append("]");
         return sb.toString();
     }

} // XSAttributeDeclaration
