/*
 * Serves documents from an in-memory WSDL collection element to the schema URI-resolution
 * interface. The constructor indexes file children in the amf namespace by their lowercased url
 * attribute, and lookups lowercase the requested URI, so matching ignores case. Each read
 * re-encodes the element's text as UTF-8 bytes.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.ByteOutputStream;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlschema.XSUriFinder;
import com.raldevik.util.xmlschema.XSUriResource;
import com.raldevik.util.xmlschema.XSUriResourceSimple;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.w3c.dom.Element;

public class WSDLCollectionFinder implements XSUriFinder
{
    HashMap m_map = new HashMap();

    WSDLCollectionFinder(Element files)
    {
        for (Element child = DOM.getFirstChildElement(files); child != null; child = DOM.getNextElement(child))
        {
            if (DOM.isNodeNamed(child, "http://namespace.raldevik.com/amf", "file"))
            {
                String url = child.getAttribute("url");
                // A later file with the same lowercased url replaces an earlier one.
                if (url != null)
                    m_map.put(url.toLowerCase(), child);
            }
        }
    }

    public InputStream getInputStream(String uri) throws IOException
    {
        Element file = (Element)m_map.get(uri != null ? uri.toLowerCase() : uri);

        // An unknown URI is reported as an IOException, not as a null stream.
        if (file == null)
            throw new IOException("URI '" + uri + "' not found in wsdlCollection.");

        ByteOutputStream bytes = new ByteOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(bytes, "UTF-8");
        String doc = DOM.getText(file);
        int len = doc.length();
        writer.write(DOM.getText(file), 0, len);
        writer.flush();

        return bytes.getInputStream();
    }

    public XSUriResource getResource(String uri) throws IOException
    {
        // The UTF-8 label matches the writer encoding used in getInputStream.
        return new XSUriResourceSimple(uri, "UTF-8", getInputStream(uri));
    }
}
