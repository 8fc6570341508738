/*
 * Holds this package's name and two TextManager instances: errors is built under "Error" with the
 * parent xmlaccess package's errors as third argument, while texts, under "Text", passes null
 * there.
 */
package com.raldevik.util.xmlaccess.utils;

public final class Package
{
	private Package(){}

	public static final java.lang.String NAME =
			    "com.raldevik.util.xmlaccess.utils";

	public static final com.raldevik.util.text.TextManager errors =
			com.raldevik.util.text.TextManager.getTextManager(
					NAME,
					"Error",
					com.raldevik.util.xmlaccess.Package.errors,
					Package.class);

	public static final com.raldevik.util.text.TextManager texts =
			com.raldevik.util.text.TextManager.getTextManager(
					NAME,
					"Text",
					null,
					Package.class);
}
