/*
 * Reads one log table stored as a primary index, a secondary index and a data file that share a
 * base name. allTables scans a bundle's directory for primary index files, builds one reader per
 * file, gives it its three files through setFilesForReading and returns the readers sorted. Most
 * public read methods bracket their work with beginSession and endSession, which count the reads
 * in progress. They call refreshTable before querying, which reloads the primary index and, when
 * it changed, recomputes the TableSession's cached entry count and last entry time. Rebuilder
 * returns values supplied by the caller instead of values read from files.
 */
package com.raldevik.util.logging;

import com.raldevik.util.tracelogging.APLogManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StandardLogTableReader is a low level implementation class responsible for reading 
 * a single Standard log table.  The file base name passed to the constructor is the 
 * common prefix of the primary index file, secondary index file, and data file.  All
 * by themselves, these three files would comprise a valid log table.
 **/

class StandardLogTableReader implements LogTableReader, Comparable {

	protected static final boolean ACTIVE = true;
	protected static final boolean INACTIVE = false;
	protected StandardLogBundleBase parent;
	protected StandardPrimaryIndex primary;
	protected StandardSecondaryIndex secondary;
	protected StandardDataFile data;
	protected long startTime;
	protected String baseName;
	protected String simpleName; 
	protected static final Logger logger = APLogManager.getLogger("com.raldevik.util.logging.StandardLogTable");
	/**
	 * Supplies properties, the newest entry and the cached last index; setFilesForReading sets it
	 * to a fresh TableSession.
	 */
	protected TableSession session;
	/**
	 * Number of calls between beginSession and endSession; StandardLogTable defers file deletion
	 * while this is above zero.
	 */
	protected int sessionCount;

	StandardLogTableReader() { }

	StandardLogTableReader(StandardLogBundleBase parent, String baseName) throws IOException {
		this.parent = parent;
		this.baseName = baseName;
		// Last path component of baseName, used in warning messages.
		this.simpleName = new File(baseName).getName();
	}

	public boolean isActive() { return false; }

	public String getDirectoryName() {
		return parent.getDirectoryName();
	}

	public Map getProperties() {
		beginSession();
		try {
			return getPropertiesInternal(); /* subclass for writer is different than for reader */
		} finally {
			endSession();
		}
	}

	/**
	 * Package-private hook that getProperties calls; Rebuilder overrides it to return its own map.
	 */
	Map getPropertiesInternal() {
		return session.getProperties();
	}

	public synchronized LogEntry getOldestEntry(int[] types) {
		beginSession(); 
		// Refreshing first lets the query see entries appended since the last read.
		refreshTable();
		try {
			return primary.getOldestLogEntry(types); 
		} finally {
			endSession();
		}
	}

	public LogEntry getNewestEntry(int[] types) {
		beginSession(); 
		refreshTable();
		try {
			// Goes through the session rather than the primary index, so the result is bounded by
			// the cached lastIndex.
			return session.getNewestEntry(types);
		} finally {
			endSession();
		}
	}

	public List getFollowingEntries(LogEntry start, int maxToGet, int[] types) {
		List list = new ArrayList();
		beginSession();
		refreshTable();
		try {
			// The session fills a new list, so a caller gets an empty list when nothing matches.
			session.appendFollowingEntries(start, maxToGet, list, types);
		} finally {
			endSession();
		}
		return list;
	}

	public List getPrecedingEntries(LogEntry start, int maxToGet, int[] types) {
		List list = new ArrayList(); 
		beginSession();
		refreshTable();
		try {
			session.appendPrecedingEntries(start, maxToGet, list, types);
		} finally {
			endSession();
		}
		return list;
	}

	public byte[] getData(long offset, int length) throws IOException {
		beginSession();
		try {
			// Serves StandardLogEntry.getData, using the offset and length stored in that entry.
			return data.getData(offset, length);
		} finally {
			endSession();
		}
	}

	public String getLogName() { return parent.getLogName(); }

	public synchronized long getStartTime() { return startTime; }

	public synchronized long getLastEntryTime() {
		refreshTable();
		// Returns the session's cached time, which refreshTable recomputes when the index changed;
		// it stays 0 for a table with no entries.
		return session.getLastEntryTime();
	}

	public long getOldestEntryTime() {
		refreshTable();
		return primary.getOldestEntryTime();
	}

	protected long getNewestEntryTime() {
		refreshTable();
		return primary.getNewestEntryTime();
	}

