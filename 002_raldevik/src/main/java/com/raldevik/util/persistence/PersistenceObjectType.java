/*
 * Type-safe constants for the kinds of stored object. The private constructor limits instances to
 * these three, and equality compares their names.
 */
package com.raldevik.util.persistence;

public final class PersistenceObjectType {

	public static final PersistenceObjectType FILE = new PersistenceObjectType("FILE");
	public static final PersistenceObjectType FOLDER = new PersistenceObjectType("FOLDER");
	/**
	 * A known path with nothing stored yet, or an object that was deleted. Base persistence
	 * objects start out with this type.
	 */
	public static final PersistenceObjectType VIRTUAL = new PersistenceObjectType("VIRTUAL");

	private final String type;

	private PersistenceObjectType(String type) {
		this.type = type;
	}

	public String toString() {
		return type;
	}

	public String getObjectTypeAsString() {
		return type;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o instanceof PersistenceObjectType) == false) {
			return false;
		}
		PersistenceObjectType persistenceObjectType = (PersistenceObjectType) o;
		if (type.equals(persistenceObjectType.type) == false) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		int result;
		result = type.hashCode();
		return result;
	}

}
