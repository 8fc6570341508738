package com.raldevik.util.net.ssl;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a secure protocol.
 */
public final class SecureProtocol {
    /**
     * Must stay declared before the constants below. Static initializers run in text order, and
     * each constructor registers itself here, so the map would be null at that point and class
     * initialization would fail.
     */
    private static Map allProtocols = new HashMap();

    public static final SecureProtocol SSLv2Hello = new SecureProtocol("SSLv2Hello");
    public static final SecureProtocol SSLv2      = new SecureProtocol("SSLv2");
    public static final SecureProtocol SSLv3      = new SecureProtocol("SSLv3");
    public static final SecureProtocol SSL        = new SecureProtocol("SSL");
    public static final SecureProtocol TLS        = new SecureProtocol("TLS");
    public static final SecureProtocol TLSv1      = new SecureProtocol("TLSv1");
    public static final SecureProtocol SSL_TLS    = new SecureProtocol("SSL_TLS");

    private final String _protocol;

	/**
	 * Constructor.
	 *
	 *  @param p_protocol the string representation of the protocol.
	 */
    private SecureProtocol (final String p_protocol) {
        this._protocol = p_protocol;
        allProtocols.put(p_protocol, this);
    }

	/**
	 * Returns the string identifier for this secure protocol instance.
	 *
	 * @return the string identifier.
	 */
    public String getProtocolIdentifier () {
        return this._protocol;
    }

    /**
     * Returns all known secure protocols.
     */
    public static SecureProtocol[] getAllSecureProtocols () {
        // Both arrays follow HashMap iteration order, not declaration order.
        return (SecureProtocol[]) allProtocols.values().toArray(new SecureProtocol[allProtocols.size()]);
    }

	/**
	 * Returns the identifiers of all known secure protocols.
	 */
    public static String[] getAllSecureProtocolIdentifiers () {
        return (String[]) allProtocols.keySet().toArray(new String[allProtocols.size()]);
    }

    /**
     * Determines whether this instance is identical to the one specified.
     *
     * @param p_object the object to be compared.
     *
     * @return true if equal, false otherwise.
     */
	public boolean equals (final Object p_object) {
		if (this == p_object) {
            return true;
        }
        if (!(p_object instanceof SecureProtocol)) {
        	return false;
        }

		final SecureProtocol secureProtocol = (SecureProtocol) p_object;

		if ( !(this._protocol.equals(secureProtocol._protocol)) ) {
			return false;
		}

		return true;
	}

	/**
	 * Obtains a hashcode for this instance.
	 *
	 * @return the hashcode of this instance.
	 */
	public int hashCode() {
		return this._protocol.hashCode();
	}

	/**
     * Returns the string representation of this instance.
     *
     * @return the string representation.
     */
	public String toString() {
		StringBuffer buffer = new StringBuffer("SecureProtocol");
		buffer.append(
			" :").append("Protocol = ").append(this._protocol);
		return buffer.toString();
	}
}
