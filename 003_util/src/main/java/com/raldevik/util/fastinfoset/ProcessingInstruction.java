/*
 * Holds a processing instruction's target and content, built either from two strings or by copying
 * both from a DOM ProcessingInstruction node.
 */
package com.raldevik.util.fastinfoset;

public class ProcessingInstruction
	{
	private String target;
	private String content;

	/**
	 * Argument order is content first, then target.
	 */
	public ProcessingInstruction(String content, String target)
		{
		this.content = content;
		this.target = target;
		}
	public ProcessingInstruction(org.w3c.dom.ProcessingInstruction node)
		{
		this(node.getData(), node.getTarget());
		}

	public String getTarget()
		{ return target; }
	public String getContent()
		{ return content; }
	}
