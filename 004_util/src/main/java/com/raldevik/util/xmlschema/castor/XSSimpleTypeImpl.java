/*
 * Wraps a Castor SimpleType and picks the content adapter that describes it. getContent tests the
 * Castor object in this order: list, then union, then any non-built-in type as a restriction.
 * Built-in types get null, as they have no content here. Built-in type names are placed in the XML
 * Schema namespace, and all other names come from the shared lazy lookup in XSTypeImpl. toString
 * nests the content description under a header line.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSSimpleTypeContent;

import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.Union;
import org.exolab.castor.xml.schema.simpletypes.ListType;

public class XSSimpleTypeImpl 
extends XSTypeImpl 
                   implements XSSimpleType {
    

    public XSSimpleTypeImpl(XSSchemaImpl schema, SimpleType type) {
        super(schema, type);        
    }

    protected SimpleType getSimpleType() {
        return (SimpleType) this.getXMLType();
    }
    
    
    public QName getName() {
        // built-in types take their name from the simple type itself
        if ((this.apqn == null) && this.getSimpleType().isBuiltInType()) {
            // Filling the cached apqn before calling super makes the superclass return it as is,
            // instead of resolving the name through the schema. The cache is set at most once per
            // wrapper.
            this.apqn = new QName("http://www.w3.org/2001/XMLSchema", this.getSimpleType().getName());
        }      
        return super.getName();
    }
    
    public boolean isBuiltInType() {
        return this.getSimpleType().isBuiltInType();
    }
    
    public XSSimpleType getBuiltInBaseType() {
        if (isBuiltInType()) {
            return this;
        }            
        // Non-built-in types ask Castor for their nearest built-in ancestor, and a null answer is
        // returned as null.
        SimpleType base = this.getSimpleType().getBuiltInBaseType();
        if (base != null) {
            return new XSSimpleTypeImpl(this.getSchemaImpl(), base);
        }
        else return null;                
    }    
    
    public String getFinal() {
        return this.getSimpleType().getFinal();
    }
    
    public XSSimpleTypeContent getContent() {
        if (this.getSimpleType() instanceof ListType) {
            return new XSSimpleTypeContentListImpl(getSchemaImpl(), 
                (ListType) this.getSimpleType());
        }
        else if (this.getSimpleType() instanceof Union) {
            return new XSSimpleTypeContentUnionImpl(getSchemaImpl(), 
                (Union) this.getSimpleType());
        }
        else if (!this.getSimpleType().isBuiltInType()) {
            // Because this test follows the ListType and Union tests, only the remaining
            // non-built-in types reach the restriction branch.
            return new XSSimpleTypeContentRestrictionImpl(getSchemaImpl(), 
                this.getSimpleType());          
        }
        else return null;
    }    
    
    public String toString(String indent) {
        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("[SIMPLETYPE:");
        if (this.getId() != null) {
            sb.append(" Id=\"").append(getId()).append('"');
        }
        if (this.getName() != null) {
            sb.append(" Name=\"").append(getName()).append('"');
        }
        if (this.getFinal() != null) {
            sb.append(" Final=\"").append(getFinal()).append('"');
        }
                
        sb.append(']');
        
        XSSimpleTypeContent content = this.getContent();        
        // Built-in types have null content, so their description ends at the header.
        if (content != null) {                        
            sb.append('\n').append(content.toString(indent + "  "));
        }
        
        return sb.toString();
    }  
}
