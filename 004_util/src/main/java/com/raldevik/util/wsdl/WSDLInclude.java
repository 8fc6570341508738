package com.raldevik.util.wsdl;

import com.raldevik.util.RewindableStream;
import com.raldevik.util.xmlaccess.DocumentInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * A representation of an imported or included document.
 */
public class WSDLInclude implements Comparable {
    /**
     * m_uri is the identity used by hashCode, equals and compareTo, so those three require it to
     * be non-null, although getAbsoluteUri tolerates null.
     */
    String m_uri;
    DocumentInstance m_doc;
    RewindableStream m_strm;

    WSDLInclude(URI uri, DocumentInstance doc) {
        m_uri = uri.toString();
        m_doc = doc;
    }

    WSDLInclude(String uri, DocumentInstance doc) {
        m_uri = uri;
        m_doc = doc;
    }

    WSDLInclude(String uri) {
        m_uri = uri;
    }

    /**
     * Get the absolute URI of the imported or included document
     *
     * @return the absolute URI of the imported or included document
     */
    public String getAbsoluteUri() {
        if (null == m_uri) return "<none>";
        return m_uri;
    }

    /**
     * Get the hash code
     *
     * @return the hash code
     */
    public int hashCode() {
        return m_uri.hashCode();
    }

    /**
     * Compare object equality
     *
     * @param obj The object to compare against
     * @return true if equal, false otherwise
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof WSDLInclude)) return false;
        WSDLInclude other = (WSDLInclude)obj;
        return m_uri.equals(other.m_uri);
    }

    /**
     * Compare two includes for sorting.
     *
     * @param obj the object to compare against
     * @return a negative value, zero, or a positive value, according to the compared nature of this object
     */
    public int compareTo(Object obj) {
        WSDLInclude other = (WSDLInclude)obj;
        return m_uri.compareTo(other.m_uri);
    }

    InputStream setInputStream(InputStream strm) {
        // The raw stream is wrapped so that its contents can be replayed later by getString.
        m_strm = new RewindableStream(strm, true);
        // Close calls are set to be ignored on this shared stream, because getString later rewinds
        // it and reads it again.
        m_strm.setIgnoreClose(true);
        return m_strm;
    }

    /**
     * Get an input stream which will yield a copy of the included documents contents.
     *
     * @return the input stream
     */
    public InputStream getInputStream() {
        return m_strm;
    }

    /**
     * Get the DocumentInstance for the imported or included document.
     * This may return null if we have not been able to be verified.
     *
     * @return the DocumentInstance
     */
    public DocumentInstance getDocumentInstance() {
        return m_doc;
    }

    /**
     * Get the contents of the included document as a string.
     * The contents of the document will be returned exactly as
     * it was found in the original WSDL.
     * The *only* catch is that if the document is characterized,
     * the returned document will be encoded in UTF-8.
     *
     * @return the contents of the document as a string
     * @throws IOException if it happens
     */
    public String getString() throws IOException {
        StringBuffer buf = new StringBuffer();
        InputStream strm;
        // A parsed document takes precedence, and its source bytes are read instead of the raw
        // stream.
        if (m_doc != null) {
            strm = new ByteArrayInputStream(m_doc.getSource());
        } else {
            // With neither a document nor a stream, the contents are the empty string.
            if (m_strm == null) return "";
            m_strm.rewind(true);
            strm = m_strm;
        }
        // The bytes are always decoded as UTF-8, whatever encoding the document declares.
        InputStreamReader reader = new InputStreamReader(strm, "UTF-8");
        char[] line = new char[4096];
        int len;
        while ((len = reader.read(line, 0, 4096)) != -1) buf.append(line, 0, len);
        return buf.toString();
    }
}
