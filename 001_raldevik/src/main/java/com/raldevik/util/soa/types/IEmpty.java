package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for IEmpty
 * 
 * Empty this class extends our primitives wrapped into DataClass
 * 
 */
public interface IEmpty extends DataClass {
    
/**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, IEmpty destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "Empty");
    
}
