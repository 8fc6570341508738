/*
 * Entry point of a store: it locates objects by path, builds paths from strings, and reports its
 * root URI, scheme and capabilities.
 */
package com.raldevik.util.persistence;

import java.net.URI;

public interface PersistenceStore {

	public URI getRootURI();

	public PersistenceObject getRoot() throws PersistenceStoreException;

	public PersistenceObject locate(Path path) throws PersistenceStoreException;

	public String getScheme();

	public Capability[] getCapabilities();

	public boolean hasCapability(Capability cap);

	public Path createPath(String pathAsString);

}
