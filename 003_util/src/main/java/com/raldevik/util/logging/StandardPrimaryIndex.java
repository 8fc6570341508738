/*
 * Keeps a primary index of log entries as a file of fixed 24-byte records after a 12-byte header,
 * each record holding an entry id, an entry type and an offset into the table's secondary index. A
 * writer calls writeHeader, or lets writeEntry call it, and then appends records, while first,
 * last and entryCount track them in memory. A reader calls init, and later refreshIndex, to
 * rebuild those fields from the file. Lookups binary-search the records by id, seeking straight to
 * each slot, then turn a record into a LogEntry by reading its secondary-index record through the
 * parent. The append methods page forwards or backwards from a position, keeping only records of
 * the wanted types.
 */
package com.raldevik.util.logging;

import com.raldevik.util.SeekableInputStream;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to a file that is a primary index in a
 * StandardLogTable's file.
 * Do not create an instance of this class; it is for internal use only.
 *
 * @see com.raldevik.util.logging.PrimaryIndexEntry
 * @see com.raldevik.util.logging.StandardSecondaryIndex
 */

class StandardPrimaryIndex extends AbstractLogFile
    implements Comparable
{
    /**
     * Written as the first int of the header by Utilities.writePrimaryIndexHeader and compared by
     * checkMagic to tell a primary index file from any other file.
     */
    static final int MAGIC = 0x7eafbead;

    protected static final String EXTENSION = ".idx1";

    /**
     * Four bytes of magic plus eight bytes of start time, as Utilities.writePrimaryIndexHeader
     * writes them; record 0 starts right after.
     */
    private static final int HEADER_SIZE = 12;

    private static final Logger logger =
        APLogManager.getLogger (AbstractLogFile.class.getName());

    // ------------------------------------------------------------
    // Instance fields
    // ------------------------------------------------------------

    /**
     * The timestamp of the earliest entry in the file.
     */
    private long startTime;

    /**
     * For writing into.
     */
    private DataOutputStream output;

    /**
     * Time of the last write by this object, or the file's modification time as seen by init;
     * fileChanged compares the file against it.
     */
    protected long lastModifiedTime;

    /**
     * In-memory copy of record 0, set by the first writeEntry or by init; null means the index is
     * empty, and lookups then return at once.
     */
    private PrimaryIndexEntry first;

    /**
     * Copy of the newest record, replaced on every writeEntry; together with first it bounds the
     * ids getLogEntry will search for.
     */
    private PrimaryIndexEntry last;

    /**
     * Last record returned or read by binarySearch's scan or by appendEntries; it is checked
     * before each search, so asking again for the same id skips the file reads.
     */
    private PrimaryIndexEntry lastIndexEntryAccessed;

    /**
     * Number of complete records; every index outside 0 to entryCount-1 reads as null.
     */
    private int entryCount;

    /**
     * One of the STATE_ constants, moved by the constructor, writeHeader, setInactive and
     * checkMagic.
     */
    private int state;

    /**
     * File length seen by init when the modification time was a whole second; fileChanged compares
     * the current length against it.
     */
    private long lastKnownLength;

    /**
     * Set once fileChanged has made its single length comparison for a whole-second modification
     * time; init clears it.
     */
    private boolean checkedForSubSecondUpdate;

    // ------------------------------------------------------------
    // Static constants and methods
    // ------------------------------------------------------------

    static final int STATE_NO_FILE = 0;

    /**
     * Set by checkMagic when the first int can be read but is not MAGIC.
     */
    static final int STATE_NOT_A_PRIMARY_INDEX_FILE = -1;

    /**
     * Held while writeHeader writes, and set by checkMagic when the first int cannot be read.
     */
    static final int STATE_NO_HEADER = 1;

    /**
     * Header written and this object is appending; setInactive turns it into
     * STATE_APPENDING_COMPLETE.
     */
    static final int STATE_APPENDING_ACTIVE = 2;

    static final int STATE_APPENDING_COMPLETE = 3;

    // ------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------

    StandardPrimaryIndex (long startTime, boolean isActive, String simpleName,
        StandardLogTableReader parent)
        throws IOException
    {
        this (startTime, isActive, simpleName, parent, null);
    }

    StandardPrimaryIndex (long startTime, boolean isActive, String simpleName,
        StandardLogTableReader parent, AbstractLogFile master)
        throws IOException
    {
        // The file name is the simple name plus .idx1, the suffix checkStartTime and PrimaryFilter
        // require.
        super (isActive, simpleName + EXTENSION, parent, master);
        this.startTime = startTime;
        // writeHeader or checkMagic moves the state on later; a successful init leaves it as it
        // is.
        state = STATE_NO_FILE;
    }

    // ------------------------------------------------------------
    // Comparable interface method
    // ------------------------------------------------------------

    public int compareTo (Object o)
    {
        // Orders indexes by start time alone; the cast means an argument that is not a
        // StandardPrimaryIndex throws ClassCastException.
        StandardPrimaryIndex other = (StandardPrimaryIndex)o;

        if (startTime == other.startTime)
            return 0;
        else if (startTime > other.startTime)
            return 1;
        else
            return -1;
    }

    public boolean equals (Object o)
    {
        StandardPrimaryIndex other = (StandardPrimaryIndex)o;

        return startTime == other.startTime;
    }

    public int hashCode ()
    {
        // Keeps the low 32 bits of the start time, so start times that equals treats as equal
        // always hash alike; 0x100000005, for example, hashes to 5.
        return (int)(startTime & 0xffffffffL);
    }

    // ------------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------------

    int getState ()
    {
        return state;
    }

    long getOldestEntryTime ()
    {
        // Zero stands for an empty index.
        if (first != null)
            return first.getId().getLogTime();
        else
            return 0L;
    }

    public LogEntry getOldestLogEntry (int[] types)
    {
        // Scans upward from record 0 and returns at the first record of a wanted type, each
        // getIndexEntry call opening and closing the file on its own. The result comes from
        // createLogEntry, so it is null if that record's secondary-index record cannot be read,
        // even when later records would match.
        for (int i=0; i<entryCount; ++i)
        {
            PrimaryIndexEntry entry = getIndexEntry (i);
            if (entry == null)
                continue;
            if (!matches (types, entry.getEntryType()))
                continue;
            return createLogEntry (entry);
        }
        return null;
    }

    long getNewestEntryTime ()
    {
        if (last != null)
            return last.getId().getLogTime();
        else
            return 0L;
    }

    public LogEntry getNewestLogEntry (int[] types, int end)
    {
        // end is exclusive: the scan starts at record end-1 and walks down to 0, so passing
        // entryCount searches the whole index.
        for (int i=end-1; i>=0; --i)
        {
            PrimaryIndexEntry entry = getIndexEntry (i);
            if (entry == null)
                continue;
            if (!matches (types, entry.getEntryType()))
                continue;
            return createLogEntry (entry);
        }
        return null;
    }

    public PrimaryIndexEntry getLastEntry ()
    {
        return last;
    }

    void appendInitialEntries (int max, List appendTo, int[] types)
    {
        // We want to start at the lowest index, i.e. 0, and work up.
        int numToGet = max - appendTo.size();
        // The count is what remains below max in the list, so a list already holding 20 entries
        // with max 50 gains at most 30; a full list adds nothing, because appendEntries returns on
        // a count of zero or less.
        appendEntries (0, numToGet, true, appendTo, types);
    }

    void appendFollowingEntries (LogEntry entry, int max, List appendTo,
        int[] types)
    {
        // Look for the current entry.  If it is found, then get
        // the "following" entries; if not found, then return.

        PrimaryIndexEntry start =
            binarySearch (entry.getId(), 0, entryCount-1, null, false);
        // The search is exact and ignores type, so an id that is not in this index appends
        // nothing; when entry is the one appendEntries read last, the cached
        // lastIndexEntryAccessed answers without touching the file.
        if (start == null)
            return;

        // We've found the entry we're looking for.
        // We want to start at the following index.
        int startIndex = start.getIndex() + 1;
        int numToGet = max - appendTo.size();
        // A start one past the newest record still ends cleanly: that index reads as null and the
        // next step leaves the range.
        appendEntries (startIndex, numToGet, true, appendTo, types);
    }

    void appendEndingEntries (int max, List appendTo, int lastIndex,
        int[] types)
    {
        // We want to start at the highest index, i.e. entryCount-1,
        // and work down.
        int startIndex = lastIndex - 1;
        int numToGet = max - appendTo.size();
        // lastIndex is exclusive, so passing entryCount begins with the newest record and walks
        // towards 0.
        appendEntries (startIndex, numToGet, false, appendTo, types);
    }

    void appendPrecedingEntries (LogEntry entry, int max, List appendTo,
        int[] types)
    {
        // Look for the current entry.  If it is found, then get
        // the "preceding" entries; if not found, then return.

        PrimaryIndexEntry start =
            binarySearch (entry.getId(), 0, entryCount-1, null, false);
        // Same exact, type-blind lookup as appendFollowingEntries; a match at record 0 gives a
        // start of -1, which reads as null and ends the walk at once.
        if (start == null)
            return;

        // We've found the entry we're looking for.
        // We want to start at the previous index.
        int startIndex = start.getIndex() - 1;
        int numToGet = max - appendTo.size();
        appendEntries (startIndex, numToGet, false, appendTo, types);
    }

    /**
     * Walks from startIndex one record at a time in the given direction, adding a LogEntry for
     * each record whose type matches, until numToGet have been added or the walk leaves 0 to
     * entryCount-1. Records whose secondary-index record cannot be read are skipped and not
     * counted. Failures are logged, not thrown, and entries added before a failure stay in
     * appendTo.
     */
    private void appendEntries (int startIndex, int numToGet,
        boolean forward, List appendTo, int[] types)
    {
        int numLeftToGet = numToGet;
        if (numLeftToGet <= 0 || entryCount <= 0)
            return;

        AbstractLogFile secondary = null;
        int inc = forward ? 1 : -1;

        try
        {
            open();
            try
            {
                // Both files are opened around the whole walk, since every record read also reads
                // the secondary index; if the secondary fails to open, the primary is closed
                // before rethrowing so its open is not left unmatched.
                parent.getSecondaryIndex().open();
            }
            catch (IOException openEx)
            {
                close();
                throw openEx;
            }
            secondary = parent.getSecondaryIndex();
            try
            {
                PrimaryIndexEntry entry = null;
                // The loop has no bounds test of its own: an out-of-range index reads as null, and
                // the walk goes on only while the index one step on lies inside the range.
                for (int i=startIndex; numLeftToGet>0; )
                {
                    entry = getIndexEntry (i);
                    if (entry != null)
                    {
                        if (matches (types,
                            entry.getEntryType()))
                        {
                            LogEntry logEntry = createLogEntry (entry);
                            if (logEntry != null)
                            {
                                appendTo.add (logEntry);
                                --numLeftToGet;
                            }
                        }
                    }
                    i += inc;
                    if (i < 0 || i >= entryCount)
                        break;
                }
                // Remembers the last record read, matching or not, so a later binarySearch for its
                // id, as when paging on from it, returns it without reading.
                if (entry != null)
                    lastIndexEntryAccessed = entry;
            }
            finally
            {
                // Primary and secondary are closed whether the walk ends normally or by an
                // exception.
                close();
                if (secondary != null)
                    secondary.close();
            }
        }
        catch (IOException ex)
        {
            // Builds a readable warning; for types {3,7} the text reads "types [3,7], " and for
            // null it reads "any type, ".
            String forp = forward ? "following" : "preceding";
            // numRead is how many entries had been appended before the failure.
            int numRead = numToGet - numLeftToGet;
            String typesStr = "any type, ";
            if (types != null)
            {
                typesStr = "types ";
                char comma = '[';
                for (int i=0; i<types.length; ++i)
                {
                    typesStr =
                        typesStr + comma + types[i];
                    comma = ',';
                }
                typesStr += "], ";
            }

            logger.log (Level.WARNING,
                "Exception reading primary index file " +
                "while trying to read the " +
                numToGet + " entries, of " + typesStr + forp +
                " index #" + startIndex +
                ".  Had already read " + numRead +
                ".  Filename: " + fullName, ex);
        }
    }

    private PrimaryIndexEntry getIndexEntry (int index)
    {
        // Out-of-range indexes, including every index of an empty file, give null without opening
        // the file.
        if (index < 0 || index >= entryCount)
            return null;

        DataInputStream segment = null;
        try
        {
            open();
            SeekableInputStream seeker = stream.getInputStream();
            segment = new DataInputStream (seeker);
            // Opens and closes the file around a single record; code that reads many records in a
            // row uses the three-argument form with a stream it already holds.
            return getIndexEntry (index, segment, seeker);
        }
        catch (IOException ex)
        {
            logger.log (Level.WARNING,
                "Exception reading primary index file trying to get index #" +
                index + ".  Filename: " + fullName, ex);
            // Read errors are logged and turned into null, which callers treat like a missing
            // record.
            return null;
        }
        finally
        {
            try
            {
                // Closing the DataInputStream also closes the stream it wraps, before close()
                // releases the file.
                if (segment != null)
                    segment.close();
            }
            catch (IOException ex)
            {
                logger.log (Level.WARNING,
                    "Exception closing primary index file 'segment'" +
                    ".  Filename: " + fullName, ex);
            }
            close();
        }
    }

    /**
     * Reads one record from an already open stream; the caller owns data and seeker and must keep
     * the file open meanwhile.
     */
    private PrimaryIndexEntry getIndexEntry (int index,
        DataInputStream data, SeekableInputStream seeker) throws IOException
    {
        if (index < 0 || index >= entryCount)
            return null;

        // Each entry takes 24 bytes after the header.
        seeker.seek (HEADER_SIZE + index*24);
        // Record 3, for example, starts at byte 12 + 3*24 = 84; the record is tagged with index,
        // so getIndex later gives its position.
        return PrimaryIndexEntry.readFromStream (data, index);
    }

    /**
     * Writes the header of a new file and keeps output on the file for writeEntry; the header is
     * flushed and synced before any record is appended.
     */
    void writeHeader() throws IOException
    {
        open();
        // If writing the header throws, the state stays STATE_NO_HEADER and wroteHeader stays
        // false.
        state = STATE_NO_HEADER;
        output = new DataOutputStream (super.stream);
        Utilities.writePrimaryIndexHeader (output, startTime);
        state = STATE_APPENDING_ACTIVE;
        output.flush();
        sync();
        lastModifiedTime = System.currentTimeMillis();
        wroteHeader = true;
    }

    long writeEntry (StandardLogEntryId id, long offset, int entryType)
        throws IOException
    {
        // The first entry writes the header lazily, so records are never written to a file without
        // one.
        if (!wroteHeader)
            writeHeader();

        // The record's index is the count before incrementing, so records are numbered 0, 1, 2 in
        // write order; binarySearch relies on ids also rising in that order.
        PrimaryIndexEntry entry =
            new PrimaryIndexEntry (id, offset, entryType, entryCount);
        // writeEntry itself does not flush output; only writeHeader does.
        entry.writeToStream (output);

        lastModifiedTime = System.currentTimeMillis();

        // first is set once and last follows every write, so a single record is both.
        if (first == null)
            first = entry;

        last = entry;

        ++entryCount;

        // Returns the secondary-index offset it was given.
        return offset;
    }

    void setInactive ()
    {
        super.setInactive();

        // Only an index that is actively appending becomes complete; other states are left as they
        // are.
        if (state == STATE_APPENDING_ACTIVE)
            state = STATE_APPENDING_COMPLETE;
    }

    public int getEntryCount ()
    {
        return entryCount;
    }

    LogEntry getLogEntry (StandardLogEntryId id)
    {
        return getLogEntry (id, null, false);
    }

    /**
     * Get the specified log entry.
     *
     * @param id    A log entry id.  This log entry id has been passed
     *              in from outside; has not come out of the index.
     * @param types One or more types that you are interested in, or
     *              null, if any type will do.
     * @param closeIsOK True if it is OK to find an entry with
     *              timestamp close to the specified id's timestamp,
     *              or false if you want an exact match.
     */
    LogEntry getLogEntry (StandardLogEntryId id, int[] types, boolean closeIsOK)
    {
        // An empty index answers null without opening the file.
        if (first == null)
            return null;

        // Ids before the first or after the last record give null even when closeIsOK is set, so a
        // near match is only sought inside the recorded range.
        if (id.compareTo (first.getId()) < 0 ||
            id.compareTo (last.getId()) > 0)
            return null;

        PrimaryIndexEntry entry =
            binarySearch (id, 0, entryCount-1, types, closeIsOK);
        if (entry == null)
            return null;

        return createLogEntry (entry);
    }

    /**
     * Searches records start to end, inclusive, by id. An exact id match of a wanted type is
     * returned; otherwise, when closeIsOK is set, it returns the first wanted record after the
     * match or, with no match, after where the id would sit. Errors are logged at FINE and give
     * null.
     */
    private PrimaryIndexEntry binarySearch (LogEntryId id, int start, int end,
        int[] types, boolean closeIsOK)
    {
        // Check and see if we're being asked for the same entry
        // as last time.  This is an attempt to improve performance.

        if (lastIndexEntryAccessed != null &&
            lastIndexEntryAccessed.getId().equals (id) &&
            matches (types, lastIndexEntryAccessed.getEntryType()))
            return lastIndexEntryAccessed;

        try
        {
            open();
            try
            {
                SeekableInputStream seeker = stream.getInputStream();
                DataInputStream data = new DataInputStream (seeker);
                // Stays -1 unless a near match is allowed; a value of 0 or more is where the
                // forward scan for a wanted type begins.
                int startLookingAt = -1;
                // The label belongs to the if, so break search leaves the binary search and falls
                // straight through to the scan below.
                search:
                if (start <= end)
                {
                    int mid;
                    int diff;
                    do
                    {
                        mid = (start + end) / 2;
                        PrimaryIndexEntry current =
                            getIndexEntry (mid, data, seeker);
                        // A negative diff means the record's id is earlier than the sought one, so
                        // the search moves right; a positive one moves it left.
                        diff = current.getId().compareTo (id);
                        if (diff == 0)
                        {
                            // Make sure this entry is
                            // of the requested type.

                            if (matches (types,
                                current.getEntryType()))
                                return current;
                            // An exact id of the wrong type: with closeIsOK the scan resumes at
                            // the next record, otherwise the search fails.
                            if (closeIsOK)
                            {
                                startLookingAt = mid + 1;
                                break search;
                            }
                            return null;
                        }
                        else if (diff < 0)
                            start = mid + 1;
                        else
                            end = mid - 1;
                    } while (start <= end);

                    // Worked case with ids 10, 20, 30, 40, 50 at records 0 to 4, seeking 25: mid 2
                    // (30) is greater, so end becomes 1; mid 0 (10) is less, start 1; mid 1 (20)
                    // is less, start 2; the loop ends with diff negative, so the scan starts at
                    // record 2 and yields 30 if its type fits.
                    if (closeIsOK)
                    {
                        // Make sure we start looking at the *next* one,
                        // to avoid another comparison in the loop.
                        if (diff > 0)
                            startLookingAt = mid;
                        else
                            startLookingAt = mid + 1;
                    }
                }
                // The scan moves forward only and stores each record it reads in
                // lastIndexEntryAccessed; reaching entryCount without a wanted type gives null.
                if (startLookingAt >= 0)
                {
                    // Find the first entry in the sequence that matches
                    // the types (or just return the first entry if
                    // no types are included).
                    for (int idx=startLookingAt; idx<entryCount; ++idx)
                    {
                        lastIndexEntryAccessed =
                            getIndexEntry (idx, data, seeker);
                        if (matches (types,
                            lastIndexEntryAccessed.getEntryType()))
                            return lastIndexEntryAccessed;
                    }
                }
                // Couldn't find it.
                return null;
            }
            finally
            {
                close();
            }
        }
        catch (IOException ex)
        {
            logger.log (Level.FINE,
                "Exception reading primary index file while doing binary " +
                "search.  Filename: " + fullName, ex);
            return null;
        }
    }

    /**
     * Joins a primary record to the secondary-index record at the record's offset, taking id and
     * type from the primary and properties, data offset and data length from the secondary.
     * Returns null when readEntry reports a failed read by null.
     */
    private LogEntry createLogEntry (PrimaryIndexEntry index)
    {
        SecondaryIndexEntry second =
            parent.getSecondaryIndex().readEntry (index.getOffset());
        if (second == null)
            return null;
        return new StandardLogEntry (
            parent,
            index.getId(),
            index.getEntryType(),
            second.getProperties(),
            second.getDataOffset(),
            second.getDataLength());
    }

    static File[] getAllPrimaryIndexFiles (File dir)
    {
        // listFiles gives null when dir is not a directory or cannot be read; an empty array is
        // returned instead, so callers can loop over the result without a null check.
        File[] ret = dir.listFiles (PrimaryFilter.getInstance());
        return (ret == null) ? new File[0] : ret;
    }

    long getStartTime ()
    {
        return startTime;
    }

    /**
     * Accepts names of the form prefix-number.idx1 and returns the number after the last hyphen,
     * or -1 when the name does not fit: "log-12345.idx1" gives 12345, while "log-12345.idx2",
     * "log.idx1" and "log-.idx1" give -1.
     */
    static long checkStartTime (String name)
    {
        int lastDot = name.lastIndexOf ('.');
        if (lastDot < 0)
            return -1L;
        int hyphen = name.lastIndexOf ('-');
        // A hyphen after the last dot means no number sits before the extension.
        if (hyphen < 0 || hyphen > lastDot)
            return -1L;
        // The extension check is exact and case-sensitive.
        if (!name.substring (lastDot).equals (EXTENSION))
            return -1L;
        try
        {
            return Long.parseLong (name.substring (hyphen+1, lastDot));
        }
        catch (NumberFormatException ex)
        {
            return -1L;
        }
    }

    static long checkFileSize (File dir, String name)
    {
        File f = new File (dir, name);
        // File.length gives 0 for a file that does not exist, so such a name counts as empty.
        return f.length();
    }

    /**
     * Set up the startTime field, etc., for a file
     * previously opened for read/write.
     */
    boolean init ()
    {
        try
        {
            open();
            try
            {
                // The modification time is read before the contents, so a write that lands during
                // this read makes the file look newer on the next fileChanged and leads to another
                // refresh.
                long newModTime = file.lastModified();
                SeekableInputStream seeker = stream.getInputStream();
                DataInputStream primaryDataInStream =
                    new DataInputStream (seeker);

                // A bad or unreadable magic leaves the state checkMagic set and returns false; the
                // finally still closes the file.
                if (!checkMagic (primaryDataInStream))
                    return false;
                startTime = primaryDataInStream.readLong();
                long startOffset = seeker.getFilePointer();
                // Counts only whole 24-byte records in the bytes the stream reports as available
                // after the header; with 60 such bytes the count is 2, and the last 12 bytes, a
                // partial record, are ignored.
                entryCount =
                    (primaryDataInStream.available() / 24);
                if (entryCount > 0)
                {
                    // Record 0 sits right after the header, where the stream already is; a single
                    // record is both first and last.
                    first = last =
                        PrimaryIndexEntry.readFromStream (primaryDataInStream, 0);
                    if (entryCount > 1)
                    {
                        // The newest record is reached by seeking from the start of the records;
                        // with 5 records it lies at startOffset + 96.
                        seeker.seek (startOffset +
                            ((entryCount-1) * 24));
                        last = PrimaryIndexEntry.readFromStream (
                            primaryDataInStream, entryCount-1);
                    }
                }
                lastModifiedTime = newModTime;
                // A whole-second modification time may be a rounded one, so the length is recorded
                // for fileChanged's fallback check and that check is armed again.
                if (lastModifiedTime % 1000 == 0)
                {
                    lastKnownLength = file.length();
                    checkedForSubSecondUpdate = false;
                }
                return true;
            }
            finally
            {
                close();
            }
        }
        catch (Exception ex)
        {
            // Any failure, runtime exceptions included, is logged and reported as false; fields
            // already read before the failure keep their new values.
            logger.log (Level.WARNING,
                "Exception initializing primary index file.  Filename: " +
                fullName, ex);
            return false;
        }
    }

    /**
     * Reads the first int and compares it to MAGIC, recording in state why the check failed.
     */
    private boolean checkMagic (DataInputStream data)
    {
        boolean isMagicOK = false;
        try
        {
            int magic = data.readInt();
            isMagicOK = magic == MAGIC;
        }
        catch (IOException ex)
        {
            logger.log (Level.FINE,
                "Exception reading file while checking magic number " +
                "of primary index file.  Filename: " + fullName +
                " ... probably means that this process " +
                "is a reader, and while the file has been created, " +
                "the header has not yet been written.", ex);
            // A first int that cannot be read, as in a file shorter than four bytes, counts as a
            // header not yet written rather than as a foreign file.
            state = STATE_NO_HEADER;
            return false;
        }

        if (!isMagicOK)
        {
            logger.log (Level.WARNING,
                "Magic number check FAILED for primary index file.  Filename: "
                + fullName);
            state = STATE_NOT_A_PRIMARY_INDEX_FILE;
        }

        return isMagicOK;
    }

    /**
     * Reads only the start time, from byte 0, skipping the magic without checking it; unlike init
     * it leaves entryCount, first and last untouched.
     */
    void readHeader () throws IOException
    {
        open();
        try
        {
            DataInputStream input = new DataInputStream (
                stream.getInputStream(0L));
            input.readInt(); // Skip magic
            startTime = input.readLong();
        }
        finally
        {
            close();
        }
    }

    private static boolean matches (int[] types, int type)
    {
        // A null types array matches every type; an empty array matches none.
        if (types == null)
            return true;

        for (int i=0; i<types.length; ++i)
        {
            if (type == types[i])
                return true;
        }
        return false;
    }

    private boolean fileChanged ()
    {
        // A newer modification time always counts as a change.
        if (file.lastModified() > lastModifiedTime)
            return true;
        // Worked case: with lastModifiedTime 5000 and the clock at 6200, the length is compared
        // once; before 6000 nothing is checked, and after that single comparison only a newer
        // modification time reports a change until init runs again.
        if (lastModifiedTime % 1000 == 0 && !checkedForSubSecondUpdate)
        {
            // This timestamp is divisible by 1000, so we may have gotten
            // a time that was rounded up to the nearest second.  Therefore
            // check to see if at least one second has passed since
            // the last time we checked and if so see if the file length
            // has changed.
            if ((System.currentTimeMillis() - lastModifiedTime) >= 1000)
            {
                checkedForSubSecondUpdate = true;
                return file.length() > lastKnownLength;
            }
        }
         return false;
    }

    public boolean refreshIndex ()
    {
        boolean refreshed = false;
        if (fileChanged())
        {
            // A change is reported even when init fails, so true means a change was seen, not that
            // the index was reloaded.
            init();
            refreshed = true;
        }
        return refreshed;
    }

    // ------------------------------------------------------------
    // Inner classes
    // ------------------------------------------------------------

    static class PrimaryFilter implements FilenameFilter
    {
        /**
         * One shared filter without state, built when the class loads.
         */
        private static PrimaryFilter singleton = new PrimaryFilter();

        private PrimaryFilter ()
        {
        }

        public static PrimaryFilter getInstance ()
        {
            return singleton;
        }

        /**
         * Accepts names that checkStartTime can parse whose file holds at least one byte, so empty
         * files are never listed as indexes.
         */
        public boolean accept (File dir, String name)
        {
            int lastDot = name.lastIndexOf ('.');
            if (lastDot < 0)
                return false;
            if (checkStartTime (name) < 0L)
                return false;
            if (checkFileSize (dir, name) <= 0L)
                return false;

            return true;
        }
    }
}
