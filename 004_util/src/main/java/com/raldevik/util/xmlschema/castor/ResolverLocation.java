/*
 * Wraps a Castor URILocation so that Castor reads schemas through an XSUriFinder when one is set,
 * and otherwise straight from the absolute URI. The URI getters pass through to the wrapped
 * location. Content goes from getInputStream or getInputSource up to getReader.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSUriFinder;
import com.raldevik.util.xmlschema.XSUriResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.exolab.castor.net.URILocation;
import org.xml.sax.InputSource;

public class ResolverLocation extends URILocation
{
  URILocation m_location;
  XSUriFinder m_finder;
  XSUriResource m_resource;

  public ResolverLocation(URILocation location, XSUriFinder finder)
  {
    m_location = location;
    m_finder = finder;
  }

  public String getAbsoluteURI()
  {
    return m_location.getAbsoluteURI();
  }

  public String getBaseURI()
  {
    return m_location.getBaseURI();
  }

  public InputStream getInputStream() throws IOException
  {
    InputStream rval = null;
    // The finder is asked first. When there is no finder, or it returns null, the absolute URI is
    // opened as a java.net.URL, which throws MalformedURLException for a URI it cannot parse.
    if (m_finder != null)
      rval = m_finder.getInputStream(getAbsoluteURI());
    if (rval == null)
      rval = new java.net.URL(getAbsoluteURI()).openStream();
    return rval;
  }

  public InputSource getInputSource() throws IOException
  {
    if (m_finder != null) {
      XSUriResource res = m_finder.getResource(getAbsoluteURI());
      if (res != null) {
        String encoding = res.getEncoding();
        // The resource's declared encoding is dropped unless the parent package's
        // honor-external-encoding setting is on.
        if (!com.raldevik.util.xmlschema.Package.getHonorExternalEncoding())
          encoding = null;
        InputStream strm = res.getInputStream();
        // With an encoding, the parser gets characters decoded by that charset. Without one, it
        // gets raw bytes and detects the encoding itself.
        if (encoding != null)
          return new InputSource(new InputStreamReader(strm, encoding));
        else
          return new InputSource(strm);
      }
    }
    // Reached when there is no finder or it has no resource for this URI.
    return new InputSource(getInputStream());
  }

  /**
   * Castor reads an imported or included schema through this Reader, with the attributes of other
   * namespaces carried into appinfos as for the schema that imports it.
   */
  public java.io.Reader getReader() throws IOException
  {
    return XSUnhandledAttributes.carry(getInputSource()).getCharacterStream();
  }

  public String getRelativeURI()
  {
    return m_location.getRelativeURI();
  }

} // ResolverLocation
