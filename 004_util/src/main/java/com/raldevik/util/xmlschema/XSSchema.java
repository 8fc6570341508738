package com.raldevik.util.xmlschema;

import com.raldevik.util.xml.QName;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;

/**
 * XML Schema.
 * <p>
 * See also [XML Schema Specification, Part 1: Structures]
 */

public abstract interface XSSchema extends XSObject
{
	/** Controlled set of values for forms in schemas. Fully qualified names. */
	public final static String FORM_QUALIFIED = "qualified"; ///$NON-NLS-1$
	/**
	 * getElementFormDefault and getAttributeFormDefault return one of these two values. With
	 * unqualified, local element or attribute names carry no namespace. XML Schema uses
	 * unqualified for both when the schema does not set them.
	 */
	public final static String FORM_UNQUALIFIED = "unqualified"; ///$NON-NLS-1$

	/**
	 * Get the namespace for the schema as defined by the targetNamespace property.
	 * @return the namespace for this schema or null if the schema is unnamespaced
	 */
	public String getTargetNamespace();

	/**
	 * Retrieves the version (if any) for this schema.
	 */
	String getVersion();

	/**
	 * Get the value of the elementFormDefault as specified by the schema.
	 * @return the effect elementFormDefault value.
	 */
	public abstract String getElementFormDefault();

	/**
	 * Get the value of the attributeFormDefault as specified by the schema.
	 * @return the effect attributeFormDefault value.
	 */
	public abstract String getAttributeFormDefault();

	/**
	 * Get a collection of XSElementDeclaration objects for the element declarations
	 * found in this
	 * @return collection of XSElementDeclaration objects.
	 */
	Collection getElementDeclarations();

	/**
	 * Retrieves the type information for the given element tag (only name is used).
	 * Note that the QNames is expected to be a rooted tag, i.e. a top-level element.
	 * @param elementname tag name to retrieve informaiton for
	 * @return information about the given schema type
	 */
	XSElementDeclaration getElementDeclaration(QName elementname);

	/**
	 * Get a collection of QName objects expressing the names of the types in the Schema.
	 * @return collection of QName objects.
	 */
	Collection getSchemaTypes();

	/**
	 * Retrieves the type information for the given type name (only name is used).
	 * Note that the QNames is expected to be a top-level type name, i.e. the kind of
	 * name that owuld be searched for.
	 * @param typename name of the name to retrieve informaiton for
	 * @return information about the given schema type
	 */
	XSType getSchemaType(QName typename);

	/**
	 * Get a collection of XSSimpleType objects for the simple types found in this Schema.
	 * @return collection of XSSimpleType objects.
	 */
	Collection getSimpleTypes();

	/**
	 * Retrieves the top-level name of the simple type being asked for.
	 * Note that the QNames is expected to be a top-level type name, i.e. the kind of
	 * name that owuld be searched for.
	 */
	XSSimpleType getSimpleType(QName typename);

	/**
	 * Return a collection of complex type objects for the complex types found in this Schema.
	 * @return collection of XSComplexType objects.
	 */
	Collection getComplexTypes();

	/**
	 * Retrieves the top level name of the complex type being asked for.
	 * Note that the QNames is expected to be a top-level type name, i.e. the kind of
	 * name that owuld be searched for.
	 */
	XSComplexType getComplexType(QName typename);

	/**
	 * Retrieves the complex type for then given type name as found at any level in this or Schema linked to it.
	 * Note that the QNames is expected to be a top-level type name, i.e. the kind of
	 * name that owuld be searched for.
	 * @param typename the type name to search for.
	 * @return the complex type, if any.
	 */
	abstract XSComplexType getDeepComplexType(QName typename);

	/**
	 * Returns group declarations found in this schema.
	 * @return collection of XSGroup objects.
	 */
	Collection getGroups();

	/**
	 * Retrieves the top level name of the group being asked for.
	 * Note that the QNames is expected to be a top-level group name, i.e. the kind of
	 * name that owuld be searched for.
	 * @param groupname the group name to retrieve.
	 * @return group declaration for the given name.
	 */
	XSGroup getGroup(QName groupname);

	/**
	 * Get a collection of the global attribute declarations in this schema.
	 * @return collection of <code>XSAttributeDeclaration</code> objects.
	 */
	Collection getAttributeDeclarations();


	/**
	 * Retrieves the top level name of the attribute declaration being asked for.
	 * Note that the QNames is expected to be a top-level AttributeDeclaration name, i.e. the kind of
	 * name that owuld be searched for in a <code>ref</code> element.
	 * @param typename name of attribute to retrieve
	 * @return the matching attribute declaration
	 */
	XSAttributeDeclaration getAttributeDeclaration(QName typename);

	/**
	 * Get a collection of all the attribute groups in this schema.
	 * @return collection of <code>XSAttributeGroup</code> objects.
	 */
	Collection getAttributeGroups();

	/**
	 * Returns the global AttributeGroup reference. Note that the name is assumed to be the
	 * name of a toplevel AttributeGroup, i.e. the kind of name that would be found in a
	 * <code>refs</code> element.
	 * @param attrgroupname name of attribute group to retrieve
	 * @return the matching attribute group
	 */
	XSAttributeGroup getAttributeGroup(QName attrgroupname);

	/**
	 * Get the index of schema built from imported document.
	 * If no schema is declared to be from that namespace, or if there is an import from
	 * the namespace. Possibly compare with <code>getTargetNamespace()</code>.
	 * @param namespace the namespace to get the schema for.
	 * @return the native library-dependent version of the schema for the default namespace
	 */
	Object getImportedSchema(String namespace);

	/**
	 * Get a collection of namespaces for the imported namespaces. These map to objects
	 * returned for <code>getImportedSchema(String)</code>.
	 * @return collection of imported schema namespaces
	 */
	Set getImportedSchemaNamespaces();

	//
	// dump the schema to a printable string, editorial control to caller
	// besides string representation, this implies that this schema can
	// delegate how it should look.
	//
	void dumpSchema();

	/**
	 * Return any documentation associated with this schema fragment, as
	 * indicated by <code>&lt;xsd:annotation>/<xsd:documentation>/ComplexContent</code>.
	 * @return the documentation as a string, or null if there is no documentation.
	 */
	abstract String getDocumentation();

	/**
	 * Obtain the AppInfo information as Properties.
	 * Properties are formed from XML fragments, typically of the form:
	 * <pre>
	 * 		&lt;xsd:<i>PROP</i> name="<i>NAME</i>">,
	 * 			<i>VALUE</i>
	 * 		&lt;/xsd:<i>PROP</i>>
	 * </pre>
	 * where <code>PROP</code> == <code>property</code> for a simple property and <code>NAME</code>
	 * is the name based on the <code>name</code> attribute. The value is based on text nested
	 * in the element, which is expected to be complex content.
	 * If no appInfo properties exist, then null will be returned.
	 * @return the appInfo values as Properties, or null if there are no values,
	 */
	abstract Properties getAppInfoAsProperties();

	/**
	 * Obtain the native schema associated with the support library. This is generated
	 * by an implementation of this base class (e.g. <code>XSSchemaImpl</code>)
	 * @param schemanode a node in the library containing the schema.
	 * @return this object, with no changes save for possible cache updates. If schemanode
	 * 	doesn't appear to contain a schema, null is returned.
	 */
	abstract XSSchema createFromNative(Object schemanode);
}
