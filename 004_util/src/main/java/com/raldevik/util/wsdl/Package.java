package com.raldevik.util.wsdl;

import com.raldevik.util.text.TextManager;

/**
 * Package constants. This package contains classes that handle
 * parsing and validating WSDL documents.
 */
public final class Package {

    /** Errors for this package. */
    public static final TextManager errors = TextManager.getTextManager(
        "com.raldevik.util.wsdl", "Error", com.raldevik.util.Package.errors, Package.class);
        
    /** package */
    public static final String NAME = "com.raldevik.util.wsdl";

    /**
     * Constants only; this class cannot be instantiated.
     */
    private Package() {}
}
