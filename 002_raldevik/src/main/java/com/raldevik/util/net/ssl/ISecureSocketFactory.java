package com.raldevik.util.net.ssl;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A socket factory implementation that supports creating secure sockets
 * via SSL/TLS.
 * <p>
 * Related classes:
 * <ul>
 * <li><{@link BaseTrustManagerFactory}
 * <li><{@link BaseKeyManagerFactory}
 * <li><{@link SecureSocketFactory} 
 * <li><{@link SecureServerSocketFactory}
 * <li><{@link SSLParameters} 
 * </ul>
 * There may be several implementations of this interface, the underlying SSL/TLS
 * implementation being used might differ.
 * <p>
 * Note: Check implementation class also.
 * 
 * @see     SecureSocketFactory
 * @see     ISecureServerSocketFactory
 * @see     BaseTrustManagerFactory
 * @see     BaseKeyManagerFactory
 * @see     KeyStoreKeyManagerFactory
 * @see     KeyStoreTrustManagerFactory
 * @see     SSLParameters
 * @see     DefaultSecureSocketFactory
 * @see     JsseSecureSocketFactory
 */
public interface ISecureSocketFactory {
   public Socket createSocket(String host, int port, SSLParameters sslParameters)
   throws IOException,UnknownHostException, SecureSocketException;
 

  /**
   * Creates a socket and connects it to the specified port number on the specified host.
   * A socket factory will create a secure socket, using the supplied SSLParameters object
   * as a parameter to do this.
   * <p>
   * This version also enables the caller to specify connect and read timeout parameters.
   * <p>
   * @param     host           the host name.
   * @param     port           the port number.
   * @param     connectTimeout the connect timeout value.
   * @param     readTimeout    the read timeout value.
   * @param     sslParameters  the SSLParameters object.
   * @return    Socket         the secure socket object.
   * @throws    IOException    if some other I/O error occurs.
   * @throws    UnknownHostException if the host cannot be resolved.
   * @throws    SecureSocketException 
   *                           if some (Application) error occurs.
    */
  public Socket createSocket(
     String host, int port, int connectTimeout, int readTimeout, SSLParameters sslParameters
  )
  throws IOException,UnknownHostException, SecureSocketException;
  
}
