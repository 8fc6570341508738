/*
 * Metadata of a stored object: read and write access flags, plus last-modified, creation and
 * last-access times as long values.
 */
package com.raldevik.util.persistence;

public interface PersistenceObjectAttributes {

	public boolean isReadable() throws PersistenceStoreException;

	public boolean isWriteable() throws PersistenceStoreException;

	public long getLastModifiedTime() throws PersistenceStoreException;

	public long getCreationTime() throws PersistenceStoreException;

	public long getLastAccessTime() throws PersistenceStoreException;

}
