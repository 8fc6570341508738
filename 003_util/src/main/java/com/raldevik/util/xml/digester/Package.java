package com.raldevik.util.xml.digester;

import com.raldevik.util.text.TextManager;

/**
 * the com.raldevik.util.xml.digester package namespace (and other
 * package-wide constants).
 */
public final class Package {

    /**
     * Holds only constants and is never instantiated.
     */
    private Package() { }
    
    /**
     * Also serves as the base name of the error text lookup below.
     */
    public static final String NAME = "com.raldevik.util.xml.digester";

    /**
     * a collection of localized text strings for this package's error 
     * messages.
     */
    public static final TextManager errors
        = TextManager.getTextManager(NAME,"Error", 
                                     com.raldevik.util.xml.Package.errors,
                                     Package.class);

}
