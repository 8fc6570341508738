/*
 * Unchecked exception that PKIXTrustModel throws for bad trust settings or chains that fail
 * building or validation.
 */
package com.raldevik.util.net.ssl;

public class TrustModelException extends RuntimeException {

	public TrustModelException (String a_message) {
		super (a_message);
	}

	public TrustModelException (Throwable a_nested) {
		super (a_nested);
	}

	public TrustModelException (String a_message, Throwable a_nested) {
		super (a_message, a_nested);
	}
}
