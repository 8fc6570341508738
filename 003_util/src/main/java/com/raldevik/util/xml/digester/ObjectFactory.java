package com.raldevik.util.xml.digester;

import org.w3c.dom.Node;

/**
 * a factory interface used by Digester to construct objects from
 * XML nodes.
 * 
 * @see StandardDigester#addRule
 */
public interface ObjectFactory {


    /**
     * create an object from an XML node
     * @param dig   the Digester requestion this instantiation
     * @param node  the XML node to use in constructing the object.
     * @return  an object or null if one cannot be constructed.
     */
    public Object newInstance(Digester dig, Node node);

    
}
