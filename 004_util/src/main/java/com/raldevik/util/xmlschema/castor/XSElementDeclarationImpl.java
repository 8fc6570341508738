/*
 * Wraps a Castor ElementDecl as an XSElementDeclaration and a particle. The name is derived from
 * the form rules and cached, and a reference element delegates its name and type to its target.
 * The type comes from an inline type, then a resolved type reference, and otherwise either an
 * IllegalStateException in strict mode or a synthesized anyType. toString builds on these getters
 * and catches IllegalStateException from them.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSElementDeclaration;
import com.raldevik.util.xmlschema.XSSchemaHash;
import com.raldevik.util.xmlschema.XSType;

import org.exolab.castor.xml.schema.AnyType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Form;
import org.exolab.castor.xml.schema.Schema;

public class XSElementDeclarationImpl extends XSParticleImpl
    implements XSElementDeclaration 
{
  QName apqn;
  /**
   * Message source for the strict-mode exceptions thrown by getElementType.
   */
  private static TextManager errors = Package.errors;

   public XSElementDeclarationImpl(XSSchemaImpl schema, ElementDecl element)
   {
       super(schema, element);
   }
   
   protected ElementDecl getElement()
   {
       return (ElementDecl) getParticle();
   }
   
   /**
    * Returns the &lt;element&gt; element id
    * 
    * @return The &lt;element&gt; element id
    */
   public String getId()
   {
       return getElement().getId();
   }
   
   /**
    * Returns the element name for the &lt;element&gt; element
    * 
    * @return The &lt;element&gt; name
    */
   public QName getName()
   {
      // A reference element is named by the element it refers to, and nothing is cached for it.
      if (isReference())
        return getReference().getName();
      
      if (apqn == null) {
        ElementDecl elm = getElement();
        boolean qualified = true;
        Schema s = elm.getSchema();
        // Global elements, whose parent is the schema, are always qualified. A local element is
        // unqualified when its form, or else the schema's elementFormDefault, is unqualified, and
        // also when neither is set. For example, a local element with no form in a schema without
        // elementFormDefault gets qualified false.
        if (elm.getParent() != s) {
          Form elementForm =
              activeForm(elm.getForm(), s.getElementFormDefault());
          if (elementForm == Form.Unqualified)
            qualified = false;
        }
        apqn = toAPQName(elm.getName(), s, qualified);
      }
      return apqn;
   }
   
   public String getForm()
   {
      // Reports only the element's own form attribute, so null means none was given, even when the
      // schema default applies.
      Form elmForm = getElement().getForm();
      if (elmForm == Form.Unqualified)
        return "unqualified";
      else if (elmForm == Form.Qualified)
        return "qualified";
      else
        return null;
   }
   
   public boolean isNillable()
   {
       return getElement().isNillable();
   }
   
    public boolean isAbstract()
    {
       return getElement().isAbstract();
    }
    
    public boolean isReference()
    {
       return getElement().isReference();
    }
    
    public XSElementDeclaration getReference()
    {
        // Builds a new wrapper on every call, with no isReference check.
        return new XSElementDeclarationImpl(getSchemaImpl(), getElement().getReference());
    }
    
    public XSType getReferenceElementType()
    {
        // Returns null for a non-reference element.
        if (isReference())
            return getReference().getElementType();
        else
            return null;
    }
    
    public QName getReferenceName()
    {
        if (isReference())
            return getReference().getName();
        else
            return null;
    }

    public XSType getElementType()
    {
      return getElementType(false);
    }

    public XSType getElementType(XSSchemaHash schemaHash)
    {
      // The schema hash is not used; this behaves exactly like the non-strict getElementType().
      return getElementType(false);
    }

    public XSType getElementType(boolean strict)
    {
      // if the element is an inline type, synthesize an XSType object
      // and return it.
      XSSchemaImpl schemaImpl = getSchemaImpl();
      // An inline type yields a wrapper directly, and a null here means there is no inline type.
      XSType type = XSTypeImpl.construct(schemaImpl, getElement().getType());
      if (type == null) {
        // otherwise get the type reference name and resolve it.
        String typeRefName =
            typeReferenceName(getElement(), ElementDecl.class, "_xmlType");
        if (typeRefName != null) {
          type = schemaImpl.resolveType(refToAPQName(typeRefName, getElement().getSchema()));
          // In strict mode an unresolved reference fails at once with the reference name in the
          // message.
          if (strict && type == null) {
              throw new IllegalStateException(
                  errors.getText("XSElement-Illegal-Exception", new Object[] {typeRefName}));
          }
        }
      }
      // Reached with no inline type and either no reference name or an unresolved one in
      // non-strict mode. Strict mode fails with the element name; otherwise a new anyType is built
      // on the wrapped schema, so non-strict callers never get null.
      if (type == null) {
        if (strict) {
          throw new IllegalStateException(
              errors.getText("XSElement-Illegal-Exception2", new Object[] {getName()}));
        }
        // default towards xs:anyType
        type = new XSAnyTypeImpl(schemaImpl,
            new AnyType(schemaImpl.getSchema()));
      }
      return type;
    }
    
    public QName getSubstitutionGroup()
    {
        ElementDecl elm = getElement();
        String subst =
            elm.getSubstitutionGroup();
        // The substitution group is resolved against the element's own schema, and null means it
        // has none.
        return subst == null ? null : refToAPQName(subst, elm.getSchema());
    }
    
    public String toString(String indent)
    {
        StringBuffer sb = new StringBuffer();
        // A failure while building the text keeps what was built so far and appends a marker, as
        // in XSComplexTypeImpl.
        try {
        sb.append(indent).append("[ELEMENT:");
        if (getId() != null)        sb.append(" Id=\"").append(getId()).append('"');
        if (getName() != null)      sb.append(" Name=\"").append(getName()).append('"');
        sb.append(" Nillable=\"").append(isNillable()).append('"');
        sb.append(" Abstract=\"").append(isAbstract()).append('"');
        if (isReference())          sb.append(" Reference=\"").append(getReference().getName()).append('"');

        XSType type = getElementType();
        // Only named, non-reference types print a Type attribute.
        if (!isReference() && type != null && type.getName() != null)
            sb.append(" Type=\"").append(type.getName()).append('"');
        
        sb.append(" MinOccurs=\"").append(getMinOccurs()).append('"');
        sb.append(" MaxOccurs=\"");
        // An unbounded maximum prints the word unbounded in place of a number.
        if (isUnbounded())
            sb.append("unbounded");
        else
            sb.append(getMaxOccurs());
        sb.append('"');

        QName subst = getSubstitutionGroup();
        if (subst != null)          sb.append(" Substitution Group=\"").append(subst).append('"');
        sb.append("]");
        
        // An anonymous inline type, one with a null name, is printed nested below, indented two
        // more spaces.
        if (!isReference() && type != null && type.getName() == null)
            sb.append('\n').append(type.toString(indent + "  "));
        } catch (IllegalStateException iii) {
          sb.append("***HIT IllegalStateException: " + iii + "***");
        }
        return sb.toString();
    }
} // XSElementDeclaration
