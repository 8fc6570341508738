package com.raldevik.protocol.mime;

import com.raldevik.util.tracelogging.APLogManager;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A MIME type such as text/xml; charset="UTF-8", read from a Content-Type. Parameter names match
 * without regard to case, and quoted values are unquoted.
 */
public class MimeType {

	public static final Logger s_logger = APLogManager.getLogger("com.raldevik.protocol.mime");

	private final Map params = new HashMap();

	public MimeType(String text) throws MimeTypeFormatException {
		String[] parts = text.split(";");
		int slash = parts[0].indexOf('/');
		if (slash <= 0 || slash == parts[0].trim().length() - 1)
			throw new MimeTypeFormatException("Not a MIME type: " + text);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0)
				throw new MimeTypeFormatException("Parameter without a value in: " + text);
			String value = parts[i].substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			params.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ENGLISH), value);
		}
	}

	/** The value of the parameter, or null. */
	public String getParam(String name) {
		return (String) params.get(name.toLowerCase(Locale.ENGLISH));
	}
}
