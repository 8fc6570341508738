package com.raldevik.util.net.ssl;

/**
 * Valid Enumerated types of JavaKeyStores that are supported in UMDK.
 * <p>          
 * 
 * @see       BaseKeyManagerFactory
 * @see       BaseTrustManagerFactory
 */
public class JavaKeyStoreType {

  private static boolean _apDoNotTranslate;

  private final String type;

  private JavaKeyStoreType(String type) {
      this.type = type;
  }
  /**
   * Java Key Store in JCEKS format.
   * This type of KeyStore supports storing Private and Secret Keys encrypted using 
   * Triple DES encryption algorithm.
   */
  public static final JavaKeyStoreType JCEKS  = new JavaKeyStoreType("JCEKS");
  
  /**
   * Java Key Store in JKS format.
   * This type of KeyStore supports storing Private and Secret Keys encrypted 
   * using Password-based Encryption.
   */
  public static final JavaKeyStoreType JKS    = new JavaKeyStoreType("JKS");

  /**
   * Java Key Store in PKCS12 format.
   * This type of KeyStore supports storing Private and Secret Keys encrypted using 
   * Triple DES encryption algorithm.
   */
  public static final JavaKeyStoreType PKCS12 = new JavaKeyStoreType("PKCS12");

  /**
   * Override the <i>toString()</i> method. 
   */
   public String toString() {
    return type;
   }
}
