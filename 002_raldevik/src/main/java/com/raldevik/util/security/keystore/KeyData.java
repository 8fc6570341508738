package com.raldevik.util.security.keystore;

/**
 * Key data
 */
public abstract interface KeyData
{
    /**
     * The name of the key (used to request a key)
     */
    public abstract String getName();

    /**
     * The state of the key (used to request a key by state)
     */
    public abstract byte getState();

    /**
     * Get the bytes of the key
     */
    public abstract byte[] getKey();

    /** 
	  * Set the state of the key. 
	  *
	  */
    public abstract void setState(byte state);
}
