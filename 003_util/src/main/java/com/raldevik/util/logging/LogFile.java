package com.raldevik.util.logging;

/**
 * Refers to a log file (which may be primary, ".idx1", or ".idx2"). Having knowledge
 * of the underlying name allows for manipulation by various tools.
 *
 */

public interface LogFile
{
	/**
	 * Both names identify the same file, so tools can locate and manipulate it.
	 */
	public String getName();
	public String getFullName();
}
