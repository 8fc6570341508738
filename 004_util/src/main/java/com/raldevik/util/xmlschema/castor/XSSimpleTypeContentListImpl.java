/*
 * Wraps a Castor ListType as list-kind simple type content, exposing its item type and a one-line
 * description.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSSimpleTypeContentList;

import org.exolab.castor.xml.schema.simpletypes.ListType;

public class XSSimpleTypeContentListImpl 
extends XSAnnotatedImpl 
                         implements XSSimpleTypeContentList {
    
    
    public XSSimpleTypeContentListImpl(XSSchemaImpl schema, ListType lt) {
        super(schema, lt);        
    }

    protected ListType getListType() {
        return (ListType) this.getAnnotated();
    }    
    
    public XSSimpleType getItemType() {
        // A new XSSimpleTypeImpl wrapper is built on each call instead of being cached.
        return new XSSimpleTypeImpl(getSchemaImpl(), getListType().getItemType());
    }            
    
    
    public String toString(String indent) {
        StringBuffer sb = new StringBuffer();
        // The output is the indent followed by the bracketed LIST tag and the item type's
        // qualified name in quotes, with no trailing newline.
        sb.append(indent).append("[LIST: Type=\"");
        sb.append(getItemType().getName()).append("\"]");
        return sb.toString();
    }
    
}
