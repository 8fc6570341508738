package com.raldevik.util.datastore.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** A base cache that uses a simple HashMap to track a user-configurable number of 
  * elements (cache size).  Uses the "use count", not
  * the age of the entry, as the criteria for factoring elements out of
  * the cache.  When we go over the max size, we remove the entries with
  * the oldest use counts.
 */

public class BaseCache implements Cache
{

  private Map _hash;
  private int highestUseNumber=0;
  private int _maxSize;
  private static final int DEFAULT_CACHE_SIZE = 500;
  protected boolean enabled = true;
  
  public BaseCache()
  {
    this(DEFAULT_CACHE_SIZE);
  }
  public BaseCache( int size )
  {
    _hash = new HashMap();
    setCacheSize(size);
  }

  public synchronized void setCacheSize( int size )
  {
    // Resizing always discards every cached entry.
    clear();
    _maxSize = size;
    
    // the prune count must stay below the maximum size
    if (pruneCount >= _maxSize)
      pruneCount = 1;
  }
  
  public int getCacheMaxSize()
  {
    return _maxSize;
  }
  
  public synchronized void clear()
  {
    _hash.clear();
    highestUseNumber = 0;
  }


  /**
   * Disabling also empties the map. While disabled, put and remove do nothing, get returns null
   * and containsKey returns false. Returns the previous state.
   */
  public synchronized boolean enable( boolean enable )
  {
    boolean wasEnabled = enabled;
    enabled = enable;
    if ( !enable )
      _hash.clear();
    return wasEnabled;
  }

  /** ----------------------------------------------------------------------
    * Not final -- callback for sub-classes to clean-out any other
    * additional structures that contain pointers to the objects
    * we are deleting.
    * @param key  - the key object passed to put or remove
    * @param realObject - the real object being removed
    * ---------------------------------------------------------------------- */
  protected void cleanOtherPointers( Object key, Object realObject )
  {}

  /** Remove the entry for this key from our set. */
  public synchronized void remove( Object key )
  {
    if ( !enabled )
      return;
    _hash.remove(key);	
  }

  /**
   * Field initializers run before the constructor body, so setCacheSize already sees 10 here. A
   * size of 10 or less resets it to 1.
   */
  private int pruneCount=10;

  /** see put(), indicate how many prune when we go over limit */
  public void setPruneCount( int pc )
  {
    pruneCount = pc;
  }

  /* ----------------------------------------------------------------------
    * return true if this key exists already, and has mark as its current mark.
    * Then update the mark value.  If false, the mark has been updates so
    * that next checkMark() with the same int mark will provide the opposite
    * check.
    * @param key
    * @param markValue
    * @return boolean - true if the mark value is aleady the same as this input.
    * ---------------------------------------------------------------------- */
  public synchronized boolean checkMark( Object key, int markValue )
  {
    // A missing key returns false and records no mark. The mark does not change the use count.
    if ( !enabled )
      return false;
    CountedHolder holder = (CountedHolder)_hash.get(key);
    if ( holder == null )
      return false;
    boolean result = (holder.mark == markValue);
    holder.mark = markValue;
    return result;
  }

  /** Add the object under this key.
    * If we are then over the max size, remove the pruneCount least
    * recently used entries. */
  public synchronized void put( Object key, Object object)
  {
    if ( !enabled )
      return;
    
    if ( highestUseNumber == Integer.MAX_VALUE )
      clear();  // start over if the use counter would overflow

    // set this object into our hash
    CountedHolder holder = new CountedHolder(object,highestUseNumber++);
    _hash.put(key,holder);
    
    // A maximum size of 0 means no limit and no pruning.
    if ( _maxSize == 0 )
      return;
    // One full scan finds up to pruneCount entries with the lowest use numbers and removes them.
    // With max 500 and pruneCount 10, the 501st put leaves 491. While pruneCount stays below the
    // max, the entry just put is never removed.
    if ( _hash.size() > _maxSize )
    {
      // find the oldest n elements
      CountedHolderKeyed[] leastUsedObjects = new CountedHolderKeyed[pruneCount];

      // populates the 'leastUsedObjects' with the n oldest
      Iterator it = _hash.keySet().iterator();
      while( it.hasNext() )
      {
        Object theKey = it.next();
        CountedHolder candidate = (CountedHolder)_hash.get(theKey);
        updateLeastUsedList( leastUsedObjects, theKey, candidate );
      }

      for( int i=0; i<leastUsedObjects.length; i++ )
        if (leastUsedObjects[i] != null)
          remove( leastUsedObjects[i].key );
    }
  }
  
