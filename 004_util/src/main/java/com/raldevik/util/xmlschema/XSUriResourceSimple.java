/*
 * Carries a resource that a URI finder hands back: the stream, its encoding and the requested URI,
 * stored by the constructor and returned as is by the getters.
 */
package com.raldevik.util.xmlschema;

import java.io.IOException;
import java.io.InputStream;

public class XSUriResourceSimple implements XSUriResource
{
  private InputStream m_strm;
  private String m_encoding;
  private String m_finalUri;
  
  public XSUriResourceSimple(String finalUri, String encoding, InputStream strm)
  {
    m_strm = strm;
    m_encoding = encoding;
    m_finalUri = finalUri; 
  }
  
  /**
   * @see com.raldevik.util.xmlschema.XSUriResource#getEncoding()
   */
  public String getEncoding() throws IOException
  {
    return m_encoding;
  }

  public String getFinalURI()
  {
    return m_finalUri;
  }
  /**
   * @see com.raldevik.util.xmlschema.XSUriResource#getInputStream()
   */
  public InputStream getInputStream() throws IOException
  {
    // Each call returns the same stream instance, so whatever one reader consumes is gone for the
    // next.
    return m_strm;
  }

}
