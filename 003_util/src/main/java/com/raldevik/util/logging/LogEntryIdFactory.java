package com.raldevik.util.logging;

/**
 * Used to create canonical implementations for LogEntryId.
 *
 */

public final class LogEntryIdFactory
{
	private LogEntryIdFactory() {}

	/**
	 * Parses the string form of an id.
	 */
	public static LogEntryId createId(String s)
	{
		return new StandardLogEntryId(s);
	}

    /**
     * Builds a standard id from a log time and a sequence number.
     */
    public static LogEntryId createId(long time, int seq)
    {
		return new StandardLogEntryId(time, seq);
	}
}
