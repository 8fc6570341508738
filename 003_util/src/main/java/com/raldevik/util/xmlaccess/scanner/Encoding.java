package com.raldevik.util.xmlaccess.scanner;

import java.util.Locale;
import org.apache.xerces.util.EncodingMap;

/**
 * Translates between the standard (IANA) names of encodings and Java's names. A name with no
 * translation, and null, pass through unchanged.
 */
public final class Encoding {

	private Encoding() {
	}

	public static String toJava(String standardName) {
		if (standardName == null)
			return null;
		String javaName = EncodingMap.getIANA2JavaMapping(standardName.toUpperCase(Locale.ENGLISH));
		return (javaName == null) ? standardName : javaName;
	}

	public static String toStandard(String javaName) {
		if (javaName == null)
			return null;
		String standardName = EncodingMap.getJava2IANAMapping(javaName);
		return (standardName == null) ? javaName : standardName;
	}
}
