/*
 * Wraps either a located resource URL or an already open stream together with a string naming it;
 * openStream() returns the stored stream when there is one, and otherwise opens a new connection
 * to the URL and wraps it in FullyBufferedInputStream.
 */
package com.raldevik.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourceURL
{
    private URL theURL;
    private String theUrlString;
    private InputStream theStream;

    public ResourceURL(URL url)
    {
        theURL = url;
        theUrlString = url.toString();
    }

    public ResourceURL(InputStream strm, String url)
    {
        theUrlString = url;
        theStream = strm;
    }

    public InputStream openStream() throws java.io.IOException
    {
        // A stream passed to the constructor is returned as is, so repeated calls hand back that
        // same stream rather than a new one.
        if(theStream != null)
            return theStream;
        
        URLConnection uconn = theURL.openConnection();

        // turn caches off for resources read from a jar
        if (theURL.getProtocol().equals("jar"))
        {
            uconn.setUseCaches(false);
        }
        return new FullyBufferedInputStream(uconn.getInputStream());
    }

    public String toString()
    {
        return theUrlString;
    }

    public String getPath()
    {
        return theURL.getPath();
    }
}
