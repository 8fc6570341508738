/*
 * Builds XPath destinations by parsing the expression text into XPathDestinationImpl, using append
 * mode unless a mode is given. It also maps the mode names to the integer mode constants.
 */
package com.raldevik.util.xmlaccess;

import javax.xml.transform.TransformerException;

/**
 * Factory to generate XPath destinations.
 *
 *
 */
public final class XPathDestinationFactory {
    
    /**
     * These are the values getMode returns; create without a mode argument uses MODE_APPEND.
     */
    public static final int MODE_APPEND = 1;
    public static final int MODE_REPLACE = 2;

    private XPathDestinationFactory() { }
    
    public static XPathDestination create( String expression,
                                           NamespaceResolver res
    ) throws TransformerException {
        return create(expression, res, MODE_APPEND);
    }

    public static XPathDestination create(String expression,
                                          NamespaceResolver res,
                                          int mode) throws TransformerException {
        return new XPathDestinationImpl(expression, res, mode);
    }

    /**
     * Matching is exact and case-sensitive: "append" gives 1 and "replace" gives 2, while null,
     * "Append" or any other text falls through to the exception.
     */
    public static int parseMode(String mode) throws TransformerException {

        if (mode != null) {
            if (mode.equals("append"))
                return MODE_APPEND;
            else if (mode.equals("replace"))
                return MODE_REPLACE;
        }
        throw new TransformerException("invalid xpath destination update " +
                    "mode " + (mode == null ? "(null)" : mode) + ": " +
                    "valid modes are \"append\" and \"replace\"");

    }

}
