package com.raldevik.util.cache;

import com.raldevik.util.ReadWriteLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

//////////////////////////////////////////////////////////////////////////////
//
// Class LruCache
//
//////////////////////////////////////////////////////////////////////////////

/**
 * A simple LRU cache.
 * Simple LRU cache that stores object in LRU 
 * cache map. As objects are placed into the cache 
 * they are assigned the current time the object 
 * was accessed. Object can be manually deleted from 
 * the cache, if they have been obsoleted for instance.
 * There is also a provision for automatic removal of 
 * objects from the cache based on a time to live interval. 
 * An object's time to live is calculated from the last 
 * time an object was accessed.
 */

public class LruCache<K,V> 
{

    /**
     *  Class used to wrap map with the last accessed
     *  time stamp.
     */

    private static class LruCacheEntry<V> 
    {
        public V mCachedObj = null;         // Object being cached.
        /**
         * An entry expires only when more than ttl ms have passed since this time. Accessed at
         * 1000 with ttl 5000, it is live at 6000 and expired at 6001.
         */
        public long mAccessTime = 0;        // Last time object was accessed in milliseconds.

        /**
         *  Constructor using the specified time stamp and the 
         *  the object being cached.
         *
         *@param  accessTime  Last time object was accessed in milliseconds.
         *@param  cachedObj   The object being cached.
         */
        public LruCacheEntry(long accessTime, V cachedObj) 
        {
            mAccessTime = accessTime;
            mCachedObj = cachedObj;
        }

        /**
         *  Returns the cached object
         *
         *@return    Object being cached.
         */
        public V getCachedObject() 
        {
            return mCachedObj;
        }

        /**
         *  This method is invoked when the object is accessed.   It simply
         *  sets the last time accessed to the current time in milliseconds.
         */
        public void touch() 
        {
            // put touches an existing entry while holding only the read lock, so several threads
            // can get here at once. The setter is synchronized for that reason.
            setAccessTime(System.currentTimeMillis());
        }

        /**
         *  Synchronized method used to set the accessed time. This allows access
         *  for both read() and write() operations.
         *
         *@param  accessTime  Last time object was accessed in milliseconds.
         */
        public synchronized void setAccessTime(long accessTime) 
        {
            mAccessTime = accessTime;
        }

        /**
         *  Determines if this object has expired.
         *
         *@param  currentTime  Current time.
         *@param  timeToLive   Time to live for the object in milliseconds.
         *@return              Returns true of this object has expired from the
         *      cache.
         */
        public boolean checkIfExpired(long currentTime, long timeToLive) 
        {
            // If to live is -1, then object live forever.
            if (LruCache.FOREVER_TIME_TO_LIVE == timeToLive)
                return false;

            // The object has expired the time difference from the current time
            //  and the access time is greater that the time to live.
            return (currentTime - mAccessTime) > timeToLive ? true : false;
        }
    }

    /**
     * 8192 entries, passed as both size arguments by the no-argument constructor.
     */
    private int DEFAULT_CACHE_SIZE = 1024 * 8;

    /**
     * Created only by the time-to-live constructor. The other constructors never schedule a sweep.
     */
    private GarbageCollector garbageCollector = null;   // Thread base garbage collector runs at time to live interval.
    /**
     * A daemon timer, so it does not keep the JVM running. Each cache starts its own timer thread.
     */
    private Timer mTimer = new Timer(true);             // Timer thread used to schedule Garbage collection task.
    private Map<K, LruCacheEntry<V>> mCache = null;    // Simple cache map.
    /**
     * Guards mCache. get and put take the write lock while already holding the read lock, and
     * release both in finally.
     */
    private ReadWriteLock mLock = new ReadWriteLock(this.toString());
    /**
     *  This field is used to define the time to live for infinity.
     *  That is, objects will never be swept from the cache.
     */
    private static final long FOREVER_TIME_TO_LIVE = -1;

    /**
     *  Time to live for the cached object. By default, the objects live forever 
     *  or as long the object is accessed during the time to live interval.
     */
    private long ttl = FOREVER_TIME_TO_LIVE;

    private static Object cacheLock = new Object();

    private static boolean _apDoNotTranslate;

