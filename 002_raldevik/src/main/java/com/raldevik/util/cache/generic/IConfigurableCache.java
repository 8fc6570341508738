/*
 * Extends the cache contract with setters that plug in the fetch, storage and remove strategies.
 */
package com.raldevik.util.cache.generic;

public interface IConfigurableCache extends ICache {
	
	public void addFetchStrategy( IFetchStrategy fetchStrategy );
	public void addStorageStrategy( IStorageStrategy storageStrategy );
	public void addRemoveStrategy( IRemoveStrategy removeStrategy );

}
