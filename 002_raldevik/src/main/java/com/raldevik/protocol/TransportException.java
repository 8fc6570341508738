package com.raldevik.protocol;

/**
 * A request could not be carried to its server or its answer read back (connection refused,
 * timeout). Not an IOException, so that callers can catch the two apart.
 */
public class TransportException extends Exception {

	public TransportException(String message) {
		super(message);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
