package com.raldevik.util.logging;

import java.io.IOException;
import java.util.List;

/**
 * Public interface supporting the querying functions of a log bundle.
 *
 */

public interface LogBundleReader
{
	/**
	 * Opens the files associated with the log, if not previously open.
	 */

	public void open() throws IOException;

	/**
	 * Returns name of log.
	 */

	public String getLogName();

	/**
	 * Creates a log ID from string representation.
	 */

	public LogEntryId createId(String value)
		throws IllegalArgumentException;

	/**
	 * Gets time (not timestamp) of the oldest entry in the log bundle.
	 */

	public long getOldestEntryTime();

    /**
     * Counterpart of getOldestEntryTime, for the newest entry.
     */
    public long getNewestEntryTime();

    /**
     * Each reading thread should take its own session rather than share one; see
     * LogBundleReaderSession.
     */
    public LogBundleReaderSession getSession();

    /**
     * Releases the files opened by open().
     */
    public void close();

    /**
     * Count of entries currently held across the bundle's tables.
     */
    public int getEntryCount();

   /**
    * Retrieves the LogEntry for the specified id.
    *
    * @param id the LogEntryId identifying the LogEntry to be retrieved.
    *
    * @return  the requested LogEntry.
    */
    public LogEntry getLogEntry(LogEntryId id);

   /**
    * Retrieves the LogEntry for the specified id.
    *
    * @param id A string representation of the LogEntryId identifying the LogEntry
    *   to be retrieved.
    *
    * @return  The requested LogEntry.
    */
    public LogEntry getLogEntry(String id);

    /**
     * Finds the log entry nearest to the time specified.
     * @param findTime Returns the first entry whose time is greater than or equal to findTime.
     * @return LogEntry that was found near timestamp passed.
     */

    public LogEntry getLogEntryNear(long findTime);

    /**
     * Gets oldest entry by type from the bundle.
     * @param entryTypes Array of entry types to test (must be non-null)
     * @return The oldest entry in the bundle, or null if none have
     * log entry type in the array.
     */

	public LogEntry getOldestEntry(int entryTypes[]);

    /**
     * Gets newest entry from the bundle by type.
     * @param entryTypes Array entry types to test (must be non-null)
     * @return The newest entry in the bundle, or null if none have
     * log entry types in the array.
     */

	public LogEntry getNewestEntry(int entryTypes[]);

    /**
     * Loads up to (and including) the specified number of log entries that follow the specified entry.
     * @param prev Entry assumed to be the one immediately preceding the one sought.
     * @param maxNbr Largest number of entries requested (may reduce);
     * @param entryTypes Types of log entries to be returned (must be non-null).
     * @return List of LogEntry's (possibly empty).
     */

	public List getFollowingEntries(LogEntry prev, int maxNbr, int entryTypes[]);

	/**
	 * Returns specified number of log entries preceding the entry indicated.
	 * @param follow Entry assumed to be the one immediately following the one sought.
	 * @param maxNbr Largest number of entries requested (may reduce).
	 * @param entryTypes Types of log entries to be returned (must be non-null).
	 * @return List of LogEntry's, possibly empty.
	 */

	public List getPrecedingEntries(LogEntry follow, int maxNbr, int entryTypes[]);
}
