package com.raldevik.util.cache.generic;

/**
 * Shared by every key that maps to the same cached object. referenceCount counts those keys.
 */
public class CacheEntry 
{

	/*
	 * Generic holder for cached objects in a cache and references to this object
	 */
	protected CacheObject cacheObject;
	protected int referenceCount;
	protected Object metaData = null;
    
	public CacheEntry(CacheObject obj)
    {
    	cacheObject = obj;
    }
	
	public void setCacheObject( CacheObject cacheObject )
    {
    	this.cacheObject = cacheObject;
    }
    
	public CacheObject getCacheObject()
    {
    	return cacheObject;
    }
    
	public void setMetaData( Object metaData )
    {
    	this.metaData = metaData;
    }
    
	public Object getMetaData()
    {
    	return metaData;
    }
    
	/**
     * Increments the number of keys and objects that refer to this entry
     */
    public synchronized void incrementReference()
    {
    	referenceCount++;
    }
    
	/**
     * Decrements the number of keys and objects that refer to this entry
     */
    public synchronized void decrementReference()
    {
    	// Never goes below zero, so extra decrements are ignored.
    	if(referenceCount > 0)
        	referenceCount--;
	}
    
    /**
     * @return true when no more references to this entry exist
     */
    public synchronized boolean hasNoReferences()
    {
        // Also true for a new entry before its first increment.
        return referenceCount <= 0;
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException
    {
    	return super.clone();
    }

}
