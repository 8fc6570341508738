package com.raldevik.util.xml.digester;

import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * a class holding a collection of digestion rules (matching elements
 * to classes)
 */

public class RuleSet
    implements RuleKeeper
{

    ////  for managing namespace scope
    
    /**
     * pop the top namespace used for child elements off the stack.
     * It is expected that this will be called when an element indicates
     * the end of a namespace scope.
     */
    public String popNamespaceURI()
    {
        // Popping the initial null entry empties the stack; topNamespaceURI() and addRule() then
        // throw NoSuchElementException until a push.
        return (String)names.removeFirst();
    }


    /**
     * push a new namespace URI used for child elements onto the stack.
     * It is expected that this will be called when an element indicates
     * the start of a namespace scope.
     */
    public void pushNamespaceURI(String uri)
    {
        names.addFirst(uri);
    }


    /**
     * get the top namespace URI used for child elements.
     */
    public String topNamespaceURI()
    {
        return (String)names.getFirst();
    }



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
    public void addRule(String parent, String node, String className)
    {
        addRule(parent, node, new ByNameObjectFactory(className));
    }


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
    public void addRule(String parent, String node, ObjectFactory factory)
    {
        // Both the tag and its parent take the current top namespace, which stays null until one
        // is pushed.
        String uri = topNamespaceURI();
        addRule(uri, parent, uri, node, factory);
    }


    /**
     * add a mapping of a given XML tag to a given class type to
     * a given parent node.  
     * @param parentURI  the name space of the parent node.
     * @param parent  the tag name of the parent XML node.  If this starts with
     *                  '#' then the parent is assumed to be a wildcard (the
     *                  location in the node tree does not matter).
     * @param tagURI    the name space of the node.
     * @param node    the tag name of the node to add a new rule for
     * @param factory  an ObjectFactory to use to create the instance
     *                   of the object represented by the node if 
     *                   the parent tag name matches.
     */
    public void addRule(String parentURI, String parent,
                        String tagURI, String node, ObjectFactory factory)
    {
        // One parent Tag is shared by all rules naming the same parent, so the equals() check
        // below compares these instances.
        Tag p = findTag(parents, parentURI, parent);
        if (p == null) {
            p = new Tag(parentURI, parent, null);
            parents.put(p.getHash(), p);
        }
        Tag t = findTag(tags, tagURI, node);
        // A second rule for the same tag and parent is refused; the same tag under another parent
        // is allowed.
        for (Tag c = t; c != null; c = c.getNext()) {
            if (p.equals(c.getParent()))
                throw new IllegalArgumentException(
                              errors.getText("RuleSet-IllegalException",
                                             new Object[] { parent, node }));
        }
        Tag n = new Tag(tagURI, node, p, factory);
        // The new rule goes in front of the chain, so digest() tries the newest rule first.
        n.setNext(t);
        tags.put(n.getHash(), n);
    }


    public void addRules(RuleKeeper set)
    {
        // Entries with equal keys replace this set's own, so a whole chain from set wins over an
        // existing chain for that tag.
        tags.putAll(set.getTagMap());
        parents.putAll(set.getParentMap());
    }

    public Map getTagMap()
    {
        return tags;
    }

    public Map getParentMap()
    {
        return parents;
    }
    
    public Tag findTag(String uri, String name)
    {
        return findTag(tags,uri,name);
    }

    protected Tag findTag(HashMap map, String uri, String name)
    {
        // name must be non-empty, or charAt() throws.
        if (name.charAt(0) == '#' || uri == null) {
            return (Tag)map.get(name);
        }
        else {
            // buf is reused by every lookup, so one RuleSet must not be searched from two threads
            // at once. Key example: uri "urn:a", name "b" gives "{urn:a}b", matching
            // Tag.getHash().
            buf.replace(0, buf.length(), "{");
            buf.append(uri).append("}").append(name);
            return (Tag)map.get(buf.toString());
        }
    }

    protected HashMap tags = new HashMap();
    private StringBuffer buf = new StringBuffer();
    private static TextManager errors = Package.errors;

    HashMap parents = new HashMap();
    LinkedList names = new LinkedList();

    public RuleSet()
    {
        // The stack starts with null, so rules added before any push have no namespace.
        names.addFirst(null);
    }


}
