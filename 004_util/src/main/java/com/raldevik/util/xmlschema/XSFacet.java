package com.raldevik.util.xmlschema;

/**
 * Interface for all facets.
 */
public interface XSFacet extends XSAnnotated
{
	/**
	 * Get the Facet name.
	 * @return the facet's name.
	 */
	public String getName();

	/**
	 * Get the Facet value.
	 * @return the facet's value.
	 */
	public String getValue();
}
