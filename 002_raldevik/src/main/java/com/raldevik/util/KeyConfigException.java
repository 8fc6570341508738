/*
 * Exception for key configuration errors; each constructor passes its message, cause and DOM node
 * straight to the matching ConfigException constructor and adds nothing of its own.
 */
package com.raldevik.util;

import org.w3c.dom.Node;

public class KeyConfigException
    extends ConfigException
{
    public KeyConfigException()
    {
    }

    public KeyConfigException(Node n)
    {
        super(n);
    }

    public KeyConfigException(String message)
    {
        super(message);
    }

    public KeyConfigException(String message, Node n)
    {
        super(message, n);
    }

    public KeyConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public KeyConfigException(String message, Throwable cause, Node n)
    {
        super(message, cause, n);
    }
}
