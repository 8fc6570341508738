package com.raldevik.util.cache.generic;

/**
 * Raised by a cache and its strategies.
 */
public class CachingException extends Exception
{
    public CachingException(String message)
    {
        super(message);
    }
}
