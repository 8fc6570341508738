package com.raldevik.util;

import com.raldevik.util.security.APIdentity;

/**
 * Processing encapsulates information about what has been done for the current virtual service.  This information is only valid while a request is being processed.
 *
 * Not all fields will be populated at all times, for example getIdentity() will be null when no authentication has been done.
 *
 **/

public interface IProcessingContext {
    /** the name given in the config.xml (generally within sysconfig)
    */
    String getTaskId();
    /** if available, returns the identity that has been mapped for this message. Null if not.
       All identity lookups are expected to check there first.
       Authentication providers (both to identify the caller and authorization providers to identity the roles)
       are expected to set this. No code should set this explicitely
    */
    APIdentity getIdentity();


    /** Pushes the identity as the current authenticated identity for the message. The current 
        once will be pushed onto a stack, and can be restored via a later call to popIdentity.
    */
    void pushIdentity(APIdentity identity);
    /** restores the authenticated identity to the previously set value.
    */
    APIdentity popIdentity();

    /**
       Returns the setup object. The type of this object depends on the actual runtime (java, net, etc.)
     */
    Object getSetupData();

    /** Returns a global property, set on the process.
     */
    Object getGlobalProperty(String propName);


    /** Returns the value of the property, or null if not found.
     */
    Object getProperty(String propName);

    /** Sets / removes the value of the property.
        If value is null, this property will be removed at the end of the current
        Virtual Service.
        otherwise, this property will remain available until the end of the current
        Virtual Service, OR the destination is a given a new one in a future call.
     */
    void putProperty(String propName, Object value);

    
    /**
     * No contract is documented. The interface says its data is valid only while a request is
     * being processed, so callers should not read from a context once its request has ended.
     */
    void endingContext();
}
