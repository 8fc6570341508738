/*
 * Basic cache contract: fetch an object by key, store it under a key, remove one key, or flush
 * everything.
 */
package com.raldevik.util.cache.generic;

public interface ICache {
	
	public CacheObject fetch( CacheKey key ) throws CachingException;
	public void store( CacheKey key, CacheObject object ) throws CachingException;
	public void flush() throws CachingException;
	public void remove( CacheKey key ) throws CachingException;

}
