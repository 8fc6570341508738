package com.raldevik.util;

/**
 * A URL without an authority component which can be compared to other
 * AuthorityFreeURLs to see if they refer to the same resource.
 *
 */
public class AuthorityFreeURL
{
    private String scheme;
    private String path;

    /**
        @param caseInsensitive    Should the URL match in case insensitive resources.
    */
    public AuthorityFreeURL( String url, boolean caseInsensitive ) {
        // "*" gets scheme and path both "*". Equality is plain string comparison, so it equals
        // only another "*" URL and does not match any other URL.
        if( url.equals("*") ) {
            scheme = "*";
            path = "*";
        } else {
            int colon = url.indexOf(':');
            // Input without a colon is rejected. A null url throws NullPointerException at equals
            // above.
            if( colon == -1 )
                throw new IllegalArgumentException( "Invalid URL '" + url + "'" );
            // The scheme is always lower-cased. The path is lower-cased only when caseInsensitive
            // is set.
            scheme = url.substring(0, colon).toLowerCase();
            path = UriUtil.getPathAndQuery(url);
            if( caseInsensitive )
                path = path.toLowerCase();
        }
    }

    public int hashCode() {
        // This uses the same two fields as equals, so equal URLs hash alike.
        return scheme.hashCode() + path.hashCode();
    }

    public boolean equals(Object other) {
        if( !(other instanceof AuthorityFreeURL) ) {
            return false;
        }

        AuthorityFreeURL otherAFU = (AuthorityFreeURL)other;
        return otherAFU.scheme.equals(scheme) && otherAFU.path.equals(path);
    }
}
