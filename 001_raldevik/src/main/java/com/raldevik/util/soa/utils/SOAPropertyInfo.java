package com.raldevik.util.soa.utils;

/**
 * Everything you might want to know about a property but didn't remember to ask.
 */
public class SOAPropertyInfo
{
	/**
	 * Both fields start at their defaults (0 and null) until the setters are called.
	 */
	private int index; // The index within object of a particular property

	private Class definingClass; // For inherited properties, the class that defines the property.

	/**
	 * @return Get the propertyIndex value.
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * @param index -- The property index to set.
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}


	public Class getDefiningClass()
	{
		return definingClass;
	}

	public void setDefiningClass(Class definingClass)
	{
		this.definingClass = definingClass;
	}

}
