package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for IBooleanType
 * 
 * BooleanType this class extends our primitives wrapped into DataClass
 * 
 */
public interface IBooleanType extends DataClass {
    
    
    /**
     * Get BooleanType.value
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.BooleanType.value
     * <br>
     * 
     * @return  the BooleanType.value property
     */
    boolean getValue();
    
    
    /**
     * Set BooleanType.value
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.BooleanType.value
     * <br>
     * 
     * @param    value                  the value to set
     */
    void setValue(boolean value);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, IBooleanType destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "BooleanType");
    
}
