/*
 * Splits a store into preprocess the key, process binding key to object and returning the entry,
 * then postprocess.
 */
package com.raldevik.util.cache.generic;

public interface IStorageStrategy {

	public void preprocess( CacheKey key ) throws CachingException;
	public CacheEntry process( CacheKey key, CacheObject object ) throws CachingException;
	public void postprocess( CacheKey key, CacheEntry entry ) throws CachingException;
	public void setContext( Object context );
	
}
