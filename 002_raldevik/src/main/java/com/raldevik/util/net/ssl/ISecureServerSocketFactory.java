package com.raldevik.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Interface to factory to allow different implementations for creating secure
 * server sockets.
 *
 */

public interface ISecureServerSocketFactory {

    /**
     * Creates an SSLServerSocket using the configuration specified.
     * This will listen on all local interfaces using a default queue length.
     *
     * @param port port for socket to listen to
     * @param parameters the SSL parameters from which to obtain socket
     *  factory and protocol and cipher suite values.
     * @return the newly created SSLServerSocket
     *
     * @throws IOException if an IO error occurred
     * @throws SecureSocketException If the SSL configuration specified is not
     *                               valid or not available
     *
     */
    public ServerSocket createServerSocket(final int port, final SSLParameters parameters)
        throws IOException, SecureSocketException;

    /**
     * Creates an SSLServerSocket using the configuration specified. This version
     * of this method will listen on all local interfaces concurrently
     *
     * @param port port for socket to listen to
     * @param backlog the backlog (queue length) for the socket
     * @param parameters the SSL parameters from which to obtain socket
     *  factory and protocol and cipher suite values.
     * @return the newly created SSLServerSocket
     *
     * @throws IOException if an IO error occurred
     * @throws SecureSocketException If the SSL configuration specified is not
     *                               valid or not available
     */
    public ServerSocket createServerSocket(final int port, final int backlog,
                                            final SSLParameters parameters)
        throws IOException, SecureSocketException;

    /**
     * Creates an SSLServerSocket using the specified configuration. This
     * version of this method allows you to specify a particular interface to
     * listen on (as opposed to all interfaces where this SSLServerSocket is
     * running).
     *
     * @param port port for socket to listen to
     * @param backlog the backlog (queue length) for the socket
     * @param address InetAddress for which to create an SSLServerSocket on
     * @param parameters the SSL parameters from which to obtain socket
     *  factory and protocol and cipher suite values.
     * @return the newly created SSLServerSocket
     *
     * @throws IOException if an error occurred while creating the socket
     * @throws SecureSocketException If the SSL configuration specified is not
     *                               valid or not available
     */
    public ServerSocket createServerSocket(final int port, final int backlog,
                                            final InetAddress address,
                                            final SSLParameters parameters)
        throws IOException, SecureSocketException;
}
