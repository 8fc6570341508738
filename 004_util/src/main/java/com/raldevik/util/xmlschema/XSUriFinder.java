package com.raldevik.util.xmlschema;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to get an InputStream from a URI
 * 
 * @see com.raldevik.util.xmlschema.castor.XSSchemaImpl
 */
public interface XSUriFinder
{
  /**
   * called by the implementation to retrieve a resource.
   * 
   * @param uri the relative or full URL of the resource
   * @return the InputStream for this import. The stream is assumed 
   * to be in UTF-8.
   */
  InputStream getInputStream(String uri) throws IOException;

  /**
   * called by the implementation to retrieve a resource.
   * 
   * @param uri the relative or full URL of the resource
   * 
   * @return the XSUriResource for this import. 
   */
  XSUriResource getResource(String uri) throws IOException;
}
