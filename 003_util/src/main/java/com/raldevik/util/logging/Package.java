package com.raldevik.util.logging;

import com.raldevik.util.text.TextManager;

/**
 * Contains package constants, in particular, for error handling.
 *
 */

public final class Package
{
	public static final String NAME = "com.raldevik.util.logging";
	private Package() {}
	/**
	 * Error texts are looked up under this package's name, chained to the parent package's error
	 * texts.
	 */
	public static final TextManager errors = TextManager.getTextManager(NAME, "Error",
		com.raldevik.util.Package.errors, Package.class);
}
