package com.raldevik.util.xmlaccess;

import org.apache.xml.utils.PrefixResolver;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * The NamespaceResolver is the means by which prefix mappings can be supplied
 * for evaluating XPath expressions.
 */
public abstract class NamespaceResolver implements PrefixResolver
{
	/**
	 * The default constructor.
	 */
	protected NamespaceResolver()
	{
	}
	
	/**
	 * This returns the URI mapped by the given prefix.
	 * 
	 * @param prefix The prefix to lookup.
	 * @return String The URI matching the prefix. If no URI is mapped to the prefix, the
	 *                           resolver must return null, not a zero-length string.
	 */
	public abstract String getNamespaceForPrefix (String prefix);
	
	/**
	 * This returns the URI mapped by the given prefix. Key to the use of this class
	 * as a PrefixResolver.
	 * 
	 * @param prefix The prefix to lookup.
	 * @param namespace The context node; it is ignored.
	 * @return String The URI matching the prefix.
	 */
	public final String getNamespaceForPrefix (String prefix, Node namespace)
	{
		// The context node is ignored, so a prefix resolves the same way for every node.
		// Subclasses cannot override this, because it is final.
		return getNamespaceForPrefix(prefix);
	}
	
	/**
	 * This returns the base identifier of the current namespace context. This
	 * implementation always returns null.
	 * 
	 * @return String The base identifier.
	 */
	public boolean handlesNullPrefixes()
	{
		// Unprefixed names stay in no namespace, as XPath 1.0 has it.
		return false;
	}

	public final String getBaseIdentifier()
	{
		// No base identifier is ever supplied, so callers must handle null.
		return null;
	}
	
	/**
	 * Get an Iterator of Map Entries that represent all the prefix/URI
	 * mappings known to this resolver.
	 *
	 * @return Iterator an iterator over java.util.Map.Entry objects
	 * representing the mappings.
	 */
	public abstract Iterator getMappings();
}
