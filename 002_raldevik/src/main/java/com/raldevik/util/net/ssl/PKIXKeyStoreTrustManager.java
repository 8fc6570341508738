package com.raldevik.util.net.ssl;

import com.raldevik.util.security.SecurityUtils;
import com.raldevik.util.tracelogging.APLogManager;

import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default KeyStore Based implementation of a PKIX trust
 * manager validating the public key with set of CA's.<br>
 * A remote peer's certificate (chain) is validated against the 
 * valid CA certificates in the trust manager's KeyStore.
 * <p>
 * One may desire to instantiate this <i>TrustManager</i> by using a 
 * <code>BaseTrustManagerFactory</code>.
 * <p>
 * Note: Requires a non-null keystore location, password and type.
 *
 * @see       KeyStoreTrustManagerFactory
 * @see       PKIXTrustModel
 */

public final class PKIXKeyStoreTrustManager extends BaseX509TrustManager {
	//$JL-SERIAL$ $JL-EXC$

  private static boolean _apDoNotTranslate;

  private static final Logger l = APLogManager.getLogger(PKIXKeyStoreTrustManager.class.getName());

  private KeyStore trustStore;
  private Set trustedCerts;
  private ITrustModel trustModel;
 
  private SubjectCertificateChecks checks = new SubjectCertificateChecks(); //replace with service provider call.

  /**
   * Constructor.
   */
  PKIXKeyStoreTrustManager(Map params) {
    super(params);
  }
 
  /**
   * One time initializations of this TrustManager. This involves getting most of the
   * essential data from the keystore and caching them locally to avoid anymore
   * disk accesses further.
   */
  protected final void init() {
    String storeLocation = (String)params.get(KeyStoreProperties.STORE_LOCATION_PROPERTY);
    if (null == storeLocation) { throwNullException(KeyStoreProperties.STORE_LOCATION_PROPERTY); }
 
    String storePassword = (String)params.get(KeyStoreProperties.STORE_PASSWORD_PROPERTY);
    if (null == storePassword) { throwNullException(KeyStoreProperties.STORE_PASSWORD_PROPERTY); }
 
    String storeType = (String)params.get(KeyStoreProperties.STORE_TYPE_PROPERTY);
    if (null == storeType) { throwNullException(KeyStoreProperties.STORE_TYPE_PROPERTY); }
 
    byte[] storeContent = (byte[])(byte[])params.get(KeyStoreProperties.TRUST_STORE_CONTENT);
    if(storeLocation.equals("AP-EMBEDDED") && null == storeContent) { 
      throwNullException(KeyStoreProperties.TRUST_STORE_CONTENT); 
    }
 
    try {
			trustStore = KeyStore.getInstance(storeType);
			trustStore.load(
        SecurityUtils.getKeystoreInputStream(storeLocation, storeContent),
			  JsseUtils.getDecryptedString(storePassword).toCharArray()
      );
     
      trustedCerts = KeyStores.getTrustedCerts(trustStore);
      if (l.isLoggable(Level.FINE) == true) {
       Iterator it = trustedCerts.iterator();
       while (it.hasNext())
       {
         l.log(Level.FINE, "adding as trusted cert:");
         X509Certificate cert = (X509Certificate)it.next();
         l.log(Level.FINE, "  Subject: " + cert.getSubjectX500Principal());
         l.log(Level.FINE, "  Issuer:  " + cert.getIssuerX500Principal());
         l.log(Level.FINE, "  Algorithm: " + cert.getPublicKey().getAlgorithm() + "; Serial number: 0x" +
             cert.getSerialNumber().toString(16));
         l.log(Level.FINE, "  Valid from " + cert.getNotBefore() + " until " + cert.getNotAfter());
       }
      }
 
      // Obtain PKIX trust model for this truststore with defaults:
      Map params = new HashMap();
      params.put("TRUSTED_CERTIFICATES",trustedCerts);
      trustModel = new PKIXTrustModel(params); 
    }
    catch(Exception e) { 
      if (e instanceof IllegalArgumentException) 
       throw (IllegalArgumentException)e; 
      else 
       throw new RuntimeException(Package.errors.getText("trustmgr-keystore-init-error", 
         new Object[] {storeLocation,e.getLocalizedMessage()} // skip storePassword
       ),e);
    }
  }

