package com.raldevik.util.net.ssl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Representation of a cipher suite. Cipher Suite defines the algorithms that
 * are used to generate keys for both authentication and encryption
 **/
public final class CipherSuite {

    // the map contains all the cipher suites
    private static Map cipherMap = Collections.synchronizedMap(new HashMap());

    /**
     *  Predefined cipher suites
     */
    public static final CipherSuite SSL_RSA_WITH_RC4_128_MD5 =  new CipherSuite("SSL_RSA_WITH_RC4_128_MD5", true);

    public static final CipherSuite SSL_RSA_WITH_RC4_128_SHA =  new CipherSuite("SSL_RSA_WITH_RC4_128_SHA", true);

    public static final CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA =  new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA", true);

    public static final CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA =  new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA", true);

    public static final CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA =  new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA", true);

    public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA =  new CipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA", true);

    public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA =  new CipherSuite("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", true);

    public static final CipherSuite SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA =  new CipherSuite("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", true);

    public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA =  new CipherSuite("SSL_RSA_WITH_DES_CBC_SHA", true);

    public static final CipherSuite SSL_DHE_RSA_WITH_DES_CBC_SHA =  new CipherSuite("SSL_DHE_RSA_WITH_DES_CBC_SHA", true);

    public static final CipherSuite SSL_DHE_DSS_WITH_DES_CBC_SHA =  new CipherSuite("SSL_DHE_DSS_WITH_DES_CBC_SHA", true);

    public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5 =  new CipherSuite("SSL_RSA_EXPORT_WITH_RC4_40_MD5", true);

    public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA =  new CipherSuite("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", true);

    public static final CipherSuite SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA =  new CipherSuite("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", true);

    public static final CipherSuite SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA =  new CipherSuite("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", true);

    public static final CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA =  new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA", true);

    public static final CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA =  new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA", true);

    public static final CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA =  new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA", true);

    public static final CipherSuite SSL_RSA_WITH_NULL_MD5 =  new CipherSuite("SSL_RSA_WITH_NULL_MD5", true);

    public static final CipherSuite SSL_RSA_WITH_NULL_SHA =  new CipherSuite("SSL_RSA_WITH_NULL_SHA", true);

    public static final CipherSuite SSL_DH_anon_WITH_RC4_128_MD5 =  new CipherSuite("SSL_DH_anon_WITH_RC4_128_MD5", true);

    public static final CipherSuite TLS_DH_anon_WITH_AES_128_CBC_SHA =  new CipherSuite("TLS_DH_anon_WITH_AES_128_CBC_SHA", true);

    public static final CipherSuite TLS_DH_anon_WITH_AES_256_CBC_SHA =  new CipherSuite("TLS_DH_anon_WITH_AES_256_CBC_SHA", true);

    public static final CipherSuite SSL_DH_anon_WITH_3DES_EDE_CBC_SHA =  new CipherSuite("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", true);

    public static final CipherSuite SSL_DH_anon_WITH_DES_CBC_SHA =  new CipherSuite("SSL_DH_anon_WITH_DES_CBC_SHA", true);

    public static final CipherSuite SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 =  new CipherSuite("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5", true);

    public static final CipherSuite SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA =  new CipherSuite("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA", true);

    private final String _cipherSuite;
    private final boolean _predefined;

    private CipherSuite(final String cipherSuite, final boolean predefined) {
        _cipherSuite = cipherSuite;
        _predefined = predefined;
        cipherMap.put(cipherSuite, this);
    }


    /**
     * Gets the cipher suite representation for the specified String argument.
     *
     * @param cipher The String cipher suite that needs to be converted in to a
     *               CipherSuite object.
     * @return the CipherSuite Object for the given String.
     */
    public static CipherSuite getInstance(final String cipher) {

        // validate the arguments
        if (cipher == null) {
            throw new IllegalArgumentException(
                    Package.errors.getText("null-argument", "Cipher Suite"));
        }

        // is the cipher suite already defined
        final CipherSuite cipherSuite;
        synchronized (cipherMap) {
            if (cipherMap.containsKey(cipher)) {
                cipherSuite = (CipherSuite) cipherMap.get(cipher);
            }
            else {
                cipherSuite = new CipherSuite(cipher, false);
                cipherMap.put(cipher, cipherSuite);
            }
        }
        return cipherSuite;
    }

    /**
     * @return the array of all the cipher suites available.
     */
    public static CipherSuite[] getAllCipherSuites() {
        return (CipherSuite[]) cipherMap.values().toArray(new CipherSuite[cipherMap.size()]);
    }

    /**
     * @return the array of cipher suite identifiers available
     */
    public static String[] getAllCipherSuiteIdentifiers() {
        return (String[]) cipherMap.keySet().toArray(new String[cipherMap.size()]);
    }

    /**
     * Is the cipher suite object equals
     *
     * @param o the object to compare with
     * @return true if the cipher suites are equal otherwise false
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CipherSuite)) return false;

        final CipherSuite cipherSuite = (CipherSuite) o;

        if (!_cipherSuite.equals(cipherSuite._cipherSuite)) return false;

        return true;
    }

    public int hashCode() {
        return _cipherSuite.hashCode();
    }

    /**
     * @return the String identifier associated with the cipher.
     */
    public String getCipherSuiteIdentifier() {
        return _cipherSuite;
    }

    /**
     * Is the given cipher suite predefined / known
     *
     * @param cipher the cipher suite identifier
     * @return true if the cipher suite is predefined/known , otherwise false
     */
    public static boolean isCipherSuitePredefined(final String cipher) {
        CipherSuite cs;
        return (cs = (CipherSuite) cipherMap.get(cipher)) == null ? false : cs._predefined;
    }


    public String toString() {
        return "Cipher Suite :: " + _cipherSuite
                + " Is Predefined :: " + _predefined;
    }
}
