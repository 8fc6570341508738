package com.raldevik.util.xmlschema;

import java.io.IOException;
import java.io.InputStream;

/**
 * getFinalURI returns the URI passed to the finder, not a redirected one.
 */
public interface XSUriResource
{
  /**
   * return the char encoding of this resource if one was specified. 
   */
  String getEncoding() throws IOException;
  
  /**
   * return the InputStream for this import.
   */
  InputStream getInputStream() throws IOException;
  
  /**
   * return the original URI passed to the finder to return this resource.
   */
  String getFinalURI();
}
