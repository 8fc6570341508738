package com.raldevik.util.expression;

import com.raldevik.util.text.TextManager;

/**  
 *  Package level definitions.
 */
public final class Package {
	/*! Define NAME for error handling and to associate the appropriate text files.
	 */
	public static final String NAME = "com.raldevik.util.expression";

	/**
	 * Not instantiable; the class only holds the package name and its error texts, built with the
	 * parent package's error manager.
	 */
	private Package() {}

	/**  Errors class specific to com.raldevik.util.expression.
	 */
	public final static TextManager errors =
		TextManager.getTextManager(NAME, "Error", com.raldevik.util.Package.errors, Package.class);
}
