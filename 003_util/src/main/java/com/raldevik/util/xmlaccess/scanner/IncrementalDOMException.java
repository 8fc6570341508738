package com.raldevik.util.xmlaccess.scanner;

/**
 * Carries a SAXException or IOException met while an incremental DOM reads its nodes, since the DOM
 * methods that trigger the reading cannot throw checked exceptions.
 */
public class IncrementalDOMException extends RuntimeException {

	public IncrementalDOMException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
