package com.raldevik.util.net.ssl;

import com.raldevik.util.security.SecurityUtils;
import com.raldevik.util.tracelogging.APLogManager;

import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

/**
 * Default KeyStore Based implementation to provide credentials representing
 * identity of a process.<br>
 * It is a factory implementation to retrieve key(s) enabling
 * client/server to authenticate / identify itself to peer communicating
 * with it over secure channel.
 * <p>
 * One may desire to instantiate this <i>KeyManager</i> by using a 
 * <code>KeyManagerFactory</code>.
 * <p>
 * Related classes: KeyManagerFactory
 * <p>
 * Note: Works for implementations of the package.

 * @see       KeyManagerFactory
 */
public final class KeyStoreKeyManager extends BaseX509KeyManager {

  private static boolean _apDoNotTranslate;

  private static final Logger l = APLogManager.getLogger(KeyStoreKeyManager.class.getName());
 
  private KeyStore keyStore;
  private String keyAlias;
  private PrivateKey key;
  private X509Certificate[] chain;
  private Set issuerPrincipals;

  /**
   * Constructor.
   */
  KeyStoreKeyManager(Map params) {
    super(params);
  }
 
  /**
   * One time initializations of this KeyManager. This involves getting most of the
   * essential data from the keystore and caching them locally to avoid anymore
   * disk accesses further.
   */
  protected final void init() {
    issuerPrincipals = new HashSet();
 
    String storeLocation = (String)params.get(KeyStoreProperties.STORE_LOCATION_PROPERTY);
    if (null == storeLocation) { throwNullException(KeyStoreProperties.STORE_LOCATION_PROPERTY); }

    String storePassword = (String)params.get(KeyStoreProperties.STORE_PASSWORD_PROPERTY);
    if (null == storePassword) { throwNullException(KeyStoreProperties.STORE_PASSWORD_PROPERTY); }

    String storeType = (String)params.get(KeyStoreProperties.STORE_TYPE_PROPERTY);
    if (null == storeType) {throwNullException(KeyStoreProperties.STORE_TYPE_PROPERTY);}

    // TODO FINE: Check usage of keyaliasname based on server/client context. 
    // TODO FINE: If keyaliasname  not passed take the one available.. 
    keyAlias = (String)params.get(KeyStoreProperties.KEY_ALIAS_PROPERTY);
    if (null == keyAlias) { throwNullException(KeyStoreProperties.KEY_ALIAS_PROPERTY); }

    String keyAliasPassword = (String)params.get(
      KeyStoreProperties.KEY_ALIAS_PASSWORD_PROPERTY
    );
    if (null == keyAliasPassword||JsseUtils.getDecryptedString(keyAliasPassword).trim().length() == 0) {
      keyAliasPassword = storePassword;
    }
 
    try {
      keyStore = KeyStore.getInstance(storeType);
      keyStore.load(SecurityUtils.getKeystoreInputStream (storeLocation),
                    JsseUtils.getDecryptedString(storePassword).toCharArray()
                   );
      if (!keyStore.isKeyEntry(keyAlias)) throw new IllegalArgumentException(
        Package.errors.getText("not-key-entry", keyAlias)
      );
      Key k = keyStore.getKey(keyAlias,
         JsseUtils.getDecryptedString(keyAliasPassword).toCharArray()
      );
      if (!(k instanceof PrivateKey)) throw new IllegalArgumentException(
        Package.errors.getText("key-not-pvt", keyAlias)
      );
      key = (PrivateKey)k;
      Certificate[] certchain = keyStore.getCertificateChain(keyAlias);
 
      if (certchain == null || certchain.length == 0) throw new IllegalArgumentException(
        Package.errors.getText("no-or-illegal-certchain", keyAlias)
      );
      // Cache the cert chain into the memory
      if (!(certchain[0] instanceof X509Certificate)) throw new IllegalArgumentException(
        Package.errors.getText("no-or-illegal-certchain", keyAlias)
      );

      chain = new X509Certificate[certchain.length];
      for (int i = 0; i < certchain.length; i++) chain[i] = (X509Certificate)certchain[i];
 
      for (int i = 0; i < chain.length; i++) 
        issuerPrincipals.add(chain[i].getIssuerX500Principal());
 
      if (l.isLoggable(Level.FINE)) {
        l.log(Level.FINE, Package.errors.getText("alias",keyAlias));
        for (int i=0;i<certchain.length;i++) {
          X509Certificate cert = (X509Certificate)certchain[i];
          l.log(Level.FINE, Package.errors.getText("certificate-chain",cert));
        }
      }
    }
    catch(Exception e) { 
      // May not be aware of encrypted password in which case the exception
      // message would not contain any useful message as to the reason
      // of the exception. So, do not print the storePassword out in the
      // error message
      if (e instanceof java.lang.IllegalArgumentException) throw (IllegalArgumentException)e;
      else {
        throw new RuntimeException(
          Package.errors.getText("keymgr-keystore-init-error", 
          new Object[] {storeLocation,e.getLocalizedMessage()} // skip storePassword
        ),e);
      }
    }
  }
 
