/*
 * Configuration exception that also carries the KeystoreException marker, so callers can catch it
 * together with KeystoreRuntimeException by that one type; every constructor just forwards to
 * ConfigException.
 */
package com.raldevik.util;

import org.w3c.dom.Node;

/** IS-MARKER A common exception type
    that is a keystore exception.
*/
public class KeystoreConfigException
    extends ConfigException
    implements KeystoreException
{
    public KeystoreConfigException()
    {
    }

    public KeystoreConfigException(Node n)
    {
        super(n);
    }

    public KeystoreConfigException(String message)
    {
        super(message);
    }

    public KeystoreConfigException(String message, Node n)
    {
        super(message, n);
    }

    public KeystoreConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
    public KeystoreConfigException(String message, Throwable cause, Node n)
    {
        super(message, cause, n);
    }

}
