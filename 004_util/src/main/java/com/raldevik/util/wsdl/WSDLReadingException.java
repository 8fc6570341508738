package com.raldevik.util.wsdl;

import com.raldevik.util.ExceptionWithCause;
import com.raldevik.util.ThrowableWithCause;

/**
 * A general error that is reported when using the WSDLReader API.
 */
public class WSDLReadingException extends ExceptionWithCause implements ThrowableWithCause {
    /**
     * Create an exception containing no information
     */
    public WSDLReadingException() {
    }

    /**
     * Create an exception containing the specified message
     *
     * @param message The message
     */
    public WSDLReadingException(String message) {
        super(message);
    }

    /**
     * Create an exception containing the specified message and cause
     *
     * @param message The message
     * @param cause   The root cause
     */
    public WSDLReadingException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Create an exception containing the specified cause
     *
     * @param cause The root cause
     */
    public WSDLReadingException(Throwable cause) {
        // The cause's text becomes the message. A null cause gives a null message instead of a
        // NullPointerException.
        super(cause == null ? null : cause.toString(), cause);
    }
}
