package com.raldevik.util.net.ssl;

/**
 * Summarizes all known properties to create <i>Trust/Key Manager</i> objects 
 * based on JavaSecretKeyStore API.
 * <p>
 * @see       BaseKeyManagerFactory
 * @see       BaseTrustManagerFactory
 * @see       PKIXKeyStoreTrustManager
 * @see       KeyStoreKeyManager
 * @see       PKIXTrustModel
 */
public final class KeyStoreProperties {

  /** 
   * see <i>getTrustManager()</i>
   * see <i>getKeyManager()</i>
   * see <i> BaseKeyManagerFactory</i>
   * see <i> BaseTrustManagerFactory</i>  
   * see <i> KeyStoreKeyManagerFactory</i>  
   * see <i> KeyStoreTrustManagerFactory</i>  
   */
  public static final String STORE_LOCATION_PROPERTY      = "location";
     
  /** 
   * see <i>getTrustManager()</i>
   * see <i>getKeyManager()</i>
   * see <i> BaseKeyManagerFactory</i>
   * see <i> BaseTrustManagerFactory</i>  
   * see <i> KeyStoreKeyManagerFactory</i>  
   * see <i> KeyStoreTrustManagerFactory</i>  
   */
  public static final String STORE_PASSWORD_PROPERTY      = "password";
     
  /** 
   * see <i>getTrustManager()</i>
   * see <i>getKeyManager()</i>
   * see <i> BaseKeyManagerFactory</i>
   * see <i> BaseTrustManagerFactory</i>  
   * see <i> KeyStoreKeyManagerFactory</i>  
   * see <i> KeyStoreTrustManagerFactory</i>  
   */
  public static final String STORE_TYPE_PROPERTY          = "type";

  /** 
   * see <i>getKeyManager()</i>
   * see <i> BaseKeyManagerFactory</i>
   * see <i> KeyStoreKeyManagerFactory</i>  
   */
  public static final String KEY_ALIAS_PROPERTY           = "keyAlias";
     
  /** 
   * see <i>getKeyManager()</i>
   * see <i> BaseKeyManagerFactory</i>
   * see <i> KeyStoreKeyManagerFactory</i>  
   */
  public static final String KEY_ALIAS_PASSWORD_PROPERTY  = "keyAliasPassword";

  /** 
   * Key for specifying the certificate stored with a key alias entry in a JDK key store.
   * see <i> BaseTrustManagerFactory</i>  
   * see <i> KeyStoreTrustManagerFactory</i>  
   * see <i> PKIXKeyStoreTrustManager</i>  
   */
  public static final String TRUST_STORE_CONTENT          = "TrustStoreContent";

  /**
   * Store name.
   */
  public static final String STORE_NAME_PROPERTY = "name";
  
  /**
   *  Key Name. 
   */
  public static final String KEYNAME_PROPERTY    = "keyName";
  
  /**
   * Server name. 
   */
  public static final String SERVERNAME_PROPERTY = "serverName";


  // can't instantiate
  private KeyStoreProperties() {}
}
