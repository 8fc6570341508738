/*
 * Stores objects in the shared SimpleCacheContext and, once the object count has reached maxSize,
 * evicts the key whose entry has the lowest access count. SimpleCache calls preprocess, then
 * process, then postprocess under its write lock. preprocess evicts, process binds the key to an
 * entry found by the object's identifier and adjusts reference counts, and postprocess stamps the
 * entry's times. All keys storing objects with the same identifier share one entry.
 */
package com.raldevik.util.cache.generic.simple;

import com.raldevik.util.cache.generic.CacheEntry;
import com.raldevik.util.cache.generic.CacheKey;
import com.raldevik.util.cache.generic.CacheObject;
import com.raldevik.util.cache.generic.CachingException;
import com.raldevik.util.cache.generic.IStorageStrategy;

import java.util.Date;
import java.util.Iterator;

public class LFUStorageStrategy implements IStorageStrategy 
{
	/**
	 * Cap on distinct cached objects, compared with getCachedObjectsCount before storing a key
	 * that is not yet mapped.
	 */
	protected int maxSize;
	protected SimpleCacheContext cacheContext;
	
	public LFUStorageStrategy( int size )
	{
		maxSize = size;
	}
	
	public void preprocess( CacheKey key ) throws CachingException 
	{
		// -1 means no key has been picked yet, since access counts start at 0.
		long leastCount = -1;
		Object leastFrequentlyUsedKeyId = null;
		CacheEntry cacheEntry = null;
		
		// retrieve the LFU object.
		if( cacheContext.getCachedObjectsCount() >= maxSize &&
			cacheContext.getKeysToEntryMap().get( key.getKeyIdentifier() ) == null )
		{
			// Reached only when the cache is full and the key is new; strict less-than keeps the
			// first lowest count in HashMap order, e.g. counts a=3, b=1, c=1 pick whichever of b
			// or c comes first.
			for(Iterator keysIterator = cacheContext.getKeysToEntryMap().keySet().iterator(); keysIterator.hasNext();)
			{
				Object cacheKeyIdentifier = keysIterator.next();
				CacheEntry currentEntry = (CacheEntry)cacheContext.getKeysToEntryMap().get( cacheKeyIdentifier );
				
				if( currentEntry != null )
				{
					// Entries created by process always get SimpleCacheMetadata attached, so this
					// cast holds for entries this strategy stored.
					long count = ((SimpleCacheMetadata)currentEntry.getMetaData()).getAccessCount();
					if( (leastCount == -1) ||
						(leastCount > count) )
					{
						leastCount = count;
						leastFrequentlyUsedKeyId  = cacheKeyIdentifier;
						cacheEntry = currentEntry;
					}
				}
			}
			if(cacheEntry != null)				
			{	
				// Only the chosen key is removed; its object leaves the object map only when no
				// other key still refers to the entry, so a shared object stays counted.
				cacheContext.getKeysToEntryMap().remove( leastFrequentlyUsedKeyId );
				cacheEntry.decrementReference();
				if( cacheEntry.hasNoReferences() == true )
					cacheContext.getObjectToEntryMap().remove( cacheEntry.getCacheObject().getIdentifier() );
			}
		}
	}

	public CacheEntry process( CacheKey key, CacheObject object ) throws CachingException 
	{
		// check if this key has already been cached, if not, attempt to
		// cache it
		CacheEntry entry =( CacheEntry )cacheContext.getKeysToEntryMap().get( key.getKeyIdentifier() );
		// A key already bound to this object's entry keeps it with no reference change; a key
		// bound to a different entry is detached first.
		if( entry != null && cacheContext.getObjectToEntryMap().get( object.getIdentifier() ) != entry )
		{
			// the key now refers to a different object, so release its old entry first
			cacheContext.getKeysToEntryMap().remove( key.getKeyIdentifier() );
			entry.decrementReference();
			if( entry.hasNoReferences() == true )
				cacheContext.getObjectToEntryMap().remove( entry.getCacheObject().getIdentifier() );
			entry = null;
		}
		if( entry == null )
		{
			// Another key may already hold an entry for this identifier; reusing it makes both
			// keys share one entry, e.g. a reference count of 2.
			entry = ( CacheEntry )cacheContext.getObjectToEntryMap().get(object.getIdentifier() );
			if( entry == null )
			{
				entry = new CacheEntry( object );
				// always assume that meta data is one to one associated with cached
				// objects
				entry.setMetaData(new SimpleCacheMetadata());
				cacheContext.getObjectToEntryMap().put( object.getIdentifier(), entry );
			}
			cacheContext.getKeysToEntryMap().put( key.getKeyIdentifier(), entry );
			// The reference count tracks how many keys are bound to the entry.
			entry.incrementReference();
		}
		// Runs for reused entries too, so storing a new object with an existing identifier
		// replaces the value the entry holds.
		entry.setCacheObject( object );
		
		return entry;
	}

	public void postprocess( CacheKey key, CacheEntry entry ) throws CachingException 
	{
		// update the time stamps for the cached entry
		Date currentDate = new Date();
		SimpleCacheMetadata entryMetadata = (SimpleCacheMetadata) entry.getMetaData();
		// Creation time is set on the first store or after the entry was marked expired; update
		// time is set on every store.
		if( entryMetadata.getCreationTime() == null || entryMetadata.isExpired() )
		{
			entryMetadata.setCreationTime( currentDate );
			entryMetadata.setExpired(false);
		}
		entryMetadata.setUpdateTime( currentDate );
	}

	public void setContext( Object context ) 
	{
		cacheContext = (SimpleCacheContext)context;
	}

    @Override
	public int hashCode()
    {
        int result;
        // Hash and equality use the context and maxSize with multiplier 29.
        result = (cacheContext != null ? cacheContext.hashCode() : 0);
        result = 29 * result + (int)maxSize;
        return result;
    }

    @Override
	public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof LFUStorageStrategy)) return false;

        final LFUStorageStrategy lFUStorageStrategy = (LFUStorageStrategy)o;

        if(cacheContext != null ? !cacheContext.equals(lFUStorageStrategy.cacheContext) : 
        	lFUStorageStrategy.cacheContext != null) return false;
        if(maxSize != lFUStorageStrategy.maxSize) return false;

        return true;
    }

}
