package com.raldevik.util.xml.digester;

/**
 * a class representing a rule by which an XML element is mapped to a
 * Java object.
 * 
 */
public class Tag {

    public Tag(String uri, String name, Tag parent)
    {
        this.uri    = uri;
        this.name   = name;
        this.parent = parent;
        hash = "";
        // The hash is the map key: "{urn:a}b" for uri "urn:a" and name "b", or "b" when uri is
        // null.
        if (uri != null) hash = "{" + uri + "}";
        hash += name;
    }


    /**
     * create a tag with a given parent and a given ObjectFactory
     * 
     * @param uri     the namespace URI of the tag's element.
     * @param name    the name of the tag's element.
     * @param parent  the parent tag (indicating that this should apply
     *                  only to element that a children of elements matching
     *                  the parent tag).
     * @param factory the ObjectFactory that should be used processing the
     *                  tag's XML element.
     */
    public Tag(String uri, String name, Tag parent, ObjectFactory factory)
    {
        // Parent Tags are built with the three-argument form and so have no factory.
        this(uri, name, parent);
        this.factory = factory;
    }

    public Tag getNext() 
    {
        return next;
    }

    /**
     * Links to the older rule for the same element; RuleSet sets it when adding a newer rule in
     * front.
     */
    public void setNext(Tag next)
    {
        this.next = next;
    }

    public String getUri()
    {
        return uri;
    }
    
    public String getName() 
    {
        return name;
    }

    public Tag getParent() 
    {
        return parent;
    }

    public ObjectFactory getFactory()
    {
        return factory;
    }

    public String getHash()
    {
        return hash;
    }


    private Tag next;
    private String uri;
    private String name;
    private Tag parent;
    private ObjectFactory factory;
    private String hash;

}
