/*
 * Adapts a Castor SimpleType whose content is a restriction to the project's restriction
 * interface. getFacets climbs the base-type chain recursively: each level asks its base type's
 * content for its facets, with inheritance, and then merges its own local facets on top. As a
 * result, a derived facet overrides an ancestor's facet of the same name. getBaseType wraps the
 * Castor objects freshly on each call.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSFacet;
import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSSimpleTypeContent;
import com.raldevik.util.xmlschema.XSSimpleTypeContentRestriction;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.SimpleType;

public class XSSimpleTypeContentRestrictionImpl 
extends XSAnnotatedImpl 
                         implements XSSimpleTypeContentRestriction {
                         
    public XSSimpleTypeContentRestrictionImpl(XSSchemaImpl schema, SimpleType st) {
        super(schema, st);        
    }

    protected SimpleType getSimpleType() {
        return (SimpleType) this.getAnnotated();
    }        
    
    public XSSimpleType getBaseType() {
        // A type without a base gives null, which is why toString tests the result before naming
        // it.
        if (this.getSimpleType().getBaseType() != null) {
            return new XSSimpleTypeImpl(this.getSchemaImpl(), 
                (SimpleType) this.getSimpleType().getBaseType());
        }
        else return null;
    }        
    
    /**
     * Inherited facets go in first. A local non-enumeration facet replaces an inherited one of the
     * same name, and is skipped when a local one of that name is already listed. Every enumeration facet is kept. With
     * includeInherited, getBaseType() must not be null.
     */
    public Collection getFacets(boolean includeInherited) {              
        List facets = new LinkedList();               

        if (includeInherited) {
            XSSimpleTypeContent stc = this.getBaseType().getContent();
            if (stc instanceof XSSimpleTypeContentRestriction) {
                XSSimpleTypeContentRestriction stcr = (XSSimpleTypeContentRestriction) stc;
                facets.addAll(stcr.getFacets(true));
            }
        }        
              
        // Taken before any local facet is appended, so the indices below this count hold inherited
        // facets and the replacement loop can tell them apart from local ones.
        int inheritedCount = facets.size();
        Enumeration e = this.getSimpleType().getLocalFacets();        
        while (e.hasMoreElements()) {
            Facet f = (Facet) e.nextElement();            
            
            if (!"enumeration".equals(f.getName())) {                
                if (!hasFacet(facets, f.getName())) {
                    facets.add(new XSFacetImpl(this.getSchemaImpl(), f));
                }
                else {
                    ListIterator li = facets.listIterator();
                    // Checking nextIndex before next() limits the scan to indices 0 to
                    // inheritedCount - 1. For example, inherited [maxLength=10, pattern] plus a
                    // local maxLength=5 gives [maxLength=5, pattern]. Two local minLength facets
                    // with no inherited minLength leave only the first, since it sits at index 2,
                    // outside the scanned range.
                    while (li.hasNext() && li.nextIndex() < inheritedCount) {
                        if (f.getName().equals(((XSFacetImpl) li.next()).getName())) {
                            li.set(new XSFacetImpl(this.getSchemaImpl(), f));
                            break;
                        }
                    }
                }
            }
            else {
                facets.add(new XSFacetImpl(this.getSchemaImpl(), f));
            }
        }
          
        return facets;
    }    
        
    /**
     * A linear scan that matches by name. Every element must be an XSFacetImpl or the cast throws.
     * XSSimpleContentRestrictionImpl also uses this helper.
     */
    protected static boolean hasFacet(List facets, String facetName) {
        Iterator it = facets.iterator();
        while (it.hasNext()) {
            XSFacetImpl fi = (XSFacetImpl) it.next();
            if (facetName.equals(fi.getName())) {
                return true;
            }            
        }
           
        return false;
    }
    
    public String toString(String indent) {          
        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("[RESTRICTION:");
        if (this.getBaseType() != null) {
            sb.append(" BaseType=\"").append(getBaseType().getName()).append('"');   
        }
        sb.append(']');

        // Only local facets are printed, ordered by the inherited sort helper, each on its own
        // line two spaces deeper.
        Iterator it = sort(this.getFacets(false)).iterator();
        while (it.hasNext()) {
            XSFacet facet = (XSFacet) it.next();
            sb.append('\n').append(facet.toString(indent + "  "));
        }

        return sb.toString();
    }
}
