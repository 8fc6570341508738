/*
 * Unchecked counterpart of KeystoreConfigException: it carries the KeystoreException marker and
 * forwards each constructor to RuntimeExceptionWithCause.
 */
package com.raldevik.util;

public class KeystoreRuntimeException
    extends RuntimeExceptionWithCause
    implements KeystoreException
{
    public KeystoreRuntimeException()
    {
        super();
    }

    public KeystoreRuntimeException(String message)
    {
        super(message);
    }

    public KeystoreRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
