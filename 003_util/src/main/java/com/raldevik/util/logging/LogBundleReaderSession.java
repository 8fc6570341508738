package com.raldevik.util.logging;

import java.io.IOException;

/**
 * Manages a session for reading entries from a log bundle, so that each
 * thread reading from the same bundle can use its own session.
 *
 */

public interface LogBundleReaderSession
{
	/**
	 * Reads an entry's data through this session's own file access. Call dispose when finished.
	 */
	public byte[] getData(LogEntry entry) throws IOException;
	public void dispose();
}
