package com.raldevik.util.net.ssl;

import java.util.HashMap;
import java.util.Map;

/**
 * A base class for a trust model
 */
public abstract class BaseTrustModel implements ITrustModel {

    /**
     * Initialize any of the child classes
     */
    protected abstract void init();

     /** The parameters for this trust model */
     protected Map params = new HashMap();

    /**
     * Constructor for a base trust model class
     *
     * @param trustModelParameters Trust Model Parameters passed in as @{link
     * Map} of parameter name vs its value
     */
    protected BaseTrustModel(final Map trustModelParameters) {
        if (null == trustModelParameters) {
            throw new NullPointerException(
              Package.errors.getText("null-argument", "Trust Model parameters"));
        }

        this.params.putAll(trustModelParameters);
        init();
    }

    }
