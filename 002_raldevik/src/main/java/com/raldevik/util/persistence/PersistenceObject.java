/*
 * Contract for a file, a folder or a not-yet-created entry in a persistence store, identified by
 * its path. It covers navigation to the parent, to children and along relative paths, creation,
 * deletion, content streams and attributes.
 */
package com.raldevik.util.persistence;

public interface PersistenceObject {

	public PersistenceStore getPersistenceStore();

	public PersistenceObjectId getId();

	public PersistenceObjectType getType();

	public PersistenceObject getParent() throws PersistenceStoreException;

	public PersistenceObject[] getChildren() throws PersistenceStoreException;

	public PersistenceObject locate(Path path) throws PersistenceStoreException;

	public void createObject() throws PersistenceStoreException;

	public void createFolder() throws PersistenceStoreException;

	public void createFolders() throws PersistenceStoreException;

	public void delete() throws PersistenceStoreException;

	public PersistenceContent getContent() throws PersistenceStoreException;

	public boolean exists();

	public PersistenceObjectAttributes getAttributes() throws PersistenceStoreException;
}
