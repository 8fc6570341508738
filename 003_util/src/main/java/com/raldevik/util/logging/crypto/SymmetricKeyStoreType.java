/*
 * Two shared constants, apks and jceks, are the only instances, because the constructor is
 * private. Each holds the identifier string returned by getKeyStoreTypeId and toString.
 */
package com.raldevik.util.logging.crypto;

public class SymmetricKeyStoreType {
	
	public  final static SymmetricKeyStoreType  apks     = new SymmetricKeyStoreType("apks");
	public  final static SymmetricKeyStoreType  jceks    = new SymmetricKeyStoreType("jceks");

	private final String type;

	private SymmetricKeyStoreType(String type) {
		super();
		this.type = type;
	}

	public String getKeyStoreTypeId() {
		return type;
	}

	/**
	 * Matching ignores case, so "JCEKS" returns jceks. Null or any other text throws
	 * IllegalArgumentException.
	 */
	public static SymmetricKeyStoreType getInstance(final String type) {
		if (apks.type.equalsIgnoreCase(type)) {
			return apks;
		} else if (jceks.type.equalsIgnoreCase(type)) {
			return jceks;
		} else {
			throw new IllegalArgumentException(
					"Illegal value for symmetric key store type " + type);
		}
	}
	
	@Override
	public String toString() {
		return type;
	}

}
