package com.raldevik.util.wsdl;

/**
 * The <code>ExtensionFactory</code> interface is implemented
 * to register extensions with special processes.
 */
public interface ExtensionFactory
{
    /**
     * Returns the namespace URI of the extension element handled by this factory.
     */
    String getExtensionNamespaceURI();
    /**
     * Returns the local name of the extension element handled by this factory.
     */
    String getExtensionLocalName();

}
