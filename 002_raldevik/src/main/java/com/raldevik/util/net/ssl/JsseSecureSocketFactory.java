package com.raldevik.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Provides an independent secure socket factory, implemented through JSSE.
 * One is free to use any JVM provider package if it is available as long
 * as JSSE specifications are satisfied.
 * <p>
 * Related classes:
 * <ul>
 * <li><{@link ITrustManagerFactory}
 * <li><{@link IKeyManagerFactory}
 * <li><{@link ISecureSocketFactory}
 * <li><{@link JsseSecureServerSocketFactory}
 * <li><{@link SecureSocketFactory}
 * <li><{@link SecureServerSocketFactory}
 * <li><{@link SSLParameters}
 * </ul>
 *
 * @see     SecureSocketFactory
 * @see     ISecureSocketFactory
 * @see     ITrustManagerFactory
 * @see     IKeyManagerFactory
 * @see     SSLParameters
 */
public final class JsseSecureSocketFactory implements ISecureSocketFactory {
 
  private static boolean _apDoNotTranslate;

  /**
   * Creates a socket and connects it to the specified port number on the specified host.
   * A socket factory will create a secure socket, using the supplied SSLParameters object
   * as a parameter to do this.
   * This version uses no connect or read timeout.
   * <p>
   * @param     host           the host name.
   * @param     port           the port number.
   * @param     sslParameters  the SSLParameters object.
   * @return    Socket         a secure socket.
   * @throws    IOException    if some other I/O error occurs.
   * @throws    UnknownHostException if the host cannot be resolved.
   * @throws    SecureSocketException 
   *                           if some (Application) error occurs.
   * @see SSLParameters
   * @see TrustManagerFactory
   * @see KeyManagerFactory 
   */
   public Socket createSocket(String host, int port, SSLParameters sslParameters)
   throws IOException,UnknownHostException, SecureSocketException
   {
    return _createSocket(
      InetAddress.getByName(host),port,
      0, // no timeout default
      0, // no timeout default
      sslParameters
    );
   }

  public Socket createSocket(
    String host, int port, 
    int connectTimeout, int readTimeout, 
    SSLParameters sslParameters
  )
  throws IOException, UnknownHostException, SecureSocketException {
   return _createSocket(
     InetAddress.getByName(host),port,
    connectTimeout, readTimeout,sslParameters
   );
  }
 
   // Internal API.
  private Socket _createSocket(
     InetAddress host,
     int port,
     int connectTimeout,
     int readTimeout,
     SSLParameters sslParameters
  )
  throws IOException, UnknownHostException, SecureSocketException
  {
    validateInt(port,"port");
    validateInt(connectTimeout,"Connect Timeout");
    validateInt(readTimeout,"Read Timeout");
    if (port < 0 || port > 0xffff) {
      throw new IllegalArgumentException("Port value out of range: " + port);
    }
    if (null == sslParameters)
      throw new NullPointerException(Package.errors.getText("null-argument", "SSLParameters"));

    SSLSocket AXSSLSocket = createConnectedSSLSocket(
      sslParameters,new InetSocketAddress(host,port),
      connectTimeout,readTimeout
    );
    
    // Additional behavior enabled.. 
    String proto = sslParameters.getProtocol();
    if      (proto.equals("TLSv1") ) AXSSLSocket.setEnabledProtocols(new String[]{"TLSv1"});
    else if (proto.equals("SSLv3") ) AXSSLSocket.setEnabledProtocols(new String[]{"SSLv3"});
    performHandshake(AXSSLSocket);
    
    return AXSSLSocket; 
  }
  
  // Simplify access to method by always performing a force close in-case things go wrong
  private void performHandshake(SSLSocket sslSocket) throws IOException {
    try {
      sslSocket.startHandshake();
    } catch(IOException ioe) {
      try { sslSocket.close(); } catch(IOException ioze) { }
      throw ioe;
    }
  }
  
  // Internal API: Validate integer for negative numbers.
  private void validateInt(int port, String portname) { if (port < 0) {
     throw new IllegalArgumentException(Package.errors.getText("illegal-value", new Object[]{portname,""  + port}));
    }
  }
 
  // Internal API: call whenever ready to support this configuration.  
  private void setCipherSuites(SSLSocket AXSSLSocket, CipherSuite[] cipherSuites) {
    int cipher_size = cipherSuites.length;
    List cipher_list = new ArrayList();
    for(int i = 0;i<cipher_size; ++i) cipher_list.add(cipherSuites[i].getCipherSuiteIdentifier());
    if (cipher_size > 0) {
      AXSSLSocket.setEnabledCipherSuites((String[])cipher_list.toArray(new String[cipher_list.size()]));
    }
  }


  /* Creates an SSL socket from the parameters' context and connects it with the given timeouts */
  private SSLSocket createConnectedSSLSocket(
     SSLParameters sslParameters, 
     SocketAddress remoteAddress, 
     int connectTimeout, 
     int readTimeout
  )
  throws SecureSocketException,IOException 
  {
   SSLSocket  sslSocket  = (SSLSocket)SecureSocketsUtils.createSSLContext(sslParameters)
     .getSocketFactory().createSocket();
   javax.net.ssl.SSLParameters socketParams = sslSocket.getSSLParameters();
   socketParams.setEndpointIdentificationAlgorithm("HTTPS");
   sslSocket.setSSLParameters(socketParams);
   sslSocket.setSoTimeout(readTimeout);
   sslSocket.connect(remoteAddress,connectTimeout);
   return sslSocket;
  }

}
