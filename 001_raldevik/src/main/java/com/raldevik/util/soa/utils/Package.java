/*
 * Holds this package's name and the TextManager for its error texts, which NamespaceGenerator
 * uses.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.text.TextManager;

public final class Package
{
    public static final String NAME = "com.raldevik.util.soa.utils";
    private Package() {}
    public static final TextManager errors =
        TextManager.getTextManager(NAME, "Error", null, Package.class);
}
