/*
 * Tells a Pool when to create, whether to keep returned objects, and how to build new ones.
 */
package com.raldevik.util.pool;

public interface PoolablePolicy
  {
    public boolean canCreate(Pool pool);
    public boolean canReuse(Pool pool, Poolable p);
    public Poolable create(Pool pool)
      throws PoolException;
  }
