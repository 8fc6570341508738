/*
 * Splits a fetch into three steps: preprocess the key, process finds its entry, postprocess turns
 * that entry into the returned object.
 */
package com.raldevik.util.cache.generic;

public interface IFetchStrategy {

	public void preprocess( CacheKey key ) throws CachingException;
	public CacheEntry process( CacheKey key ) throws CachingException;
	public CacheObject postprocess( CacheKey key, CacheEntry entry  ) throws CachingException;
	public void setContext( Object context );
	
}
