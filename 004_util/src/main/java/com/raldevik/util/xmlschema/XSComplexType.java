package com.raldevik.util.xmlschema;

import com.raldevik.util.xml.QName;

import java.util.Collection;

/**
 * Complex type. getContentType returns one of the CONTENT_* values, which run from 1 to 5.
 */
public interface XSComplexType extends XSType
{
	/** Any kind of content */
	public static final int CONTENT_ANY = 1;

	/** Element only content */
	public static final int CONTENT_ELEMENT_ONLY = 2;

	/** Empty content */
	public static final int CONTENT_EMPTY = 3;

	/** Mixed content */
	public static final int CONTENT_MIXED = 4;

	/** Text only content */
	public static final int CONTENT_TEXT_ONLY = 5;
	
	/** Final methods and inheritance keyword. */
	public static final String FINAL_ALL = "#all"; ///$NON-NLS-1$
	/**
	 * These values and FINAL_ALL above are the XML Schema final keywords. "#all" blocks both
	 * extension and restriction.
	 */
	public static final String FINAL_EXTENSION = "extension"; ///$NON-NLS-1$
	public static final String FINAL_RESTRICTION = "restriction"; ///$NON-NLS-1$

	/**
	 * Obtain the kind of complex content.
	 * @return the kind of complex content, one of the <code>CONTENT_*</code> constants.
	 */
	int getContentType();

	/**
	 * Obtain the simple content for this complex type, if any.
	 */
	XSSimpleContent getSimpleContent();

	/**
	 * Obtain the plain language name of this type.
	 * @see #getContentType()
	 */
	String getContentTypeAsString();
	
	/**
	 * Returns the final keyword(s) in force for this type; see the FINAL_* constants.
	 */
	String getFinal();

	/**
	 * Determine whether this complextype can be instantiated.
	 * @return true if instances of this type can be instantiated.
	 */
	boolean isAbstract();

	XSParticle getParticle();

	/**
	 * Get the attribute declarations associated with this complex type.
	 * @return a collection of attribute declarations associated with this complex type.
	 */
	Collection getAttributeDeclarations();

	/**
	 * Retrieve information about attribute associated with this complex type.
	 * @param attrname Name of attribute declaration to retrieve.
	 * @return the attribute declaration localted locally. If none is found locally, and there's
	 * a base type, then it will also be checked.
	 */
	XSAttributeDeclaration getAttributeDeclaration(QName attrname);

	/**
	 * Obtain the "anyAttribute" associated with this complex type, if there is one.
	 */
	XSWildcard getAnyAttribute();

	boolean isComplexContent();
	
	boolean isSimpleContent();
}
