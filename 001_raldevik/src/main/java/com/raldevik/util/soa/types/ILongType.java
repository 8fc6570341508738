package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for ILongType
 * 
 * LongType this class extends our primitives wrapped into DataClass
 * 
 */
public interface ILongType extends DataClass {
    
    
    /**
     * Get LongType.theLong
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.LongType.theLong
     * <br>
     * 
     * @return  the LongType.theLong property
     */
    long getTheLong();
    
    
    /**
     * Set LongType.theLong
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.LongType.theLong
     * <br>
     * 
     * @param    theLong                the theLong to set
     */
    void setTheLong(long theLong);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, ILongType destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "LongType");
    
}
