package com.raldevik.util.logging;

import java.io.IOException;
import java.util.Map;

/**
 * Public interface supporting the logging functions of a log bundle.
 *
 */

public interface LogBundle extends LogBundleReader
{
	/**
	 * Logs an entry to the bundle.
	 * @param entryType Caller-defined type index.
	 * @param data Data to be logged
	 * @param properties Properties to be written.
	 * @return ID assigned to the log entry.
	 */

	public LogEntryId log(int entryType, byte[] data, Map properties)
		throws IOException;

	/**
	 * Synchronizes current bundle contents to stable storage.
	 * @return True if sync was successful, false if log is not open, for example.
	 */

	public boolean sync();

	/**
	 * Declared to throw IOException, unlike sync, which reports failure through its return value.
	 */
	public void rotate() throws IOException;

	/**
	 * Clears contents of the log bundle and recreates all files.
	 */

	public void deleteAll();

    public void removeObsolete();

    /**
     * Performs consistency checks to verify integrity of the entire log bundle.
     * @return An error message if there is a problem, or null if the log's contents seem consistent.
     */
	public String repairFiles();

    /**
     * Dynamically sets the limits on this log bundle.
     */
    public void setLimits(LoggingLimits limits, int bytesKept);
}
