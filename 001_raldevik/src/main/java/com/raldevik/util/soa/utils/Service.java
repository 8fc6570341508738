package com.raldevik.util.soa.utils;

import java.util.Map;

/**
 * Interface for providers and consumers (where there might be a separate
 * communicator class) and their respective proxies and stubs to create
 * instances of property bags.
 */
public interface Service extends InstanceCreator {

    /**
     * The map is raw; key and value types are not checked here.
     */
    public void setValuesMap(Map props);

    public String getTargetNamespace();
    public String getWSDLAddress();
}