	protected void appendInitialEntries(int maxToGet, List list, int[] types) {
		beginSession();
		refreshTable();
		try {
			session.appendInitialEntries(maxToGet, list, types);
		} finally {
			endSession();
		}
	}

	protected void appendEndingEntries(int maxToGet, List list, int[] types) {
		beginSession();
		refreshTable();
		try {
			session.appendEndingEntries(maxToGet, list, types);
		} finally {
			endSession();
		}
	}

	protected LogEntry getLogEntry(LogEntryId id) {
		beginSession();
		refreshTable();
		try {
			return primary.getLogEntry((StandardLogEntryId)id);
		} finally {
			endSession();
		}
	}

	protected LogEntry getLogEntryNear(long time, int[] types) {
		beginSession(); 
		refreshTable();
		try {
			// Serial 0 is the smallest serial for that millisecond, so the search starts at the
			// earliest id the given time can have.
			return primary.getLogEntry(new StandardLogEntryId(time, 0), types, true);
		} finally {
			endSession();
		}
	}

	public int getEntryCount() {
		beginSession();
		refreshTable();
		try {
			return primary.getEntryCount();
		} finally {
			endSession();
		}
	}

	public long getTotalSize() {
		beginSession(); 
		refreshTable();
		try {
			return data.getSize(); 
		} finally {
			endSession();
		}
	}

	protected StandardSecondaryIndex getSecondaryIndex() {
		return secondary;
	}

	/**
		Return a List of all existing tables in the bundle's directory, ordered from oldest
		to newest.
	*/

	static List allTables(StandardLogBundleBase bundle) {
		File dir = bundle.getDirectory();
		File[] pFiles = StandardPrimaryIndex.getAllPrimaryIndexFiles(dir);
		boolean dolog = logger.isLoggable(Level.FINE);
		if (dolog) {
			logger.log(Level.FINE, "Refreshing log directory " + dir.getName() + " num indexes=" + (pFiles == null ? 0 : pFiles.length));
		}
		// A null listing is treated as an empty directory.
		int numCurrent = (pFiles == null) ? 0 : pFiles.length;
		List allPrimaryIndexes = new ArrayList(numCurrent); // StandardPrimaryIndex objects
		if (pFiles != null) {
			for (int i=0; i < pFiles.length; ++i) {
				String baseName = pFiles[i].getName();
				// Drops only the last extension, so a name such as a.b.c becomes the base name
				// a.b.
				baseName = baseName.substring(0,baseName.lastIndexOf('.')); // trim off the file extension
				try {
					StandardLogTableReader table = bundle.newLogTable(baseName);
					StandardPrimaryIndex pIndex = new StandardPrimaryIndex(0L, false, baseName, table);
					// When init returns false, the file is skipped and no reader for it appears in
					// the result.
					if (pIndex.init()) {
						// Now init secondary index and data file
						StandardSecondaryIndex sIndex = new StandardSecondaryIndex(false, baseName, table);
						StandardDataFile dataFile = new StandardDataFile(false, baseName, table, bundle.getDataExtension());
						table.setFilesForReading(pIndex, sIndex, dataFile);
						allPrimaryIndexes.add(pIndex);
					} else {
						logger.log(Level.FINE, "Skipping " + baseName + " because StandardPrimaryIndex.init() returned false");
					}
				} catch (IOException ex) {
					// A failing file is logged and the loop continues with the next one.
					logger.log(Level.WARNING, "Exception creating all log tables while processing filename: " + baseName, ex);
				}
			}
		}
		// Sorts with StandardPrimaryIndex's own ordering, then maps each index back to its parent,
		// the reader passed to its constructor.
		Collections.sort(allPrimaryIndexes);
		List tables = new ArrayList();
		for (Iterator iter = allPrimaryIndexes.iterator(); iter.hasNext(); ) {
			tables.add(((StandardPrimaryIndex)iter.next()).parent);
		}
		return tables;
	}

	/**
	 * Must run before any read: the constructor leaves primary, data and session null. startTime
	 * comes from the primary index.
	 */
	private void setFilesForReading(StandardPrimaryIndex primaryIndex, StandardSecondaryIndex secondaryIndex, StandardDataFile dataFile) {
		primary = primaryIndex;
		secondary = secondaryIndex;
		data = dataFile;
		startTime = primary.getStartTime();
		session = new TableSession();
	}