  /**
   * Fills empty slots first. Once full, it replaces the slot with the highest use count if the
   * candidate's count is lower. On ties the earlier entry stays.
   */
  private void updateLeastUsedList(
    CountedHolderKeyed[] leastUsedObjects,
    Object theKey,
    CountedHolder holder)
  {
    int newestIdx = 0;
    for( int i=0; i<leastUsedObjects.length; i++ )
    {
      if ( leastUsedObjects[i] == null )
      {
        leastUsedObjects[i] =
          new CountedHolderKeyed(theKey,holder.realObject,holder.useCount);
        return;
      }
      if ( leastUsedObjects[newestIdx].useCount < leastUsedObjects[i].useCount )
        newestIdx = i;
    }
    
    if ( leastUsedObjects[newestIdx].useCount > holder.useCount  )
    {
      leastUsedObjects[newestIdx] =
          new CountedHolderKeyed(theKey,holder.realObject,holder.useCount);
    }
   }

  public synchronized Object get( Object key )
  {
    if ( !enabled )
      return null;
    CountedHolder value = (CountedHolder)_hash.get(key);
    if ( value == null )
      return null;
    // Reading counts as a use and protects the entry from pruning. Because dump calls get, it
    // marks every entry as just used.
    value.useCount = highestUseNumber++;
    return value.realObject;
  }
  
  public synchronized boolean containsKey( Object key )
  {
    if ( !enabled )
      return false;
    return _hash.containsKey(key);
  }

  public synchronized int size()
  {
    return _hash.size();
  }

  public synchronized String dump()
  {
    StringBuffer sb = new StringBuffer("[Cache-begin-dump] ----------------------- ");
    sb.append("\n  size=" + _hash.size() );
    Iterator it = valueKeys().iterator();
    while( it.hasNext() )
    {
      Object key = it.next();
      Object value = get(key);      
      sb.append("\n  ").append(key.toString()).append(": ")
        .append( value == null ? "null" : value.toString() );
    }
    sb.append("\n[Cache-end-dump] ----------------------- ");
    return sb.toString();
  }
  
    /**
     * Hook called at the end of visitCache; it does nothing here.
     */
    public void verifyCounts()
    {
         // Do nothing
    }
  
  /** Visit every entry of the cache, then call verifyCounts(). */
  public synchronized void visitCache( CacheVisitor visitor )
  {
    // The visitor gets the stored object, not the holder, and use counts are left unchanged.
    Iterator it = _hash.entrySet().iterator();
    while( it.hasNext() )
    {
      Map.Entry entry = (Map.Entry)it.next();
      Object key = entry.getKey();
      CountedHolder holder = (CountedHolder)entry.getValue();
      visitor.visit( key, holder.realObject );
    }
    verifyCounts();
  }

  /** Returns the set of keys in the cache. */
  public Set valueKeys()
  { return _hash.keySet(); }

  /**
    * For use by sub-classes.
    * @return  Iterator containing Map.Entry
    * Map.Entry key is the cache key, and Map.Entry value is
    * the internal CountedHolder */
  protected Iterator holderIterator()
  { return _hash.entrySet().iterator(); }
  
  /**
   * useCount is the use number from the last put or get. mark is touched only by checkMark.
   */
  protected static class CountedHolder
  {
    public int useCount=0;
    public int mark=0;
    public Object realObject;

    public CountedHolder( Object op, int hun )
    { useCount=hun; realObject=op; }
  }

  /**
   * Carries the key so pruning can remove the entry after the scan finishes.
   */
  private static class CountedHolderKeyed extends CountedHolder
  {
    public Object key;
    public CountedHolderKeyed( Object key, Object realObj, int hun )
    { super( realObj, hun ); this.key = key; }
  }
  
}
