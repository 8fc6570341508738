/*
 * Adapts a Castor Union to the project's union content interface. getMemberTypes wraps each Castor
 * member type in an XSSimpleTypeImpl. toString prints a UNION header, then each member's own
 * description, sorted and indented two spaces.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSSimpleTypeContentUnion;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.Union;

public class XSSimpleTypeContentUnionImpl 
extends XSAnnotatedImpl 
                          implements XSSimpleTypeContentUnion {
                         
    public XSSimpleTypeContentUnionImpl(XSSchemaImpl schema, Union u) {
        super(schema, u);        
    }    
    
    protected Union getUnion() {
        return (Union) this.getAnnotated();
    }
    
    public Collection getMemberTypes() {
        // A new list of new wrappers is built on each call, in the order Castor enumerates the
        // members. An empty union gives an empty list.
        List mts = new LinkedList();
        
        Enumeration e = this.getUnion().getMemberTypes();
        while (e.hasMoreElements()) {
            SimpleType st = (SimpleType) e.nextElement();
            mts.add(new XSSimpleTypeImpl(this.getSchemaImpl(), st));
        }
        
        return mts;
    }    


    public String toString(String indent) {
        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("[UNION]\n");
        
        Iterator it = sort(getMemberTypes()).iterator();
        while (it.hasNext()) {
            XSSimpleType st = (XSSimpleType) it.next();
            sb.append(st.toString(indent + "  "));
            // Newlines go only between members, so the text ends without one unless there are no
            // members, in which case it ends with the header's newline.
            if (it.hasNext()) sb.append('\n');
        }
        
        return sb.toString();
    }
}
