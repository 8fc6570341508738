package com.raldevik.util.xmlschema;

import java.util.Collection;

/**
 * Group particle. getGroupType returns GROUP_ALL 0, GROUP_CHOICE 1 or GROUP_SEQUENCE 2. These
 * start at 0, unlike the CONTENT_* values of XSComplexType, which start at 1. getReference returns
 * this when the group is not a reference.
 */
public interface XSGroup extends XSParticle, XSNamedObject
{
	/** Maps to xsd:all. */
	public static final int GROUP_ALL = 0;

	/** Maps to xsd:choice. */
	public static final int GROUP_CHOICE = 1;

	/** Maps to xsd:sequence */
	public static final int GROUP_SEQUENCE = 2;

	/**
	 * Get the group type.
	 * @see #getGroupTypeAsString();
	 */
	int getGroupType();

	/**
	 * Get the plain group type.
	 * @see #getGroupType();
	 */
	String getGroupTypeAsString();

	/**
	 * Get the global group definition (if any).
	 * @return the global group definition or <code>this</code> if there is none.
	 * @see #isReference()
	 */
	XSGroup getReference();

	/**
	 * Determine if this group references a global group definition.
	 * @return true if this is a reference.
	 * @see #getReference();
	 */
	boolean isReference();

	/**
	 * Get the particles in this group.
	 * @return the collection of <code>XSParticle</code> in this group.
	 */
	Collection getItems();
}
