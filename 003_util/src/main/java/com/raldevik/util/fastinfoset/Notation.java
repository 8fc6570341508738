/*
 * Holds a notation's name, system ID and public ID; they are set once in the constructor and read
 * back through getters.
 */
package com.raldevik.util.fastinfoset;

public class Notation
	{
	private String name;
	private String systemID;
	private String publicID;

	public Notation(String name, String systemID, String publicID)
		{
		this.name = name;
		this.systemID = systemID;
		this.publicID = publicID;
		}

	public String getName()
		{ return name; }
	public String getSystemID()
		{ return systemID; }
	public String getPublicID()
		{ return publicID; }
	}
