package com.raldevik.util.security;

import com.raldevik.util.StringUtil;

/**
 * Abstract base class for AES supporting encryption drivers.
 * This class adds support for AES in various derivatives and 
 * provides some common methods for them.
 */
public abstract class AESEncryptionDriverBase extends EncryptionDriverBase {

  /** Maximum keysize this driver can handle. This is OS and 
   * JRE specific. Set via setSupportedKeySize().
   */
  private int _supportedKeysize = 0;
  
  public boolean isAvailable() {return _supportedKeysize > 0; }

  /**
   * Sets supported key size in bits (i.e. 128, 192 or 256 bits),
   * or 0 if no key size is supported.
   * 
   * @param sks the keysize in bits
   */
  protected void setSupportedKeySize(int sks) { _supportedKeysize = sks; }
  
  public int supportedKeySize() { return _supportedKeysize; }


  /* Returns the 128, 192 or 256 bits key associated with the given identifier in 
   * the key store.
   */
  protected abstract byte[] getKey(String keyname);
  
  
  public synchronized byte[] encrypt(byte[] clearBytes, String keyname) 
  throws InvalidEncryptionException
  {    
    byte[] cipherBytes = null;
    try {
      cipherBytes = CryptoProvider.encryptAES(clearBytes, getKey(keyname));
    } catch (Exception e) {
        String msg = "AES encryption failed: " + e.getMessage();
        throw new InvalidEncryptionException(msg, e);
    }
    return cipherBytes;
  }
    
  
  public synchronized byte[] decrypt(byte[] cipherBytes, String keyname) 
  throws InvalidEncryptionException 
  {
   byte[] ret = null;
   try {
     ret = CryptoProvider.decryptAES(cipherBytes, getKey(keyname));
   } catch (Exception e) {
     String msg = "AES decryption failed: " + e.getMessage();      
     throw new InvalidEncryptionException(msg, e);
   }
   
   return ret;
  }

  
  /* Tries to encrypt known plain text with the given key and if 
   * cipher text is available, tries to decrypt and if this yields
   * the initial plain text concludes key is supported.*/
  protected boolean checkKeySupport(String keyname) {
    String plainText = "plaintext";
    boolean ret = false;
    try {
      byte[] plain = StringUtil.getUTF8Bytes(plainText);
      byte[] cipher = encrypt(plain, keyname);
      if (cipher != null) {
        if (!StringUtil.readUTF8Bytes(cipher).equals(plainText)) {
          plain = decrypt(cipher, keyname);
          if (plain != null) {
            String res = new String(plain);
            ret = res.equals(plainText);
          } 
        }
      }
    } catch (InvalidEncryptionException e) {
      ret = false;
    }
    return ret;
  }
}
