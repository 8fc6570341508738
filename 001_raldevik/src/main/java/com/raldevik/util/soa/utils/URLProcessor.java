package com.raldevik.util.soa.utils;

import com.raldevik.util.UriCanonicalizer;

import java.net.URISyntaxException;

/**
 * This class provides static helper methods for dealing with Webservice urls.
 */
public class URLProcessor {
    private static boolean _apDoNotTranslate;

    // Don't create one of me.
    private URLProcessor() { ; }

    public static String getRelativeURL(String base, String child) {
        //If the child is nested under the 'base' url after normalization, strip it from the
        // beginning of that child url; if it isn't, return null.
        base = makeCanonical(base);
        child = makeCanonical(child);

        if (! child.startsWith(base)) {
            //Ensure that the path of the child url begins with the path of the base url.

            int basePath = getPathIndex(base);
            int childPath = getPathIndex(child);

            // Compares the whole base path with the child path at the same position. If either URL
            // has no path, the index is -1 and the match fails.
            if (!base.regionMatches(basePath, child, childPath, base.length() - basePath)) {
                return null;
            }

            // Retry the comparison on the canonicalized forms of both urls.
            try {
                // If canonicalizing throws, the retry below uses the forms from makeCanonical.
                base = UriCanonicalizer.canonicalize( base, true, false, true, true, true);
                child = UriCanonicalizer.canonicalize( child, true, false, true, true, true);
            } catch (URISyntaxException ignore) {}

            if (! child.startsWith(base)) {
                return null;
            }
        }

        //What's left after removing the 'base' from the front of the child string must begin
        // with a '/'; otherwise return null. Strip the '/' off and return the relative string.
        String relative = child.substring(base.length());
        if (relative.length() == 0 || relative.charAt(0) != '/') {
            return null;
        }
        return relative.substring(1);
    }

    public static String makeCanonical(String url) {
        int last = url.length() - 1;
        if (last >= 0 && url.charAt(last) == '/') {
            int slash;
            for (slash = last; slash >= 0 && url.charAt(slash) == '/'; slash--) ;
            return url.substring(0, slash + 1);
        }
        return url;
    }

    // Index of the first '/' past the "//" that follows the scheme, or -1.
    private static int getPathIndex(String url) {
        int firstSlash = url.indexOf('/');
        if (firstSlash == -1) {
            return -1;
        }
        return url.indexOf('/', firstSlash + 2);
    }

}
