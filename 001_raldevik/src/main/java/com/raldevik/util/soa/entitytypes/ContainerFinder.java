/*
 * Turns an import's namespace and location into a readable source.
 */
package com.raldevik.util.soa.entitytypes;

import org.xml.sax.InputSource;

public interface ContainerFinder
{
  InputSource find(String targetNamespace, String location) throws ContainerException;
}
