package com.raldevik.util.logging;

/**
 * Interface invoked when a logging file has been rotated out of the log bundle
 * to make room for new log data.
 *
 */

public interface ObsoletePolicy
{
	/**
	 * Called by log table to inform potential subscriber that its oldest data file has
	 * moved to obsolete status.
	 */

	public void obsoleteFile(LogTable table);
}
