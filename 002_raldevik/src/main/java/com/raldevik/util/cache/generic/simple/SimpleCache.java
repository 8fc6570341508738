/*
 * Runs cache operations by delegating each to a plugged-in strategy, all sharing one
 * SimpleCacheContext and its lock. Each addXStrategy call hands that context to the strategy, so
 * all three strategies work on the same two maps. fetch takes the read lock and calls the fetch
 * strategy's preprocess, process and postprocess in order. store and remove take the write lock
 * and do the same with their strategies, while flush calls clearAll. Calling an operation before
 * its strategy is set throws CachingException.
 */
package com.raldevik.util.cache.generic.simple;

import com.raldevik.util.cache.generic.CacheEntry;
import com.raldevik.util.cache.generic.CacheKey;
import com.raldevik.util.cache.generic.CacheObject;
import com.raldevik.util.cache.generic.CachingException;
import com.raldevik.util.cache.generic.IConfigurableCache;
import com.raldevik.util.cache.generic.IFetchStrategy;
import com.raldevik.util.cache.generic.IRemoveStrategy;
import com.raldevik.util.cache.generic.IStorageStrategy;

public class SimpleCache implements IConfigurableCache
{
	SimpleCacheContext     context;
	IFetchStrategy         fetchStrategy;
	IStorageStrategy       storageStrategy;
	IRemoveStrategy        removeStrategy;
	
	public SimpleCache()
	{
		context = new SimpleCacheContext();
	}
	
	public CacheObject fetch( CacheKey key ) throws CachingException
	{
		if( fetchStrategy == null )
			throw new CachingException("No fetch policy has been set for the cache");
		
		CacheObject obj = null;
		try
		{
			context.getReadWriteLock().acquireForRead();
			
			// fetch the object from the cache
			fetchStrategy.preprocess( key );
	        CacheEntry entry = fetchStrategy.process( key );

	        // postprocess under the entry's monitor
	        if (entry != null) {
	        	// Synchronizing on the entry keeps two fetches of the same entry from running
	        	// postprocess together; a null entry skips postprocess and fetch returns null.
	        	synchronized (entry) {
	        		obj = fetchStrategy.postprocess( key, entry );
	        	}
	        }

			// releaseRead runs only when no step threw; the finally block calls releaseReadForce
			// on both paths, so an exception from a strategy still reaches a release call.
			context.getReadWriteLock().releaseRead();		
		}
		finally
		{
			context.getReadWriteLock().releaseReadForce();
		}
		
		return obj;
	}

	public void store( CacheKey key, CacheObject object ) throws CachingException
	{
		if( storageStrategy == null )
			throw new CachingException("No storage policy has been set for the cache");

		try
		{
			// acquire the write lock
			context.getReadWriteLock().acquireForWrite();
			
			// store the cacheObject under the key
			storageStrategy.preprocess( key );
	        // preprocess runs before process so the LFU strategy evicts while the new key is still
	        // absent, e.g. with maxSize 2 and two objects cached, storing a third key first drops
	        // the least-counted key, then process adds the new one.
	        CacheEntry entry = storageStrategy.process( key, object );
	        storageStrategy.postprocess( key, entry );
			
			context.getReadWriteLock().releaseWrite();
		}
		finally
		{
			// Same pattern as fetch: the forced release runs whether or not a strategy threw.
			context.getReadWriteLock().releaseWriteForce();
		}
	}
	
	public void flush() throws CachingException 
	{
		if( removeStrategy == null )
			throw new CachingException("No remove policy has been set for the cache");
		
		try 
		{
			context.getReadWriteLock().acquireForWrite();
			removeStrategy.clearAll();
			context.getReadWriteLock().releaseWrite();
		}
		finally
		{
			context.getReadWriteLock().releaseWriteForce();

		}
		
	}

	public void remove( CacheKey key ) throws CachingException 
	{
		if( removeStrategy == null )
			throw new CachingException("No remove policy has been set for the cache");
		
		try
		{
			context.getReadWriteLock().acquireForWrite();
			
	        removeStrategy.preprocess( key );
	        // For an absent key process returns null, and SimpleRemoveStrategy's postprocess then
	        // returns without change.
	        CacheEntry entry = removeStrategy.process( key );
	        removeStrategy.postprocess( key, entry );
	
			context.getReadWriteLock().releaseWrite();
		}
		finally
		{
			context.getReadWriteLock().releaseWriteForce();
		}
		
	}

	/**
	 * Replacing a strategy also calls setContext with this cache's context; the strategies shown
	 * here cast it to SimpleCacheContext.
	 */
	public void addFetchStrategy( IFetchStrategy fetchStrategy ) 
	{
		this.fetchStrategy = fetchStrategy;
		this.fetchStrategy.setContext( context );
	}

	public void addStorageStrategy( IStorageStrategy storageStrategy ) 
	{
		this.storageStrategy = storageStrategy;
		this.storageStrategy.setContext( context );
	}

	public void addRemoveStrategy( IRemoveStrategy removeStrategy ) 
	{
		this.removeStrategy = removeStrategy;
		this.removeStrategy.setContext( context );
	}

	public int getCurrentSize() 
	{
		// Counts distinct object identifiers, not keys: one object stored under two keys counts as
		// one.
		return context.getCachedObjectsCount();
	}

    @Override
	public int hashCode()
    {
        int result;
        // Mixes the context and all three strategies with multiplier 29, the same fields equals
        // compares.
        result = (context != null ? context.hashCode(): 0);
        result = 29 * result + (fetchStrategy != null ? 
        		fetchStrategy.hashCode() : 0);
        result = 29 * result + (storageStrategy != null ? 
        		storageStrategy.hashCode() : 0);
        result = 29 * result + (removeStrategy != null ? 
        		removeStrategy.hashCode() : 0);
        return result;
    }

    @Override
	public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof SimpleCache)) return false;

        final SimpleCache simpleCache = (SimpleCache)o;

        // Null fields match only null; otherwise context and each strategy must be equal.
        if(context != null ?
           !context.equals(simpleCache.context) : 
        	   	simpleCache.context != null) return false;
        if(fetchStrategy != null ? 
           !fetchStrategy.equals(simpleCache.fetchStrategy) : 
            	simpleCache.fetchStrategy != null) return false;
        if(storageStrategy != null ? 
           !storageStrategy.equals(simpleCache.storageStrategy) : 
            	simpleCache.storageStrategy != null) return false;
        if(removeStrategy != null ? 
           !removeStrategy.equals(simpleCache.removeStrategy) : 
            	simpleCache.removeStrategy != null) return false;

        return true;
    }

}
