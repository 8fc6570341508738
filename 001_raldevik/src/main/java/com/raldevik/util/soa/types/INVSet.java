package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for INVSet
 * 
 * The NVSet is used to hold name-value pairs of strings.
 * 
 */
public interface INVSet extends DataClass {
    
    
    /**
     * Get A name of the name-value pair.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.NVSet.name
     * <br>
     * 
     * @return  the A name of the name-value pair. property
     */
    String getName();
    
    
    /**
     * Set A name of the name-value pair.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.NVSet.name
     * <br>
     * 
     * @param    name                   the name to set
     */
    void setName(String name);
    
    
    /**
     * Get A value of the name-value pair.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.NVSet.value
     * <br>
     * 
     * @return  the A value of the name-value pair. property
     */
    String getValue();
    
    
    /**
     * Set A value of the name-value pair.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.NVSet.value
     * <br>
     * 
     * @param    value                  the value to set
     */
    void setValue(String value);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, INVSet destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "NVSet");
    
}
