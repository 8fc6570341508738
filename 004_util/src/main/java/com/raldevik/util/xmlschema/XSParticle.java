package com.raldevik.util.xmlschema;

/**
 * All particles in schema have all of the {@link XSAnnotated} elements
 * plus a minimum and maximum occurance.
 */
public interface XSParticle extends XSAnnotated
{
	/**
	 * Retrieve the minimum occurances of this element.
	 * @return minimum occurances of this element, or 1 if no minimum was explicitly specified.
	 */
	int getMinOccurs();


	/**
	 * Retrieves whether the maximum number of occurances of this group is specified
	 * to be "unbounded" (unlimited members).
	 * @return true if "unbounded" (unlimited).
	 */
	boolean isUnbounded();

	/**
	 * Retrieve the maximum occurances of the children, if maxOccurs isn't "unbounded".
	 * @return maximum number of members in this group (if not unbounded).
	 * 1 if unspecified (this is the default).
	 */
	int getMaxOccurs();
}
