package com.raldevik.util.soap;

import com.raldevik.util.text.TextManager;

/**
  Package information for the com.raldevik.util.soap package.
*/
public final class Package {
    /**
     * Only holds constants, so it is never instantiated.
     */
    private Package() {}
    /** name of this package */
    public static final String NAME = "com.raldevik.util.soap";

    /** the TextManager for this package's error strings */
    public static final TextManager errors = TextManager.getTextManager(NAME, "Error", null, Package.class);
}
