package com.raldevik.util.xmlschema;

/**
 * Attribute declaration. getReference returns the global declaration for a ref and returns this
 * otherwise, so it is never needed to test for null.
 */
public interface XSAttributeDeclaration extends XSAnnotated, XSNamedObject
{
	// like the XSComplexType
	public static final String USE_PROHIBITED = "prohibited";
	/**
	 * Together with USE_PROHIBITED, these are the values getUse reports. isOptional and
	 * isProhibited test two of them.
	 */
	public static final String USE_REQUIRED = "required";
	public static final String USE_OPTIONAL = "optional";

	/**
	 * Get the use value for this attribute.
	 * @return the use value for this attribute. See {@link com.raldevik.util.xmlschema.XSAttributeDeclaration}
	 *  for the valid values.
	 */
	String getUse();

	/**
	 * Expose the default value for this element if isDefault() is true
	 * @return default value, or null if the default attribute was not specified.
	 */
	String getDefaultValue();

	/**
	 * Expose the fixed value for this element if isFixed() is true
	 * @return fixed value, or null if the fixed attribute was not specified.
	 */
	String getFixedValue();

	/**
	 * Returns the simple type for this attribute.
	 * @return the simple type for this attribute.
	 */
	XSSimpleType getAttributeType();

	/**
	 * Indicate that the value for this attribute is fixed.
	 * @return true if the attribute is fixed
	 */
	boolean isFixed();

	/**
	 * Retrieves whenther the use value for this attribute is "optional"
	 * @return true if the attribute use is optional.
	 */
	boolean isOptional();

	/**
	 * Retrieves whenther the use value for this attribute is "prohibited"
	 * @return true if the attribute use is prohibited.
	 */
	boolean isProhibited();

	/**
	 * Indicate that the attribute has a default value.
	 * @return true if the attribute has a default.
	 */
	boolean isDefault();

	/**
	 * Indicates if this as a reference to a global attribue declaration.
	 * @return true if this is a reference.
	 */
	boolean isReference();

	/**
	 * Obtain the reference to the global attribute declaration, if this is a reference,
	 * @return if this is a reference, the <code>XSAttributeDeclaration</code> of
	 * the global declaration. Will return this if there is no reference (i.e. this is the
	 * global declaration).
	 */
	XSAttributeDeclaration getReference();
}
