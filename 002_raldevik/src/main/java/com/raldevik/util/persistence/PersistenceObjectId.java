package com.raldevik.util.persistence;

/**
 * The identity of a persistence object: its absolute path in the store.
 */
public final class PersistenceObjectId {

	private final Path path;

	public PersistenceObjectId(Path path) {
		if (null == path) {
			throw new NullPointerException();
		}
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public boolean equals(Object obj) {
		return obj instanceof PersistenceObjectId && path.equals(((PersistenceObjectId) obj).path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path.getPathAsString();
	}
}
