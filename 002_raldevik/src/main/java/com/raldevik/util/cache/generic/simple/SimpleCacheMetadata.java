/*
 * Per-entry record implementing both metadata interfaces; LFUStorageStrategy attaches a new one to
 * each entry it creates.
 */
package com.raldevik.util.cache.generic.simple;

import java.util.Date;

public class SimpleCacheMetadata implements ITimeMetadata, ILFUMetadata {

	/**
	 * Null until the first store's postprocess sets it.
	 */
	private Date creationTime;
	private Date updateTime;
	private Date lastAccessTime;
	/**
	 * Starts at 0; LFUStorageStrategy evicts the key whose entry has the lowest value.
	 */
	private long accessCount;
	/**
	 * When true, the next store resets creationTime and clears this flag.
	 */
	private boolean expired;
	
	public Date getCreationTime() 
	{
		return creationTime;
	}

	public void setCreationTime( Date date )
	{
		this.creationTime = date; 
	}

	public Date getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime( Date date ) 
	{
		this.updateTime = date;
	}

	public Date getLastAccessTime() 
	{
		return lastAccessTime;
	}

	public void setLastAccessTime( Date date ) 
	{
		this.lastAccessTime = date;
	}

	public long getAccessCount() 
	{
		return accessCount;
	}

	public void setAccessCount( long count ) 
	{
		this.accessCount = count;
	}

	public boolean isExpired() 
	{
		return expired;
	}
	
	public void setExpired( boolean expired ) 
	{
		this.expired = expired;
	}

}
