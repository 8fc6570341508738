/*
 * Abstract base for the schema type wrappers, holding a Castor XMLType and a qualified name
 * computed lazily. construct is the factory that picks the wrapper class from the Castor type's
 * kind. getBaseType uses it, so a base type comes back as the matching wrapper.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSType;

import org.exolab.castor.xml.schema.AnyType;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;

public abstract class XSTypeImpl 
extends XSAnnotatedImpl 
                   implements XSType {
    
    /**
     * Cache for getName. Subclasses may fill it first, as XSSimpleTypeImpl does for built-in
     * types.
     */
    protected QName apqn;
    
    
    protected XSTypeImpl(XSSchemaImpl schema, XMLType type) {
        super(schema, type);        
        // The super call has to come first, so a null type is rejected here, before any accessor
        // can use it.
        if (type == null) {
            throw new NullPointerException();
        }
    }
    
    
    protected XMLType getXMLType() {
        return (XMLType) this.getAnnotated();
    }
    
    public String getId() {
        return this.getXMLType().getId();
    }    

    public QName getName() {
        if (apqn == null) {
            apqn = toAPQName(getXMLType().getName(), getXMLType().getSchema());
        }        
        return apqn;
    }
    
    public String getDerivationMethod() {
        return this.getXMLType().getDerivationMethod();
    }    
    
    public XSType getBaseType() {
        return construct(getSchemaImpl(), this.getXMLType().getBaseType());
    }
    
    public static XSType construct(XSSchemaImpl schema, XMLType type) {
        if (type == null) {
            return null;
        }
        
        if (type.isSimpleType()) {
            return new XSSimpleTypeImpl(schema, (SimpleType) type);
        }
        else if (type.isComplexType()) {
            return new XSComplexTypeImpl(schema, (ComplexType) type);
        }
        // Reached only when the type is neither simple nor complex, since both earlier branches
        // return. A type of no known kind gives null.
        if (type.isAnyType()) {
            return new XSAnyTypeImpl(schema, (AnyType) type);
        }    
        
        return null;
    }
}
