package com.raldevik.util.datastore.cache;

import java.util.Set;

/**
 * A cache "like" service.
 */
public interface Cache
{
  public void setCacheSize( int size );
  /**
   * Number of entries dropped at once when a put takes the cache over its maximum size.
   */
  public void setPruneCount( int pruneCount );
  public int getCacheMaxSize();
  public void clear();
  public void remove( Object key );
  public void put( Object key, Object value);
  public Object get( Object key );
  public boolean containsKey( Object key );
  public int size();
  public Set valueKeys();  //  key might not be the object, depends on implementation
  public String dump();
  /**
   * Calls the visitor once for each entry's key and cached value.
   */
  public void visitCache( CacheVisitor visitor );

}
