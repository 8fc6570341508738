package com.raldevik.util.soa.types;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for IServiceStatus
 * 
 * Represents the status of a service.
 * 
 */
public interface IServiceStatus extends DataClass {
    
    
    /**
     * Get Service id as defined in the deployment configuration.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.id
     * <br>
     * 
     * @return  the Service id as defined in the deployment configuration. property
     */
    String getId();
    
    
    /**
     * Set Service id as defined in the deployment configuration.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.id
     * <br>
     * 
     * @param    id                     the id to set
     */
    void setId(String id);
    
    
    /**
     * Get List of resource status records.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.resources
     * <br>
     * 
     * @return  the List of resource status records. property
     */
    TypedList getResources();
    
    
    /**
     * Set List of resource status records.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.resources
     * <br>
     * 
     * @param    resources              the resources to set
     */
    void setResources(TypedList resources);
    
    
    /**
     * Get Type of the service
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.serviceType
     * <br>
     * 
     * @return  the Type of the service property
     */
    String getServiceType();
    
    
    /**
     * Set Type of the service
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.serviceType
     * <br>
     * 
     * @param    serviceType            the serviceType to set
     */
    void setServiceType(String serviceType);
    
    
    /**
     * Get Service status enumeration
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.status
     * <br>
     * 
     * @return  the Service status enumeration property
     */
    EnumServiceStatus getStatus();
    
    
    /**
     * Set Service status enumeration
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.status
     * <br>
     * 
     * @param    status                 the status to set
     */
    void setStatus(EnumServiceStatus status);
    
    
    /**
     * Get Relative url that can be used to access this service.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.url
     * <br>
     * 
     * @return  the Relative url that can be used to access this service. property
     */
    String getUrl();
    
    
    /**
     * Set Relative url that can be used to access this service.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceStatus.url
     * <br>
     * 
     * @param    url                    the url to set
     */
    void setUrl(String url);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, IServiceStatus destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "ServiceStatus");
    
}
