/*
 * Holds an unparsed entity's name, system ID, public ID and the name of its notation, all fixed at
 * construction; the notation is kept as a plain name string.
 */
package com.raldevik.util.fastinfoset;

public class UnparsedEntity
	{
	private String name;
	private String systemID;
	private String publicID;
	private String notationName;

	public UnparsedEntity(String name, String systemID, String publicID, String notationName)
		{
		this.name = name;
		this.systemID = systemID;
		this.publicID = publicID;
		this.notationName = notationName;
		}

	public String getName()
		{ return name; }
	public String getSystemID()
		{ return systemID; }
	public String getPublicID()
		{ return publicID; }
	public String getNotationName()
		{ return notationName; }
	}
