/*
 * Represents a sortable log entry id made of a millisecond log time and a serial number that tells
 * apart entries logged in the same millisecond. Ids order by time first and then by serial. They
 * convert to and from the text form "time:serial", and to and from a 12-byte stream form: an
 * 8-byte long followed by a 4-byte int.
 */
package com.raldevik.util.logging;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
	Sortable log entry ids are composed of the time and an entry serial
	number (which matters when there are multiple entries per millisecond).
*/

public class StandardLogEntryId implements LogEntryId {

	private long logTime;
	private int serialNumber;
	private static final int LONG_BYTES = 8; 
	private static final int INT_BYTES = 4; 
	static final int BYTES_IN_STREAM = LONG_BYTES+INT_BYTES;

	StandardLogEntryId(long time, int serial) {
		logTime = time;
		serialNumber = serial;
	}

	/**
	 * Splits at the first colon, so "1000:3" gives logTime 1000 and serial 3; text without a colon
	 * makes indexOf return -1, and substring then throws.
	 */
	StandardLogEntryId(String text) {
		int colon = text.indexOf(':');
		logTime = Long.parseLong(text.substring(0,colon));
		serialNumber = Integer.parseInt(text.substring(colon+1));
	}

	private StandardLogEntryId() {
	}

	public String toString() {
		return Long.toString(logTime) + ":" + serialNumber;
	}

	public long getLogTime() {
		return logTime;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public int hashCode() {
		return (int)logTime + serialNumber;
	}

	public boolean equals(Object o) {
		if (!(o instanceof StandardLogEntryId)) return false;
		// Equality follows the ordering, so ids with the same time and serial are equal.
		return (this.compareTo(o)==0);
	}

	public int compareTo(Object o) {
		LogEntryId other = (LogEntryId)o;
		long timeDiff = logTime - other.getLogTime();
		if (timeDiff > 0) return 1;
		if (timeDiff < 0) return -1;
		// Equal times fall back to the serial difference, so (5,2) against (5,7) gives -5.
		return (int)(serialNumber - other.getSerialNumber());
	}

	static int streamSize() { return BYTES_IN_STREAM; }

	public void writeToStream(DataOutput stream) throws IOException {
		stream.writeLong(logTime);
		stream.writeInt(serialNumber);
	}

	public static StandardLogEntryId readFromStream(DataInput stream) throws IOException {
		// Reads the fields in the same order writeToStream writes them: time, then serial.
		StandardLogEntryId id = new StandardLogEntryId();
		id.logTime = stream.readLong();
		id.serialNumber = stream.readInt();
		return id;
	}
}
