/*
 * Declares getCause, matching Throwable's method, for types that expose an underlying cause.
 */
package com.raldevik.util;

public interface ThrowableWithCause
{
    public Throwable getCause();
}
