package com.raldevik.util.datastore.cache;

/** For use with com.raldevik.util.datastore.cache.Cache interface
  * used when you want to navigate an entire cache hash.
  */
public interface CacheVisitor
{
  /**
   * Called once per entry with its key and the cached object.
   */
  public void visit( Object key, Object value );

    
}
