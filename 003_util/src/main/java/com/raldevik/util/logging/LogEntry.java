package com.raldevik.util.logging;

import java.io.IOException;
import java.util.Map;

/**
 * Exposes the fundamental properties of a log entry. A log
 * entry returns the internal data itself (uninterpreted).
 *
 */

public interface LogEntry
{
	/**
	 * Returns stored bytes uninterpreted; may throw IOException because the files are read.
	 */
	public byte[] getData() throws IOException;
	public Map getProperties();
	public String getProperty(String key);
    public LogEntryId getId();
    public long getLogTime();
    public LogTableReader getParent();
    public int getType();
}
