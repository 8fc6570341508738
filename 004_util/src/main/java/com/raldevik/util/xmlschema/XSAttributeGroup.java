package com.raldevik.util.xmlschema;

import java.util.Collection;

/**
 * Named, reusable set of attribute declarations plus an optional attribute wildcard.
 * getAnyAttribute may return null.
 */
public interface XSAttributeGroup extends XSAnnotated, XSNamedObject
{
	/**
	 * Get the collection of attribute declarations for this attribute group.
	 * @return collection of XSAttributeDeclaration objects.
	 */
	Collection getAttributes();

	/**
	 * Obtain the "anyAttribute" associated with this attribute group, if there is one.
	 */
	XSWildcard getAnyAttribute();
}
