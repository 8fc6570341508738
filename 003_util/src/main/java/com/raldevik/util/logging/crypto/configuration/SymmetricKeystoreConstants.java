package com.raldevik.util.logging.crypto.configuration;

/**
 * Constants used to define symmetric key store configuration
 */

public final class SymmetricKeystoreConstants {

	/**
	 * Private constructor: this class only holds names and is never instantiated. These names must
	 * match the element and attributes that SymmetricKeystoreParser reads.
	 */
	private SymmetricKeystoreConstants() {
	}
	
	/**
	 * The name of the property holding the symmetric key store configuration
	 */
	public static final String SYM_KEYSTORE_CONFIG_PROPERTY = "SYM_KEYSTORE_CONFIG_PROPERTY";

	/**
	 * The name of the symmetricKeyStore element
	 */
	public final static String symmetricKeyStoreTag = "symmetricKeyStore";
	
	/**
	 * the name of the attribute that defines the key store location
	 */
	public final static String locationAttribute = "location";

	/**
	 * the name of the attribute that defines the symmetric key store password
	 */
	public final static String passwordAttribute = "password";

	/**
	 * the name of the attribute that defines symmetric key store type
	 */
	public final static String keyStoreTypeAttribute = "type";


}
