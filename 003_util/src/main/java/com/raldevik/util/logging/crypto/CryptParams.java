package com.raldevik.util.logging.crypto;

/**
 * The symmetric key store that encrypts a log bundle: its location, password and type.
 */
public class CryptParams {

	private String keyStoreLocation;
	private String password;
	private SymmetricKeyStoreType type;

	public String getKeyStoreLocation() {
		return keyStoreLocation;
	}

	public void setKeyStoreLocation(String keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	/**
	 * The password may itself be encrypted.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SymmetricKeyStoreType getType() {
		return type;
	}

	public void setType(SymmetricKeyStoreType type) {
		this.type = type;
	}
}
