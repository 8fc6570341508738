package com.raldevik.util.xmlaccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This supports a simple, single-level prefix resolution scheme.
 * </p>
 * <p>
 * The implementation is exceedingly simple: it maintains a Map of prefixes to URI's and
 * uses that for resolution.
 * </p>
 */
public class NamespaceMap extends NamespaceResolver
{
	/**
	 * Add an identification mapping.
	 * 
	 * @param prefix The prefix to add.
	 * @param uri The URI that the prefix maps to.
	 * @return String If the prefix was previously mapped, then the previous value.
	 */
	public String add (String prefix, String uri)
	{
		// The prefix is not validated; a second add for the same prefix replaces the old URI.
		return (String)resolutions.put(prefix, uri);
	}
	
	/**
	 * Remove a prefix mapping from this resolver.
	 * 
	 * @param prefix The prefix to remove.
	 * @return String The uri previously bound to the prefix, or null if there has been no such binding.
	 */
	public String remove (String prefix)
	{
		return (String)resolutions.remove(prefix);
	}
	
	/**
	 * Get an unmodifiable view of all the mappings represented by this resolver.
	 * 
	 * @return Set A Set of objects that are instances of Map.Entry.
	 */
	public Set all()
	{
		// The view reflects later add and remove calls but cannot itself be modified.
		return Collections.unmodifiableSet(resolutions.entrySet());
	}
	
	/**
	 * This returns the URI mapped by the given prefix. Key to the use of this class
	 * as a PrefixResolver.
	 * 
	 * @param prefix The prefix to lookup.
	 * @return String The URI matching the prefix, or null if none is mapped.
	 */
	public String getNamespaceForPrefix (String prefix)
	{
		// Returns null for an unmapped prefix, as the NamespaceResolver contract requires.
		return (String)resolutions.get(prefix);
	}

	/**
	 * This returns the prefix mapped to the given URI. If there are more than one, then one
	 * is selected. Which one is unspecified. If there are no mapping for the uri, then null is returned.
	 *                
	 * @param uri The namespace URI.
	 * @return String A prefix mapping to the URI.
	 */
	public String getPrefixForNamespace (String uri)
	{
		// Linear scan over all mappings; uri must be non-null or uri.equals throws
		// NullPointerException. With several prefixes for one URI, the result follows HashMap
		// iteration order.
		for (Iterator iter = resolutions.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
			if (uri.equals(entry.getValue())) return (String)entry.getKey();
		}
			
		return null;
	}
	
	/**
	 * Get an iterator over all the prefix/URI mappings.
	 * 
	 * @return Iterator An iterator over all the resolutions.
	 */
	public Iterator getMappings()
	{
		return all().iterator();
	}
	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals (Object other)
	{
		// Equality and hashCode depend only on the prefix-to-URI mappings, so two maps with the
		// same bindings are interchangeable as hash keys.
		return (other instanceof NamespaceMap) ? ((NamespaceMap)other).resolutions.equals(resolutions) : false;
	}
	
	/*
	 * @see Object#hashCode()
	 */
	public int hashCode()
	{
		return resolutions.hashCode();
	}
	
	/*
	 * @see Object#toString()
	 */
	public String toString()
	{
		return resolutions.toString();
	}
	
	/**
	 * The map of prefixes to URI's.
	 */
	private Map resolutions = new HashMap();
}
