/*
 * Creation, update and last-access timestamps per cached entry; LFUStorageStrategy sets creation
 * and update when storing.
 */
package com.raldevik.util.cache.generic.simple;

import java.util.Date;

public interface ITimeMetadata {

	public Date getCreationTime();
	public void setCreationTime( Date date );
	
	public Date getUpdateTime();
	public void setUpdateTime( Date date );
	
	public Date getLastAccessTime();
	public void setLastAccessTime( Date date );
	
}
