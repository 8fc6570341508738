package com.raldevik.util.logging.query;

import com.raldevik.util.text.TextManager;

/**
 * Static directory of common constants for this package, to be referenced by
 * descendant packages
 */
public final class Package {
  
    private Package() {
        super();
    }
    
    public static final String NAME = "com.raldevik.util.logging.query";
    
    public static final TextManager errors =
        TextManager.getTextManager(NAME, "Error", com.raldevik.util.logging.Package.errors, Package.class);
}
