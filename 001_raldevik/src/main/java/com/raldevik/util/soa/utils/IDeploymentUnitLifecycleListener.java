/*
 * Accepts DeploymentUnitLifecycleListener registrations through a single add method.
 */
package com.raldevik.util.soa.utils;

public interface IDeploymentUnitLifecycleListener
{
  void addDeploymentUnitLifecycleListener(DeploymentUnitLifecycleListener listener);
}
