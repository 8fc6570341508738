package com.raldevik.util.logging.sequential;

import com.raldevik.util.BufferedLogFile;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.SeekableInputStream;
import com.raldevik.util.logging.LogBundle;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.SequentialLogBundleOwner;
import com.raldevik.util.logging.utils.RotatableLogTable;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class wrapping a physical file that stores entries for a sequential log table. This class assumes that higher level
 * logic prevents simultaneous calls to the same methods.
 * <p/>
 * Fields in the file header, in order written: two magic marker chars, then a long holding the offset of the newest
 * entry (-1 until the file is closed for writing).
 */

public class SequentialLogFile implements RotatableLogTable {
    private static final Logger s_logger = APLogManager.getLogger("com.raldevik.util.logging.sequential");

    protected static final String EXT = ".slb"; // Real file is <startTime>_<fnum>.slb

    private static final int OPEN_WRITE = 1; // If true, this file has not yet been closed for writing
    private static final int SHUTDOWN = 2; // If true, this file is part of a shutdown log
    private static final int IS_OBSOLETE = 4; // If true, this file was rotated out and is deleted when the last reader closes

    private static final char MAGIC_MARK1 = 0xBEAA;
    private static final char MAGIC_MARK2 = 0xBEBB;

    private String m_bundleName; // Context for error messages
    private File m_dir; // Directory where file is stored
    private File m_file; // File we write
    // File name is <startTime>_<fnum>.slb)
    private long m_curWriteOffset; // Place to write next entry
    private long m_firstLogTime; // Time of first entry
    private long m_lastLogTime; // Last log time written. Used to ensure that each record has a unique time
    private int m_lastLogTimeSeq; // Used to break ties within a time slice.
    private long m_fileNumber; // Unique across all files, including before a restart
    private int m_entryCount; // Number of log records stored in this file
    private BufferedLogFile m_baseFile; // Abstraction of our file
    private DataOutputStream m_dataWriter; // Output stream for writing
    private int m_state; // Bit mask of OPEN_WRITE, SHUTDOWN and IS_OBSOLETE values
    private int m_openReadersCount; // Number of outstanding SeqFileReader reading on this file
    private final Object m_fileLock = new SeqFileWriteLock(); // Protects access to the data file
    private final Object m_newIdLock = new SeqFileNewIdLock(); // Used for getting the newest entry id
    private AtomicLong m_lastOffsetWritten; // Last offset written in this file

    private SequentialEntryId m_newestId; // Last entry written, or null if one hasn't yet been calculated or written
    private SequentialLogBundleOwner m_svc; // The log service we're writing to.


    /**
     * Constructor for a new file for writing. For use by SequentialBundleImpl only.
     *
     * @param bundleName The name of the log bundle we're in
     * @param dir        The directory we write to
     * @param fileNum    This file's sequence # since the log bundle was created
     * @param svc        The SequentialLogService
     */

    protected SequentialLogFile(String bundleName, File dir, long fileNum, SequentialLogBundleOwner svc,
                                long lastLogTime, int lastLogSeq) throws IOException {

        m_bundleName = bundleName;
        m_fileNumber = fileNum;
        m_lastLogTime = lastLogTime;
        m_lastLogTimeSeq = lastLogSeq;

        m_entryCount = 0;
        m_firstLogTime = -1;

        m_state |= OPEN_WRITE; // Again, don't write header until we write the first log entry
        m_dir = dir;
        m_svc = svc;
        m_lastOffsetWritten = new AtomicLong(0);
    }

    public String toString() {
        return "(" + m_file + " in sequential bundle " + m_bundleName + ")";
    }


    private void writeHeader(long curTime) throws IOException {
        // Again, begin these lazily so we don't end up with header-only files.
        m_file = new File(m_dir, curTime + "_" + m_fileNumber + EXT);
        m_baseFile = new BufferedLogFile(m_file, "rw");
        m_dataWriter = new DataOutputStream(m_baseFile);

        // The newest entry offset in the header is patched in when the file is closed.
        doWriteHeader(m_dataWriter);

        m_curWriteOffset = m_baseFile.getFilePointer();
    }

    /**
     * Header layout is two chars then one long, 12 bytes in all, so the first entry of every file
     * starts at offset 12. The -1 stays in place until close() overwrites it with the newest
     * entry's offset.
     */
    private static void doWriteHeader(DataOutputStream out) throws IOException {
        // Note there's no first syncronized block here. These methods are called only internally, when the
        // these have already surrounding synchronized blocks
        out.writeChar(MAGIC_MARK1);
        out.writeChar(MAGIC_MARK2);
        out.writeLong(-1);  // Place where real, non-negative seek value will go later.
    }

