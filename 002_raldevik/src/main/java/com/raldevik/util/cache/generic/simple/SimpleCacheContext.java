/*
 * Holds the state that every strategy of one SimpleCache shares: a lock plus maps from key
 * identifier and from object identifier to CacheEntry. The getters return the live maps, which the
 * strategies change directly.
 */
package com.raldevik.util.cache.generic.simple;

import com.raldevik.util.ReadWriteLock;

import java.util.HashMap;

public class SimpleCacheContext {

	private final ReadWriteLock readWriteLock = new ReadWriteLock("SimpleCacheLock");
	private final HashMap keysToEntryMap = new HashMap();
	private final HashMap objectToEntryMap = new HashMap();
	
	public ReadWriteLock getReadWriteLock() 
	{
		return readWriteLock;
	}
	
	public HashMap getKeysToEntryMap() 
	{
		return keysToEntryMap;
	}
	
	public HashMap getObjectToEntryMap() 
	{
		return objectToEntryMap;
	}
	
	/**
	 * Number of distinct cached objects, which LFUStorageStrategy compares with its maxSize.
	 */
	public int getCachedObjectsCount() 
	{
		return (objectToEntryMap.size());
	}

    @Override
	public int hashCode()
    {
        int result;
        // Hash and equality use only the two maps' current contents, not the lock, so the hash
        // changes whenever a store or remove changes the maps.
        result = (keysToEntryMap != null ? 
        		keysToEntryMap.hashCode(): 0);
        result = 29 * result + (objectToEntryMap != null ? 
        		objectToEntryMap.hashCode(): 0);
        return result;
    }

    @Override
	public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof SimpleCacheContext)) return false;

        final SimpleCacheContext simpleCacheContext = (SimpleCacheContext)o;

        if(keysToEntryMap != null ? 
           !keysToEntryMap.equals(simpleCacheContext.keysToEntryMap) : 
            	simpleCacheContext.keysToEntryMap != null) return false;
        if(objectToEntryMap != null ? 
           !objectToEntryMap.equals(simpleCacheContext.objectToEntryMap) : 
            	simpleCacheContext.objectToEntryMap != null) return false;

        return true;
    }
}
