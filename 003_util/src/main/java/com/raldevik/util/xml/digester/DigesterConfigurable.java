package com.raldevik.util.xml.digester;

import org.w3c.dom.Node;

/**
 * a factory class can implement this interface to configure itself
 * based on the value of a given XML node.
 */
public interface DigesterConfigurable {

    /**
     * configure this class using the information in the given node
     * @param dig   the digester used to perform the configuration
     * @param n     the XML node containing configuration hints
     */
    public void configure(Digester dig, Node n);

}
