package com.raldevik.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding and decoding in UTF-8.
 */
public final class URLUtilities
{
    private URLUtilities()
    {
    }

    /**
     * Percent-encodes the text in UTF-8; a space becomes %20.
     */
    public static String encode(String str)
    {
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes %XX escapes and '+' in UTF-8.
     */
    public static String decode(String str)
    {
        try {
            return URLDecoder.decode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