    /**
     * Constructor to wrap an existing file found in the bundle directory. For use only by
     * SequentialLogBundleImpl. Files of this type can only be read, not written.
     *
     * @param bundleName The full name of the log bundle we are part of
     * @param existing   A <code>File<code> object representing the existing log file.
     * @param svc        The <code>SequentialLogService<code> implementation providing the configuration and services
     */

    protected SequentialLogFile(String bundleName, File existing, SequentialLogBundleOwner svc) {
        // Expects a name of the form <startTime>_<fnum>.slb. For example, "1700_5.slb" gives file
        // number 5 and first log time 1700. A name that doesn't match throws
        // IllegalStateException, which escapes from getExistingFiles.
        String name = existing.getName();
        m_svc = svc;
        m_bundleName = bundleName;
        m_file = existing;

        try {
            int lastIndex;
            if ((lastIndex = name.lastIndexOf(EXT)) == -1) {
                throw new IllegalStateException("Illegal name of a SequentialLogFile " + name);
            }
            int index;
            if ((index = name.lastIndexOf('_', lastIndex)) == -1) {
                throw new IllegalStateException("Illegal name of a SequentialLogFile " + name);
            }
            m_fileNumber = Long.parseLong(name.substring(index + 1, lastIndex));
            m_firstLogTime = Long.parseLong(name.substring(0, index));
            // A file found on disk is never written again, so readers get no upper bound on how
            // far they may read.
            m_lastOffsetWritten = new AtomicLong(Long.MAX_VALUE);
        }
        catch (NumberFormatException e) {
            throw new IllegalStateException("Illegal name of SequentialLogFile " + name + " : " +
                    ObjectUtil.getMessageWithCause(e));
        }
    }

    /**
     * Tell the caller what the file number for this file is. This is the number that distinguish this file from all
     * previous incarnations of the same rotating bundle.
     *
     * @return The file number
     */

    protected long getFileNumber() {
        return m_fileNumber;
    }

    protected SeqFileReader openForRead() throws IOException {
        SeqFileReader reader;
        synchronized (m_fileLock) {
            reader = new SeqFileReader();
            m_openReadersCount++;
        }
        return reader;
    }


    protected static long readHeader(String bundleName, File file, DataInputStream inStream) throws
            CorruptSequentialBundle {
        try {
            char mark1 = inStream.readChar();
            checkMark(bundleName, file, "MAGIC_MARK1", MAGIC_MARK1, mark1, 0);
            char mark2 = inStream.readChar();
            checkMark(bundleName, file, "MAGIC_MARK2", MAGIC_MARK2, mark2, 0);
            long indexOffset = inStream.readLong();
            return indexOffset;
        }
        catch (IOException e) {
            // These are read only calls. The underlying file isn't supposed to change.
            throw new CorruptSequentialBundle(Package.errors.getFormatted("seq-bundle-io-header",
                    new Object[]{file, bundleName, ObjectUtil.getMessageWithCause(e)}));
        }
    }

    /**
     * Close this file for writing. This is called only once for each file, either by <code>shutdown()</code>, or
     * during log rotation.
     *
     * @throws IOException.
     */

    protected void close() throws IOException {
        synchronized (m_fileLock) {

            if (m_baseFile == null) {
                return; // Not here to do anything
            }

            if (m_newestId == null) {
                // Sanity check. If there's something that's been written, we ought to have established the most recent
                // id. If we don't,  something's broken or in the middle of getting fixed.
                IllegalStateException e = new IllegalStateException("SequentialLogFile " + m_file +
                        " is not consistent. It appears to have been written to, but has " + "" +
                        "no newest id.");
                m_svc.sendAlert(m_bundleName + "seq-bundle-unexpected", Level.SEVERE, e, s_logger,
                        Package.alerts, "seq-bundle-unexpected",
                        new Object[]{"close", m_bundleName, ObjectUtil.getMessage(e)});
                throw e;
            }

            m_baseFile.sync();

            // Fill in the correct offset for start of index.
            m_baseFile.seek(0);
            m_dataWriter.writeChar(MAGIC_MARK1);
            m_dataWriter.writeChar(MAGIC_MARK2);
            m_dataWriter.writeLong(m_newestId.getSeekPos());

            // Once OPEN_WRITE is cleared, readers may open their own BufferedLogFile, and the last
            // closing reader takes over closing the shared one.
            m_state &= ~OPEN_WRITE;

            m_baseFile.sync(); // Not needed, but do it anyway

            // Close the file now unless readers still have it open
            if (m_openReadersCount == 0) {
                m_baseFile.close();
                m_baseFile = null;
            }
        }
    }