  // Internal API: 
  private void throwNullException(String propName) { 
    throw new NullPointerException(
      Package.errors.getText("null-argument", "Key Store based Key Manager :: " + propName)
    );
  }
 
  /**
   * Returns the private key present in JavaKeyStore.
   *
   * @param   alias  Name of the alias stored against the private key.
   * @return  PrivateKey 
   *                 Enables using the key for wrapping (crypto ops) 
   */
  public PrivateKey getPrivateKey(String alias) {
    if (!keyAlias.equals(alias)) throw new IllegalArgumentException(
      Package.errors.getText("alias-doesnotexist", alias)
    );
    return key;
  }
 
  /**
   * Returns the certificate chain corresponding to stored key with alias.
   *
   * @param   alias   name of the alias stored against the certificate chain.
   * @return  X509Certificate[]
   *                  Certificate chain associated with this alias.
   */
  public X509Certificate[] getCertificateChain(String alias) {
    if (!keyAlias.equals(alias)) throw new IllegalArgumentException(
      Package.errors.getText("alias-doesnotexist",alias)
    );
    return (X509Certificate[])chain.clone();
  }
 
  // Internal API:
  private X500Principal[] _getAliases(Principal[] issuers) {
    int length = issuers.length;
    List ret = new ArrayList();
    for(int i = 0; i<length; i++) {
     Principal issuer = issuers[i];
     if (issuer instanceof X500Principal) ret.add(issuer);
     else ret.add(new X500Principal(issuer.getName()));
    }
    return (X500Principal[])ret.toArray(new X500Principal[ret.size()]);
  }
 
 
  // Internal API:
  private String[] _getAliases(String asked_key_type, Principal[] issuers) {

    if (asked_key_type == null) return null;
    if (issuers == null) issuers = new X500Principal[0];
    if (issuers instanceof X500Principal[] == false) {
     issuers = _getAliases(issuers);  
    }
    String alg = chain[0].getPublicKey().getAlgorithm();

    if (alg.equals(asked_key_type)) {
      if (issuers.length == 0) return new String[]{keyAlias};
      else {
       for(int i = 0;i<issuers.length; ++i) {
        X500Principal ap = (X500Principal)issuers[i];
        if(issuerPrincipals.contains(ap)) return new String[]{keyAlias};
       }
      }
    }
    return null;
  }

  // Enables the caller to retrieve alias name for the private key sharing this criteria's
  // certificate authority.
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return _getAliases(keyType,issuers);
  }
 
  // Enables the caller to retrieve alias name for the private key sharing this criteria's
  // certificate authority.
  public String[] getServerAliases(String keyType, Principal[] issuers) {
   return _getAliases(keyType,issuers);
  }
 
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
   if (keyType == null) return null;
   String[] aliases = getServerAliases(keyType,issuers);
   return ((aliases != null && aliases.length > 0)? aliases[0]:null);
  }
 
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
   if (keyType == null) return null;
   for(int i = 0;i<keyType.length;++i) {
     String[] aliases = getClientAliases(keyType[i],issuers);
     if (aliases != null && aliases.length > 0) return aliases[0];
   }
   return null;
  }
}
