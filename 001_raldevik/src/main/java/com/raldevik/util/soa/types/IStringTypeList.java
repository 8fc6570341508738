package com.raldevik.util.soa.types;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for IStringTypeList
 * 
 * List of strings as a single object used as sequence output when the order of elements matters.
 * 
 */
public interface IStringTypeList extends DataClass {
    
    
    /**
     * Get List of Strings
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.StringTypeList.strings
     * <br>
     * 
     * @return  the List of Strings property
     */
    TypedList getStrings();
    
    
    /**
     * Set List of Strings
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.StringTypeList.strings
     * <br>
     * 
     * @param    strings                the strings to set
     */
    void setStrings(TypedList strings);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, IStringTypeList destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "StringTypeList");
    
}
