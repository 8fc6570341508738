package com.raldevik.util.net.ssl;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

/**
 * A base class for a X509 based Trust Manager that supports trust model object.
 */
public abstract class BaseX509TrustManager implements X509TrustManager {

    /** Translate flag */
    private static boolean _apDoNotTranslate;

    protected Map params = new HashMap();

    /**
     * Constructor to evaluate the arguments and building the necessary
     * variables and data structures to be used during the course of the
     * processing of the trust.
     *
     * @param trustManagerParams Parameters that are required by the
     *                           implementation to be able to initialize an instance.
     */
    protected BaseX509TrustManager(final Map trustManagerParams) {
        if (null == trustManagerParams) {
            throw new NullPointerException(
                    Package.errors.getText("null-argument", "Trust Manager Parameters"));
        }
        this.params.putAll(trustManagerParams);
        init();
    }

    /**
     * Initializes the variables and data structures required.  This function is
     * called by the constructor, and implemented by the actual manager
     * implementation.
     */
    protected abstract void init();

}
