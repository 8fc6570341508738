package com.raldevik.util.logging;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Public reading interface for a log table. It is intended to be used by
 * log table users who wish to use a logtable directly instead of using
 * the log bundle which manages multiple logtables.
 *
 */

public interface LogTableReader
{
	boolean isActive();
	Map getProperties();
	String getDirectoryName();
	LogEntry getOldestEntry(int entryTypes[]);
	LogEntry getNewestEntry(int entryTypes[]);
	List getFollowingEntries(LogEntry entry, int limit, int entryTypes[]);
	List getPrecedingEntries(LogEntry entry, int limit, int entryTypes[]);
    String getLogName();
    public long getLastEntryTime();
    public long getStartTime();
    /**
     * offset and size locate an entry's bytes in the data file; IndexRebuilder stores the same
     * pair in the secondary index.
     */
    public byte[] getData(long offset, int size) throws IOException;
    public LogFile getDataFile();
}
