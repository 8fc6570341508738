package com.raldevik.util.logging;

import java.io.IOException;
import java.util.Map;

/*
	A Standard LogEntry contains at least an id, a type, and optionally a set of
	properties and raw data. All properties and data are stored in the LogFileSet
	which this entry refers to, as are the index id and the entry type.
*/

public class StandardLogEntry implements LogEntry {

	/**
	 * Entry data is kept as an offset and length into the parent table's data file, not as bytes,
	 * so getData reads it again from the parent on every call.
	 */
	private LogTableReader parent;
	private LogEntryId id;
	private Map properties;
	private long dataOffset;
	private int dataLength;
	private int entryType;

	StandardLogEntry(LogTableReader parent, LogEntryId id, int entryType, Map properties, long dataOffset, int dataLength) {
		this.id = id;
		this.parent = parent;
		this.entryType = entryType;
		this.properties = properties;
		this.dataOffset = dataOffset;
		this.dataLength = dataLength;
	}

	public byte[] getData() throws IOException {
		return parent.getData(dataOffset, dataLength);
	}

	/**
	 * Returns the map passed to the constructor.
	 */
	public Map getProperties() {
		return properties;
	}

	/**
	 * Values must be Strings; any other value type throws ClassCastException here.
	 */
	public String getProperty(String propName) {
		return (String)properties.get(propName);
	}

	public LogEntryId getId() {
		return id;
	}

	public int getType() {
		return entryType;
	}

	public long getLogTime() {
		return id.getLogTime();
	}

	public LogTableReader getParent() {
		return parent;
	}
}
