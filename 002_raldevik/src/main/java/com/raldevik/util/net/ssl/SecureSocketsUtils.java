/*
 * Creates an SSLContext from SSLParameters. It tries the protocol identifiers in PROTOCOLS order
 * until the platform recognizes one, then initializes that context with at most one key manager
 * and one trust manager taken from the parameters. The only state is the fixed protocol list.
 */
package com.raldevik.util.net.ssl;

import com.raldevik.util.tracelogging.APLogManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class SecureSocketsUtils {
    private static boolean _apDoNotTranslate;
    private static final Logger logger            = APLogManager.getLogger(SecureSocketsUtils.class.getName());
    // Protocols tried in order when creating an SSL context.
    private static final SecureProtocol[] PROTOCOLS = new SecureProtocol[] {
        SecureProtocol.SSL,
        SecureProtocol.TLS,
        SecureProtocol.SSL_TLS
    };

    private SecureSocketsUtils () { }

    public static SSLContext createSSLContext (SSLParameters a_params) throws SecureSocketException {
        SSLContext sslContext = null;

        if (null == a_params) {
            throw new NullPointerException (Package.errors.getText("null-argument", "SSLParameters"));
        }

        int i = 0;
        // The first success wins. For example, if "SSL" is unsupported but "TLS" is, i reaches 1
        // and the loop breaks there; each failed lookup is logged only at FINE.
        while (i < PROTOCOLS.length) {
            try {
                sslContext = SSLContext.getInstance(PROTOCOLS[i].getProtocolIdentifier());
                break;
            } catch (NoSuchAlgorithmException e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log (Level.FINE,
                                Package.errors.getText("no-alg-found", new Object[] {PROTOCOLS[i].getProtocolIdentifier(), e.getLocalizedMessage()}));
                ++i;
            }
        }

        // sslContext is still null only if all three lookups failed; the message then joins the
        // identifiers as "SSL,TLS,SSL_TLS".
        if (null == sslContext) {
            // none of the "valid" protocols was supported.
            String errorMsg = Package.errors.getText("no-alg-found", new Object[] {getProtocols(), "All of these algorithms are missing."});
            throw new NullPointerException (errorMsg);
        }

        try {
            // A null manager becomes a null array, so the platform uses its default key or trust
            // managers. The null third argument leaves the choice of SecureRandom to the platform.
            sslContext.init ( a_params.getKeyManager() == null ? null : new KeyManager[] { a_params.getKeyManager() },
                              a_params.getTrustManager() == null ? null : new TrustManager[] { a_params.getTrustManager() },
                              null);
            return sslContext;
        } catch (KeyManagementException e) {
            throw new SecureSocketException (Package.errors.getText("error-init-sslctx", e.getLocalizedMessage()));
        }
    }

    /**
     * Joins the identifiers with commas between them and no trailing comma, for the error message.
     */
    private static String getProtocols () {
        StringBuffer protocols = new StringBuffer();
        for (int i=0; i < PROTOCOLS.length; i++) {
            protocols.append (PROTOCOLS[i].getProtocolIdentifier());
            if (i < PROTOCOLS.length - 1)
                protocols.append (",");
        }
        return protocols.toString();
    }
}
