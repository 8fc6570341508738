/*
 * Checked exception for container loading that can carry the target namespace and location being
 * processed; constructors without them leave both getters returning null.
 */
package com.raldevik.util.soa.entitytypes;

public class ContainerException extends Exception
{
  private String targetNamespace;
  private String location;

  public ContainerException(String message)
  {
    super(message);
  }

  public ContainerException(String message, Exception ex)
  {
    super(message, ex);
  }

  public ContainerException(String message, String tns, String loc)
  {
    super(message);
    targetNamespace = tns;
    location = loc;
  }

  public ContainerException(String message, Exception ex, String tns, String loc)
  {
    super(message, ex);
    targetNamespace = tns;
    location = loc;
  }

  public String getTargetNamespace()
  {
    return targetNamespace;
  }

  public String getLocation()
  {
    return location;
  }
}
