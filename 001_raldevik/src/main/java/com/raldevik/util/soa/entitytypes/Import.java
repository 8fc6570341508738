/*
 * Read-only view of an import's target namespace and location.
 */
package com.raldevik.util.soa.entitytypes;

public interface Import
{
  String getTargetNamespace();
  String getLocation();
}