	/**
	 * StandardLogTable overrides endSession to run deferred deletion once the count falls to zero.
	 */
	protected synchronized void beginSession() { sessionCount += 1; }
	protected synchronized void endSession() { 
		sessionCount -= 1; 
	}

	/**
	 * Returns true only when the primary index reports a change. StandardLogTable overrides this
	 * to always return false.
	 */
	protected boolean refreshTable() {
		if (primary.refreshIndex()) {
			// Recompute the cached last index and last time
			if (session != null) { session.initLast(); }
			return true; // i.e. table changed
		}
		return false;
	}

	/**
	 * Orders tables by startTime alone; two tables with the same start time compare as 0 and are
	 * equal.
	 */
	public int compareTo(Object o) {
		StandardLogTableReader other = (StandardLogTableReader)o;
		if (startTime == other.startTime) { return 0; }
		if (startTime > other.startTime) { return 1; }
		return -1;
	}

	public boolean equals(Object o) {
		StandardLogTableReader other = (StandardLogTableReader)o;
		return (startTime == other.startTime);
	}

	public int hashCode() {
		// Keeps the low 32 bits of startTime, so 0x100000005 hashes to 5.
		return (int)(startTime & ((1L << 32)-1));
	}

	protected class TableSession {

		/**
		 * Upper bound used by getNewestEntry and appendEndingEntries, so entries indexed after the
		 * last refresh are not returned.
		 */
		int lastIndex;
		long lastEntryTime;

		TableSession() {
			initLast();
		}

		/**
		 * Cached properties; null until the first successful load.
		 */
		private Map properties;

		/**
		 * Loaded once and cached. After an IOException an empty map is returned and the load is tried again on the next call.
		 */
		synchronized Map getProperties() {
			if (properties == null) {
				try {
					properties = secondary.getProperties();
				} catch (IOException ex) {
					logger.log(Level.WARNING, "Exception reading properties for log table " + simpleName, ex);
					return new HashMap();
				}
			}
			return properties;
		}

		/**
			Find the newest entry, but never return one with an index beyond lastIndex.
		*/

		synchronized LogEntry getNewestEntry(int[] types) {
			return primary.getNewestLogEntry(types, lastIndex);
		}

		void appendFollowingEntries(LogEntry entry, int max, List appendTo, int[] types) {
			primary.appendFollowingEntries(entry, max, appendTo, types);
		}

		/**
			Get entries beginning with the very first.
		*/

		void appendInitialEntries(int max, List appendTo, int[] types) {
			primary.appendInitialEntries(max, appendTo, types);
		}

		void appendPrecedingEntries(LogEntry entry, int max, List appendTo, int[] types) {
			primary.appendPrecedingEntries(entry, max, appendTo, types);
		}

		void appendEndingEntries(int max, List appendTo, int[] types) {
			// Only this method and getNewestEntry pass lastIndex; the following, preceding and
			// initial searches are not bounded by it.
			primary.appendEndingEntries(max, appendTo, lastIndex, types);
		}

		long getLastEntryTime() {
			return lastEntryTime;
		}

		/**
			Cache the entry count and the time of the last entry.
		*/

		protected void initLast() {
			// Runs from the constructor and from refreshTable. With no last entry, lastEntryTime
			// keeps its previous value, or 0 in a new session.
			lastIndex = primary.getEntryCount();
			PrimaryIndexEntry lastEntry = primary.getLastEntry();
			if (lastEntry != null) {
				lastEntryTime = lastEntry.getId().getLogTime();
			}
		}
	}

	public LogFile getDataFile() {
		return data;
	}

    /**
     * A reader built from values the caller supplies rather than from files; the overridden
     * getters return those values directly.
     */
    public static class Rebuilder extends StandardLogTableReader {
        private String logName;
        private long startTime;
        private Map properties;
        private String directoryName;
        private long endTime;

        public Rebuilder(String logName, long startTime, Map properties, String dirName) {
            this.logName = logName;
            // Sets the inherited startTime too, so compareTo and hashCode agree with getStartTime.
            super.startTime = this.startTime = startTime;
            this.properties = properties;
            directoryName = dirName;
        }

        public void setEndTime(long endTime) { this.endTime = endTime; }

        /**
         * Returns 0 until setEndTime is called.
         */
        public synchronized long getLastEntryTime() { return endTime; }

        public String getDirectoryName() {  return directoryName; }

        public String getLogName() { return logName; }

        Map getPropertiesInternal() { return properties; }

        public Map getProperties() { return properties; }

        public synchronized long getStartTime() { return startTime; }

    }

}