  // Internal API:
  private void throwNullException(String propName) {
       throw new NullPointerException( 
         Package.errors.getText("null-argument","Key Store based Trust Manager :: " + propName)
       );     
  }
 
  /**
   * Returns certs from all private keys and trusted certs stored in the 
   * truststore. The keystore is already loaded and is cached internally 
   * to avoid disk accesses each time this method is invoked.
   *
   * @return  X509Certificate[] 
   *                 The set of certificates in the truststore.
   * @see  <code>javax.net.ssl.X509TrustManager#getAcceptedIssuers()</code>
   */
  public X509Certificate[] getAcceptedIssuers() {
    return (X509Certificate[])(X509Certificate[])
    trustedCerts.toArray(new X509Certificate[trustedCerts.size()]);
  }
 
  /**
   * Validates that the peer client is trustworthy. Throws
   * <code>CertificateException </code> if the certificate 
   * (chain) is not trusted to do this ..
   *
   * @param   certificateChain 
   *                 The certificate chain of the client ordered with
   *                 the client cert first followed by any root
   *                 certs (??). "recognized issuer" ;-(
   * @param   authType 
   *                 the key exchange algorithm used.
   * @throws  CertificateException 
   *               if the certificate chain is not trusted by this trust manager.
   */
  
  public void checkClientTrusted(X509Certificate[] certificateChain,String authType)
  throws CertificateException {

    // A1. delegate to core verifications & determine the *trusted* chain of certificates.
    //     This is the one we should "clanly" examine for F2F.
    X509Certificate [] trustedChain = trustModel.validate(certificateChain);
    
    // B1. Take the id and give it to protocol trust model.
    //  Trying to un-hassle / decouple from PKIX semantics..
    if (trustedChain.length > 1) checks.doClientChecks
      (trustedChain[0]); // TODO: Polish: takes time & mem. TODO: extract data from table chain[0]
 
    if (l.isLoggable(Level.FINE) == true) {
     l.log(Level.FINE,"Trusted certificate:");
     Principal p = trustedChain[trustedChain.length-1].getSubjectDN(); 
     
     String info = (p == null ? "null" : p.getName());
     l.log(Level.FINE,info);
    }
  }
 
  /**
   * Validates that a peer server is trustworthy. Throws
   * <code>CertificateException</code> if the certificate 
   * (chain) is not trusted to do this ..
   *
   * @param   certificateChain 
   *                 The certificate chain of the server ordered with
   *                 the server cert first followed by any root
   *                 certs (??). "recognized issuer" ;-(
   * @param   authType 
   *                 the key exchange algorithm used.
   * @throws  CertificateException 
   *               if the certificate chain is not trusted by this trust manager.
   */
  public void checkServerTrusted(X509Certificate[] certificateChain,String authType)
  throws CertificateException {

    // A1. delegate to core verifications & determine the *trusted* chain of certificates.
    //     This is the one we should "clanly" examine for F2F.
    X509Certificate [] trustedChain = trustModel.validate(certificateChain);
   
    // B1. Take the id and give it to protocol trust model.
    //  Trying to un-hassle / decouple from PKIX semantics..
    if (trustedChain.length > 1) checks.doServerChecks
      (trustedChain[0],authType); // TODO: Polish: takes time & mem. TODO: extract data from table chain[0]
 
    if (l.isLoggable(Level.FINE) == true) {
      l.log(Level.FINE,"Trusted certificate:");
      Principal p = trustedChain[trustedChain.length-1].getSubjectDN(); 
     
      String info = (p == null ? "null" : p.getName());
      l.log(Level.FINE,info);
    }
  }
}
