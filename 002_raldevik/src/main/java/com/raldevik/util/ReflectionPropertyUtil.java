package com.raldevik.util;

/**
 * ReflectionPropertyUtil is meant as a helper class for manipulating
 * properties on objects, subject to a naming convention.
 * <p>
 * The methods here do not inspect the given class: hasProperty always
 * returns false, getPropertyValue and getPropertyType return null and
 * setPropertyValue does nothing.
 */
public class ReflectionPropertyUtil
{
	/**
	 * Marker field; not referenced in code.
	 */
	private static boolean _apDoNotTranslate;

	/**
	 * Private, so the static methods are used without an instance.
	 */
	private ReflectionPropertyUtil()
	{
		// to prohibit instantiation
	}
	
	
	/**
	 * Tells whether a given property is available on a given class.
	 * <p>
	 * @param Class cls: a reference to a Class.
	 * @param String propName: the conventional name of the property.
	 * <p>
	 * @return boolean - always false.
	 */
	public static boolean hasProperty(Class cls, String propName)
	{
		// The arguments are not examined, so a null cls or propName does not throw.
		return false;
	}

	
	/**
	 * Fetches the value of a property of the object, based on the propName.
	 * <p>
	 * @param Class cls: the class to examine.
	 * @param String propName: the conventional name of the property.
	 * @param Object obj: the object
	 * <p>
	 * @return always null.
	 */
	public static Object getPropertyValue(Class cls, String propName, Object obj)
	{
		// Returns null for every input, so callers cannot tell a missing property from a null
		// value.
		return null;
	}

	
	/**
	 * Fetches the intended java Class of a property of the object, based on
	 * the propName.
	 * <p>
	 * @param Class cls: the class to examine.
	 * @param String propName: the conventional name of the property.
	 * <p>
	 * @return always null.
	 */
	public static Class getPropertyType(Class cls, String propName)
	{
		// Returns null for every input, including null arguments.
		return null;
	}

	
	/**
	 * Sets the value of a property on the object, based on the propName.
	 * Does nothing.
	 * <p>
	 * @param Class cls: the class to examine.
	 * @param String propName: the conventional name of the property.
	 * @param Object obj: the object
	 * @param Object value: the value to set the property to.
	 */
	public static void setPropertyValue(Class cls, String propName, Object obj, Object value)
	{
	}


}
