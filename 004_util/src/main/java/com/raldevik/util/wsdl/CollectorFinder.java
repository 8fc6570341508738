/*
 * Fetches schema and WSDL resources through a delegate URI finder, recording each fetched URI once
 * in a caller-supplied sorted set of WSDLInclude entries.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlschema.XSSchemaFactory;
import com.raldevik.util.xmlschema.XSUriFinder;
import com.raldevik.util.xmlschema.XSUriResource;
import com.raldevik.util.xmlschema.XSUriResourceSimple;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

public class CollectorFinder implements XSUriFinder
{

  XSUriFinder m_finder;
  TreeSet m_includes;

  CollectorFinder(TreeSet includeMap,
      XSUriFinder finder)
  {
    super();
    m_includes = includeMap;
    // A null finder falls back to the schema factory's default finder.
    if (finder !=null )
      m_finder = finder;
    else
      m_finder = XSSchemaFactory.getDefaultUriFinder();
  }

  public InputStream getInputStream(String uri) throws IOException
  {
    InputStream rval = m_finder.getInputStream(uri);
    rval = includeStrm(uri, rval);
    return rval;
  }

  private InputStream includeStrm(String uri, InputStream strm)
  {
    //WSDL externals and includes are unified. So we don't care about the namespace here
    WSDLInclude includeInfo = new WSDLInclude(uri);
    // Only a URI's first fetch is recorded and gets the stream returned by setInputStream; repeat
    // fetches pass the delegate's stream through unchanged.
    if (!m_includes.contains(includeInfo))
    {
      strm = includeInfo.setInputStream(strm);
      m_includes.add(includeInfo);
    }
    return strm;
  }

  public XSUriResource getResource(String uri) throws IOException
  {
    XSUriResource resource = m_finder.getResource(uri);
    InputStream strm = resource.getInputStream();
    strm = includeStrm(uri, strm);
    // Rebuilt so the caller gets the possibly replaced stream, keeping the delegate's final URI
    // and encoding.
    return new XSUriResourceSimple(resource.getFinalURI(), resource.getEncoding(), strm);
  }

}
