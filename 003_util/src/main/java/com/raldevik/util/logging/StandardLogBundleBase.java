package com.raldevik.util.logging;

import com.raldevik.util.ReadWriteLock;
import com.raldevik.util.text.TextManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

/**
 * Shared reading logic for writer and reader bundles. tables holds the tables oldest first, at
 * index 0, and lookups walk it while holding rwLock's read side.
 */
abstract class StandardLogBundleBase {
    private static TextManager errors = Package.errors;
    //--------------------------------------------------------------------------------------------------------
    // Members
    //
    protected String name;
    protected File directory;
    protected boolean mIsOpen;
    protected long lastDirMod;
    protected List tables;
    protected ReadWriteLock rwLock;
    //--------------------------------------------------------------------------------------------------------
    // Constructor
    //

    /**
     * StandardLogBundle constructor.
     */
    StandardLogBundleBase(String name, String baseLocation,
                          String relativeLocation) {
        mIsOpen = false;
        this.name = name;
        // With no relative location, the base location is itself the bundle directory.
        directory = (relativeLocation == null ?
                new File(baseLocation) :
                new File(baseLocation, relativeLocation));
        // A lastDirMod of 0 and a null tables list mean nothing has been loaded yet.
        lastDirMod = 0;
        tables = null;
        rwLock = new ReadWriteLock("log bundle " + name);
    }

    /**
     * Open this Bundle: verify the directory and initialize tables.
     */
    public void open()
            throws IOException {
        // Opening twice does nothing. mIsOpen is set only after dirCheck succeeds, so a failed
        // open can be retried.
        if (mIsOpen) {
            return;
        }
        dirCheck();
        mIsOpen = true;
    }

    /**
     * Create a LogEntryId from its ID string.
     *
     * @param id "time-serial".
     * @throws IllegalArgumentException if the ID string is invalid.
     */
    public LogEntryId createId(String id)
            throws IllegalArgumentException {
        // Requires a dash after at least one character, so an empty or negative time part is
        // rejected. Example: "5000-3" gives time 5000 and serial 3, while "12-3-4" fails because
        // "3-4" is not an int. Any parse failure falls through to the IllegalArgumentException.
        int dash = id.indexOf('-');
        if (dash > 0) {
            try {
                long time = Long.parseLong(id.substring(0, dash));
                int serial = Integer.parseInt(id.substring(dash + 1));
                return new StandardLogEntryId(time, serial);
            } catch (Exception ex) {
            }
        }
        throw new IllegalArgumentException(errors.getText(
                "Standard-Illegal-Exception4", new Object[]{id}));
    }

    //--------------------------------------------------------------------------------------------------------
    // Kludge

    public int getEntryCount() {
        // Unlike the other accessors, an empty or unloaded bundle throws IllegalStateException
        // instead of returning 0. Like the other accessors, this method walks tables while
        // holding rwLock's read side.
        int num = 0;
        try {
            rwLock.acquireForRead();
            if (tables == null ||
                    tables.isEmpty()) {
                throw new IllegalStateException("no tables");
            }
            // Scan tables from newest to oldest.
            for (ListIterator tableIter = tables.listIterator(tables.size());
                 tableIter.hasPrevious(); ) {
                tableIter.previousIndex();
                StandardLogTableReader current = (StandardLogTableReader)
                        tableIter.previous();
                num += current.getEntryCount();
            }
        } finally {
            rwLock.releaseRead();
        }
        return (num);
    }


    //--------------------------------------------------------------------------------------------------------
    // Asynchronous rotation/removal support

    private boolean mUseReaderAssertions = false;
    /**
     * Stays -1 until readerDone is called, so with reader assertions on, no table counts as read,
     * including empty ones with time 0.
     */
    private long mReaderDoneTime = -1;

    public synchronized long getReaderDoneTime() {
        return (mReaderDoneTime);
    }

    public synchronized void readerDone(long logtime) {
        // readerDone is accepted only after waitForReader(true).
        if (!mUseReaderAssertions) {
            throw new RuntimeException("please call waitForReader before readerDone()");
        }
        // checks if log has been read before that time
        final long time = (logtime - 1);
        mReaderDoneTime = (time);
    }

    public synchronized void waitForReader(boolean b) {
        mUseReaderAssertions = b;
    }


    public synchronized boolean isWaitForReader() {
        return (mUseReaderAssertions);
    }

