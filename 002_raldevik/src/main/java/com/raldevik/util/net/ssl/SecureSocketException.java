/*
 * Unchecked exception that SecureSocketsUtils throws when an SSLContext cannot be initialized.
 */
package com.raldevik.util.net.ssl;

public class SecureSocketException extends java.lang.RuntimeException {

	public SecureSocketException (String a_message) {
		super (a_message);
	}

	public SecureSocketException (Throwable a_nested) {
		super (a_nested);
	}

	public SecureSocketException (String a_message, Throwable a_nested) { 
		// Keeps the cause so callers can see the underlying failure.
		super (a_message, a_nested);
	}
}
