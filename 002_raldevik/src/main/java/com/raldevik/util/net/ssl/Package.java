package com.raldevik.util.net.ssl;

import com.raldevik.util.text.TextManager;

/**
 * Defines the name package and holds Package level constants. The constants
 * could be accessible by other classes in the package.
 */
public final class Package {
	/**
	 * Also the resource bundle name for the error texts, so the bundle must stay under this
	 * package name.
	 */
	public static final String NAME = "com.raldevik.util.net.ssl";

	/** text manager for the externalized error messages. */
    	public static final TextManager errors = TextManager.getTextManager (
    		NAME, //resource bundle name
    		"Error",
    		null,  // locale
    		Package.class);  // a class to derive a class loader from

    	/** Should not be instantiated. */
    	private Package () { }
}
