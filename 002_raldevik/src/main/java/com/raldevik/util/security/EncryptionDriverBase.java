package com.raldevik.util.security;

import com.raldevik.util.StringUtil;
import com.raldevik.util.security.keystore.KeyReader;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

/** Baseclass for classes implementing security interface based on using RC4, AES, Blowfish or some other
 *  commonly occurring algorithm and who's getEncryptionKeyName() returns null by default. */
public abstract class EncryptionDriverBase implements EncryptionDriver {
  
  //=================================
  //  logging
  //=========
  private static Logger logger =
    APLogManager.getLogger("com.raldevik.util.security");
  
  
  
  protected EncryptionDriverBase() { }
  
  
  /** Driver is considered able to contain any number of keys 
   * and no encryption key name.
   * @return null
   */
  public String getEncryptionKeyName() {
    return null;
  }

  
  public abstract byte[] encrypt(byte[] clearBytes, String keyname) 
  throws InvalidEncryptionException;
  
  
  public abstract byte[] decrypt(byte[] cipherBytes, String keyname) 
  throws InvalidEncryptionException;
  
  
/**
 * A default implementation of this method is provided
 * which returns the class name of this driver.
 * 
 * @return in the base class the class name of the driver.
 * 
 */
  public String getDescription() {
      return getClass().getName();
  }

  public boolean isAvailable() {
    String plainText = "plaintext";
    String reason;

    try {
      byte[] cipher = encrypt(StringUtil.getUTF8Bytes(plainText), getEncryptionKeyName());
      if (cipher != null && !StringUtil.readUTF8Bytes(cipher).equals(plainText)) {
        byte[] plain = decrypt(cipher, getEncryptionKeyName());
        if (plain != null && new String(plain).equals(plainText)) return true;
        else reason = "Encrypt failed (empty or different decrypted plain text)";
      }
      else reason = "Encrypt failed (empty or identitcal plain/cipher text)";
    } catch (InvalidEncryptionException e) {
      reason = e.getMessage();
    }
    logger.info("Encryption driver '" + getDescription() + "' not available: " + reason);

    return false;
  }
  
  
  /**
   * Default implementations throws UnsupportedOperationException().
   *
   */
  public void loadKeys(KeyReader keyReader) {
      throw new UnsupportedOperationException("This driver does not support reading keys from a keystore");
  }

}
