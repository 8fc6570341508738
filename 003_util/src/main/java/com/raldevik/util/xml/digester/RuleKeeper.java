package com.raldevik.util.xml.digester;

import java.util.Map;

/**
 * the functions that define a set of digestion rules used ro convert an
 * XML document into Objects.
 * 
 */

public interface RuleKeeper {


    ////  for managing namespace scope
    
    /**
     * pop the top namespace used for child elements off the stack.
     * It is expected that this will be called when an element indicates
     * the end of a namespace scope.
     */
    public String popNamespaceURI();


    /**
     * push a new namespace URI used for child elements onto the stack.
     * It is expected that this will be called when an element indicates
     * the start of a namespace scope.
     */
    public void pushNamespaceURI(String uri);


    /**
     * get the top namespace URI used for child elements.
     */
    public String topNamespaceURI();



    ////  for adding configuration rules

    /**
     * add a mapping of a given XML tag to a given class type to
     * a given parent node.  
     * @param parent  the tag name of the parent XML node; if this starts with
     *                  '#' then the parent is assumed to be a wildcard (the
     *                  location in the node tree does not matter).
     * @param node    the tag name of the node to add a new rule for
     * @param className  the fully-qualified Java classname of the class to
     *                   instantiate
     */
    public void addRule(String parent, String node, String className);


    /**
     * add a mapping of a given XML tag to a given class type.
     * The mapping is applied any part of the document containing
     * the given parent element.
     * @param parent  the tag name of the parent XML node
     *                  If it starts with a '#' character, it is
     *                  interpreted as a wildcard.
     * @param node    the tag name of the node to add a new rule for
     * @param factory  an ObjectFactory to use to create the instance
     *                   of the object represented by the node if 
     *                   the parent tag name matches.
     */
    public void addRule(String parent, String node, ObjectFactory factory);


    /**
     * add a mapping of a given namespace-qualified XML tag to a given 
     * class type to a given namespace-qualified parent node.  
     * @param parentURI  the name space of the parent node.
     * @param parent  the tag name of the parent XML node.  If this starts with
     *                  '#' then the parent is assumed to be a wildcard (the
     *                  location in the node tree does not matter).
     * @param nodeURI    the name space of the node.
     * @param node    the tag name of the node to add a new rule for
     * @param factory  an ObjectFactory to use to create the instance
     *                   of the object represented by the node if 
     *                   the parent tag name matches.
     */
    public void addRule(String parentURI, String parent, 
                        String nodeURI, String node, ObjectFactory factory);


    /**
     * copy digest rules from a given RuleKeeper to this one
     * @param from  the other RuleKeeper
     */
    public void addRules(RuleKeeper from);




    ////  for retrieving the configuration

    public Map getTagMap();

    /**
     * Both maps are keyed by Tag hash, "{uri}name", or just "name" without a namespace. Tag map
     * values are the newest Tag of each chain and parent map values the parent Tags; addRules()
     * copies these entries as they are.
     */
    public Map getParentMap();

    /**
     * return the newest rule for the element, with older rules for other parents reached through
     * getNext(); null if none. A null uri, or a name starting with '#', is looked up by name
     * alone.
     */
    public Tag findTag(String uri, String name);
}
