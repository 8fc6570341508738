package com.raldevik.util.xml.digester;

import org.w3c.dom.Node;

/**
 * an ObjectFactory that creates String instances from XML elements.
 * 
 */
public class StringFactory
    implements ObjectFactory
{
    /**
     * create a StringFactory with the given description of the element
     * that will become a string.
     * @param description a human-freindly description of the node as a String.
     */
    public StringFactory(String description)
    {
        this.desc = description;
    }

    /**
     * create an new String instance from an element
     */
    public Object newInstance(Digester dig, Node node)
    {
        // Returns the trimmed text, or null after an error when it is missing or all whitespace.
        return dig.getRequiredText(node,desc);
    }

    private String name;
    private String desc;
}
