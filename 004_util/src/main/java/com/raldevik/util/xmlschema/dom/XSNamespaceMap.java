package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.xmlaccess.NamespaceMap;

import java.util.HashSet;
import java.util.Set;

/**
 * Maps can be chained. Lookups that miss locally fall back to the parent map.
 */
public class XSNamespaceMap extends NamespaceMap
{
    private XSNamespaceMap _parent = null;

    /**
     * Create and initialize a new namespace map. The "xsd" prefix is mapped
     * to the XML Schema namespace.
     */
    public XSNamespaceMap()
    {
        // Only the root map binds "xsd". Child maps created with a parent see that binding through
        // the fallback.
        this(null);
        add("xsd", "http://www.w3.org/2001/XMLSchema");
    }

    public XSNamespaceMap(XSNamespaceMap parent)
    {
        _parent = parent;
    }

    public String getDefaultNamespace()
    {
        // The default namespace is stored under the empty prefix, so it is inherited from the
        // parent like any other prefix.
        return getNamespaceForPrefix("");
    }

    /**
     * Add a default namespace with the given namespace URI to the map.
     *
     * @param ns a namespace URI.
     */
    public void addDefault(String ns)
    {
        super.add("", ns);
    }

    /**
     * Removes the default namespace mapping from the map.
     */
    public void removeDefault()
    {
        // This removes only the local entry, so a parent's default namespace becomes visible
        // again.
        super.remove("");
    }

    /**
     * Returns a Set of all prefix-namespace mappings in this namespace map
     * and its parents.
     *
     * @return a Set of all prefix-namespace mappings in the namespace map.
     */
    @Override
    public Set all()
    {
        // The recursion ends in a new HashSet at the root, so the caller gets a set built for this
        // call.
        Set result = ( _parent != null ) ? _parent.all() : new HashSet();
        result.addAll(super.all());
        return result;
    }

    /**
     * Returns the namespace for a given prefix, <code>null</code> if a
     * namespace for the prefix does not exist in the namespace map.
     *
     * @param prefix a prefix (or <code>null</code>).
     *
     * @return the namespace associated with <code>prefix</code> or
     * <code>null</code> if a namespace for the prefix does not exist in the
     * namespace map.
     */
    @Override
    public String getNamespaceForPrefix(String prefix)
    {
        // A local binding shadows the parent's binding for the same prefix.
        String ns = super.getNamespaceForPrefix(prefix);
        if ( ( ns == null ) && ( _parent != null ) )
            ns = _parent.getNamespaceForPrefix(prefix);
        return ns;
   }

    /**
     * Returns the prefix mapped to a namespace, <code>null</code> if the
     * prefix does not exist in the namespace map.
     *
     * @param namespace a namespace URI.
     *
     * @return the prefix mapped to <code>namespace</code> or <code>null</code>
     * if the prefix does not exist in the namespace map or is now mapped to a
     * different namespace.
     */
    @Override
    public String getPrefixForNamespace(String namespace)
    {
        String prefix = super.getPrefixForNamespace(namespace);
        if ( ( prefix == null ) && ( _parent != null ) )
            prefix = _parent.getPrefixForNamespace(namespace);
        // A prefix found in a parent may have been rebound locally to another namespace. For
        // example, if the parent maps "a" to ns1 and the child maps "a" to ns2, asking the child
        // for ns1 returns null.
        if ( ( prefix != null ) && !namespace.equals(getNamespaceForPrefix(prefix)) )
            prefix = null;
        return prefix;
    }
}
