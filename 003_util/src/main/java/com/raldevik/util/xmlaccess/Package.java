package com.raldevik.util.xmlaccess;

import com.raldevik.util.text.TextManager;

/**
 * This is the XML Access package, which is used to access
 * and manipulate DOM objects.
 * </p>
 */
public final class Package
{
	// disable constructor
	private Package()
	{}

	/**
	 * Package name.
	 */
	public static final String NAME = "com.raldevik.util.xmlaccess";

	/**
	 * The error messages for this package.
	 */
	public static final TextManager errors =
		TextManager.getTextManager(
			NAME,
			"Error",
			com.raldevik.util.Package.errors,
			Package.class);
}
