/*
 * Resolves schema URIs. getInputStream delegates to Castor's URIUtils, and getResource opens the
 * URI through XSUriResourceImpl, which also reports the charset and the final URI.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSUriFinder;
import com.raldevik.util.xmlschema.XSUriResource;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.net.util.URIUtils;

public class XSUriFinderImpl implements XSUriFinder {
    public InputStream getInputStream(String uri) throws IOException {
        return URIUtils.getInputStream(uri, null);
    }

    public XSUriResource getResource(String uri) throws IOException {
        return new XSUriResourceImpl(uri);
    }
}
