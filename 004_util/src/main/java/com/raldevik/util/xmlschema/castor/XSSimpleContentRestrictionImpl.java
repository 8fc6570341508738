/*
 * Exposes an XML Schema simple-content restriction, held as a Castor SimpleContent, through the
 * project's schema interfaces. getFacets takes its facets either from the base type's restriction
 * chain or from the simple type's own local facets. toString prints a header naming the base type,
 * then the local facets, each two spaces deeper.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSFacet;
import com.raldevik.util.xmlschema.XSSimpleContentRestriction;
import com.raldevik.util.xmlschema.XSSimpleTypeContent;
import com.raldevik.util.xmlschema.XSSimpleTypeContentRestriction;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.SimpleContent;

public class XSSimpleContentRestrictionImpl 
extends XSSimpleContentImpl 
                         implements XSSimpleContentRestriction {                          

    public XSSimpleContentRestrictionImpl(XSSchemaImpl schema, SimpleContent sc) {
        super(schema, sc);        
    }


    /**
     * Local non-enumeration facets are deduplicated by name through the restriction class's shared
     * hasFacet helper, so only the first facet of each name is kept, while every enumeration facet
     * is kept. With includeInherited, getBaseType() must not be null.
     */
    public Collection getFacets(boolean includeInherited) {                    
        List facets = new LinkedList();               
        boolean localIncluded = false;

        if (includeInherited) {
            XSSimpleTypeContent stc = this.getBaseType().getContent();
            if (stc instanceof XSSimpleTypeContentRestriction) {
                XSSimpleTypeContentRestriction stcr = (XSSimpleTypeContentRestriction) stc;
                facets.addAll(stcr.getFacets(true));
                // The base type wraps this same simple type, so its local facets are already here.
                localIncluded = true;
            }
        }        
              
        Enumeration e = this.getSimpleType().getLocalFacets();        
        // localIncluded ends the loop before its first element, so the inherited results come back
        // unchanged when the base content was a restriction. In every other case, including
        // includeInherited false, only local facets are collected.
        while (!localIncluded && e.hasMoreElements()) {
            Facet f = (Facet) e.nextElement();
            
            if (!"enumeration".equals(f.getName())) {                
                if (!XSSimpleTypeContentRestrictionImpl.hasFacet(facets, f.getName())) {
                    facets.add(new XSFacetImpl(this.getSchemaImpl(), f));
                }
            }
            else {
                facets.add(new XSFacetImpl(this.getSchemaImpl(), f));
            }
        }
          
        return facets;
    }    
    
    public String toString(String indent) {
        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("[RESTRICTION:");
        if (this.getBaseType() != null) {
            sb.append(" BaseType=\"").append(getBaseType().getName()).append('"');   
        }
        sb.append(']');

        // Passing false prints only this restriction's local facets, without the inherited ones.
        Iterator it = sort(this.getFacets(false)).iterator();
        while (it.hasNext()) {
            XSFacet facet = (XSFacet) it.next();
            sb.append('\n').append(facet.toString(indent + "  "));
        }

        return sb.toString();
    }
}
