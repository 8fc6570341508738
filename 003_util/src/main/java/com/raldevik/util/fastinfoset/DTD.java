/*
 * Holds a document type declaration's system ID, public ID and list of processing instructions;
 * the list is stored and returned as the same reference the constructor received.
 */
package com.raldevik.util.fastinfoset;

import java.util.List;

public class DTD
	{
	String systemID;
	String publicID;
	List processingInstructions;

	public DTD(String systemID, String publicID, List processingInstructions)
		{
		this.systemID = systemID;
		this.publicID = publicID;
		this.processingInstructions = processingInstructions;
		}

	public String getSystemID()
		{ return systemID; }
	public String getPublicID()
		{ return publicID; }
	public List getProcessingInstructions()
		{ return processingInstructions; }
	}
