package com.raldevik.util.xmlschema;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.w3c.dom.Element;

/**
 *	Generate prefixed for namespaces.
 */

public class NamespaceGenerator
{
	/**
	 * Generated prefixes are this base plus a sequence number starting at 1, giving "pfx1", "pfx2"
	 * and so on.
	 */
	private final static String PREFIX_BASE = "pfx";

	private static TextManager errors = Package.errors;


	/** Map of namespace to preferred prefix. */
	private Map preferred;
	/** Map of generated mapping of namespace to prefix. */
	private Map generated;
	/** Last generated prefix sequence number. */
	private int seq;


	/**
	 * Construct namespace mapping.
	 */
	public NamespaceGenerator()
	{
		this(null);
	}

	/**
	 * Construct namespace mapping using supplied preferred prefixes.
	 * @param preferred map of namespace:prefix mappings to use.
	 */
	public NamespaceGenerator(Map preferred) throws IllegalArgumentException
	{
		// The map is kept as given, not copied, so later changes to it change the prefixes
		// returned and iterated.
		this.preferred = preferred;

		// check for duplicated preferred prefixes
		if (preferred != null)
		{
			Collection prefixes = preferred.values();

			// Two namespaces sharing one prefix would give conflicting xmlns declarations. For
			// example, {a=p, b=p} has 2 values but only 1 unique one, so it is rejected.
			Set unique = new HashSet(prefixes);
			if (unique.size() < prefixes.size())
				throw new IllegalArgumentException(errors.getText("Namespace-Illegal-Exception"));
		}
	}

	/**
	 * Get the prefix for the supplied namespace URI.
	 * @param uri namespace URI to find prefix.
	 * @return the namespace prefix for the given namespace.
	 */
	public String getPrefix(String uri)
	{
		// Preferred prefixes win over generated ones. Repeated calls for the same URI return the
		// same prefix while the preferred map is unchanged.
		Object prefix = null;

		if (preferred != null)
			prefix = preferred.get(uri);

		// No else, because non-null means generated has been built.
		if (prefix == null)
		{
			// TODO: What if prefix==null?
			if (generated == null)
				generated = new HashMap();
			else
				prefix = generated.get(uri);
		}

		// not found, so generate new prefix for the supplied namespace
		if (prefix == null)
		{
			// TODO: overflow check on seq, cap at reasonable max (if any)
			prefix = PREFIX_BASE + ++seq;
			// Remembered so that later calls reuse this prefix and iterators include it.
			generated.put(uri, prefix);
		}

		return (String)prefix;
	}

	/**
	 * Get the iterator for the preferred and generated mappings.
	 */
	public MappingIterator iterator()
	{
		// The entry iterators are taken now. If no prefix has been generated yet, later ones are
		// never iterated. Generating a new prefix while iterating can make the HashMap iterator
		// fail.
		return new MappingIterator(this);
	}

	/**
	 * Add namespace definition attributes onto the given element.
	 * @param elm element on which to add the namespace definitions.
	 */
	public void addNamespaceDefinitions(Element elm)
	{
		// Preferred mappings come first, including namespaces never passed to getPrefix, then the
		// generated ones.
		MappingIterator prefixes = iterator();

		while (prefixes.hasNext())
		{
			Mapping mapping = prefixes.next();
			DOM.addNamespaceAttr(elm, mapping.getPrefix(), mapping.getUri());
		}
	}

	/**
	 * Return the namespace declaration fragment, of the form:
	 *	<code> xmlns:<PREFIX1>="<URI1>" ... xmlns:<PREFIXn>="<URIn>"</code>
	 * @return the namespace definition fragment.
	 */
	public String getNamespaceDefinitionsFragment()
	{
		// Each entry starts with a space, so the result can follow an element name directly, e.g.
		// ` xmlns:pfx1="urn:a"`.
		StringBuffer buf = new StringBuffer();
		MappingIterator prefixes = iterator();

		while (prefixes.hasNext())
		{
			Mapping mapping = prefixes.next();

			buf.append(" xmlns:");
			buf.append(mapping.getPrefix());
			buf.append("=\"");
			buf.append(mapping.getUri());
			buf.append('"');
		}

		return buf.toString();
	}

