package com.raldevik.util.security;

import com.raldevik.util.text.TextManager;

/**
 * Per-package information
 */
public final class Package {
    private Package() {}

    /** The Security package name. */
    public static final String NAME = "com.raldevik.util.security";

    /** Error messages. */
    public static final TextManager errors
        = TextManager.getTextManager(NAME, "Error", null, Package.class);
    
}
