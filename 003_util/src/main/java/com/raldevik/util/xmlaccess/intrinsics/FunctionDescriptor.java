package com.raldevik.util.xmlaccess.intrinsics;

/**
 * Describes an XPath function installed in the FunctionManager: its name, the number of its
 * arguments, and the type code of its result (-1 for any).
 */
public interface FunctionDescriptor {

	public String getName();

	public String getURI();

	public String getDescription();

	public int getMinArgs();

	public int getMaxArgs();

	/** Whether a call without arguments gets the current node as its argument. */
	public boolean currentNodeIsDefaultArg();

	public int getReturnType();
}
