package com.raldevik.util.xmlschema;

import com.raldevik.util.xml.QName;

/**
 * All named schema declarations implement this interface.
 *
 * @see XSAnnotated
 * @see XSNamedObject
 */

public interface XSNamedObject
{
	/**
	 * Return the fully qualified name of this object.
	 * @return the fully qualified name of this object.
	 */
	QName getName();
}
