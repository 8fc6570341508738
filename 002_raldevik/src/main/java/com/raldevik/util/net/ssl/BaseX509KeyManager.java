package com.raldevik.util.net.ssl;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * A base class for a X509 based Key Manager that supports trust model object.
 */
public abstract class BaseX509KeyManager implements X509KeyManager {

    /** Translate flag */
    private static boolean _apDoNotTranslate;

    protected Map  params = new HashMap();

    /**
     * Constructor to evaluate the arguments and building the necessary
     * variables and data structures to be used during the course of the
     * processing of the trust.
     *
     * @param keyManagerParams Parameters that are required by the
     *                        implementation to be able to initialize an instance.
     */
    protected BaseX509KeyManager(final Map keyManagerParams) {
        if (null == keyManagerParams) {
            throw new NullPointerException(
                    Package.errors.getText("null-argument", "Key Manager Parameters"));
        }
        this.params.putAll(keyManagerParams);
        init();
    }

    /**
     * Initializes the variables and data structures required.  This function is
     * called by the constructor, and implemented by the actual manager
     * implementation.
     */
    protected abstract void init();


}
