package com.raldevik.util.security;

/**
 * Used for encryption/decryption of text sections.
 * Throws InvalidEncryptionException in case encryption is not available OR
 * in case of a validation failure.
 * 
 */
public interface Encryptor {
	
	/**
	 * Every operation except validate signals failure by throwing InvalidEncryptionException;
	 * validate returns the exception instead. The keyName encrypt overloads also take the key
	 * value, while decrypt and validate take only the name, so an implementation must find the key
	 * again from its name alone.
	 */
	public static final String ENCRYPTION_MODULE_NAME = "com.raldevik.Encryption";
	
	//-- The following methods use the default encryption key.
	
	/**
	 * Returns the encrypted value of the passed byte data.
	 */
	public String encrypt(byte[] 	data) throws InvalidEncryptionException;
	/**
	 * Returns the decrypted value of the cipher text if cipher was encrypted
	 * by the installed EncryptionDriver.  
	 */
	public byte[] decrypt(String 	cipherText) throws InvalidEncryptionException;
	/**
	 * Returns the encrypted value of the passed text string.
	 */
	public String encrypt(String 	text) throws InvalidEncryptionException;
	/**
	 * Returns the decrypted value of the cipher text if cipher was encrypted
	 * by the installed EncryptionDriver.  
	 */
	public String decryptToString(String 	cipherText) throws InvalidEncryptionException;

	/**
	 * Returns an InvalidEncryptionException (or a subclass) if cipherText is not a valid, or appropriate, encrypted string.
	 */
	public InvalidEncryptionException validate(String cipherText);
	
	//-- The following methods specify a specific encryption key, given by name and value.
	
	/**
	 * Returns the encrypted value of the passed byte data using specified keyName and keyValue.
	 */
	public String encrypt(byte[] 	data, String keyName, String keyValue) throws InvalidEncryptionException;
	/**
	 * Returns the decrypted value of the cipher text if cipher was encrypted
	 * by the installed EncryptionDriver using the specified keyName.
	 */
	public byte[] decrypt(String 	cipherText, String keyName) throws InvalidEncryptionException;
	/**
	 * Returns the encrypted value of the passed text string using specified keyName and keyValue.
	 */
	public String encrypt(String 	text, String keyName, String keyValue) throws InvalidEncryptionException;
	/**
	 * Returns the decrypted value of the cipher text if cipher was encrypted
	 * by the installed EncryptionDriver using the specified keyName.
	 */
	public String decryptToString(String 	cipherText, String keyName) throws InvalidEncryptionException;

	/**
	 * Returns an InvalidEncryptionException if cipherText is not a valid, or appropriate, encrypted string using specified keyName.
	 */
	public InvalidEncryptionException validate(String cipherText, String keyName);
		
}
