package com.raldevik.util.cache.generic;

public class CacheObject implements Cloneable
{
	/**
	 * A generic class that all objects cached will be wrapped in. 
	 * Exposes the cached object and the identifier it is compared against
	 * when stored in cache.
	 */
	
    protected Object obj;
	protected Object identifier;
 
    /**
     * The object is its own identifier, so its equals and hashCode decide which keys share an
     * entry.
     */
    public CacheObject(Object obj)
    {
        this.obj = obj;
        this.identifier = obj;
    }
    
    public CacheObject(Object obj, Object identifier)
    {
        this.obj        = obj;
        this.identifier = identifier;
    }
    
    public Object getObject()
    {
        return obj;
    }
    
    public void setObject(Object obj)
    {
        this.obj = obj;
    }
    
    public Object getIdentifier()
    {
        return identifier;
    }
    
    /**
     * Shallow copy: the clone shares obj and identifier with this one.
     */
    @Override
	public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
