package com.raldevik.util.xml.deser;

/**
 * Raised when a configuration element cannot be read. Unchecked: it is thrown
 * from methods without a throws clause.
 */
public class DeserializationException extends RuntimeException
{
    public DeserializationException(String message)
    {
        super(message);
    }

    public DeserializationException(Throwable cause)
    {
        super(cause);
    }
}
