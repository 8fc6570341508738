package com.raldevik.util.security;

import com.raldevik.util.security.keystore.KeyReader;

/** Common interface for objects capable of encrypting and decrypting data,
 *  as represented by an array of bytes. The actual underlying engine used by
 *  the driver is not relevant to the caller, and it is up to the implementor
 *  to make sure that both the encrypt() and decrypt() method is thread safe.
 */
public interface EncryptionDriver {
  
  /** Performs an actual encryption operation
   * @param clearBytes the bytes to encrypt, which were in turn often produced from a String
   * @param keyname the name of the key used for this instance of encryption 
   * @return byte[] of cipher bytes
   * @throws InvalidEncryptionException if encryption failed
   */
  public byte[] encrypt(byte[] clearBytes, String keyname) 
  throws InvalidEncryptionException;
  
  
  /** 
   * @param cipherBytes the bytes to decrypt, as encrypted with this instance of this driver
   * @param keyname the name of the key used for this instance of decryption
   * @return byte[] of clear bytes
   * @throws InvalidEncryptionException if decryption failed
   */
  public byte[] decrypt(byte[] cipherBytes, String keyname) 
  throws InvalidEncryptionException;
  
  
  /**
   * Returns a string representation of the type of this driver.
   * This corresponds to the 'type' property used when configuring 
   * a driver in a security store/provider configuration. 
   * 
   * @return the type attribute used to register this encryption 
   * driver.
   */
  public String getDriverType(); 
  
  
  /**
   * @return the name of the key used by default for encryption
   */
  public abstract String getEncryptionKeyName();


  /**
   * @return a string identifying the 
   * type of class that this driver represents.
   * 
   */
  public String getDescription();
  
  /**
   * 
   * @return whether the underlying engine can encrypt or not
   * as reported by <code>getDescription()</code>.
   */
  public boolean isAvailable();
  

  /**
   * Used to get keys from an outside store.
   * @param keyReader keystore to read from
   */
  public void loadKeys(KeyReader keyReader);

}
