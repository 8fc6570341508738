package com.raldevik.util.xmlschema;

import com.raldevik.util.Extension;
import com.raldevik.util.text.TextManager;

/**
 * This class provides several package-global utility attributes and routines.
 * In particular, it provides information critical for locating textual information.
 *
 * This class provides routines to access resources.
 */

public final class Package
{
	/** Package name. */
	public static final String NAME = "com.raldevik.util.xmlschema";

	/** Hide the constructor. */
	private Package()	{}


	/**
	 * Error text manager.
	 */
	public final static TextManager errors
		= TextManager.getTextManager(Package.NAME, "Error", null, Package.class);

	/** Indicator to see if the honor external encoding property has been fetched. */
	private static boolean fetchedEncodingProperty = false;
	/** Indicator controlling whether external encodings are honored. */
	private static boolean honorEncoding;

	/**
	 * Obtain system property determining whether to honor document encodings.
	 * The default value is false.
	 * @return true if external encodings should be honored.
	 */
	public static boolean getHonorExternalEncoding()
	{
		// The property is read once and then cached. When it is not set, the value defaults to
		// false.
		if (!fetchedEncodingProperty)
		{
			honorEncoding =
				Extension.getBooleanProperty(
					"com.raldevik.DocumentReader",
					"honor.external.encoding",
					false,
					Package.class);

			fetchedEncodingProperty = true;
		}

		return honorEncoding;
	}

	/**
	 * Allow parameter to be refetched.
	 */
	public static void resetFetchProperty()
	{
		// Only clears the flag. The cached value stays until the next getHonorExternalEncoding
		// call reads the property again.
		Package.fetchedEncodingProperty = false;
	}
}