	/**
	 * Generate an <code>xsi:type</code> string for the supplied QName.
	 * The expansion looks like:
	 * <pre>
	 * <code>xsi:type="</code><var>PREFIX</var>:<var>NCNAME</var><code>"</code>
	 * <code>xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"</code>
	 * </pre>
	 * The default prefix for the XMLSchema instance name space is assumed.
	 * @param schemaType schema type to serialize.
	 * @return the <code>xsi:type</code> attribute expansion.
	 */
	public String getXsiTypeAttribute(QName schemaType)
	{
		StringBuffer attrval = new StringBuffer(" xsi:type=\"");

		// This may generate a new prefix. This fragment declares only xsi, so the type's prefix
		// must still be declared through addNamespaceDefinitions or
		// getNamespaceDefinitionsFragment.
		String prefix = getPrefix(schemaType.getNamespace());
		attrval.append(prefix);
		attrval.append(':');
		attrval.append(schemaType.getLocalname());
		attrval.append("\" xmlns:xsi=\"");
		attrval.append("http://www.w3.org/2001/XMLSchema-instance");
		attrval.append('"');

		return attrval.toString();
	}


	/**
	 * Mapping iterator. Returns a sequence of <code>Mapping</code> objects.
	 */

	public static class MappingIterator
	{
		/**
		 * Walks the preferred entries first, then the generated ones. Either map may be absent.
		 */
		private Iterator preferredIter;
		private Iterator generatedIter;
		private boolean usePreferred;


		/**
		 * Mapping iterator
		 */
		public MappingIterator(NamespaceGenerator gen)
		{
			if (gen.preferred != null)
				preferredIter = gen.preferred.entrySet().iterator();

			if (gen.generated != null)
				generatedIter = gen.generated.entrySet().iterator();

			// With no preferred map, iteration starts directly on the generated entries.
			usePreferred = (preferredIter != null);
		}

		/**
		 * Test to see if more prefices are available.
		 * @return true if more prefices can be produced.
		 */
		public boolean hasNext()
		{
			if (usePreferred)
			{
				if (preferredIter.hasNext())
					return true;

				// Once the preferred entries run out, the iterator never goes back to them.
				usePreferred = false;
			}

			return (generatedIter != null && generatedIter.hasNext());
		}

		/**
		 * Produce next mapping.
		 * @return the next mapping.
		 * @throws NoSuchElementException if <code>hasNext()</code> would return false.
		 */
		public Mapping next()
		{
			Map.Entry entry = null;

			// Falling through to the generated entries also covers next() being called without
			// hasNext().
			if (usePreferred && preferredIter.hasNext())
				entry = (Map.Entry)preferredIter.next();

			if (entry == null)
			{
				usePreferred = false;

				// When the generated iterator exists but is exhausted, its own next() throws
				// NoSuchElementException instead.
				if (generatedIter == null)
					throw new NoSuchElementException();

				entry = (Map.Entry)generatedIter.next();
			}

			// Entries map namespace to prefix, so the value becomes the prefix and the key the
			// URI.
			return new Mapping((String)entry.getValue(), (String)entry.getKey());
		}
	}


	/**
	 * Pairing between prefix and namespace URI.
	 */

	public static class Mapping
	{
		private String prefix;
		private String uri;

		/**
		 * Create a mapping between prefix and namespace URI.
		 */
		public Mapping(String prefix, String uri)
		{
			this.prefix = prefix;
			this.uri = uri;
		}

		/** The prefix. */
		public String getPrefix()
		{
			return prefix;
		}

		/** The namespace URI. */
		public String getUri()
		{
			return uri;
		}
	}
}
