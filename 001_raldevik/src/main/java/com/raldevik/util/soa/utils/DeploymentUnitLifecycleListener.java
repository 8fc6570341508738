package com.raldevik.util.soa.utils;

/**
 *
 * <P>Interface to be implemented by service deployment units which desire
 * notification of deployment unit lifecycle events.</P>
 *
 */

public interface DeploymentUnitLifecycleListener
{
  /**
   * Callback for when this deployment unit has just entered the <code>PAUSED</code>
   * state.
   */
  public void pause();

  /**
   * Callback for when this deployment unit has just entered the <code>ACTIVE</code>
   * state, having previously been in the <code>PAUSED</code> state.
   */
  public void resume();

  /**
   * Callback for when this deployment unit has just entered the <code>DESTROYED</code>
   * state.
   */
  public void destroy();
}
