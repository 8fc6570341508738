package com.raldevik.util.xmlaccess.functions;

import com.raldevik.util.text.TextManager;

/**
 * Contains classes defining the functions implemented by this
 * package
 *
 * @see Package#errors
 */
public final class Package {

    /** The package name. This is used to get the text manager. */
    public static final String NAME =
    "com.raldevik.util.xmlaccess.functions";

     /** Get the TextManager for this library package. **/
     public static final TextManager errors =
        TextManager.getTextManager(
        NAME, "Error",
        // Use super-package texts as default messages
        com.raldevik.util.xmlaccess.Package.errors,
         // Message text storage paths relative to current class
         Package.class);

     /** private constructor **/
     private Package() { }

}
