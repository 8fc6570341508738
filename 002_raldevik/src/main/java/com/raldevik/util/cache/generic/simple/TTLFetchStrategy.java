package com.raldevik.util.cache.generic.simple;

import com.raldevik.util.cache.generic.CacheEntry;
import com.raldevik.util.cache.generic.CacheKey;
import com.raldevik.util.cache.generic.CacheObject;
import com.raldevik.util.cache.generic.CachingException;
import com.raldevik.util.cache.generic.IFetchStrategy;

import java.util.Date;

/**
 * An implementation of the IFetchStrategy interface using Time-To-Live as its
 * sole strategy for retrieving objects from the cache.
 * 
 */
public class TTLFetchStrategy implements IFetchStrategy {
	/**
	 * Must be set through setContext before preprocess, process or postprocess is called, since
	 * all three read it.
	 */
	protected SimpleCacheContext cacheContext;

	/**
	 * Only values of zero or more turn expiry on; the default -1, or any other negative value,
	 * turns it off. A value of 0 expires an entry on every fetch.
	 */
	protected long ttl = -1;

	/**
	 * Creates a new TTLFetchStrategy object, with the given ttl. The units are
	 * milliseconds, so 1000 is one second.
	 * 
	 * @param timeToLive
	 */
	public TTLFetchStrategy(long timeToLive) {
		this.ttl = timeToLive;
	}

	/**
	 * Returns the time to live for this strategy
	 * 
	 * @return long
	 */
	public long getTimeToLive() {
		return ttl;
	}

	/**
	 * Sets the time to live for this strategy, in milliseconds.
	 * 
	 * @param timeToLive
	 */
	public void setTimeToLive(long timeToLive) {
		this.ttl = timeToLive;
	}

	/**
	 * This is the preprocessing phase of the strategy. If a time to live is
	 * set and the entry for the key has outlived it, the entry is removed from
	 * the cache and marked as expired.
	 * 
	 * @param key
	 *            The key whose value is being retrieved. The type of key is up
	 *            to the implementor and the type of cache context being used.
	 */
	public void preprocess(CacheKey key) throws CachingException {
		if (ttl > -1) {
			CacheEntry cacheEntry = (CacheEntry) (cacheContext
					.getKeysToEntryMap().get(key.getKeyIdentifier()));

			if (cacheEntry != null) {
				Date creationDate = ((SimpleCacheMetadata) cacheEntry
						.getMetaData()).getCreationTime();
				Date currentDate = new Date();
				// Age is measured from creation, not from last access. For example, with ttl 5000
				// an entry created 6000 ms ago gives 6000 >= 5000, so it expires.
				if (currentDate.getTime() - creationDate.getTime() >= this.ttl) {
					// if the TTL has expired, then remove the item from the
					// cache
					try {
						cacheContext.getReadWriteLock().acquireForWrite();
						cacheContext.getKeysToEntryMap().remove(
								key.getKeyIdentifier());
						// The object-map entry is removed only once no other key still references
						// this entry. The entry is flagged expired so anything still holding it
						// can tell.
						synchronized (cacheEntry) {
							cacheEntry.decrementReference();
							if (cacheEntry.hasNoReferences()) {
								cacheContext.getObjectToEntryMap().remove(
										cacheEntry.getCacheObject()
												.getIdentifier());
							}
							((SimpleCacheMetadata) cacheEntry.getMetaData())
									.setExpired(true);
						}
						cacheContext.getReadWriteLock().releaseWrite();
					} finally {
						cacheContext.getReadWriteLock().releaseWriteForce();
					}
				}
			}
		}
	}

	/**
	 * Returns the value for the given key, if it is found in the cache.
	 * Otherwise, null is returned.
	 * 
	 * @param key
	 */
	public CacheEntry process(CacheKey key) throws CachingException {
		// Null when the key is absent, including right after preprocess has expired it.
		CacheEntry entry = (CacheEntry) (cacheContext.getKeysToEntryMap()
				.get(key.getKeyIdentifier()));
		return entry;
	}

	/**
	 * This is called after 'process' is called to locate the key in the cache.
	 * It updates the access count and last access time of the entry and
	 * returns its cached object.
	 * 
	 * @param key
	 * @param entry
	 * @return the cached object of the entry
	 * @throws CachingException
	 */
	public CacheObject postprocess(CacheKey key, CacheEntry entry)
			throws CachingException {
		// update access metadata
		long accessCount = ((SimpleCacheMetadata) entry.getMetaData())
				.getAccessCount();
		((SimpleCacheMetadata) entry.getMetaData())
				.setAccessCount(accessCount + 1);
		((SimpleCacheMetadata) entry.getMetaData()).setLastAccessTime(new Date());
		return entry.getCacheObject();
	}

	/**
	 * Sets the context
	 * 
	 * @param cacheContext
	 */
	public void setContext(Object cacheContext) {
		// Throws ClassCastException unless the argument is a SimpleCacheContext.
		this.cacheContext = (SimpleCacheContext) cacheContext;
	}

	public int hashCode() {
		int result;
		result = (cacheContext != null ? cacheContext.hashCode() : 0);
		// Equal ttl values truncate to equal ints, so this stays consistent with equals.
		result = 29 * result + (int) ttl;
		return result;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TTLFetchStrategy))
			return false;

		final TTLFetchStrategy ttlFetchStrategy = (TTLFetchStrategy) o;

		if (cacheContext != null ? !cacheContext
				.equals(ttlFetchStrategy.cacheContext)
				: ttlFetchStrategy.cacheContext != null)
			return false;
		if (ttl != ttlFetchStrategy.ttl)
			return false;

		return true;
	}
}