    /**
     * Runs under m_fileLock so that the reader count, the state bits and m_baseFile change
     * together with close() and deleteAfterRotation().
     */
    private void readerClosed() {
        synchronized (m_fileLock) {
            m_openReadersCount--;
            if (m_openReadersCount == 0) {
                // While the file is still open for writing, m_baseFile belongs to the writer and
                // must not be closed here.
                if (((m_state & OPEN_WRITE) == 0) && m_baseFile != null) {
                    try {
                        m_baseFile.close();
                    }
                    catch (Exception e) {
                        m_svc.sendAlert(m_bundleName + "seq-bundle-bad-close", Level.WARNING, e, s_logger,
                                Package.alerts, "seq-bundle-bad-close",
                                new Object[]{m_bundleName, m_file, ObjectUtil.getMessage(e)});
                    }
                    m_baseFile = null;
                }

                // Check if we've rotated out and we're all clear to delete the file
                if ((m_state & IS_OBSOLETE) != 0) {
                    m_state &= ~IS_OBSOLETE;
                    if (m_file != null && !m_file.delete()) {
                        s_logger.warning("Can't delete file " + m_file + " for log bundle " + m_bundleName +
                                " after it was rotated out and all readers closed.");
                    }

                }
            }
        }
    }

    /**
     * Write a log entry to the log file. Only called for the current file on the most recent incarnation (instance) of
     * the log bundle.
     *
     * @param entryType result of calling getLogEntryType
     * @param content   the byte[] content, or null if none
     * @param props     A <code>Map</code> containing properties, or <code>null</code> if none
     * @param curTime   The time to use in creating the entry
     * @return Null if we're shutting down, otherwise an id representing the newly stored entry
     * @throws IOException if there's an I/O problem
     */


    public LogEntryId log(int entryType, byte[] content, Map props, long curTime) throws IOException {
        // Each entry must get a unique (time, seq) pair even when the clock stalls or goes
        // backwards. For example, with last time 1000 and seq 2, a curTime of 999 or 1000 is
        // logged as time 1000, seq 3. Any later curTime such as 1001 is logged as is, with seq 0.
        if (curTime <= m_lastLogTime) {
            // Wall clock hasn't advanced. Just go with what we've got
            if (m_lastLogTimeSeq == Integer.MAX_VALUE) {
                // Just can't do much here. The purpose of the sequence is just to ensure uniqueness. So long thing is
                // just record the same time with seq starting from 0 again
                m_lastLogTime += 1;
                m_lastLogTimeSeq = 0;
            }
            else {
                m_lastLogTimeSeq++;
            }
            curTime = m_lastLogTime;

        }
        else {
            // If time has advanced, reset the secondary sequence.
            m_lastLogTime = curTime;
            m_lastLogTimeSeq = 0;
        }

        // The time and sequence bookkeeping above runs outside the lock. This relies on callers
        // never calling log() concurrently on the same file.
        synchronized (m_fileLock) {
            if ((m_state & SHUTDOWN) != 0) {
                return null;
            }

            // The file is created lazily on the first entry, and named after that entry's time. So
            // a file only ever exists once it will hold at least one record, and its name carries
            // its first log time.
            if (m_firstLogTime == -1) {
                writeHeader(curTime);
                m_firstLogTime = curTime;
            }
        }

        // The id records the entry's start offset. SeqFileReader.readAtOrNear seeks straight back
        // to this offset.
        SequentialEntryId rval = new SequentialEntryId(curTime, m_lastLogTimeSeq, m_fileNumber, m_curWriteOffset);

        doWriteEntry(m_dataWriter, m_curWriteOffset, curTime, m_lastLogTimeSeq, entryType, props, content);
        m_curWriteOffset = m_baseFile.getFilePointer();
        m_entryCount++;
        m_newestId = rval;
        // The newest start offset is published only after the whole record has been handed to the
        // writer. Readers treat any position beyond it as not yet readable.
        m_lastOffsetWritten.set(rval.getSeekPos());
        return rval;
    }

