package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for IServiceCallRecord
 * 
 * Service Call Execution Record is a set of properties describing the execution environment
 *               of a particular service invocation.
 * 
 */
public interface IServiceCallRecord extends DataClass {
    
    
    /**
     * Get Message exchange id - uniquely identifies a single request to a service and processing of 
     *               this request across all the service tier.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceCallRecord.messageExchangeId
     * <br>
     * 
     * @return  the Message exchange id - uniquely identifies a single request to a service and processing of 
     *               this request across all the service tier. property
     */
    String getMessageExchangeId();
    
    
    /**
     * Set Message exchange id - uniquely identifies a single request to a service and processing of 
     *               this request across all the service tier.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceCallRecord.messageExchangeId
     * <br>
     * 
     * @param    messageExchangeId      the messageExchangeId to set
     */
    void setMessageExchangeId(String messageExchangeId);
    
    
    /**
     * Get Service Id as defined in the Web Service Deployment Descriptor.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceCallRecord.serviceId
     * <br>
     * 
     * @return  the Service Id as defined in the Web Service Deployment Descriptor. property
     */
    String getServiceId();
    
    
    /**
     * Set Service Id as defined in the Web Service Deployment Descriptor.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceCallRecord.serviceId
     * <br>
     * 
     * @param    serviceId              the serviceId to set
     */
    void setServiceId(String serviceId);
    
    
    /**
     * Get Service name as defined in the Web Service Deployment Descriptor.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceCallRecord.serviceName
     * <br>
     * 
     * @return  the Service name as defined in the Web Service Deployment Descriptor. property
     */
    String getServiceName();
    
    
    /**
     * Set Service name as defined in the Web Service Deployment Descriptor.
     * <br>
     * <b>Concept:</b> com.raldevik.util.soa.types.ServiceCallRecord.serviceName
     * <br>
     * 
     * @param    serviceName            the serviceName to set
     */
    void setServiceName(String serviceName);
    
    
    /**
     * Copy.
     * 
     * @param   deserializer    the Deserializer
     * @param   valuesMap       the values map
     * @param   destination     the class to be serialized
     * @exception SerializationException
     */
    void copyFrom(Deserializer deserializer, Map valuesMap, IServiceCallRecord destination, int depth)
            throws SerializationException;
    
    
    
    /**
     * SchemaType Qualified Name
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "ServiceCallRecord");
    
}
