/*
 * Callbacks Pool invokes as an object is handed out, re-queued or destroyed.
 */
package com.raldevik.util.pool;

public interface Poolable
  {
    void markInUse();
    void markIdle();

    void destroy()
      throws PoolException;
  }
