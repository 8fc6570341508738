package com.raldevik.util.logging;

import java.io.IOException;
import java.util.Map;

/**
 * Public interface for the StandardLogTable. It is intended to be used by
 * log table users who wish to use a logtable directly instead of using
 * the log bundle which manages multiple logtables.
 *
 */

public interface LogTable extends LogTableReader
{
	/**
	 * The caller supplies the id, unlike LogBundle.log, which assigns one and returns it.
	 */
	public void log(LogEntryId id, int entryType, byte[] data, Map props)
        throws IOException;
}
