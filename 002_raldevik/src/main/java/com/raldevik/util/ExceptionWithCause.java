package com.raldevik.util;

/**
 * Base class for exceptions that have a cause and can be unwrapped
 * to report an underlying problem.
 * <p>
 * In an abstract sense this could be viewed as "source exception" or
 * "root cause exception".
 *
 */
public class ExceptionWithCause extends Exception
                                implements ThrowableWithCause {
    
    private static boolean _apDoNotTranslate;

    public ExceptionWithCause() {
        super();
    }

    public ExceptionWithCause(String message) {
        super(message);
    }

    /**
     * Exception keeps the cause for getCause. The detail message becomes the cause's toString, or
     * null if the cause is null.
     */
    public ExceptionWithCause(Throwable cause) {
        super(cause);
    }

    public ExceptionWithCause(String message, Throwable cause) {
        super(message, cause);
    }

}
