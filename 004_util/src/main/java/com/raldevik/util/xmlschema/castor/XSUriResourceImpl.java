/*
 * Opens a URL connection once, in the constructor, and keeps its stream, the charset parameter of
 * its Content-Type and the connection's URL. The getters only return these fields, so every call
 * returns the same stream.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.protocol.mime.MimeType;
import com.raldevik.protocol.mime.MimeTypeFormatException;
import com.raldevik.util.xmlschema.XSUriResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class XSUriResourceImpl implements XSUriResource {
    InputStream m_strm;
    String m_charset;
    String m_uri;

    public XSUriResourceImpl(String uri) throws IOException {
        URL url = new URL(uri);
        URLConnection connection = url.openConnection();
        
        String ct = connection.getContentType();
        if (ct != null) {
            try {
                MimeType mt = new MimeType(ct);
                m_charset = mt.getParam("charset");
            }
            catch (MimeTypeFormatException e) {
                // A malformed Content-Type is only logged, which leaves m_charset null, the same
                // as when no header is present.
                MimeType.s_logger.fine("Exception : " + e + " with type " + ct);
            }
        }
        
        m_strm = connection.getInputStream();
        // Read after getInputStream has made the connection, and returned by getFinalURI.
        m_uri = connection.getURL().toExternalForm();
    }

    public String getEncoding() throws IOException {
        return m_charset;
    }

    public String getFinalURI() {
        return m_uri;
    }

    public InputStream getInputStream() throws IOException {
        return m_strm;
    }
}
