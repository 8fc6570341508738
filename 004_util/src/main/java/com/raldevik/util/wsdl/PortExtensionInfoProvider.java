package com.raldevik.util.wsdl;

/**
 * Marker interface for objects that supply port information to a PortExtension.
 */
public interface PortExtensionInfoProvider {
}
