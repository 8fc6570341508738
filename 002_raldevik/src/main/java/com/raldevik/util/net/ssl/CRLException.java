package com.raldevik.util.net.ssl;

/**
 * Exception class indicating a higher level crl failure.
 */
public class CRLException extends RuntimeException {

    public CRLException(final String message) {
        super(message);
    }

    public CRLException(final Throwable cause) {
        super(cause);
    }

    public CRLException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
