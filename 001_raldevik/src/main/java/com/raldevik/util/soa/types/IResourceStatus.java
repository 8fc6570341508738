package com.raldevik.util.soa.types;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Date;
import java.util.Map;

/**
 * Interface for IResourceStatus
 * 
 * Status of a specific resource implemented by a Web Service. Implements ResourceStatus concept
 * 
 */
public interface IResourceStatus extends DataClass {
    
    
    /**
     * Get Description of the resource status
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.description
     * <br>
     * 
     * @return  the Description of the resource status property
     */
    String getDescription();
    
    
    /**
     * Set Description of the resource status
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.description
     * <br>
     * 
     * @param    description            the description to set
     */
    void setDescription(String description);
    
    
    /**
     * Get Time of the last resource access.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.lastAccessTime
     * <br>
     * 
     * @return  the Time of the last resource access. property
     */
    Date getLastAccessTime();
    
    
    /**
     * Set Time of the last resource access.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.lastAccessTime
     * <br>
     * 
     * @param    lastAccessTime         the lastAccessTime to set
     */
    void setLastAccessTime(Date lastAccessTime);
    
    
    /**
     * Get Last error message for this resource
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.lastError 
     * <br>
     * 
     * @return  the Last error message for this resource property
     */
    String getLastError();
    
    
    /**
     * Set Last error message for this resource
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.lastError 
     * <br>
     * 
     * @param    lastError              the lastError to set
     */
    void setLastError(String lastError);
    
    
    /**
     * Get Last time of the last successful resource access
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.lastSuccessTime
     * <br>
     * 
     * @return  the Last time of the last successful resource access property
     */
    Date getLastSuccessTime();
    
    
    /**
     * Set Last time of the last successful resource access
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.lastSuccessTime
     * <br>
     * 
     * @param    lastSuccessTime        the lastSuccessTime to set
     */
    void setLastSuccessTime(Date lastSuccessTime);
    
    
    /**
     * Get Name of the resource
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.name
     * <br>
     * 
     * @return  the Name of the resource property
     */
    String getName();
    
    
    /**
     * Set Name of the resource
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.name
     * <br>
     * 
     * @param    name                   the name to set
     */
    void setName(String name);
    
    
    /**
     * Get Status of the resource
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.status
     * <br>
     * 
     * @return  the Status of the resource property
     */
    EnumResourceStatus getStatus();
    
    
    /**
     * Set Status of the resource
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.status
     * <br>
     * 
     * @param    status                 the status to set
     */
    void setStatus(EnumResourceStatus status);
    
    
    /**
     * Get List of named values specific to the resource type.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.facet
     * <br>
     * 
     * @return  the List of named values specific to the resource type. property
     */
    TypedList getFacet();
    
    
    /**
     * Set List of named values specific to the resource type.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ResourceStatus.facet
     * <br>
     * 
     * @param    facet                  the facet to set
     */
    void setFacet(TypedList facet);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, IResourceStatus destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "ResourceStatus");
    
}
