package com.raldevik.util.security;

import com.raldevik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A custom AES encryption driver which can be populated with a set of
 * 128 bit keys for encryption, and which is thread safe for encryption and decryption. 
 */
public class AESDerivedKeyDriver extends AESEncryptionDriverBase {
  public static final String TYPE = "APDKAES";
  private String _salt = "saltyztryng";
  private String _encryptingKeyname;
  private Map    _keys = new HashMap();

  
  public AESDerivedKeyDriver(String passphrase) {
    this(passphrase, "_ap_dkn");
  }
  
  /**
   * Creates the driver with a 128 bit key derived from the given passphrase
   * @param passphrase the passphrase to digest for key generation
   * @param keyname under which name the key can henceforth be accessed.
   */
  public AESDerivedKeyDriver(String passphrase, String keyname) {
    addDerivedKey(passphrase, keyname);
    checkKeySupport(keyname);
    setSupportedKeySize(128);
  }

  /**
   * Adds a derived 128 bit key named with the given name
   * @param passphrase the passphrase to digest for key generation
   * @param keyname under which name the key can henceforth be accessed.
   */
  public void addDerivedKey(String passphrase, String keyname) {
    try {
      byte[] derivedKey = new byte[16];
      byte[] key = CryptoProvider.digestWithSHA1(StringUtil.getUTF8Bytes(passphrase + _salt));
      // use the leftmost 16 bytes for the AES key
      System.arraycopy(key,0,derivedKey,0,16);
      _keys.put(keyname, derivedKey);
      _encryptingKeyname = keyname;
    } catch (Exception e) {
      throw new IllegalStateException("Failed deriving 128 bits AES key: "
                                      + e.getMessage());
    }
  }
  
  /**
   * Choose the key to be used by default for encryption
   * for AES encryption drivers which support multiple keys
   * (like AESDerivedKeyDriver) this specifies which one to use
   * when encrypting. This controls the return value of getEncryptionKeyName().
   * 
   * @param keyname a valid key in the keystore
   * @throws IllegalArgumentException if keyname can't be found in the keystore
   */
  public void setDefaultKeyName(String keyname)
  {
    if (_keys.get(keyname) != null) _encryptingKeyname = keyname;
    else
      throw new IllegalArgumentException("Key name " + keyname +
                                         " is not known");    
  }
  
  
  public synchronized String getEncryptionKeyName() {
    return _encryptingKeyname;
  }

  protected byte[] getKey(String keyname) {
    return (byte[])_keys.get(keyname);
  }

  /**
   * Returns a string representation of the type of this driver.
   * This corresponds to the 'type' property used when configuring 
   * a driver in a security store/provider configuration. 
   * 
   * @return the type attribute used to register this encryption 
   * driver.
   */
  public String getDriverType() {
    return TYPE;
  }
}
