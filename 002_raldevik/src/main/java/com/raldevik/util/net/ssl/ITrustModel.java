package com.raldevik.util.net.ssl;

import java.security.cert.X509Certificate;

/**
 * Enables one to modify the Checks performed by a TrustManager. Ideally these Models
 * must be initialized in TrustManagers.
 * <p>
 * Note: Check implementation class also.
 * 
 * @see     DefaultTrustModel
 * @see     PKIXTrustModel
 */
public interface ITrustModel {
  /**
   * Implementations must finally validate the chain and return the certificate 
   * that is to be trusted.
   * The return value may be a chain of a single certificate or may include
   * all the chain received.
   * In case where the chain is NOT validated successfully, it might optionally
   * pass on the supplied chain to the next Model, or may simply NOT
   * validate the chain.
   * <p>
   * An implementation of this method, must either return the validated chain
   * to be trusted OR throw a <i>TrustModelException</i>.
   * <p>
   * @param   certChain  The chain of certificates to be validated.
   * @return  X509Certificate[]
   *                     The validated chain of certificates to be trusted.
   * @throws  TrustModelException
   *                     If the chain could not be validated.
   */ 
  public X509Certificate[] validate(X509Certificate[] certChain) throws TrustModelException;
}
