package com.raldevik.util.security;

/**
 * Factory which creates default encryptor.
 * If a default encryptor was not registered, this class will not return any.
 * 
 */
public final class EncryptorFactory {

	private EncryptorFactory() {}

	/**
	 * Null until registerDefaultEncryptor is called. A later registration replaces the earlier
	 * one, and access is not synchronized.
	 */
	private static  Encryptor defaultEncryptor = null;
	
	public static final void registerDefaultEncryptor(Encryptor enc) {
		defaultEncryptor = enc;
	}
	
	public static final Encryptor getDefaultEncryptor() {
		return defaultEncryptor;
	}
}
