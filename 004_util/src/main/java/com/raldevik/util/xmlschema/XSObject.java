package com.raldevik.util.xmlschema;

/**
 * Base for all XMLSchema objects.
 */
public interface XSObject
{
	/**
	 * Return the string representation of the object.
	 * @return the string representation of the object.
	 */
	String toString(String indent);
}
