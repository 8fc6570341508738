/*
 * Holds this package's name and its error TextManager, built under "Error" with the parent
 * xmlaccess package's errors passed as third argument.
 */
package com.raldevik.util.xmlaccess.xpdc;

public final class Package
{
	private Package(){}

	public static final java.lang.String NAME =
			    "com.raldevik.util.xmlaccess.xpdc";

	public static final com.raldevik.util.text.TextManager errors =
			com.raldevik.util.text.TextManager.getTextManager(
					NAME,
					"Error",
					com.raldevik.util.xmlaccess.Package.errors,
					Package.class);
}