    /**
     * @param time ms since epoch
     * @return TRUE if there is likely not to be another reader who will still be reading
     * entries logged at "time".  That is to say, OK for log file to be deleted.
     */
    public synchronized boolean isReaderDone(final long time) {
        // With assertions off, every time counts as done, so removeObsolete may delete any table
        // the limits allow.
        if (mUseReaderAssertions) {
            if (mReaderDoneTime > time) {
                return (true);
            } else {
                return (false);
            }
        } else {
            return (true);
        }
    }


    //--------------------------------------------------------------------------------------------------------
    // public Accessors
    //

    /**
     * Return the human-readable name of this Bundle.
     */
    public String getLogName() {
        return (name);
    }

    /**
     * Return the directory of this Bundle.
     */
    public File getDirectory() {
        return (directory);
    }

    /**
     * Return the directory name of this Bundle.
     */
    public String getDirectoryName() {
        return (directory.getPath());
    }

    /**
     * Get a LogEntry by its ID string.
     *
     * @param idStr "time-serial".
     * @return the LogEntry.
     * @throws IllegalArgumentException if the ID string is invalid.
     */
    public LogEntry getLogEntry(String idStr) {
        // Parsing goes through LogEntryIdFactory, not createId.
        return getLogEntry(LogEntryIdFactory.createId(idStr));
    }

    /**
     * Get a LogEntry by its ID.
     *
     * @param id the ID.
     * @return the LogEntry, or null if it doesn't exist.
     */
    public LogEntry getLogEntry(LogEntryId id) {
        // The first and last entries are checked first, so IDs outside the bundle's range return
        // null without a table scan, and an exact match on either end returns directly.
        refreshBundle();
        if (noTables()) {
            return null;
        }
        LogEntry firstEntry = findFirstEntry(null);
        if (firstEntry == null) {
            return null;
        }
        int cmp = id.compareTo(firstEntry.getId());
        if (cmp < 0) {
            return null;
        }
        if (cmp == 0) {
            return firstEntry;
        }
        LogEntry lastEntry = findLastEntry(null);
        if (lastEntry == null) {
            return null;
        }
        cmp = id.compareTo(lastEntry.getId());
        if (cmp > 0) {
            return null;
        }
        if (cmp == 0) {
            return lastEntry;
        }
        try {
            rwLock.acquireForRead();
            int i;
            int lastIdx = tables.size();
            // Relies on IDs rising across tables in list order: the first table whose newest ID is
            // not below the target is the only one that can hold it. Empty tables are passed over.
            for (i = 0; i < lastIdx; i++) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                // Find the first table that might contain the entry.
                lastEntry = table.getNewestEntry(null);
                if (lastEntry != null &&
                        id.compareTo(lastEntry.getId()) <= 0) {
                    // That is the right table so return whatever it has.
                    return table.getLogEntry(id);
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        // The search went nowhere...
        return null;
    }

    /**
     * Return true if the tables list is non-existent or empty.
     */
    private boolean noTables() {
        return (tables == null || tables.isEmpty());
    }

    /**
     * Return the LogEntry (of an optionally specified type) that is
     * oldest in this Bundle.
     */
    private LogEntry findFirstEntry(int[] types) {
        LogEntry ent = null;
        try {
            rwLock.acquireForRead();
            // Stops at the first table with a matching entry; callers must ensure tables is
            // non-null.
            for (ListIterator iter = tables.listIterator(0);
                 ent == null && iter.hasNext(); ) {
                StandardLogTableReader t = (StandardLogTableReader)
                        iter.next();
                ent = t.getOldestEntry(types);
            }
        } finally {
            rwLock.releaseRead();
        }
        return ent;
    }

    /**
     * Return the LogEntry (of an optionally specified type) that is
     * newest in this Bundle.
     */
    private LogEntry findLastEntry(int[] types) {
        LogEntry ent = null;
        try {
            rwLock.acquireForRead();
            // Same as findFirstEntry, but walks back from the newest table.
            for (ListIterator iter = tables.listIterator(tables.size());
                 ent == null && iter.hasPrevious(); ) {
                StandardLogTableReader t = (StandardLogTableReader)
                        iter.previous();
                ent = t.getNewestEntry(types);
            }
        } finally {
            rwLock.releaseRead();
        }
        return ent;
    }

    /**
     * Get a LogEntry (of an optionally specified type)
     * with a time close to a specified time.
     *
     * @param time  reference time.
     * @param types desired entry types, or null for any.
     */
    public LogEntry getLogEntryNear(long time, int[] types) {
        // A null type filter goes to the time-only overload.
        if (types == null) {
            return getLogEntryNear(time);
        }
        refreshBundle();
        if (noTables()) {
            return null;
        }
        try {
            rwLock.acquireForRead();
            int i;
            int lastIdx = tables.size();
            for (i = 0; i < lastIdx; i++) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                // Tables without a matching entry are skipped. If the time is older than every
                // match, the oldest matching entry is returned; if it is newer than every match,
                // the result is null.
                LogEntry first = table.getOldestEntry(types);
                if (first != null) {
                    long firstTime = first.getLogTime();
                    if (firstTime >= time) {
                        // The table's first matching entry is newer than the time,
                        // so just return that.
                        return first;
                    }
                    LogEntry last = table.getNewestEntry(types);
                    // last is non-null because this table already returned an oldest matching
                    // entry.
                    if (last.getLogTime() >= time) {
                        // The desired time falls within the table.
                        LogEntry attempt = table.getLogEntryNear(time, types);
                        // If the table's own lookup finds nothing, the search continues with the
                        // next table.
                        if (attempt != null) {
                            return attempt;
                        }
                    }
                }
            }
            return null;
        } finally {
            rwLock.releaseRead();
        }
    }

    /**
     * Get a LogEntry (of any type) with a time close to a specified time.
     *
     * @param time reference time.
     */
    public LogEntry getLogEntryNear(long time) {
        refreshBundle();
        if (noTables()) {
            return null;
        }
        try {
            rwLock.acquireForRead();
            int i;
            int lastIdx = tables.size();
            for (i = 0; i < lastIdx; i++) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                long firstTime = table.getOldestEntryTime();
                // An oldest time of 0 marks an empty table, which is skipped.
                if (firstTime != 0) {
                    if (firstTime >= time) {
                        // The table's first entry is newer than the time,
                        // so just return that.
                        return table.getOldestEntry(null);
                    }
                    long lastTime = table.getNewestEntryTime();
                    if (lastTime >= time) {
                        // The desired time falls within the table.
                        LogEntry attempt = table.getLogEntryNear(time, null);
                        if (attempt != null) {
                            return attempt;
                        }
                    }
                }
            }
            return null;
        } finally {
            rwLock.releaseRead();
        }
    }

