/*
 * Wraps a Castor ComplexType as an XSComplexType. On each call it builds new wrappers for
 * attribute declarations, wildcards, particles and simple content from the Castor model. Attribute
 * declarations merge those inherited through a complex base type with the local ones, and a local
 * declaration replaces an inherited one of the same QName. Castor content-type codes are
 * translated twice, to this API's integer codes and to schema keyword strings, by two switches
 * that must stay in step. toString renders the type and its children as an indented tree.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAttributeDeclaration;
import com.raldevik.util.xmlschema.XSComplexType;
import com.raldevik.util.xmlschema.XSParticle;
import com.raldevik.util.xmlschema.XSSimpleContent;
import com.raldevik.util.xmlschema.XSType;
import com.raldevik.util.xmlschema.XSWildcard;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.FinalList;

public class XSComplexTypeImpl extends XSTypeImpl implements XSComplexType 
{ 
     public XSComplexTypeImpl(XSSchemaImpl schema, ComplexType ct)
     {
         super(schema, ct);
     }
     
     protected ComplexType getComplexType()
     {
         return (ComplexType)getXMLType();
     }
     
     public XSWildcard getAnyAttribute()
     {
       org.exolab.castor.xml.schema.Wildcard w =
               getComplexType().getAnyAttribute();
       return new XSWildcardImpl(getSchemaImpl(), w);
     }
     
     public Collection getAttributeDeclarations()
     {
        // Keyed by QName, so a local declaration overwrites an inherited one with the same name.
        // Example: the base declares a and b and this type declares b, giving base a and local b.
        // The base's own call recurses up its chain in the same way. HashMap values come back in
        // no fixed order, so toString sorts them.
        Map ads = new HashMap();
        XSType baseType = getBaseType();
        if (baseType instanceof XSComplexType) {
          XSComplexType baseCT = (XSComplexType) baseType;

          // add all the attrDecls from the base type
          Iterator it = baseCT.getAttributeDeclarations().iterator();
          while (it.hasNext()) {
            XSAttributeDeclaration xsad = (XSAttributeDeclaration) it.next();
            ads.put(xsad.getName(), xsad);
          }
        }
        Enumeration e = getComplexType().getAttributeDecls();
        while (e.hasMoreElements()) {
            AttributeDecl ad = (AttributeDecl) e.nextElement();
            XSAttributeDeclaration xsad =
                new XSAttributeDeclarationImpl(getSchemaImpl(), ad);
            // override inherited ads with new ones
            // that have been declared locally.
            ads.put(xsad.getName(), xsad);
        }
        return ads.values();
     }

     public XSAttributeDeclaration getAttributeDeclaration(QName name)
     {
        // Only local declarations are searched, and only by local name, so the namespace of the
        // given QName is not consulted. A null name throws NullPointerException.
        AttributeDecl ad =
            getComplexType().getAttributeDecl(name.getLocalname());
        if (ad != null)
            return new XSAttributeDeclarationImpl(getSchemaImpl(), ad);
        else
            return null;
     }
     
     /*
      * public constants defined in org.exolab.castor.xml.schema.ContentTypes
      */
     public int getContentType()
     {
         // Castor ELEMENT maps to 2, MIXED to 4, EMPTY to 3, and both TEXT and SIMPLE to 5. Any
         // other code returns 1. The string form in getContentTypeAsString uses the same case
         // grouping.
         switch (getComplexType().getContentType().getType()) {
             case 0:     // org.exolab.castor.xml.schema.ContentTypes.ELEMENT
                         return 2;
             case 1:     // org.exolab.castor.xml.schema.ContentTypes.MIXED
                         return 4;
             case 2:     // org.exolab.castor.xml.schema.ContentTypes.EMPTY
                         return 3;
             case 4:     // org.exolab.castor.xml.schema.ContentTypes.TEXT
                         return 5;
             case 5:     // org.exolab.castor.xml.schema.ContentTypes.SIMPLE
                         return 5;
        }
        // org.exolab.castor.xml.schema.ContentTypes.ANY and anything else
        return 1;
     }

     public String getContentTypeAsString()
     {
         // TEXT and SIMPLE share the textOnly string, as they share one code in getContentType.
         switch (getComplexType().getContentType().getType()) {
             case 0:     // org.exolab.castor.xml.schema.ContentTypes.ELEMENT
                         return "elementOnly";
             case 1:     // org.exolab.castor.xml.schema.ContentTypes.MIXED
                         return "mixed";
             case 2:     // org.exolab.castor.xml.schema.ContentTypes.EMPTY
                         return "empty";
             case 4:     // org.exolab.castor.xml.schema.ContentTypes.TEXT    
                         return "textOnly";
             case 5:     // org.exolab.castor.xml.schema.ContentTypes.SIMPLE
                         return "textOnly";
        }
        // org.exolab.castor.xml.schema.ContentTypes.ANY and anything else
        return "any";
     }
     
     public String getFinal()
     {
         FinalList fl = getComplexType().getFinal();
         // A missing final list yields null rather than an empty string.
         if (fl != null)
            return fl.toString();
         else
            return null;
     }

     public boolean isAbstract()
     {
        return getComplexType().isAbstract();
     }
     
     /**
      * Indicates whether this type is complex or not.
      * 
      * @return True if this type is complex
      */
     public boolean isComplexContent()
     {
         // Any type that Castor does not mark as simple content counts as complex content.
         return !isSimpleContent();
     }
     
     /**
      * Indicates whether this type is simple or not.
      * 
      * @return True if this type is simple
      */
     public boolean isSimpleContent()
     {
        return getComplexType().isSimpleContent();
     }
     
     public XSSimpleContent getSimpleContent()
     {
        // Built fresh from the Castor type each time.
        return XSSimpleContentImpl.construct(getSchemaImpl(),
            getComplexType());
     }
     
     public XSParticle getParticle()
     {
       // Returns null when Castor holds no particle. Otherwise only the first particle is wrapped,
       // with the Castor base type cast to ComplexType and passed along.
       if (getComplexType().getParticleCount() == 0)
         return null;
       return XSParticleImpl.construct(getSchemaImpl(),
         getComplexType().getParticle(0), (ComplexType) getComplexType().getBaseType());
     }
     
     public String toString(String indent)
     {
         StringBuffer sb = new StringBuffer();
         // An IllegalStateException raised anywhere below keeps the text built so far and appends
         // a marker, so printing a type never throws it.
         try {
         sb.append(indent).append("[COMPLEXTYPE:");
         if (getId() != null)       sb.append(" Id=\"").append(getId()).append('"');
         if (getName() != null)     sb.append(" Name=\"").append(getName()).append('"');
         if (getFinal() != null)    sb.append(" Final=\"").append(getFinal()).append('"');
         sb.append(" ContentType=\"").append(getContentTypeAsString()).append('"');
         if (isSimpleContent())     sb.append(" ContentModel=\"simple\"");
         sb.append(" Abstract=\"").append(isAbstract()).append('"');
         sb.append ("]\n");
         // The Castor values are checked first, so the wrappers are built only when something
         // exists to print.
         if (getComplexType().getAnyAttribute() != null)                       // 0 or 1
             sb.append(getAnyAttribute().toString(indent + "  ")).append('\n');
         if (getComplexType().getParticleCount() > 0)                          // 0 or 1
             sb.append(getParticle().toString(indent + "  ")).append('\n');
          
         // Sorting gives a stable order for the merged declarations, which come unordered from a
         // HashMap; no newline follows the last one.
         Iterator it = sort(getAttributeDeclarations()).iterator();
         while (it.hasNext()) {
            XSAttributeDeclaration ad = (XSAttributeDeclaration)it.next();
            sb.append(ad.toString(indent + "  "));
            if (it.hasNext())
            sb.append('\n');
         }
         } catch (IllegalStateException iii) {
           sb.append("***HIT IllegalStateException: " + iii + "***");
         }
         return sb.toString();
     }

} // XSComplexType
