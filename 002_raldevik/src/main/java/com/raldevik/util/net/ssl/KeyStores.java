package com.raldevik.util.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
* Provides utility functions that handle keystore file and keystore related functionality.
* Collates keystore functionality not specific to one trustmanager / keymanager etc.
* in one place
*/
public final class KeyStores {

  private static boolean _apDoNotTranslate;

  private KeyStores() {}


  /**
   * Gets the certificates from the supplied trust store
   * that are trusted by this system - ie all certificate chains
   * are ignored and all PrivateKeyEntries and TrustedCertEntries
   * are collated into a set of certificates
   * @return a java.util.Set of X509Certificate
   */
  public static Set getTrustedCerts(KeyStore trustStore) throws KeyStoreException {

    Set trustedCerts = new HashSet();
    String tsAlias;
    Enumeration tsAliases = trustStore.aliases();
    while(tsAliases.hasMoreElements()) {
      tsAlias = (String)tsAliases.nextElement();
      if (trustStore.isCertificateEntry(tsAlias)) {
        Certificate cert = trustStore.getCertificate(tsAlias);
        if (cert instanceof X509Certificate) trustedCerts.add(cert);
      } else if (trustStore.isKeyEntry(tsAlias)) {
          Certificate[] chain = trustStore.getCertificateChain(tsAlias);
          if (chain != null && chain.length > 0 && chain[0] instanceof X509Certificate) {
            trustedCerts.add(chain[0]);
          }
      }
    }
    return trustedCerts;
    
  }
}
