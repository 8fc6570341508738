package com.raldevik.util.net.ssl;

import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * JSSE based ServerSocket Factory enabling secure server socket connections.
 * <p>
 * The <i>createServerSocket</i> methods create secure (SSL/TLS) server sockets
 * configured from the supplied SSL parameters.
 * <p>
 * There may be several other providers of this interface, assuming one has the
 * below mentioned secure socket properties with them.
 * <p>
 * Related classes:
 * <ul>
 * <li><{@link TrustManagerFactory}
 * <li><{@link KeyManagerFactory}
 * <li><{@link ISecureSocketFactory}
 * <li><{@link SecureSocketFactory}
 * <li><{@link SecureServerSocketFactory}
 * <li><{@link SSLParameters}
 * </ul>
 *
 * @see     ISecureServerSocketFactory 
 * @see     ISecureSocketFactory
 */
public final class JsseSecureServerSocketFactory implements ISecureServerSocketFactory {
 
  private static boolean _apDoNotTranslate;

  private static final Logger l = APLogManager.getLogger(JsseSecureServerSocketFactory.class.getName());
  
  /**
   * Creates a server socket on the specified port. A port number of
   * <code>0</code> means that the port number will be automatically
   * allocated, typically from an ephemeral port range. This port
   * number can then be retrieved by calling
   * {@link java.net.ServerSocket#getLocalPort getLocalPort}.
   * 
   * <p>The <code>backlog</code> argument is the requested maximum number of
   * pending connections on the socket. Its exact semantics are implementation
   * specific. In particular, an implementation may impose a maximum length
   * or may choose to ignore the parameter altogther. The value provided
   * should be greater than <code>0</code>. If it is less than or equal to
   * <code>0</code>, then an implementation specific default will be used.
   * <P>
   * @param     port           the port number.
   * @param     backlog        backlog requested for this socket.
   * @param     sslParameters  SSL/TLS specific parameter values with which this socket
   *                           needs to be initialized.
   * @return    ServerSocket   Newly created/configured network (server)socket instance. 
   * @throws    IOException    if some (network)I/O error occurs.  
   * @throws    SecureSocketException 
   *                           if some (application level) error occurs.  
   * @see #createServerSocket(int port, SSLParameters)
   * @see #createServerSocket(int port, int backlog, InetAddress bindAddr, SSLParameters)
   */
  public ServerSocket createServerSocket(
     int            port, 
     int            backlog,
     SSLParameters  sslParameters)
  throws IOException, SecureSocketException {
   return _createServerSocket(port,backlog,null,sslParameters);
  }
  
  /**
   * Creates a server socket on the specified port with a default backlog
   * value of <code>100</code>. A port number of <code>0</code> 
   * means that the port number will be automatically allocated, typically 
   * from an ephemeral port range. This port number can then be retrieved by 
   * calling {@link java.net.ServerSocket#getLocalPort getLocalPort}.
   * <P>
   * @param     port           the port number.
   * @param     sslParameters  SSL/TLS specific parameter values with which this socket
   *                           needs to be initialized.
   * @return    ServerSocket   Newly created/configured secure server socket instance. 
   * @throws    IOException    if some (network)I/O error occurs.  
   * @throws    SecureSocketException 
   *                           if some (application level) error occurs.  
   * @see #createServerSocket(int port, int backlog, SSLParameters)
   * @see #createServerSocket(int port, int backlog, InetAddress bindAddr, SSLParameters)
   */
  public ServerSocket createServerSocket(int port, SSLParameters sslParameters)
  throws IOException, SecureSocketException {
   return _createServerSocket(port,100,null,sslParameters);
  }
  
  /**
   * Creates a server socket, bound to the specified port. A port number 
   * of 0 means that the port number will be automatically allocated, typically 
   * from an ephemeral port range. This port number can then be retrieved by 
   * calling getLocalPort.
   * <P>
   * The specified <code>backlog</code> argument is the requested maximum 
   * number of pending connections on the socket. Its exact semantics are implementation
   * specific. In particular, an implementation may impose a maximum length 
   * or may choose to ignore the parameter altogether. The value provided 
   * should be greater than <code>0</code>. If it is less than or equal to
   * <code>0</code>, then an implementation specific default will be used.
   * <P>
   * If the specified address is null, the socket will be bound to 
   * a wildcard address. This will allow this (secure) server to connect to any 
   * of its available addresses.
   * <P>
   * @param     port             the port number.
   * @param     backlog          backlog requested for this socket.
   * @param     ifAddress        the specific address available on this machine 
   *                             to which this server wishes to listen to for incoming client requests.
   * @param     sslParameters    SSL/TLS specific parameter values with which this socket
   *                             needs to be initialized.
   * @return    ServerSocket     Newly created/configured (secure) server socket bound at the requested
   *                             address on this machine and listening on the specified port number. 
   * @throws    IOException      if some (network)I/O error occurs.  
   * @throws    SecureSocketException 
   *                             if some (application level) error occurs.  
   * @see #createServerSocket(int port, SSLParameters)
   * @see #createServerSocket(int port, int backlog, SSLParameters)
   */
  public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress,
                  SSLParameters sslParameters
  )
  throws IOException,SecureSocketException {
   return _createServerSocket(port, backlog, ifAddress, sslParameters);
  }

  // Internal API.
  private ServerSocket _createServerSocket(int port, int backlog, InetAddress ifAddress,
                       SSLParameters sslParameters
  )throws IOException,UnknownHostException,SecureSocketException
  {
   validateInt(port,"port"); validateInt(port,"backlog");
   
   // Create the SSLContext from the parameters and take its server socket factory.
   SSLServerSocketFactory AXSSLServerSocketFactory =
     SecureSocketsUtils.createSSLContext(sslParameters).getServerSocketFactory();
   
   SSLServerSocket  AXSSLServerSocket =(SSLServerSocket)
   AXSSLServerSocketFactory.createServerSocket(port, backlog, ifAddress);
   // note: We could check the .. java.net.ServerSocket( .. ) for more info about binding
   //       port numbers.
  
   // Additional behavior enabled.. 
   String proto = sslParameters.getProtocol();
   if  (proto.equals("TLSv1")) AXSSLServerSocket.setEnabledProtocols(new String[]{"TLSv1"});
   else if (proto.equals("SSLv3")) AXSSLServerSocket.setEnabledProtocols(new String[]{"SSLv3"});
   
   // Client certificate authentication is not required.
   AXSSLServerSocket.setNeedClientAuth(false);
   
   return AXSSLServerSocket; 
   
  }
 
  // Internal API: Validate integer for negative numbers.
  private void validateInt(int port, String portname) { if (port < 0) {
     throw new IllegalArgumentException(Package.errors.getText("illegal-value", new Object[]{portname,""  + port}));
    }
  }
 
  // Internal API: call whenever ready to support this configuration.  
  private void setCipherSuites(SSLServerSocket AXSSLServerSocket,CipherSuite[] cipherSuites) {
    int cipher_size = cipherSuites.length;
    List cipher_list = new ArrayList();
    for(int i = 0;i<cipher_size; ++i) cipher_list.add(cipherSuites[i].getCipherSuiteIdentifier());
    if (cipher_size > 0) {
      AXSSLServerSocket.setEnabledCipherSuites((String[])cipher_list.toArray(new String[cipher_list.size()]));
    }
  }
  
}
