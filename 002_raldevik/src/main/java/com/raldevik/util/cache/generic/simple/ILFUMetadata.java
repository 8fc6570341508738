/*
 * Access-count accessors that LFUStorageStrategy reads to choose which key to evict.
 */
package com.raldevik.util.cache.generic.simple;

public interface ILFUMetadata {
	
	public long getAccessCount();
	public void setAccessCount( long accessCount );

}
