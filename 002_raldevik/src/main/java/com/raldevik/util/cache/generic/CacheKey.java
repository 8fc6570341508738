package com.raldevik.util.cache.generic;

/**
 * Lookups use the identifier's equals and hashCode, not this wrapper's.
 */
public class CacheKey 
{
	/*
	 * A generic class that all keys used in searching the cache will be wrapped
	 * in.
	 */
	protected Object identifier;

	public CacheKey()
    {   	
    }

	public CacheKey(Object identifier)
    {
    	this.identifier = identifier;
    }
    
	public Object getKeyIdentifier()
    {
        return identifier;
    }

}