    /**
     * Record layout: offset (long), time (long), seq (int), type (int), property count (int), UTF
     * key/value pairs, content length (int), content bytes. The leading offset is the record's own
     * position, which readers compare against where they seeked to catch misaligned reads.
     */
    private static void doWriteEntry(DataOutputStream dataWriter, long offset, long curTime, int timeSeq,
                                     int entryType, Map props, byte[] content) throws IOException {
        dataWriter.writeLong(offset);
        dataWriter.writeLong(curTime);
        dataWriter.writeInt(timeSeq);
        dataWriter.writeInt(entryType);
        if (props == null) {
            dataWriter.writeInt(0);
        }
        else {
            dataWriter.writeInt(props.size());
            Iterator i = props.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                // Keys and values must be Strings, otherwise the casts throw ClassCastException.
                // Nulls are stored as empty strings, so a null and an empty value read back the
                // same. writeUTF also fails on strings whose encoded form exceeds 65535 bytes.
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (key == null) {
                    key = "";
                }
                if (value == null) {
                    value = "";
                }
                dataWriter.writeUTF(key);
                dataWriter.writeUTF(value);
            }
        }
        // Null content and empty content are both written as length 0, and both read back as null
        // content.
        if (content == null) {
            dataWriter.writeInt(0);
        }
        else {
            dataWriter.writeInt(content.length);
            dataWriter.write(content);
        }
    }

    protected LogEntryId getNewestEntryId() {

        // The first block answers from memory under the write lock. Only a file that has been
        // closed for writing, with no cached id, falls through to reading the disk under the
        // separate m_newIdLock.
        synchronized (m_fileLock) {
            if ((m_state & SHUTDOWN) != 0) {
                return null;
            }

            if (m_newestId != null) { // Would be better to use another lock, but this is just to test for completeness
                return m_newestId;
            }

            if ((m_state & OPEN_WRITE) != 0) {
                // Still open for writing and nothing has been written to it yet
                return null;
            }
        }


        synchronized (m_newIdLock) {
            // Checked again because another thread may have filled in the cache while this one
            // waited for m_newIdLock.
            if (m_newestId != null) {
                return m_newestId;
            }
            BufferedLogFile file = null;
            SeekableInputStream seekIn = null;
            DataInputStream dataIn = null;

            // Cache the value into m_newesetId. We don't have to worry about another thread wiping out the value because
            // it's set only when a file is active.
            try {
                file = new BufferedLogFile(m_file, "r");
                seekIn = file.getInputStream();
                dataIn = new DataInputStream(seekIn);
                long lastRecOffset = readHeader(m_bundleName, m_file, dataIn);
                // A header offset of -1 means the file was never closed properly, for example
                // after a crash. In that case the slow scan below is used.
                if (lastRecOffset != -1) {
                    // This is the quick path.
                    seekIn.seek(lastRecOffset);
                    long offsetInRec = dataIn.readLong();
                    // Guards against a header pointing into the middle of a record. A mismatch
                    // throws CorruptSequentialBundle, which is an IOException and so also drops
                    // through to the scan.
                    checkOffset(m_bundleName, lastRecOffset, offsetInRec, m_file);
                    long time = dataIn.readLong();
                    int seq = dataIn.readInt();
                    seekIn.close();
                    file.close();
                    m_newestId = new SequentialEntryId(time, seq, m_fileNumber, lastRecOffset);
                    return m_newestId;
                }
            }
            catch (IOException e) {
                // Don't worry about this here. We'll catch it in the next step.
            }


            // Otherwise we don't have a proper index, and will need to read sequentially to the end
            SequentialLogEntry lastEntry = null;
            try {
                if (dataIn == null) {
                    return null;
                }
                long fileSize = file.size();
                seekIn.seek(0);
                readHeader(m_bundleName, m_file, dataIn);
                long offset = seekIn.getFilePointer();
                // The scan stops at the first record that can't be fully read. lastEntry then
                // holds the last complete record, so a truncated tail is ignored rather than
                // reported.
                while (offset < fileSize) {
                    lastEntry = readNext(m_bundleName, dataIn, offset, m_file, m_fileNumber, m_svc);
                    offset = seekIn.getFilePointer();
                }
            }
            catch (IOException e) {
                // Keep the last entry read before the error
            }
            finally {
                try {
                    if (seekIn != null) {
                        seekIn.close();
                    }
                    if (file != null) {
                        file.close();
                    }
                }
                catch (IOException e) {
                    // fall through
                }
            }
            if (lastEntry != null) {
                m_newestId = (SequentialEntryId) lastEntry.getId();
                return m_newestId;
            }
            else {
                return null;
            }
        }
    }


    private static void checkOffset(String bundleName, long seekpos, long posInFile, File file) throws
            CorruptSequentialBundle {
        if (seekpos != posInFile) {
            throw new CorruptSequentialBundle(Package.errors.getFormatted("seq-bundle-bad-offset",
                    new Object[]{file,
                    bundleName,
                    Long.toString(posInFile),
                    Long.toString(seekpos)}));
        }
    }

    /**
     * Reads one record starting at the stream's current position. offset must equal that position,
     * or CorruptSequentialBundle is thrown. svc may be null, in which case no alert is sent.
     */
    protected static SequentialLogEntry readNext(String bundleName, DataInputStream inStream, long offset,
                                                 File file, long fileNum, SequentialLogBundleOwner svc) throws
            IOException {

        byte[] content = null;
        Map props = null;

        long offsetInRec = inStream.readLong();
        checkOffset(bundleName, offset, offsetInRec, file);
        final long logTime = inStream.readLong();
        final int logTimeSeq = inStream.readInt();
        final int type = inStream.readInt();
        final int mapSize = inStream.readInt();
        if (mapSize != 0) {
            // A count of 0 yields null properties rather than an empty map, matching how null
            // props were written.
            props = new HashMap(mapSize);
            for (int i = 0; i < mapSize; i++) {
                String key = inStream.readUTF();
                String value = inStream.readUTF();
                props.put(key, value);
            }
        }
        final int length = inStream.readInt();
        if (length != 0) {
            content = new byte[length];
            // A single read may return fewer bytes than requested, so keep reading until the content is
            // complete or the stream ends; report a short read and keep what was read.
            int actual = 0;
            while (actual < length) {
                final int n = inStream.read(content, actual, length - actual);
                if (n < 0) {
                    break;
                }
                actual += n;
            }
            if (actual != length && svc != null) {
                SequentialEntryId id = new SequentialEntryId(logTime, logTimeSeq, fileNum, offset);
                svc.sendAlert(bundleName + "seq-bundle-short-read", Level.WARNING, null, s_logger,
                        Package.alerts, "seq-bundle-short-read",
                        new Object[]{bundleName, file, id, Long.toString(length), Long.toString(actual)});
                if (actual < length) {
                    byte[] tmp = new byte[actual];
                    System.arraycopy(content, 0, tmp, 0, actual);
                    content = tmp;
                }
            }
        }
        return new SequentialLogEntry(type, logTime, logTimeSeq, fileNum, offset, content, props);
    }


    /**
     * Sync the file to disk.
     */

    public void sync() throws IOException {
        synchronized (m_fileLock) {
            if (m_baseFile != null) {
                m_baseFile.sync();
            }
        }
    }


    public long getStartTime() {
        return m_firstLogTime;
    }

    public long getTotalSize() {
        return m_curWriteOffset;
    }

    public long getOldestEntryTime() {
        return m_firstLogTime;
    }

    public int getEntryCount() {
        return m_entryCount;
    }


    /**
     * Given a directory, generate a List containing the <code>SequentialLogFile</code> objects identifying each of
     * the logs in the directory. The list is returned sorted by file name.
     *
     * @param dir The directory to interrogate
     * @return A sorted List of all the interesting logs in the directory.
     */

    protected static LinkedList getExistingFiles(String bundleName, File dir, SequentialLogBundleOwner svc) {
        // Files whose names don't end in .slb are ignored.
        LinkedList fileList = new LinkedList();
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(EXT);
            }
        });

        // Sort them by file name, which should be in order of creation time and external sequence
        Arrays.sort(files);

        for (int i = 0; i < files.length; i++) {
            SequentialLogFile file = new SequentialLogFile(bundleName, files[i], svc);
            fileList.add(file);
        }
        return fileList;
    }


    /**
     * Mark this file part of a file that has been shutdown and is no longer active. Subsequent attempts to write will
     * act as though the file has been closed.
     */

    protected void shutdown() {
        synchronized (m_fileLock) {
            // SHUTDOWN is set before closing so that any later log() or getNewestEntryId() returns
            // null instead of touching the closed file. close() takes the same lock again, which
            // Java monitors allow.
            m_state |= SHUTDOWN;
            try {
                close(); // Close the file and write the final bits to its header
            }
            catch (IOException e) {
                // Not worried about this. During shutdown, not much else we can do but log the incident and hope
                // things take care of themselves or an admin notices.
                s_logger.warning("Exception closing file " + m_file + " during shutdown : " +
                        ObjectUtil.getMessageWithCause(e));
            }
        }
    }


    /**
     * Delete this file after it has been rotated out, or mark it for deletion by the last reader to close.
     */

    protected void deleteAfterRotation() {
        synchronized (m_fileLock) {
            // A file can't be removed while readers hold it. Marking it IS_OBSOLETE hands the
            // delete to the last readerClosed().
            if (m_openReadersCount > 0) {
                // If there are readers of the file, all we can do here is mark it. The last
                // close will delete it.
                m_state |= IS_OBSOLETE;
            }
            else {
                if (m_file != null && !m_file.delete()) {
                    s_logger.warning("Can't delete file " + m_file + " for log bundle " + m_bundleName +
                            " after it was rotated out.");
                }
            }
        }
    }

    /**
     * Delete an existing file.
     */

    protected void deleteAfterShutdown() {
        synchronized (m_fileLock) {
            if (m_file != null && !m_file.delete()) {
                s_logger.warning("Can't delete file " + m_file + " for log bundle " + m_bundleName +
                        " after shutdown.");
            }
        }
    }

    /**
     * Dump the entries of this file, either to a text file or, if <code>outBundle</code> is given, to that log bundle.
     *
     * @param dir A directory to store the new file. The name is the same as the old file with .txt appended.
     */

    protected void dumpToText(File dir, SequentialLogBundleImpl bundle, LogBundle outBundle) throws IOException {
        File outFile = null;
        FileOutputStream stream = null;
        OutputStreamWriter writer = null;

        // The whole dump runs under m_fileLock, so log() can't create the file, close() can't
        // finish, and no reader can open or close while it runs.
        synchronized (m_fileLock) {
            if (m_file == null) {
                return;
            }

            // Once shut down, nothing is dumped.
            if ((m_state & SHUTDOWN) != 0) {
                return;
            }

            if (outBundle == null) {
                outFile = new File(dir, m_file.getName() + ".txt");
                try {
                    stream = new FileOutputStream(outFile);
                    writer = new OutputStreamWriter(stream, "UTF-8");
                }
                catch (IOException e) {
                    IOException e1 = new IOException(Package.errors.getFormatted("error-creating-file",
                            new Object[]{outFile.getCanonicalPath(), bundle.getName(),
                            ObjectUtil.getMessageWithCause(e)}));
                    throw e1;
                }
            }

            final BufferedLogFile baseFile;
            final SeekableInputStream inStream;
            final DataInputStream dataIn;
            try {
                baseFile = new BufferedLogFile(m_file, "r");
                inStream = baseFile.getInputStream();
                dataIn = new DataInputStream(inStream);
            }
            catch (IOException e) {
                if (stream != null) {
                    stream.close();
                }
                IOException e1 = new IOException(Package.errors.getFormatted("error-opening-file",
                        new Object[]{m_file.getCanonicalPath(), bundle.getName(),
                        ObjectUtil.getMessageWithCause(e)}));
                throw e1;
            }

            try {

                readHeader(m_bundleName, m_file, dataIn);
                long offset = inStream.getFilePointer();

                long fileLen = inStream.size();
                if (outBundle == null) {
                    writer.write("<logHeader>\n");
                }
                while (offset < fileLen) {
                    SequentialLogEntry logEntry = readNext(m_bundleName, dataIn, offset, m_file,
                            m_fileNumber, m_svc);
                    Map props = logEntry.getProperties();
                    offset = inStream.getFilePointer();

                    if (outBundle != null) {
                        if (props == null) {
                            props = new HashMap();
                        }
                        // Entries copied to another bundle keep their original id as the
                        // "sequentialBundleId" property. outBundle assigns its own new ids.
                        props.put("sequentialBundleId", logEntry.getId().toString());
                        outBundle.log(logEntry.getType(), logEntry.getData(), props);
                    }

                    else {
                        writer.write("<logEntry\n");
                        writer.write("\tsequentialBundleId=\"");
                        writer.write(logEntry.getId().toString());
                        writer.write("\"\n");

                        if (props != null) {
                            Iterator entries = props.entrySet().iterator();
                            while (entries.hasNext()) {
                                Map.Entry entry = (Map.Entry) entries.next();
                                writer.write("\t");
                                writer.write((String) entry.getKey());
                                writer.write("=\"");
                                writer.write((String) entry.getValue());
                                writer.write("\"\n");
                            }
                        }

                        final byte[] bytes = logEntry.getData();
                        if (bytes != null && bytes.length > 0) {
                            // The writer is flushed before raw content bytes go straight to the
                            // underlying stream. This keeps the text and the binary content in
                            // file order.
                            writer.flush();
                            stream.write(bytes);
                            stream.flush();
                        }
                        writer.write("\n");
                    }
                    if (writer != null) {
                        writer.flush();
                        stream.flush();
                    }
                }
            }
            catch (IOException e) {
                IOException e1 = new IOException(Package.errors.getFormatted("error-processing-logfile",
                        new Object[]{(outFile != null ? outFile.getCanonicalPath() : String.valueOf(outBundle)),
                        m_file.getCanonicalPath(), bundle.getName(),
                        ObjectUtil.getMessageWithCause(e)}));
                throw e1;

            }
            finally {
                if (stream != null) {
                    writer.flush();
                    stream.close();
                }

                if (inStream != null) {
                    inStream.close();
                }

                if (baseFile != null) {
                    baseFile.close();
                }

            }
        }
    }

    private static void checkMark(String bundleName, File file, String markerName, char expected, char actual,
                                  long position) throws CorruptSequentialBundle {
        if (expected != actual) {
            throw new CorruptSequentialBundle(Package.errors.getFormatted("seq-bundle-bad-marker",
                    new Object[]{bundleName,
                    file,
                    markerName,
                    Long.toString(position),
                    Character.toString(expected),
                    Character.toString(actual)}));
        }
    }


    public long getLastLogTime() {
        return m_lastLogTime;
    }

    public int getLastLogTimeSeq() {
        return m_lastLogTimeSeq;
    }


    protected class SeqFileReader {
        private SeekableInputStream m_readStream; // If non-null, an open read stream.
        private DataInputStream m_dataReader; // Data input stream based on m_baseFile


        public SeqFileReader() throws IOException {
            chkFileSetup();
        }


        /**
         * Safe to call repeatedly. A reader created before the first entry has no file to read
         * yet, so every read-side call retries this until the writer has created the file.
         */
        private void chkFileSetup() throws IOException {
            if (m_readStream != null) {
                return;
            }
            synchronized (m_fileLock) {
                // Once writing is finished, a reader may open the file itself. While it is still
                // being written, a reader can only share the writer's m_baseFile, which is null
                // until the first entry.
                if (((m_state & OPEN_WRITE) == 0) && m_baseFile == null) {
                    m_baseFile = new BufferedLogFile(m_file, "r");
                }
                if (m_baseFile != null) {
                    // If we were able to actually open a file, go ahead and get the data reader ready
                    m_readStream = m_baseFile.getInputStream();
                    m_dataReader = new DataInputStream(m_readStream);
                    // Each setup leaves the stream positioned just past the 12-byte header, at the
                    // first entry.
                    readHeader(m_bundleName, m_file, m_dataReader);
                }
            }
        }


        /**
         * readerClosed() is in a finally block, so the reader count drops even if closing the
         * stream fails. Otherwise the file would never be closed or deleted.
         */
        protected void close() throws IOException {
            try {
                if (m_readStream != null) {
                    m_readStream.close();
                }
                m_dataReader = null;
                m_readStream = null;
            }
            finally {
                readerClosed();
            }
        }


        protected SequentialLogEntry readNext() throws IOException {
            try {
                chkFileSetup();
                if (m_readStream != null && m_readStream.anyAvailable()) {
                    long readOffset;
                    // Positions beyond the newest published entry start are not read. For a file
                    // still being written, this keeps readers from reaching a record that is only
                    // partly written.
                    if ((readOffset = m_readStream.getFilePointer()) > m_lastOffsetWritten.get()) {
                        return null;
                    }
                    return SequentialLogFile.readNext(m_bundleName, m_dataReader, readOffset, m_file,
                            m_fileNumber, m_svc);
                }
                else {
                    return null;
                }
            }
            catch (CorruptSequentialBundle ce) {
                throw ce;   // we don't worry about it here
            }
            catch (IOException e) {
                // convert to corrupt bundle exception
                long offset;
                try {
                    offset = m_readStream.getFilePointer();
                }
                catch (IOException ioe) {
                    offset = -1;
                }
                throw new CorruptSequentialBundle(Package.errors.getFormatted("seq-bundle-io",
                        new Object[]{m_file, m_bundleName, Long.toString(offset),
                        ObjectUtil.getMessageWithCause(e)}));
            }
        }


        /**
         * Seeks directly to the offset stored in the id. readNext then checks that the record
         * there carries the same offset, so a stale id raises CorruptSequentialBundle instead of
         * misreading data.
         */
        protected SequentialLogEntry readAtOrNear(SequentialEntryId id) throws IOException {

            try {
                chkFileSetup();
                // Ids from a different file can't be located here. This check throws
                // IllegalStateException, unlike the null returned below when the file isn't
                // readable yet.
                if (id.getFileNumber() != m_fileNumber) {
                    throw new IllegalStateException("File number of entry id " + id +
                            " does not match file number of sequential file " + m_file);
                }

                if (m_readStream == null) {
                    // Return null if it's not available, rather than throwing some deep exception.
                    return null;
                }

                long offset = id.getSeekPos();
                m_readStream.seek(offset);
                return readNext();

            }
            catch (CorruptSequentialBundle ce) {
                throw ce;   // we don't worry about it here
            }
            catch (IOException e) {
                throw new CorruptSequentialBundle(Package.errors.getFormatted("seq-bundle-io",
                        new Object[]{m_file, m_bundleName, Long.toString(id.getSeekPos()),
                        ObjectUtil.getMessageWithCause(e)}));
            }
        }


        protected SequentialLogFile getFile() {
            return SequentialLogFile.this;
        }

        protected boolean hasMore() {
            try {
                chkFileSetup();
                // Returns false both when no file exists yet and when the reader has caught up
                // with the writer. isDone tells these two cases apart.
                return (m_readStream != null && m_readStream.anyAvailable() &&
                        m_readStream.getFilePointer() <= m_lastOffsetWritten.get());
            }
            catch (IOException e) {
                // Very unlikey. Guess true here
                return true;
            }
        }


        protected void positionAtStart() throws IOException {
            // Leave further exceptions to caller
            if (m_readStream != null) {
                m_readStream.seek(0);
                SequentialLogFile.readHeader(m_bundleName, m_file, m_dataReader);
            }
        }


        /**
         * A file still open for writing is never done, even when nothing is available right now,
         * because more entries may follow.
         */
        protected boolean isDone() throws IOException {
            synchronized (m_fileLock) {
                chkFileSetup();
                if (((m_state & OPEN_WRITE) != 0) || (m_readStream != null && m_readStream.anyAvailable())) {
                    return false;
                }
                return true;
            }
        }
    }


    // Damages a file for tests. Without truncation, the header's newest entry offset is reset to -1. With truncation,
    // all entries but the last are copied to a new file that ends with a dangling partial record; returns false if
    // there was no entry to copy.
    public static boolean messUpFileForTest(File file, boolean truncate, int fileNum) throws IOException {
        // Without truncation, only the header's newest-entry offset is reset to -1, which forces
        // getNewestEntryId onto its sequential scan.
        if (!truncate) {
            BufferedLogFile baseFile = new BufferedLogFile(file, "rw");
            DataOutputStream dataWriter = new DataOutputStream(baseFile);
            dataWriter.writeChar(MAGIC_MARK1);
            dataWriter.writeChar(MAGIC_MARK2);
            dataWriter.writeLong(-1);
            baseFile.close();
            return true;
        }

        SequentialLogEntry logEntry = null;
        boolean wroteEntry = false;
        final BufferedLogFile baseFile = new BufferedLogFile(file, "r");
        final SeekableInputStream inStream = baseFile.getInputStream();
        final DataInputStream dataReader = new DataInputStream(inStream);
        final File tmp = new File(file.getParent(), "temp");
        final BufferedLogFile tempBase = new BufferedLogFile(tmp, "rw");
        final DataOutputStream dataWriter = new DataOutputStream(tempBase);
        readHeader(file.getName(), file, dataReader);
        long offset = inStream.getFilePointer();

        long fileLen = baseFile.size();

        doWriteHeader(dataWriter);

        while (offset < fileLen) {
            // Each pass writes the entry read on the previous pass, so the last entry read is
            // never copied.
            if (logEntry != null) {
                SequentialEntryId id = (SequentialEntryId) logEntry.getId();
                doWriteEntry(dataWriter, tempBase.getFilePointer(), id.getLogTime(), id.getTimeSeq(),
                        logEntry.getType(), logEntry.getProperties(), logEntry.getData());
                wroteEntry = true;

            }

            logEntry = SequentialLogFile.readNext(file.getName(), dataReader, offset, file, fileNum, null);
            offset = inStream.getFilePointer();
        }

        if (!wroteEntry) {
            tempBase.close();
            baseFile.close();
            tmp.delete();
            return false;
        }
        // The trailing bare long looks like the start of a record whose remaining fields are
        // missing. A reader hits end of file partway through it.
        dataWriter.writeLong(tempBase.getFilePointer());
        tempBase.close();
        baseFile.close();
        if (!file.delete()) {
            System.out.println("MessUpFileForTest - couldn't delete " + file);
        }
        if (!tmp.renameTo(file)) {
            System.out.println("MessUpFileForTest - couldn't rename " + tmp + " to " + file);
        }
        return true;
    }

    private class SeqFileWriteLock {
    }

    private class SeqFileNewIdLock {
    }
}
