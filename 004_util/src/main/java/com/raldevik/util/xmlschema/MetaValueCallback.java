/*
 * Callback contract for resolving named root objects, their properties and the matching classes,
 * plus an id character and an instruments string.
 */
package com.raldevik.util.xmlschema;

import java.util.ArrayList;

public interface MetaValueCallback
{
	public Object getRootObject(String name);
	public Object getObjectProperty(Object instance, String propName);
	public Class getRootClass(String name);
	public Class getPropertyClass(Class objClass, String propName);

	public char getSpecialIdCharacter();
	public String getInstruments(String classname, ArrayList elements);
}
