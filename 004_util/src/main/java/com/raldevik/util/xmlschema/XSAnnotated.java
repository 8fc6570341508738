package com.raldevik.util.xmlschema;

import java.util.Map;

/**
 * The base for all schema components which may carry <code>xsd:appinfo</code> entries.
 *
 * <p>Schema has several kinds of globally visible, non-primitive components that may carry an
 * <code>&lt;xsd:appinfo&lt;...&lt;/xsd:appinfo&lt;/xsd:annotation&lt;</code> and
 * therefore define a unique identification.
 * See also XML Schema Specification, Part 1: <cite>Structures</cite>,
 * Chapter 3 <cite>Components</cite>
 */
public interface XSAnnotated extends XSObject
{
	/**
	 * Get the schema to which this particle belongs.
	 * @return the schema to which this particle belongs. Should never return null.
	 */
	XSSchema getSchema();

	/**
	 * Get the identifier for this particle.
	 * @return the identifier for this particle, may be <code>null</code>.
	 */
	String getId();

	/**
	 * Get the attributes from the annotated declaration that Schema doesn't define.
	 * @return Map of unhandled attributes.
	 */
	Map getUnhandledAttributes();

	/**
	 * Determine the namespace for a prefix in scope at this component.
	 * @return the namespace URI for the prefix, or null if there is none.
	 */
		String getNamespace(String prefix);

	/**
	 * Return any documentation associated with this schema fragment, as
	 * indicated by <code>&lt;xsd:annotation>/<xsd:documentation>/ComplexContent</code>.
	 * @return documentation as raw xml string blob, or null.
	 */
	String getDocumentation();
}
