/*
 * Removes keys from the shared SimpleCacheContext: process detaches a key and returns its entry,
 * and postprocess drops one reference and removes the object mapping once none remain. clearAll
 * empties both maps at once.
 */
package com.raldevik.util.cache.generic.simple;

import com.raldevik.util.cache.generic.CacheEntry;
import com.raldevik.util.cache.generic.CacheKey;
import com.raldevik.util.cache.generic.CachingException;
import com.raldevik.util.cache.generic.IRemoveStrategy;

public class SimpleRemoveStrategy implements IRemoveStrategy 
{
	private SimpleCacheContext cacheContext;
	
	/**
	 * Removal needs no preparation, so this step does nothing.
	 */
	public void preprocess(CacheKey key) throws CachingException {
	}

	public CacheEntry process( CacheKey key ) throws CachingException
	{
		// The entry is read before the key is removed, so it can be returned; an absent key yields
		// null.
		CacheEntry entry = (CacheEntry)cacheContext.getKeysToEntryMap().get( key.getKeyIdentifier() );
		cacheContext.getKeysToEntryMap().remove( key.getKeyIdentifier() );
		return entry;
	}

	public void postprocess( CacheKey key, CacheEntry entry ) throws CachingException 
	{
		// The object mapping goes only with its last key, so an object stored under two keys
		// outlives the removal of one. An absent key has no entry and removes nothing.
		if( entry == null )
		{
			return;
		}
		entry.decrementReference();
        if( entry.hasNoReferences() == true )
        {
        	cacheContext.getObjectToEntryMap().remove( entry.getCacheObject().getIdentifier() );
        }
	}

	public void clearAll() throws CachingException 
	{
		// Both maps are cleared directly without changing any entry's reference count.
		cacheContext.getKeysToEntryMap().clear();
		cacheContext.getObjectToEntryMap().clear();
	}

	public void setContext( Object context ) 
	{
		cacheContext = (SimpleCacheContext)context;
	}

    @Override
	public int hashCode()
    {
        int result;
        // Hash and equality depend only on the context.
        result = (cacheContext != null ? cacheContext.hashCode() : 0);
        return result;
    }

    @Override
	public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof SimpleRemoveStrategy)) return false;

        final SimpleRemoveStrategy simpleRemoveStrategy = (SimpleRemoveStrategy)o;

        if(cacheContext != null ?
           !cacheContext.equals(simpleRemoveStrategy.cacheContext) : 
        	   simpleRemoveStrategy.cacheContext != null) return false;
        return true;
    }

}
