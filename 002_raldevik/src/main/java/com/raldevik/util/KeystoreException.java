package com.raldevik.util;

/** IS-MARKER The only requirement
    of a keystore exception is that
    it have a cause.
*/
public interface KeystoreException 
    extends ThrowableWithCause
{
}
