/*
 * Wraps a Castor Wildcard as a particle. Its text form is only the indent plus the WILDCARD tag,
 * with none of the wildcard's details.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSWildcard;

import org.exolab.castor.xml.schema.Wildcard;

public class XSWildcardImpl 
extends XSParticleImpl 
                     implements XSWildcard {
    
    public XSWildcardImpl(XSSchemaImpl schema, Wildcard wildcard) {
        super(schema, wildcard);
    }        
	
    public String toString(String indent) {
        return indent + "[WILDCARD]";
    }
}
