/*
 * Holds this package's name and its error-text manager, which PlainSocketFactory uses for its
 * messages.
 */
package com.raldevik.util.net;

import com.raldevik.util.text.TextManager;

public final class Package {
    private Package() {
    }

    public final static String NAME = "com.raldevik.util.net";

    public final static TextManager errors = TextManager.getTextManager(
            NAME,"Error",null,Package.class);
}
