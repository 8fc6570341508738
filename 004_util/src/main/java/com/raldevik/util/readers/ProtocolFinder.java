package com.raldevik.util.readers;

import com.raldevik.util.xmlschema.XSUriFinder;

/**
 * A custom finder interface for external protocols. Implementors of this interface should register
 * their implementation class using the WSDocumentReader.registerProtocolHandler method.
 */
public interface ProtocolFinder extends XSUriFinder {
}
