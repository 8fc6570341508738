package com.raldevik.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Utility class that wraps the details of connecting to a host with and without
 * connect and read timeouts.
 */
public final class PlainSocketFactory {

    /**
     * Creates a new Socket to connect to a host on a specified port.
     *
     * @param host IP address or name of the host to connect to
     * @param port IP port of the host to connect to
     * @return the created socket.
     * @throws IOException Thrown if there is an underlying network problem.
     * @throws UnknownHostException Thrown if the specified host is invalid
     */
    public Socket createSocket(final String host, final int port)
        throws IOException, UnknownHostException {

        return new Socket(host, port);
    }

    /**
     * Creates a new Socket to connect to a host on a specified port with a
     * specified connect and read timeout value.
     *
     * @param host IP address or name of the host to connect to
     * @param port IP port of the host to connect to
     * @param connectTimeout the number of milliseconds to wait for the
     *                       connection to be established before timing out.  A
     *                       value of 0 means infinite.
     * @param readTimeout  the number of milliseconds to wait for data to
     *                     arrive on the socket before timing out. A value of 0
     *                     means infinite.
     * @return the created socket.
     * @throws IOException Thrown if there is an underlying network problem.
     * @throws UnknownHostException Thrown if the specified host is invalid
     */
    public Socket createSocket(final String host, final int port,
                               final int connectTimeout,
                               final int readTimeout)
            throws IOException, UnknownHostException {

        validateInt(connectTimeout, "Connect Timeout");
        validateInt(readTimeout, "Read Timeout");

        final Socket retval = SocketFactory.getDefault().createSocket();
        try {
            retval.setSoTimeout(readTimeout);
            retval.connect(new InetSocketAddress(host, port),  connectTimeout);
        } catch (IOException e) {
            try {
                retval.close();
            } catch (IOException ignored) {
                // keep the original exception
            }
            throw e;
        }
        return retval;
    }

    /**
     * Helper method that validates if the specified property value is
     * non-negative.
     *
     * @param value Property to validate
     * @param property name of the Property
     * @throws IllegalArgumentException if the property is invalid
     */
    @SuppressWarnings({"MagicNumber"})
    private void validateInt(final int value,
                             final String property) {
        if (value < 0) {
            throw new IllegalArgumentException(
                    Package.errors.getText("illegal-value",
                            new Object[]{property, "" + value}));
        }
    }
}