    /**
     *  Creates a new LruCache.
     */
    public LruCache() 
    {
        // No time to live, so entries never expire and leave this class only through remove or
        // clear.
        mCache = new LruHashMap<K, LruCacheEntry<V>>(DEFAULT_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    }

    /**
     *  Creates a new <code>LruCache</code> allocating space for the
     *  specified number of objects.
     *
     *@param  initCapacity  Number of objects to allocate for.
     */
    public LruCache(int initCapacity) 
    {
        mCache = new LruHashMap<K, LruCacheEntry<V>>(initCapacity, initCapacity);
    }

    /**
     *  Creates a new cache with the specified initial size and the time to live
     *  for objects that will be cached.
     *
     *@param  initCapacity  The initial size of the cache.
     *@param  timeToLive    The time to live in milliseconds for an object. The
     *      time to live simply states that an object will persist in the cache in
     *      milliseconds after the last time the object was accessed. For example,
     *      if the time to live was 5000 milliseconds, then 5 seconds after the
     *      last time the object was accessed, that object would be removed from the
     *      cache.
     */
    public LruCache(int initCapacity, long timeToLive) 
    {
        mCache = new LruHashMap<K, LruCacheEntry<V>>(initCapacity, initCapacity);
        // ttl must be set before resetTime, which derives the sweep period from it.
        ttl = timeToLive;
        resetTime();
    }

    /**
     *  Gets an object from the cache.
     *
     *@param  id  Identifier of the object to get from the cache.
     *@return     The cached object, if the object is not in the cache
     *      or has expired null is returned.
     */
    public V get(K id)
    {
        V object = null;
        LruCacheEntry<V> lruEntry = null;

        try
        {
            acquireForRead();
            // Get the entry from the cache.
            lruEntry = mCache.get(id);

            // Entry found, check if expired.
            if (null != lruEntry)
            {
                // An expired entry is not removed here. It stays in the map until the collector
                // sweeps it.
                if (!lruEntry.checkIfExpired(System.currentTimeMillis(), ttl))
                {
                    object = lruEntry.getCachedObject();

                    // Everything checks out, replace the object in the cache.
                    acquireForWrite();
                    mCache.put(id, lruEntry);

                    //  Now update the access time stamp for this object in the cache, and since
                    //  this is the most current entry accessed, it will be place last in the
                    //  the list for object sweeping.
                    lruEntry.touch();
                }
            }
        }
        finally
        {
            // Runs on every path, including misses where acquireForWrite was never called.
            safeReleaseWrite();
            releaseRead();
        }

        return object;

    }

    /**
     *  Puts an object into the cache.
     *
     *@param  id      Identifier used to reference the object
     *@param  object  The object to cache.
     *@return         The object passed into the cache.
     */
    public V put(K id, V object) 
    {

        V cachedObject = null;
        LruCacheEntry<V> lruEntry = null;

        try
        {
            acquireForRead();
            // Does this object already exist in the cache?
            lruEntry = mCache.get(id);

            // An equal value under the same key only refreshes the access time and leaves the map
            // as it is.
            if (null != lruEntry && (null == lruEntry.getCachedObject() ? null == object : (lruEntry.getCachedObject()).equals(object)))
            {
                // Simply touch the object.
                cachedObject = object;
                lruEntry.touch();
            }
            else
            {
                // Any other value gets a fresh entry that replaces the old one, so a changed value
                // restarts its time to live.
                lruEntry = new LruCacheEntry<V>(System.currentTimeMillis(), object);

                acquireForWrite();

                // Add it to the cache.
                mCache.put(id, lruEntry);

                cachedObject = object;
            }


            // Returns the value passed in, not the previous one as Map.put does.
            return cachedObject;
        }
        finally
        {
            safeReleaseWrite();
            releaseRead();
        }

    }

    /**
     *  Looks to determine if an object is in this cache by the
     *  key defined by <code>id</code>. If the object id does not
     *  exist or it has expired this method returns <code>false</code>.
     *
     *@param  id  Object identifier in the cache.
     *@return     True if the object is in this cache.
     */
    public boolean containsKey(Object id) 
    {

        LruCacheEntry<V> entry = null;

        try
        {
            // Looks without touching, so asking does not extend an entry's life.
            acquireForRead();
            entry = mCache.get(id);

            //Key is not found.
            if (null == entry) 
                return false;

            //  Determine if the entry has expired.
            if (!entry.checkIfExpired(System.currentTimeMillis(), ttl))
                return true;
            else 
                return false;
        }
        finally 
        {
            releaseRead();
        }

    }

    /**
     *  Removes the chached object specified by the given <code>id</code>.
     *
     *@param  id  Identifier used to remove an object from the cache.
     *@return     The removed object, otherwise null if not an object with the
     *      given <code>id</code> being cached.
     */
    public V remove(Object id)
    {
        V removeObject = null;
        // Only live entries are removed. An expired one returns null here and is left for the
        // collector.
        if (containsKey(id))
        {
            try
            {
                acquireForWrite();    
                LruCacheEntry<V> entry = mCache.remove(id);    
                if (null != entry)
                    removeObject = entry.getCachedObject();
            }
            finally
            {
                safeReleaseWrite();
            }
        }
        return removeObject;
    }

    /**
     * 清除缓存中的所有数据
     */
    public void clear()
    {
        try
        {
            acquireForWrite();
            mCache.clear();
            releaseWrite();
        }
        finally
        {
            safeReleaseWrite();
        }
    }

    /**
     * 获取当前缓存的数据个数
     */
    public int size()
    {
        // Includes expired entries that have not yet been swept.
        return mCache.size();
    }

    /**
     * 判断当前缓存是否为空
     */
    public boolean isEmpty()
    {
        return mCache.isEmpty();
    }

    private void acquireForRead()
    {
        if(mLock != null) 
            mLock.acquireForRead();
    }
    
    private void releaseRead() throws IllegalStateException
    {
        if(mLock != null) 
            mLock.releaseRead();
    }
    
    private void acquireForWrite()
    {
        if(mLock != null) 
            mLock.acquireForWrite();
    }

    private void releaseWrite() throws IllegalStateException
    {
        if(mLock != null) 
            mLock.releaseWrite();
    }
    
    private void safeReleaseWrite()
    {
        if(mLock != null) 
            mLock.releaseWriteForce();
    }
    
    /**
     *  Simple key/value pair implementing <code>Map.Entry</code>.
     */
    private static class LruEntry<K,V> implements Map.Entry<K, V>
    {
        K key;
        V value;
        
        LruEntry(K key, V value)
        {
            this.key = key;
            this.value = value;
        }
        
        public K getKey() 
        {
            return this.key;
        }
        
        public V getValue()
        {
            return this.value;
        }

        public V setValue(V value)
        {
            return this.value = value;
        }
        
    }

    /**
     * Garbage collection run
     */
    protected void garbageCollector() 
    {
        // Expired entries are gathered first and removed afterwards, so the map is not changed
        // while its entry set is iterated.
        List<Map.Entry<K, LruCacheEntry<V>>> oldEntries = new ArrayList<Map.Entry<K, LruCacheEntry<V>>>();
        
        try
        {
            acquireForRead();
            // Find old entries.
            Set<Map.Entry<K, LruCacheEntry<V>>> entries = mCache.entrySet();
            for (Iterator<Map.Entry<K, LruCacheEntry<V>>> iter = entries.iterator(); iter.hasNext(); ) 
            {
                Map.Entry<K, LruCacheEntry<V>> entry = iter.next();
                LruCacheEntry<V> lruEntry = entry.getValue();
                // Found entry.  Mark it.
                if (lruEntry.checkIfExpired(System.currentTimeMillis(), ttl)) 
                {
                     oldEntries.add(entry);
                }
            }

            // Sweep stale objects.
            if (oldEntries.size() > 0) 
            {
                acquireForWrite();
                for (Iterator<Map.Entry<K, LruCacheEntry<V>>> iter = oldEntries.iterator(); iter.hasNext(); ) 
                {
                    Map.Entry<K, LruCacheEntry<V>> entry = iter.next();
                    // Expiry is checked again under the write lock, since a get or put may have
                    // touched the entry after it was marked.
                    LruCacheEntry<V> lruEntry = entry.getValue();
                    // Remove the stale entry.
                    if (lruEntry.checkIfExpired(System.currentTimeMillis(), ttl)) 
                    {
                        mCache.remove(entry.getKey());
                    }
                }
                releaseWrite();
            }
        }
        finally
        {
            safeReleaseWrite();
            releaseRead();    
        }
        
    }

    /**
     *  This method will reset and reinitialize the timer based
     *  on the time to live interval. Any previously scheduled
     *  garbage collection task is cancelled first.
     */
    private void resetTime() 
    {
        // Cancelling the old task keeps it from sweeping alongside the new one.
        if (null != garbageCollector) 
            garbageCollector.cancel();

        //  Schedule the timer to run at time interval one tenth the
        //  time to live time.
        garbageCollector = new GarbageCollector(this);
        // Sweeps every tenth of ttl, so 5000 ms gives a 500 ms delay and period. Timer rejects a
        // period of zero or less, so a shorter timeToLive sweeps every millisecond, and
        // FOREVER_TIME_TO_LIVE is never swept.
        if (LruCache.FOREVER_TIME_TO_LIVE == ttl)
            return;
        long period = Math.max(1, ttl / 10);
        mTimer.schedule(garbageCollector, period, period);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Class GarbageCollector
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     *  This class will run the cache garbage collection for purging invalid entries.
     *
     */

    private static class GarbageCollector extends TimerTask 
    {
        /**
         * Keeps the cache reachable from the timer thread for as long as the task stays scheduled.
         */
        LruCache mCache = null;     // Reference to the cache object.

        protected GarbageCollector(LruCache cache) 
        {
            mCache = cache;
        }

        /**
         *  When the Timer thread invokes the TimerTask it calls this
         *  method. This method does the actual garbage collection.
         */
        @Override
        public void run() 
        {
            // Runs on the timer thread, not on a caller's.
            mCache.garbageCollector();
        }
    }
}
