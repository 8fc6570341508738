/*
 * Splits a removal into preprocess, process returning the detached entry, and postprocess on that
 * entry; clearAll empties everything at once.
 */
package com.raldevik.util.cache.generic;

public interface IRemoveStrategy {

	public void preprocess( CacheKey key ) throws CachingException;
	public CacheEntry process( CacheKey key ) throws CachingException;
	public void postprocess( CacheKey key, CacheEntry entry ) throws CachingException;
	public void clearAll() throws CachingException;
	public void setContext( Object context );

}