    /**
     * Get the oldest entry's timestamp.
     *
     * @return milliseconds since midnight Jan 1, 1970 UTC, or 0 if none.
     */
    public long getOldestEntryTime() {
        refreshBundle();
        try {
            rwLock.acquireForRead();
            int i;
            // Scans oldest to newest and skips tables that report 0; assumes tables is loaded.
            for (i = 0; i < tables.size(); i++) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                long time = table.getOldestEntryTime();
                if (time != 0) {
                    return time;
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        return 0;
    }

    /**
     * Get the newest entry's timestamp.
     *
     * @return milliseconds since midnight Jan 1, 1970 UTC, or 0 if none.
     */
    public long getNewestEntryTime() {
        refreshBundle();
        try {
            rwLock.acquireForRead();
            int i;
            for (i = (tables.size() - 1); i >= 0; i--) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                long time = table.getNewestEntryTime();
                if (time != 0) {
                    return time;
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        return 0;
    }

    /**
     * Get the oldest entry (of an optionally specified type).
     *
     * @return the LogEntry, or null if there aren't any that match.
     */
    public LogEntry getOldestEntry(int[] types) {
        refreshBundle();
        try {
            rwLock.acquireForRead();
            int i;
            for (i = 0; i < tables.size(); i++) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                LogEntry entry = table.getOldestEntry(types);
                if (entry != null) {
                    return entry;
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        return null;
    }

    /**
     * Get the newest entry (of an optionally specified type).
     *
     * @return the LogEntry, or null if there aren't any that match.
     */
    public LogEntry getNewestEntry(int[] types) {
        refreshBundle();
        try {
            rwLock.acquireForRead();
            int i;
            for (i = (tables.size() - 1); i >= 0; i--) {
                StandardLogTableReader table =
                        (StandardLogTableReader) tables.get(i);
                LogEntry entry = table.getNewestEntry(types);
                if (entry != null) {
                    return entry;
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        return null;
    }

    /**
     * Get the entries logged after a specified entry.
     *
     * @return a List of LogEntry objects.
     */
    public List getFollowingEntries(LogEntry start, int maxToGet,
                                    int[] types) {
        refreshBundle();
        // The start entry's parent table must still be in the list; if it was removed, null is
        // returned rather than an empty list.
        StandardLogTableReader table = (StandardLogTableReader)
                start.getParent();
        List ret = null;
        try {
            rwLock.acquireForRead();
            int tableIndex = tables.indexOf(table);
            // If table isn't in tables, it might have been removed in a
            // renovate operation.
            if (tableIndex != -1) {
                table = (StandardLogTableReader) tables.get(tableIndex);
                ret = table.getFollowingEntries(start, maxToGet, types);
                // If more entries are still needed and more tables remain,
                // add the beginning of the next table.
                while (ret.size() < maxToGet) {
                    tableIndex++;
                    if (tableIndex >= tables.size()) {
                        break;
                    }
                    table = (StandardLogTableReader) tables.get(tableIndex);
                    table.appendInitialEntries(maxToGet, ret, types);
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        return ret;
    }

    /**
     * Get the entries logged before a specified entry.
     *
     * @return a List of LogEntry objects.
     */
    public List getPrecedingEntries(LogEntry start, int maxToGet,
                                    int[] types) {
        refreshBundle();
        StandardLogTableReader table = (StandardLogTableReader)
                start.getParent();
        List ret = null;
        try {
            rwLock.acquireForRead();
            int tableIndex = tables.indexOf(table);
            // If table isn't in tables, it might have been removed in a
            // renovate operation.
            if (tableIndex != -1) {
                table = (StandardLogTableReader) tables.get(tableIndex);
                ret = table.getPrecedingEntries(start, maxToGet, types);
                // If more entries are still needed and more tables remain,
                // add the end of the previous table.
                while (ret.size() < maxToGet) {
                    // Mirror of getFollowingEntries: fills from the end of each older table.
                    tableIndex--;
                    if (tableIndex < 0) {
                        break;
                    }
                    table = (StandardLogTableReader) tables.get(tableIndex);
                    table.appendEndingEntries(maxToGet, ret, types);
                }
            }
        } finally {
            rwLock.releaseRead();
        }
        return ret;
    }

    public LogBundleReaderSession getSession() {
        return new Session();
    }

    //--------------------------------------------------------------------------------------------------------
    // Internal Accessors
    //

    /**
     * Close this Bundle: release the tables.
     */
    public void close() {
        // Clears the list rather than nulling it, so later lookups see an empty list. A lastDirMod
        // of 0 forces a rescan on the next refreshBundle. Assumes tables was loaded.
        try {
            rwLock.acquireForWrite();
            tables.clear();
        } finally {
            rwLock.releaseWrite();
        }
        lastDirMod = 0;
        mIsOpen = false;
    }

    /**
     * finalize method, calls close().
     * Close this Bundle: release the tables.
     */
    protected void finalize() {
        // Exceptions are ignored so finalization never fails, for example when tables was never
        // loaded.
        try {
            close();
        } catch (Exception e) {
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // Abstract methods
    //

    /**
     * Verify that the bundle directory exists and is usable.
     */
    protected abstract void dirCheck()
            throws IOException;

    /**
     * Rebuild the Bundle from the File directory, if it has been modified.
     */
    protected abstract void refreshBundle();

    /**
     * Construct a new StandardLogTable.
     *
     * @param baseName the base name of the desired table.
     * @throws IllegalArgumentException if the baseName has an invalid form.
     */
    protected abstract StandardLogTableReader newLogTable(String baseName)
            throws IOException;

    protected abstract String getDataExtension();

    //--------------------------------------------------------------------------------------------------------
    // Related object definitions
    //

    class Session
            implements LogBundleReaderSession {
        /**
         * Only the last table's data file is kept open; moving to an entry of another table closes
         * the previous file and opens the new one.
         */
        public byte[] getData(final LogEntry entry) throws IOException {
            final LogTableReader rdr = entry.getParent();
            if (rdr != m_lastReader) {
                if (m_lastFile != null) {
                    m_lastFile.close();
                    m_lastFile = null;
                }
                // Needs to reinit too
                m_lastFile = (AbstractLogFile) rdr.getDataFile();
                m_lastFile.open();
                m_lastReader = rdr;
            }
            return (entry.getData());
        }

        /**
         * Closes the data file left open by the last getData call.
         */
        public void dispose() {
            if (m_lastFile != null) {
                m_lastFile.close();
            }
        }

        private LogTableReader m_lastReader;
        private AbstractLogFile m_lastFile;
    }
}
