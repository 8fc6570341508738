package com.raldevik.util.security;

/**
 * Raised when encrypted data cannot be decrypted or verified.
 */
public class InvalidEncryptionException extends Exception
{
    public InvalidEncryptionException(String message)
    {
        super(message);
    }

    public InvalidEncryptionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
