package com.raldevik.util.xmlschema;

import com.raldevik.util.xml.QName;

/**
 * Element declaration. The no-argument getElementType may hold an unresolved type name from
 * parsing. Passing true or a schema hash resolves it, and true throws IllegalStateException when
 * the type cannot be found. A null type stands for xs:anyType. getReference never returns null: it
 * gives the global element for a ref and this otherwise. getReferenceName prefers the ref name
 * over the substitutionGroup name. getReferenceElementType returns null on any lookup failure
 * without saying why.
 */
public interface XSElementDeclaration extends XSParticle, XSNamedObject
{
	/**
	 * Retrieves the Schema data type of the element. Returns null in case of "xs:anyType".
	 * If at parse, <code>SchemaGenerator</code> did not find the element type
	 * (equivalent to resolve=false), this will return the deferred qualified name
	 * of the element type. In this case the use must call this method with resolve=true to obtain
	 * the actual schema type associated with <code>elementType</code> of this element.
     */
	XSType getElementType();

	/**
	 * Retrieves the Schema data type of the element. Returns null in case of "xs:anyType".
	 * Use this version of the method to get the <code>XSType</code> for this element.
	 *
	 * This allows <code>XSElementDeclaration</code> to obtain the type from either the
	 * schema to which it belongs or another schema. It uses <code>XSSchemaFactory</code>
	 * to find the schema.
	 *
	 * TODO: Should specify that this method needs to be called if if getType() returns null.
	 *
	 * @param hash schema hash through which deferred XSTypes are resolved if needed.
	 * @return the type for this element.
	 */
	XSType getElementType(XSSchemaHash hash);


	/**
	 * Retrieves the Schema data type of the element. Returns null in case of "xs:anyType".
	 * If at parse, <code>SchemaGenerator</code> did not find the element type
	 * (equivalent to resolve=false), this will return the deferred qualified name
	 * of the element type. In this case the use must call this method with resolve=true to obtain
	 * the actual schema type associated with <code>elementType</code> of this element.
	 * This doesn't require <code>schema</code> to exist as a global object. getType() could
	 * return the <code>QName</code) of the element type in that case, with future
	 * calls (for efficiency) of getType(true) to return the resoled type.
	 *
	 * @param resolve true indicate the XSType is desired to be returned instead of the raw
	 * 	object. Calling with resolve as false is equivalent to invoking getType().
	 * @return either the fully resolved schema type (if resolve is true) of
	 * 	a raw (maybe <code>QName</code>) object refering to the type.
	 * @throws IllegalStateException if the <code>resolve</code> flag is true and the
	 * 	type cannot be found.
	 */
	XSType getElementType(boolean resolve) throws IllegalStateException;

	/**
	 * Expose the substitutionGroup member names into which this is a substitution.
	 * @return substitutionGroup, or null if this isn't a member of a substitutionGroup.
	 */
	QName getSubstitutionGroup();

	/**
	 * Indicates if element is a reference to a global element declaration.
	 * @return true if this is a reference.
	 */
	boolean isReference();

	/**
	 * If this element declaration is a reference, return the global element reference.
	 * By design, this doesn't return null, einstead it returns this if it's already
	 * global. Use {@link #isReference()) to find out if this is a reference.
	 *
	 * @return the global element declaration.
	 * @see #isReference()
	 */
	XSElementDeclaration getReference();

	/**
	 * Retrieves the globally scoped element referenced by this element declaration.
	 * This doesn't require <code>schema</code> to exist as a global object.
	 * If there was a problem finding the global element, the result of this
	 * method will be null. It doesn't tell you why, it just tells you it failed.
	 *
	 * @return the globally scoped type of the type of the element, or null if that type
	 *	cannot be found.
	 */
	XSType getReferenceElementType();

	/**
	 * Retrieves the name of the referenced element declaration.
	 * This name is either the name of a <code>ref</code> element or
	 * the substitutionGroup name, prioritizing the former.
	 * @return the fully qualifed name of the referenced element declaration.
	 */
	QName getReferenceName();

	/**
	 * Retrieves whether or not the element is nullable.
	 */
	boolean isNillable();

	/**
	 * Retrieves whether this element is declared abstract.
	 */
	boolean isAbstract();

	/**
	 * Retrieves the form value for the element declaration associated with this.
	 * @return the form value.
	 */
	String getForm();
}
