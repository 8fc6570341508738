package com.raldevik.util.security;

import com.raldevik.util.security.keystore.KeyData;
import com.raldevik.util.security.keystore.KeyReader;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * AES encryption driver using default AES keys.
 * This driver is able to decrypt ciphertext encrypted with a
 * shorter key size than it can use for encryption. For instance
 * if it supports key-size 256 it will be able to decrypt with
 * keys sized 128, 192 and 256.
 * If it can't decrypt using the key needed
 * it will throw an InvalidEncryptionException.
 * Note that this driver does not derive keys from a shorter
 * passphrase. For that see the AESDerivedKeyDriver.
 */
public class AESEncryptionDriver extends AESEncryptionDriverBase {
  
  public static final String TYPE = "APAES";
  
  /** Defines the "default" encryption key which
   *  can be overridden by the encryption drivers
   * default keystore. valid values are "_ap_128", "_ap_192", "_ap_256"
   * or "_ap_custom".
   */
  public static final String ENCRYPTION_KEY_PROPERTY = 
          "com.raldevik.security.encryption.aes.defaultKey";
  public static final String ENCRYPTION_KEYSIZE_PROPERTY = 
          "com.raldevik.security.encryption.aes.defaultKeySize";
  
  //=================================
  // logging
  //=====================
  private static final String CLASS_NAME =
    "com.raldevik.util.security.AESEncryptionDriver";
  private static Logger logger = APLogManager.getLogger(CLASS_NAME);
  
  //==================================
  // The default keys used for encryption/decryption 
  // (placeholders, to be replaced by the real key bytes)
  //=================
  private static final String APK256 = "_ap_256";
  private byte[] _dk256 = new byte[32];
  private static final String APK192 = "_ap_192";
  private byte[] _dk192 = new byte[24];
  private static final String APK128 = "_ap_128";
  private byte[] _dk128 = new byte[16];
  private static final String APKCUSTOM = "_ap_custom";
  
  private Map  _defaultKeys;
  private Map  _keys = new HashMap();
  private String _defaultEncKeyname;

  public AESEncryptionDriver() {
    _keys.put(APK128, _dk128);
    _keys.put(APK192, _dk192);
    _keys.put(APK256, _dk256);
    int keysize = EncryptionEngineExtension.getAESKeySizeOverride(-1); 
    switch (keysize) {
    case 128: 
    case 192: 
    case 256: break; 
    default:  keysize = 128;
    }
    setSupportedKeySize(0);
    if (checkKeySupport(APK256)) setSupportedKeySize(256);
    else if (checkKeySupport(APK192)) setSupportedKeySize(192);
    else if (checkKeySupport(APK128)) setSupportedKeySize(128);
    if (supportedKeySize() > 0) {
      byte[] aesKey = EncryptionEngineExtension.getAESKeyOverride(null);
      if (aesKey != null) {
        _defaultEncKeyname = APKCUSTOM;
        _keys.put(APKCUSTOM, aesKey);
      } else if (supportedKeySize() == 256 && keysize == 256)
        _defaultEncKeyname = APK256;
      else if (supportedKeySize() >= 192 && keysize >= 192)
        _defaultEncKeyname = APK192;
      else _defaultEncKeyname = APK128;
    }
    _defaultKeys = _keys;
  }
  
  
  public synchronized void loadKeys(KeyReader keyReader) {
    KeyData activeKey = null;
    KeyData validKey = null;

    Map newKeys = new HashMap(_defaultKeys);
    for (final Iterator it = keyReader.getKeys(); it.hasNext();) {
      final KeyData keyData = (KeyData)it.next();
      // state 5 keys are skipped, state 1 is active, state 2 is valid
      if (keyData.getState() != 5) {
        byte[] key = keyData.getKey();
        int    keySize = key.length * 8;
        if (keySize <= supportedKeySize()) {
          if (keyData.getState() == 1) activeKey = keyData;
          if (keyData.getState() == 2) validKey = keyData;
          newKeys.put(keyData.getName(), keyData.getKey());
        }
      }
    }
    // activeKey always wins. If no active key, try valid key
    // if no active and no valid key we're going to keep the 
    // initialized encryption key.
    if (activeKey != null) _defaultEncKeyname = activeKey.getName();
    else if (validKey != null) _defaultEncKeyname = validKey.getName();
    _keys = newKeys;
  }
  
  
  protected byte[] getKey(String keyname) {
    return (byte[])_keys.get(keyname);
  }
  
  
  public synchronized String getEncryptionKeyName() {
    return _defaultEncKeyname;
  }

  /**
   * Returns a string representation of the type of this driver.
   * This corresponds to the 'type' property used when configuring 
   * a driver in a security store/provider configuration. 
   * 
   * @return the type attribute used to register this encryption 
   * driver.
   */
  public String getDriverType() { return TYPE; }
  
  
  @Override
  public String getDescription()  { return "AP Rijndael/AES"; }
}
