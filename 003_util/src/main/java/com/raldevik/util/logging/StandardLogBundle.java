package com.raldevik.util.logging;

import com.raldevik.util.logging.utils.RotationLimitsHelper;
import com.raldevik.util.text.TextManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.Map;

/**
 * Writable bundle: appends entries to a single active table, starts a new table when the rotation
 * limits say so, and deletes the oldest tables that fall outside the limits. All writes and
 * rotations synchronize on this object.
 */
class StandardLogBundle
        extends StandardLogBundleBase
        implements LogBundle {
    /**
     * The file extension used for new log-data files.
     */
    public static final String EXTENSION = ".log";
    /**
     * Private constants.
     */
    private static final int DEFAULT_NUMBER_OF_TABLES = 10;
    private static final boolean CREATE_FILES = true;
    /**
     * Private member variables.
     */
    // The currently active table, if any.
    private StandardLogTable active;
    // The number of tables per Bundle; "0" means "apply limits to entire Bundle".
    private int numTables;
    private long maxSyncDelay;
    private RotationLimitsHelper limits;
    // A Map of (name,value) pairs to be included in every LogEntry.
    private Map fixedProperties;
    // Used by generateEntryId.
    private long lastIdTime;
    private int lastIdSerial;
    private static TextManager errors = Package.errors;
    private boolean deleted = false;

    /**
     * Constructor.
     */
    StandardLogBundle(String name, String baseLocation,
                      String relativeLocation, LoggingLimits limits,
                      int numTables, long maxSyncDelay, Map fixedProperties)
            throws IOException {
        super(name, baseLocation, relativeLocation);
        // A negative count falls back to DEFAULT_NUMBER_OF_TABLES; zero is kept as is.
        this.numTables = (numTables >= 0 ? numTables : DEFAULT_NUMBER_OF_TABLES);
        this.limits = new com.raldevik.util.logging.utils.RotationLimitsHelper(limits, this.numTables);
        this.maxSyncDelay = maxSyncDelay;
        this.fixedProperties = fixedProperties;
        lastIdTime = 0;
        lastIdSerial = 0;
    }

    /**
     * Implements the abstract dirCheck method from StandardLogBundleBase.
     * Creates the bundle directory if it doesn't exist; verifies that it is a
     * directory; reads the existing tables; initializes the active table.
     */
    protected void dirCheck()
            throws IOException {
        if (deleted) {
            throw new IOException("Please do not re-open an already-deleted bundle");
        }
        // Ignore results because the directory may have already existed.
        directory.mkdirs();
        if (!directory.exists() ||
                !directory.isDirectory() ||
                !directory.canWrite()) {
            throw new IOException(errors.getText(
                    "Standard-IOException",
                    new Object[]{
                            directory.toString(),
                            directory.getAbsolutePath()}));
        }
        // Order matters: existing tables are loaded and pruned before the new active table is
        // added, so pruning on open can never delete the table about to receive entries.
        refreshBundle();
        removeObsolete();
        active = new StandardLogTable(this, makeTableName(), CREATE_FILES,
                maxSyncDelay, EXTENSION);
        try {
            rwLock.acquireForWrite();
            tables.add(active);
        } finally {
            rwLock.releaseWrite();
        }
    }

    /**
     * Change the time and space limits used to rotate log tables and delete old ones.
     *
     * @param limits    the new limits structure.
     * @param numTables the new number of tables per Bundle.
     */
    public synchronized void setLimits(LoggingLimits limits, int numTables) {
        // Only the limits helper is replaced; the new limits are first consulted on the next log
        // call or rotation.
        this.limits = new com.raldevik.util.logging.utils.RotationLimitsHelper(limits, numTables);
    }

    /**
     * Rebuild the Bundle from the File directory, if it has been modified.
     */
    protected void refreshBundle() {
        // The directory is read only once, while lastDirMod is still 0; afterwards this bundle
        // maintains the tables list itself. close() resets lastDirMod to 0, so reopening rescans.
        if (lastDirMod == 0) {
            lastDirMod = System.currentTimeMillis();
            tables = StandardLogTableReader.allTables(this);
        }
    }

    /**
     * Construct a new StandardLogTable.
     *
     * @param baseName the base name of the desired table.
     * @throws IllegalArgumentException if the baseName has an invalid form.
     */
    protected StandardLogTableReader newLogTable(String baseName)
            throws IOException {
        return new StandardLogTable(this, baseName, EXTENSION);
    }

    /**
     * Log a new entry in this Bundle.
     */
    public LogEntryId log(int entryType, byte[] entry, Map properties)
            throws IOException {
        LogEntryId newId;
        // ID generation, the write and the rotation check share one lock, so IDs follow write
        // order and no entry is written to a table being rotated out. The entry that trips a limit
        // stays in the old table; the next entry goes to the new one.
        synchronized (this) {
            newId = generateEntryId();
            active.log(newId, entryType, entry, properties);
            if (limits.needsRotation(active, System.currentTimeMillis())) {
                doRotate();
            }
        }
        return newId;
    }

    /**
     * Make the next log entry go into a new table.
     */
    public void rotate()
            throws IOException {
        synchronized (this) {
            doRotate();
        }
    }

    /**
     * Remove all tables in the Bundle and close the bundle.
     */
    public synchronized void deleteAll() {
        // Files are removed first so the directory delete can succeed on an empty directory;
        // deleted then makes dirCheck refuse any later open.
        deleteTables(0, tables.size());
        directory.delete();
        close();
        deleted = true;
    }

    /**
     * Flush all data to the Bundle's database, if supported; return success.
     */
    public boolean sync() {
        // With no active table, either before open or after close, there is nothing to flush, so
        // success is reported.
        if (active != null) {
            return active.sync();
        } else {
            return true;
        }
    }

    /**
     * Remove all tables that are outside the current limits.
     */
    public synchronized void removeObsolete() {
        if (tables == null ||
                tables.isEmpty()) {
            return;
        }
        long totalSize = 0;
        int totalEntries = 0;
        // -1 means nothing to delete; otherwise tables 0 through lastToDelete, oldest first, are
        // deleted.
        int lastToDelete = -1;
        // Scan tables from newest to oldest.
        for (ListIterator tableIter = tables.listIterator(tables.size());
             tableIter.hasPrevious(); ) {
            int curIndex = tableIter.previousIndex();
            StandardLogTable current = (StandardLogTable)
                    tableIter.previous();
            // Exclude tables with unprocessed entries.
            long newestTime = current.getNewestEntryTime();
            // Tables a reader may still need are skipped and not counted toward the entry or size
            // totals.
            if (!isReaderDone(newestTime)) {
                continue;
            }
            // Check time-based limit.
            if (newestTime != 0 &&
                    limits.isExpired(newestTime)) {
                lastToDelete = curIndex;
                break;
            }
            // Check entry-based limit.
            if (limits.getEntries() != 0) {
                totalEntries += current.getEntryCount();
                // For the entry and size limits, the table that crosses the limit is kept and only
                // older ones go. Example: entries limit 100 and four tables of 40 entries, scanned
                // from index 3, give totals 40, 80, then 120 at index 1, so only index 0 is
                // deleted.
                if (totalEntries >= limits.getEntries()) {
                    lastToDelete = curIndex - 1;
                    break;
                }
            }
            // Check KB-based limit.
            if (limits.getKbytes() != 0) {
                totalSize += current.getTotalSize();
                // Sizes are compared against kilobytes times 1000, not 1024.
                if (totalSize >= limits.getKbytes() * 1000) {
                    lastToDelete = curIndex - 1;
                    break;
                }
            }
        }
        // Delete sublist of tables, if indicated.
        if (lastToDelete >= 0) {
            deleteTables(0, lastToDelete + 1);
        }
    }


    /**
     * Implements close() by releasing the active table, then
     * calling StandardLogBundleBase.close().
     */
    public void close() {
        // The table is marked inactive before the reference is dropped; super.close() then empties
        // the list.
        if (active != null) {
            active.setInactive();
            active = null;
        }
        super.close();
    }

    /**
     * Get the fixed properties (which all entries log should have) added to the Bundle.
     */
    Map getFixedProperties() {
        return fixedProperties;
    }

    /**
     * Make up a new table name based on the date.
     */
    private static String makeTableName() {
        // The name is a four-digit year, a two-digit month and day, a dash, then the millisecond
        // clock. Calendar.MONTH counts from 0, hence the +1.
        DecimalFormat zeroFill = new DecimalFormat("00");
        Calendar now = Calendar.getInstance();
        StringBuffer buffer = new StringBuffer();
        buffer.append(now.get(Calendar.YEAR));
        buffer.append(zeroFill.format(now.get(Calendar.MONTH) + 1));
        buffer.append(zeroFill.format(now.get(Calendar.DAY_OF_MONTH)));
        buffer.append('-');
        buffer.append(System.currentTimeMillis());
        return buffer.toString();
    }

    /**
     * Rotate to a new table.
     */
    private void doRotate()
            throws IOException {
        // The old table is made inactive before the new one is created; callers hold this object's
        // lock.
        active.setInactive();
        String baseName = makeTableName();
        active = new StandardLogTable(this, baseName, CREATE_FILES,
                maxSyncDelay, EXTENSION);
        // Keeps lastDirMod nonzero so refreshBundle does not reread the directory and replace the
        // in-memory list.
        lastDirMod = System.currentTimeMillis();
        try {
            rwLock.acquireForWrite();
            tables.add(active);
        } finally {
            rwLock.releaseWrite();
        }
        // Pruning runs after the new table is added, so that table is included in the newest-first
        // scan and counted against the limits.
        removeObsolete();
    }

    /**
     * Delete all tables from "first" to "last-1" (inclusive).
     */
    private void deleteTables(int first, int last) {
        // References are copied first so the files can be deleted after the write lock is
        // released; readers are blocked only while the list shrinks. last is exclusive, and first
        // == last deletes nothing.
        ArrayList delTables = new ArrayList(last - first);
        int i;
        for (i = first; i < last; i++) {
            delTables.add(tables.get(i));
        }
        try {
            rwLock.acquireForWrite();
            tables.subList(first, last).clear();
        } finally {
            rwLock.releaseWrite();
        }
        for (i = 0; i < delTables.size(); i++) {
            ((StandardLogTable) delTables.get(i)).deleteFiles();
        }
        lastDirMod = System.currentTimeMillis();
    }

    /**
     * Make up a new unique ID (for an entry).
     */
    private LogEntryId generateEntryId() {
        // Entries in the same millisecond get serials 0, 1, 2 and so on; a new millisecond resets
        // the serial to 0. Only called while holding this object's lock.
        long time = System.currentTimeMillis();
        if (time == lastIdTime) {
            lastIdSerial++;
        } else {
            lastIdTime = time;
            lastIdSerial = 0;
        }
        return new StandardLogEntryId(lastIdTime, lastIdSerial);
    }

    /**
     * Internal class "BundleLimits".
     */
    static class BundleLimits {
        long kbytes;
        int entries;
        long millis;
        long kbytesPerTable;
        int entriesPerTable;
        long millisPerTable;

        BundleLimits(LoggingLimits bundle, int numTables) {
            kbytes = bundle.getKilobytes();
            entries = bundle.getEntries();
            millis = bundle.getMilliseconds();
            kbytesPerTable = (kbytes == 0 ? 0 :
                    (kbytes + numTables - 1) / numTables);
            entriesPerTable = (entries == 0 ? 0 :
                    (entries + numTables - 1) / numTables);
            millisPerTable = (millis == 0 ? 0 :
                    (millis + numTables - 1) / numTables);
        }

        /**
         * True only when a time limit is set and the time is strictly more than millis old.
         */
        boolean isExpired(long time) {
            return (millis != 0 &&
                    (System.currentTimeMillis() - time) > millis);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // Repair

    /**
     * Checks each log file to see if it needs repair.  If so,
     * copies the log files to a new directory named
     * ~your_log_directory/fixLogDir/logdir, then runs repair logic
     * for each file in the new log directory.
     *
     * @return the path of the fixLogDir directory, or null if no repair was done.
     */
    public String repairFiles() {
        // The scan stops at the first .log file that needs repair; files that cannot be opened are
        // reported and skipped.
        boolean needRepair = false;
        String[] files = directory.list();
        for (int f = 0; f < files.length; f++) {
            String filename = files[f];
            if (filename != null) {
                if (filename.endsWith(EXTENSION)) {
                    String baseName = filename.substring(0, filename.indexOf(EXTENSION));
                    try {
                        StandardLogTable table = new StandardLogTable(this, baseName, EXTENSION);
                        StandardDataFile dataFile = new StandardDataFile(false, baseName,
                                table, EXTENSION);
                        needRepair = dataFile.needRepair();
                    } catch (IOException e) {
                        System.out.println("Warning: unable to verify log file " +
                                directory + File.separator + filename +
                                " due to IOException: " + e.getMessage());
                        // continue with next file
                        continue;
                    }
                    if (needRepair) {
                        break;
                    }
                }
            }
        }
        if (needRepair) {

            // Repair works on copies under fixLogDir/logdir inside the bundle directory, leaving
            // the original files unchanged.
            String newTempDirectory = directory + File.separator + "fixLogDir";
            String newLogDirDirectory = newTempDirectory + File.separator + "logdir";
            File logDirFile = new File(newLogDirDirectory);
            boolean success = logDirFile.exists();
            if (!success) {
                success = logDirFile.mkdirs();
            }
            if (!success) {
                // To Do: Need a better way to notify user what happened
                return null;
            }
            // copy files to new log directory
            for (int f = 0; f < files.length; f++) {
                if (files[f].endsWith(EXTENSION)) {
                    String filename = directory + File.separator + files[f];
                    String tempfilename = newLogDirDirectory + File.separator + files[f];
                    copyFile(filename, tempfilename);
                }
            }
            StandardLogBundleBase m_bundle = null;
            try {
                // Zero limits and zero tables give the repair bundle no rotation or deletion
                // limits. If it cannot be created, the copy directory path is still returned.
                LoggingLimits limits = new LoggingLimits(0, 0, 0);
                m_bundle = (StandardLogBundleBase) LogBundleFactory.create(
                        "todo(getURLfromFILE)", newTempDirectory,
                        "logdir", limits, 0, -1, null);
            } catch (IOException e) {
                return newTempDirectory;
            }


            // call repair code fill logic
            for (int f = 0; f < files.length; f++) {
                String filename = files[f];
                if (filename.endsWith(EXTENSION)) {
                    // The base name is cut at the first occurrence of the extension.
                    String baseName = filename.substring(0, filename.indexOf(EXTENSION));
                    try {
                        StandardLogTable table = new StandardLogTable(m_bundle, baseName, EXTENSION);
                        StandardDataFile dataFile = new StandardDataFile(false, baseName,
                                table, EXTENSION);
                        table.setActive();
                        dataFile.repairFiles();
                    } catch (IOException e) {
                        System.out.println("Warning: unable to verify log file " +
                                directory + File.separator + filename +
                                " due to IOException: " + e.getMessage());
                        // continue with next file
                        continue;
                    }
                }
            }

            return newTempDirectory;
        }

        return null;
    }

    protected String getDataExtension() {
        return EXTENSION;
    }

    private void copyFile(String originalFileName, String copyFileName) {
        FileInputStream in = null;
        FileOutputStream fw = null;
        try {
            in = new FileInputStream(originalFileName);
            fw = new FileOutputStream(copyFileName);

            // Copies in chunks of up to 1024 bytes. read returns -1 at end of stream, and a read
            // of 0 writes nothing.
            int fileLength = 1024;
            int readLength = 1024;
            byte charBuff[] = new byte[fileLength];
            do {
                readLength = in.read(charBuff, 0, fileLength);

                if (readLength > 0) {
                    fw.write(charBuff, 0, readLength);
                }
            } while (readLength != -1);
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ioe) {
            }
        }
    }


}
