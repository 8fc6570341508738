package com.raldevik.util;

/**
 * Utilities for retrieving exception information.
 *
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
        // Never instantiated
    }


    /**
     * Gets the text message from the Throwable.
     *
     * @param t Non-null input throwable object.
     *
     * @return  the message as computed by ObjectUtil.getMessage.
     */
    public static String getMessage(Throwable t) {
        // Delegates entirely to ObjectUtil, so both entry points produce identical text.
        return ObjectUtil.getMessage(t);
    }

}
