package com.raldevik.util.security.keystore;

import java.util.Iterator;

/**
 * Interface to get keys' data
 * 
 * This returns KeyData
 */
public interface KeyReader
{
    /**
     * Iterates over the KeyData entries of the current key set.
     */
    public Iterator getKeys();
}
