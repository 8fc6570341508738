/*
 * Holds HTTP status constants: a table from each code to its "code phrase" text, built once in a
 * static block, and the class a code belongs to.
 */
package com.raldevik.protocol.http;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP constants.
 */
public final class HTTP {

	private HTTP() {
	}

	/** Status codes and their reason phrases (RFC 9110, section 15). */
	public static final class Status {

		private static final Map phrases = new HashMap();
		static {
			// Each entry starts with its three-digit code, which the loop parses with substring(0,
			// 3) as the map key; the value is the whole entry, so 404 maps to "404 Not Found".
			String[] table = { "100 Continue", "101 Switching Protocols", "200 OK", "201 Created", "202 Accepted",
				"203 Non-Authoritative Information", "204 No Content", "205 Reset Content", "206 Partial Content",
				"300 Multiple Choices", "301 Moved Permanently", "302 Found", "303 See Other", "304 Not Modified",
				"305 Use Proxy", "307 Temporary Redirect", "308 Permanent Redirect", "400 Bad Request",
				"401 Unauthorized", "402 Payment Required", "403 Forbidden", "404 Not Found",
				"405 Method Not Allowed", "406 Not Acceptable", "407 Proxy Authentication Required",
				"408 Request Timeout", "409 Conflict", "410 Gone", "411 Length Required",
				"412 Precondition Failed", "413 Content Too Large", "414 URI Too Long",
				"415 Unsupported Media Type", "416 Range Not Satisfiable", "417 Expectation Failed",
				"421 Misdirected Request", "422 Unprocessable Content", "426 Upgrade Required",
				"500 Internal Server Error", "501 Not Implemented", "502 Bad Gateway", "503 Service Unavailable",
				"504 Gateway Timeout", "505 HTTP Version Not Supported" };
			for (String entry : table)
				phrases.put(Integer.valueOf(entry.substring(0, 3)), entry);
		}

		private Status() {
		}

		/** The code with its reason phrase, such as "409 Conflict"; an unknown code alone. */
		public static String getLongDescription(int status) {
			String phrase = (String) phrases.get(Integer.valueOf(status));
			// A code missing from the table comes back as the bare number, so 299 gives "299".
			return (phrase == null) ? String.valueOf(status) : phrase;
		}

		/** The class of the code: 200 for any 2xx. */
		public static int classOf(int status) {
			// Integer division drops the last two digits, so 404 gives 4 * 100 = 400, and 99 gives
			// 0.
			return (status / 100) * 100;
		}
	}
}
