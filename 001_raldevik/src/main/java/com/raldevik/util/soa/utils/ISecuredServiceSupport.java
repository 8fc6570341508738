/*
 * Returns the SOAPFaultException for a caller's IP, service id and operation name.
 */
package com.raldevik.util.soa.utils;

public interface ISecuredServiceSupport
{
  SOAPFaultException getAuthorizationException(String remoteIP, String serviceId, String operationName);
}
