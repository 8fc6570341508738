/*
 * Holds this package's name and its error and text managers, built at class load.
 */
package com.raldevik.util.readers;

import com.raldevik.util.text.TextManager;

public final class Package {
    public static final String NAME = "com.raldevik.util.readers";

    private Package() {
    }

    public static final TextManager errors =
        TextManager.getTextManager(NAME, "Error", com.raldevik.util.Package.errors, Package.class);

    /**
     * Texts take null where errors take the util package's errors.
     */
    public static final TextManager texts =
        TextManager.getTextManager(NAME, "Text", null, Package.class);
}
