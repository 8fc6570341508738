package com.raldevik.util.logging;

/**
 * Represents an opaque ID suitable for uniquely identifying a specific log entry.
 *
 */

public interface LogEntryId extends Comparable
{
    /**
     * Ids are Comparable and used as keys, so equals, hashCode and compareTo must agree.
     */
    public String toString();
	public long getLogTime();
	public long getSerialNumber();
    public int hashCode();
	public boolean equals(Object other);
}
