package com.raldevik.util.xml;

import com.raldevik.util.text.TextManager;

/**
 * Package-level name and text managers for the com.raldevik.util.xml package,
 * which contains classes used for quick interface to XML format documents.
 */
final public class Package
{
    /**
     * Holds only static managers and cannot be instantiated.
     */
    private Package() { }
    public static final String NAME = "com.raldevik.util.xml";

    /**
     * Built from this package's name and com.raldevik.util.Package.errors.
     */
    public static final TextManager errors =
        TextManager.getTextManager(NAME, "Error", com.raldevik.util.Package.errors, Package.class);
    public static final TextManager texts =
        TextManager.getTextManager(NAME, "Text", com.raldevik.util.Package.getTextManager(), Package.class);
        
}
