/*
 * Describes a deployed service: its identity UUIDs, type and friendly names, version, clustering
 * and database-sharing flags, lifecycle listener, and a hook that records resource success.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.UUID;

public interface RaldeVikServiceInfo {

  public UUID getServiceUUID();
  public String getServiceTypeName();
  public String getFriendlyName();
  public String getServiceVersion();
  public boolean isClusterable();
  public void setServiceUUID(UUID uuid);
  public UUID getReplicateUUID();
  public String getDBResourceName();
  public boolean canShareDatabase();
  public IDeploymentUnitLifecycleListener getDeploymentUnitLifecycleDriver();
  public void setResourceSuccess(String key);
}
