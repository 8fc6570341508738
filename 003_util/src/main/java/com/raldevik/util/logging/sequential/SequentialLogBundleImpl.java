package com.raldevik.util.logging.sequential;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.logging.LogBundle;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LoggingLimits;
import com.raldevik.util.logging.SequentialLogBundle;
import com.raldevik.util.logging.SequentialLogBundleOwner;
import com.raldevik.util.logging.SequentialLogBundleReader;
import com.raldevik.util.logging.SequentialLogBundleWriter;
import com.raldevik.util.logging.StandardLogEntryId;
import com.raldevik.util.logging.utils.RotationLimitsHelper;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
    This class implements the LogBundle interface.
    The structure for a SequentialLogBundle is a directory
    that contains one or more sequential log files of the
    format "<bundlename>_<filenumber>.slb".
*/

public class SequentialLogBundleImpl implements SequentialLogBundle {

    /**
       This member is used for logging method calls, property
       information, and other misc. messages.
    */
    private final static Logger s_logger
        = APLogManager.getLogger(
                                 "com.raldevik.util.logging.sequential");

    /**
     * CLOSED_STATE means that the bundle was explicitly closed by an API call.
     */
    private static final int CLOSED_STATE = 1;

    /**
     * SHUTDOWN_STATE means that the bundle was forced to shut down.  In this
     * case the SequentialLogFile instances have been shut down.
     */
    private static final int SHUTDOWN_STATE = 2;

    /**
       The name passed in at ctor time.
    */
    private final String m_name;

    /**
       The active file we're writing in.
    */
    private SequentialLogFile m_active;

    /**
       This object is used to lock SequentialLogWriter.log so only one
       thread at a time will be logging.
    */
    private SeqBundleWriterLock m_writeLock = new SeqBundleWriterLock();

    /**
       A lock used to lock the m_files structure and the m_active instance
       variable in this class.
    */
    private final Object m_filesLock = new SeqBundleFilesLock();

    /**
     * Guards m_state, which is checked by the writer, the readers and the
     * bundle itself.
     */
    private final Object m_stateLock = new SeqBundleStateLock();

    /**
       The limits for deleting files.
    */
    private RotationLimitsHelper m_limits;

    /**
       Where the directory that holds the bundle is.
    */
    private File m_dir;

    /**
       Number for the next file.
    */
    private long m_nextFileNumber = 1;

    private int m_state;

    /**
     * The writer for this bundle.
     */
    private SeqLogWriter m_activeWriter = null;

    /**
       All of the files currently part of this bundle (including m_active).
       Synchronized on m_filesLock.
    */
    private LinkedList m_files = new LinkedList();

    /**
       The time up to which any previous reader has read before the
       reader closed.  This time is used to determine when files can
       be deleted.
    */
   private long m_readerDoneTime;

    /**
       The service that owns us and is used for alerts.
    */
    private SequentialLogBundleOwner m_svc;

    /**
     * List of SeqBundleReader instances allocated for this bundle that have
     * not been closed.
     */
    private final LinkedList m_readers = new LinkedList();

    /**
       Create a new set of sequential logs in/with a directory.
       @param name  The name of the log.  This will be the
                    first part of the file name.
       @param baseLocation  The base location for the log.  It must exist
                    and be a directory.
       @param relativeLocation  A location to keep the file, relative to the
                    baseLocation.  The relative path will be created
                    if it doesn't exist.  null can be passed to indicate the log is created
                    directly in the baseLocation directory.
       @param limits  The limits on how much space the bundle can take up.
       @param numTables Passed on to the rotation limits.
       @param svc  The service that owns this instance.
    */
    public SequentialLogBundleImpl(String name,
                                   String baseLocation,
                                   String relativeLocation,
                                   LoggingLimits limits,
                                   int numTables,
                                   SequentialLogBundleOwner svc)
        throws IOException
    {
        m_svc = svc;
        m_dir = new File(baseLocation);
        m_name = name;
        if (!m_dir.exists())
        {
            throw new IOException("baseLocation "+ m_dir +
                                  " given for SequentialLogBundle " +
                                  m_name +
                                  " does not exist.");
        }

        if (!m_dir.isDirectory())
        {
            throw new IOException("baseLocation "+ m_dir +
                                  " given for SequentialLogBundle " +
                                  m_name +
                                  " is not a directory.");
        }

        if (relativeLocation != null)
        {
            m_dir = new File(m_dir,relativeLocation);

            if (m_dir.exists())
            {
                if (!m_dir.isDirectory())
                {
                    throw new IOException("relativeLocation "+ m_dir +
                                          " given for SequentialLogBundle " +
                                          m_name +
                                          " is not a directory.");
                }
            }
            else if (!m_dir.mkdirs())
            {

                throw new IOException("Could not create directory "+ m_dir +
                                      " for a SequentialLogBundle " +
                                      m_name +
                                      ".");
            }
        }

        if (limits == null)
        {
            throw new IllegalArgumentException("Limits can not be null when " +
                                               "construction log bundle.");
        }

        setLimits(limits,numTables);

        long lastLogTime = 0;
        int lastLogTimeSeq = 0;

        // The last element is taken as the highest-numbered existing file.
        m_files = SequentialLogFile.getExistingFiles(m_name,m_dir,m_svc);
        if (m_files.size() > 0)
        {
            SequentialLogFile lastFile = (SequentialLogFile)m_files.getLast();
            // Example: existing files 1 to 7 give next number 8. The active file below gets 8, and
            // m_nextFileNumber becomes 9.
            m_nextFileNumber = lastFile.getFileNumber() + 1;
            // A failure while reading the newest id of the last file leaves time 0 and sequence 0,
            // so a damaged file does not stop the bundle from opening.
            try
            {
                SequentialEntryId newest
                    = (SequentialEntryId)lastFile.getNewestEntryId();
                if (newest != null)
                {
                    lastLogTime = newest.getLogTime();
                    lastLogTimeSeq = newest.getTimeSeq();
                }
            }
            catch(Exception e)
            {
                lastLogTime = 0;
                lastLogTimeSeq = 0;
            }
        }
        m_active = new SequentialLogFile(m_name,
                                         m_dir,
                                         m_nextFileNumber++,
                                         m_svc,
                                         lastLogTime,
                                         // Sequence of the newest entry at lastLogTime
                                         // in the previous file, so new ids continue after it.
                                         lastLogTimeSeq);
        // The active file is always the last element of m_files. rotate, getNewestEntryId and
        // hasMore rely on this.
        m_files.add(m_active);
    }

    /**
     * Get a new reader for the bundle.
     * Always returns a SeqBundleReader.
     */
    public SequentialLogBundleReader openNewReader() {
        SequentialLogBundleReader rval = new SeqBundleReader();
        synchronized (m_readers) {
            m_readers.add(rval);
        }
        return rval;
    }

    /**
     * Called from SequentialLogBundleReader to notify the bundle that the
     * reader is being closed.
     */
    protected void readerClosed(SeqBundleReader reader) {
        synchronized (m_readers) {
            if (!m_readers.remove(reader)) {
                s_logger.warning(
                    "Closed reader not found in readers list for bundle " +
                    getName());
            }
        }
    }

    /**
     * Return a SequentialLogWriter instance.  There can be only one writer.
     */
    public SequentialLogBundleWriter getWriter(String ownerName) {
        if (ownerName == null || ownerName.length() == 0)
            throw new IllegalArgumentException(
                "The ownerName parameter for SequentialLogBundle.getWriter " +
                "can not be null or empty.");

        synchronized (m_filesLock) {
            if (this.m_activeWriter != null) {
                throw new IllegalStateException(
                    "The SequentialLogBundle " + getName() +
                    " already has a writer allocated to the owner '"
                    + this.m_activeWriter.getOwnerName() + "'");
            }
            this.m_activeWriter = new SeqLogWriter(ownerName);
            return m_activeWriter;
        }
    }

    /**
       Rotate the log.  Depending on the last note we have from the
       readers, we may remove the oldest files.  Called with
       m_filesLock held.

       @return An array list of the now obsolete files (or null if
       no files are obsolete).
    */
    private ArrayList rotate()
        throws IOException
    {
        ArrayList obsolete = null;
        int obsoleteCnt = 0;

        if (isShutdown())
        {
            // If the log is shut down, we don't want to touch the files here.
            return obsolete;
        }

        // The last log time and its sequence carry into the new file, so ids keep increasing
        // across the rotation.
        long lastLogTime = m_active.getLastLogTime();
        int lastLogTimeSeq = m_active.getLastLogTimeSeq();
        m_active.close();
        // If creating the new file throws, m_active stays null, and later log calls report a
        // closed bundle.
        m_active = null;
        m_active = new SequentialLogFile(m_name,
                                         m_dir,
                                         m_nextFileNumber++,
                                         m_svc,
                                         lastLogTime,
                                         lastLogTimeSeq);
        m_files.add(m_active);

        // Walk from the oldest file and count those that start at or before m_readerDoneTime,
        // stopping at the first newer file or at the active file (always last). The decrement
        // keeps the last counted file. Example: files 3, 4, 5 plus the new active 6, start times
        // 100, 200, 300, and readerDoneTime 250: files 3 and 4 are counted, file 5 stops the scan,
        // and the count drops to 1, so only file 3 is removed. File 4 can still hold entries after
        // 250.
        Iterator files = m_files.iterator();
        while (files.hasNext())
        {
            SequentialLogFile file = (SequentialLogFile)(files.next());
            if (file.getStartTime() > m_readerDoneTime
                || file == m_active)
            {
                // Keep the file just before this one, it may still hold
                // entries past the reader done time.
                obsoleteCnt--;
                break;
            }
            obsoleteCnt++;
        }
        // The count is 0 or -1 when the very first file ends the scan. Until readerDone is called
        // m_readerDoneTime is 0, so any file with a positive start time stops the scan at once and
        // nothing is removed.
        if (obsoleteCnt > 0)
        {
            obsolete = new ArrayList();
            for (int i=0; i<obsoleteCnt; i++)
            {
                SequentialLogFile file
                    = (SequentialLogFile)(m_files.removeFirst());

                obsolete.add(file);
            }
        }
        return obsolete;
    }

    /**
       Delete all the files that will never be used again.
       Since we just get old files and don't look at bundle instance
       variables, we don't get the files lock before deleting.
    */
    private void deleteObsolete(ArrayList obsolete)
    {
        if (obsolete != null)
        {
            for (int i=0; i<obsolete.size(); i++)
            {
                SequentialLogFile file = (SequentialLogFile)(obsolete.get(i));
                // Each file is shut down before it is deleted. This runs outside every bundle
                // lock.
                file.shutdown();
                file.deleteAfterRotation();
            }
        }
    }

    private boolean isShutdown() {
        synchronized (m_stateLock) {
            return (m_state & SHUTDOWN_STATE) != 0;
        }
    }

    /**
     * Shutdown and delete all files, force-closing any open readers, and
     * then delete the bundle directory.
     */
    public void shutdownAndDelete() {
        synchronized (m_writeLock) {
            synchronized (m_filesLock) {
                synchronized (m_stateLock) {
                    // SHUTDOWN_STATE is set first, so every writer and reader path that checks
                    // isShutdown under m_filesLock returns early from now on. The lock order here
                    // is m_writeLock, then m_filesLock, then m_stateLock.
                    m_state |= SHUTDOWN_STATE;
                }
                Iterator files = m_files.iterator();
                while (files.hasNext()) {
                    ((SequentialLogFile)(files.next())).shutdown();
                }
            }

            // Readers are force-closed only after m_filesLock is released. Reader methods hold
            // m_readLock and then take m_filesLock, and forceClose takes m_readLock, so taking it
            // while holding m_filesLock would reverse that order.
            synchronized (m_readers) {
                // Shutdown the reader thread (if any).
                Iterator readers = m_readers.iterator();
                while (readers.hasNext()) {
                    SeqBundleReader reader = (SeqBundleReader)readers.next();
                    reader.forceClose();
                }
            }

            // In case reader(s) did not exit, get filesLock so that no new
            // files are added.
            synchronized (m_filesLock) {
                Iterator files = m_files.iterator();
                while (files.hasNext())
                {
                    SequentialLogFile file = (SequentialLogFile)(files.next());
                    file.deleteAfterShutdown();
                }
            }

            // When no relativeLocation was given, m_dir is the base location itself. File.delete
            // only removes an empty directory.
            if (!m_dir.delete())
            {
                s_logger.warning(
                    "Wasn't able to delete directory " + m_dir +
                    " for bundle " + getName());
            }
        }
    }

    /**
       The limits for how much can be saved.
    */
    public void setLimits(LoggingLimits limits, int numtables)
    {
        m_limits = new RotationLimitsHelper(limits,numtables);
    }

    /**
       The time up to which a reader has finished with the data.
       Used when rotating the log to decide which files can be deleted.
       @param time   The time up to which the reader is done.  If 0, the
           start time of the oldest file is used, or the current time
           minus one millisecond if that file has no start time yet.
    */
    public void readerDone(long time)
    {
        synchronized (m_filesLock) {
            // A time of 0 means "up to the start of the oldest file". If that file has no entries
            // yet (start time -1), the current time minus 1 ms is used.
            if (time == 0)
            {
                SequentialLogFile firstFile
                    = (SequentialLogFile)m_files.getFirst();
                time = firstFile.getStartTime();
                if (time == -1)
                {
                    time = s_provider.currentTimeMillis() - 1;
                }
            }
            this.m_readerDoneTime = time;
        }
    }

    /**
       Is the reader done with the data represented by a specific
       time?  See readerDone for more information.
       @param time  The time in UNIX time format.
    */
    public boolean isReaderDone(long time)
    {
        synchronized (m_filesLock) {
            // The comparison is inclusive: data stamped exactly at the done time counts as read.
            return time <= m_readerDoneTime;
        }
    }

    /**
     * Fetch the last value passed to readerDone.
     */
    public long getReaderDoneTime() {
        synchronized (m_filesLock) {
            return m_readerDoneTime;
        }
    }

    /**
       Name of this log.
    */
    public String getLogName()
    {
        return m_name;
    }


    /**
       Get the time of the oldest entry that hasn't (presumably) been
       deleted.

       @return The time of the oldest log entry available, or 0 if
               there is none or the bundle is shut down.
    */
    public long getOldestEntryTime()
    {
        synchronized (m_filesLock) {
            if (isShutdown()) {
                return 0L;
            }

            if (m_files == null || m_files.size() == 0)
            {
                return 0;
            }
            SequentialLogFile earliest
                = (SequentialLogFile)m_files.get(0);
            return earliest.getOldestEntryTime();
        }
    }

    /**
       Sync the entire bundle.
    */
    public void sync() {
        synchronized (m_writeLock) {
            if (isShutdown()) {
                return;
            }
            // m_active is replaced only in rotate, which runs inside log under m_writeLock, and
            // cleared only in close under m_writeLock. Holding m_writeLock alone therefore sees a
            // stable value.
            if (m_active != null)
            {
                try
                {
                    m_active.sync();
                }
                catch(IOException e)
                {
                    logAndAlert("sync",
                                "seqbundle-unexpected",
                                Level.SEVERE,
                                e);
                }
            }
        }
    }

    /**
     * Close the SequentialLogBundle.  Any outstanding readers for the
     * bundle are also forcibly closed by this method.
     */
    public void close() {
        try
        {
            synchronized (m_writeLock)
            {
                // Set the closed bit in the state.  If either bit is set, then
                // the bundle was already closed or shut down, so we can just return.
                synchronized (m_stateLock) {
                    // A second close, or a close after shutdown, does nothing.
                    if ((m_state & (CLOSED_STATE | SHUTDOWN_STATE)) != 0) {
                        return;
                    }
                    m_state |= CLOSED_STATE;
                }
                // The writer is closed first so its sync still finds m_active. The locks it takes
                // are already held by this thread or are reentrant.
                try {
                    if (m_activeWriter != null) {
                        m_activeWriter.close();
                    }
                }
                finally {
                    synchronized (m_filesLock) {
                        m_active.close();
                        m_active = null;
                    }
                }
                // Synchronize on m_stateLock before updating for atomic update
                // in case reader does the same.
                synchronized (m_stateLock) {
                    m_state |= CLOSED_STATE;
                }
            }
        }
        catch (IOException e)
        {
            logAndAlert("close",
                        "seq-bundle-unexpected",
                        Level.SEVERE,
                        e);
        }
        // Readers are force-closed outside m_writeLock, also after an IOException from the
        // writer or active file.
        synchronized (m_readers) {
            // Close the reader (if any).
            Iterator readers = m_readers.iterator();
            while (readers.hasNext()) {
                SeqBundleReader reader = (SeqBundleReader)readers.next();
                reader.forceClose();
            }
        }
    }

    /**
     * Parses the string form of a SequentialEntryId.
     */
    public LogEntryId parseLogEntryId(String id) {
        return SequentialEntryId.parseId(id);
    }

    /**
     * Dump the contents of all files of the bundle as text into the given
     * directory, optionally writing them out as a log bundle too.
     */
    public void dumpToTextFiles(File dir,boolean outputAsLogBundle)
        throws IOException {

        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                throw new IOException(
                    Package.errors.getFormatted(
                        "error-creating-directory",
                        new Object[] {dir.getCanonicalPath(), m_name} ));
            }
        }
        else if (!dir.isDirectory())
        {
            throw new IOException(
                Package.errors.getFormatted(
                    "argument-not-directory",
                    new Object[] {dir.getCanonicalPath(), m_name} ));
        }

        LogBundle outBundle = null;
        synchronized (m_filesLock) {
            if ( outputAsLogBundle )
            {
                // A directory given with no parent path is placed under the current directory.
                String parent = "."; // Current directory by default.
                if ( dir.getParentFile() != null )
                {
                    parent = dir.getParent();
                }
                // The output bundle gets one table per source file plus two.
                LoggingLimits limits = new LoggingLimits(0, 0, 0);

                outBundle = LogBundleFactory.create(
                    this.getName(),
                    parent,
                    dir.getName(),
                    limits,
                    m_files.size()+2,
                    -1L,
                    null  // No owner needed for text format.
                    );
            }

            if (isShutdown()) {
                if ( outBundle != null )
                {
                    outBundle.sync();
                    outBundle.close();
                }
                return;
            }

            Iterator files = m_files.iterator();
            while (files.hasNext())
            {
                SequentialLogFile file = (SequentialLogFile)(files.next());
                try
                {
                    file.dumpToText(dir,this,outBundle);
                }
                catch (Exception e)
                {
                    System.out.println("Error processing file "+file+" : "+
                                       ObjectUtil.getMessageWithCause(e));
                }
                if ( outBundle != null )
                {
                    // Rotating after each source file gives each source file its own output file.
                    outBundle.rotate();
                }
            }

            if ( outBundle != null )
            {
                outBundle.sync();
                outBundle.close();
            }
        }
    }

    /**
     * Returns the name that was used to construct this object.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Log and alert for an exception.
     * @param method  The method where the exception occured.
     * @param msg     The alert message key (also used as tag in
     *                alert keys).
     * @param level   Level to log the alert.
     * @param e       The exception to dump.  May be null.
     */
    private void logAndAlert(String method, String msg,
                               Level level, Exception e)
    {
        // Without an owner, no alert is sent and nothing is logged here.
        if (m_svc != null) {
            m_svc.sendAlert(m_name+"_"+msg,
                            level,
                            e,
                            s_logger,
                            Package.alerts,
                            msg,
                            new Object[] {method,
                                          m_name,
                                          ObjectUtil.getMessageWithCause(e)
                            }
                );
        }
    }

    /**
     * Make an alert, but don't do anything else.
     * @param msg     The alert message key (also used as tag in
     *                alert keys).
     * @param level   Level to log the alert.
     * @param e       The exception to dump.  May be null.
     */
    private void alert(String msg,
                       Level level,
                       Exception e,
                       Object[] args)
    {
        if (m_svc != null) {
            m_svc.sendAlert(m_name+"_"+msg,
                            level,
                            e,
                            s_logger,
                            Package.alerts,
                            msg,
                            args);
        }
    }

    /**
     * Get the id of the newest entry in the bundle.  If the active file is
     * still empty, the newest id of the file before it is returned.
     */
    private LogEntryId getNewestEntryId()
    {
        SequentialLogFile nextToLast;
        synchronized (m_filesLock) {
            if (isShutdown()) {
                return null;
            }
            // If the active file is still empty, the newest entry is in the file before it. The
            // active file is taken off the end so getLast reaches that file.
            LogEntryId id = m_active.getNewestEntryId();
            if (id != null)
            {
                return id;
            }
            // Take the active file off the list to reach the one before it.
            m_files.removeLast();
            if (m_files.size() == 0)
            {
                m_files.add(m_active);
                return null;
            }
            nextToLast = (SequentialLogFile)m_files.getLast();
            // Putting the active file back before the lock is released means every other holder of
            // m_filesLock always sees m_active as the last element. The id of the earlier file is
            // read after the lock is released.
            m_files.add(m_active);
        }
        return nextToLast.getNewestEntryId();
    }

    /**
     * Class for using a SequentialLogBundleImpl object as a log writer for a
     * specific owner.
     */
    protected class SeqLogWriter implements SequentialLogBundleWriter {
        private boolean m_isClosed = false;
        private String m_ownerName;

        protected SeqLogWriter(String owner) {
            m_isClosed = false;
            m_ownerName = owner;
        }

        protected String getOwnerName() {
            return m_ownerName;
        }

        public LogEntryId log(int entryType,
                              byte[] entry,
                              Map properties)
            throws IOException
        {
            ArrayList obsoleteFiles = null;
            try {
                // Writing must be single-threaded.
                synchronized (m_writeLock) {
                    // The time is read once and used both for the rotation decision and as the
                    // entry time.
                    long curTime = s_provider.currentTimeMillis();
                    SequentialLogFile active = null;

                    // We always get filesLock so that we can check for
                    // whether the bundle is shutdown
                    synchronized (m_filesLock) {
                        // After shutdown, log returns null instead of throwing.
                        if (isShutdown()) {
                            return null;
                        }
                        if (m_isClosed)
                            throw new IllegalStateException(
                                "SequentialLogBundleWriter.log called " +
                                "on closed writer.");

                        if (m_active == null)
                            throw new IllegalStateException(
                                "SequentialLogBundleWriter.log called " +
                                "on closed bundle.");

                        if (m_limits.needsRotation(m_active,curTime))
                        {
                            obsoleteFiles = rotate();
                        }
                        active = m_active;
                    }
                    // The write happens outside m_filesLock, so readers can walk m_files
                    // meanwhile. m_writeLock still prevents a concurrent rotation.
                    LogEntryId rval = active.log(entryType,
                                                 entry,
                                                 properties,
                                                 curTime);
                    return rval;
                }
            } finally {
                // This runs after m_writeLock is released. Deleting the files does not hold up the
                // next writer, and it still happens if active.log throws. The files were already
                // removed from m_files inside rotate, so readers can no longer reach them by
                // number.
                if (obsoleteFiles != null) {
                    deleteObsolete(obsoleteFiles);
                }
            }
        }

        public boolean sync() {
            try
            {
                synchronized (m_writeLock)
                {
                    if (isShutdown()) {
                        return true;
                    }

                    if (m_isClosed)
                        throw new IllegalStateException (
                            "SequentialLogBundleWriter.sync called on closed " +
                            "writer.");

                    if (m_active != null)
                    {
                        m_active.sync();
                    }
                }
                return true;
            }
            catch(IOException e)
            {
                logAndAlert("sync",
                            "seq-bundle-unexpected",
                            Level.SEVERE,
                            e);
            }
            return false;
        }

        public void close() throws IOException {
            synchronized (m_writeLock) {
                if (m_isClosed) {
                    return;
                }
                // The writer is marked closed even after shutdown, but m_activeWriter is then left
                // set.
                m_isClosed = true;

                if (isShutdown()) {
                    return;
                }

                // We always get filesLock so that we can check for
                // whether the bundle is shutdown.
                synchronized (m_filesLock) {
                    // Bundle close closes the writer before nulling m_active, so that path never
                    // reaches this check.
                    if (m_active == null) {
                        throw new IllegalStateException(
                            "SequentialLogBundleWriter.close has null " +
                            "m_active instance variable.");
                    }
                    m_active.sync();
                    // This frees the single writer slot, so getWriter can hand out a new writer.
                    m_activeWriter = null;
                }
            }
        }
    }  // SeqLogWriter

    /**
     * Class for using a SequentialLogBundleImpl object as a log reader.
     */
    protected class SeqBundleReader implements SequentialLogBundleReader {
        private boolean m_isClosed;
        /**
         * -1 means the reader has not been positioned yet; hasMore tests for it.
         */
        private long m_fileNumber = -1;
        /**
           The current log file.
        */
        private SequentialLogFile m_file;
        private SequentialLogFile.SeqFileReader m_reader;
        // The id of the last entry read or positioned at.
        private SequentialEntryId m_lastRead;

        /**
         * So we can use separate locks for the reading and writing SequentialLogBundleImpl
         * methods.
         */
        private final Object m_readLock = new SeqBundleReadLock();

        /**
         * Check the current state and throws an exception if reader or bundle
         * is closed.
         * @return <code>true</code> if the bundle has been shut down and the
         * calling method should return immediately, <code>false</code> otherwise.
         * @throws IllegalStateException if the the reader or the bundle has
         * been closed.
         */
        private boolean checkState(String caller) {
            IllegalStateException e = null;
            synchronized (m_stateLock) {
                // After shutdown the caller returns quietly instead of throwing. Shutdown is
                // checked before CLOSED_STATE because both bits may be set.
                if ((m_state & SHUTDOWN_STATE) != 0) {
                    return true;
                }

                if ((m_state & CLOSED_STATE) != 0) {
                    e = new IllegalStateException(
                        "Operation " + caller + " called on " +
                        "SequentialLogBundleReader of the closed log bundle " +
                        SequentialLogBundleImpl.this.getName());
                }
                else if (m_isClosed) {
                    e = new IllegalStateException(
                        "Operation " + caller + " called on closed " +
                        "SequentialLogBundleReader for log bundle " +
                        SequentialLogBundleImpl.this.getName());
                }
            }
            // The exception is built under m_stateLock, but the alert is sent and the exception
            // thrown only after the lock is released, so the owner's sendAlert never runs while
            // m_stateLock is held.
            if (e != null) {
                logAndAlert(caller,
                            "seq-bundle-unexpected",
                            Level.SEVERE,
                            e);
                throw e;
            }
            return false;
        }

        /**
         * Checks for an id from the old bundle implementation
         * (StandardLogEntryId) or a null id.
         *
         * @return <code>true</code> if a compatible id was given, <code>false</code>
         * if an old ID was given. Throws an IllegalStateException if an invalid
         * id was given.
         */
        private boolean checkForOldIdOrError(String caller, LogEntryId id) {
            IllegalStateException e = null;
            if (id instanceof SequentialEntryId) {
                return true;
            }
            if (id == null) {
                e = new IllegalStateException(
                    "Null LogEntryId passed to operation " + caller +
                    " on SequentialLogBundleReader for log bundle " +
                    SequentialLogBundleImpl.this.getName());
                logAndAlert(caller,
                            "seq-bundle-unexpected",
                            Level.SEVERE,
                            e);
                throw e;
            }

            if (id instanceof StandardLogEntryId) {
                return false;
            }

            e = new IllegalStateException(
                "Invalid LogEntryId passed to operation " + caller +
                " on SequentialLogBundleReader for log bundle " +
                SequentialLogBundleImpl.this.getName() +
                " expected a SequentialEntryId but got a " +
                ObjectUtil.getClassName(id.getClass()));
            logAndAlert(caller,
                        "seq-bundle-unexpected",
                        Level.SEVERE,
                        e);
            throw e;
        }

        /**
         * Sets the m_file and file number instance variables to the specified
         * file number, which must be in m_files.  A file number of 0 means the
         * first file.  If the reader is positioned at the given file number,
         * does nothing.
         *
         * @return <code>false</code> if the bundle has been shut down or the
         * file was not found, <code>true</code> otherwise.
         */
        private boolean setFileToNumber(long fileNum, String caller)
            throws IOException {
             SequentialLogFile file = null;
             // File numbers start at 1, so a request for 0 never matches m_fileNumber. It is
             // resolved below against the current first file instead.
             if (m_fileNumber == fileNum) {
                 return true;
             }

            // Always get filesLock so that we can detect shutdown of bundle.
            synchronized (m_filesLock)
            {
                if (isShutdown()) {
                    return false;
                }
                if (fileNum != 0)
                {
                    Iterator fileIter = m_files.iterator();
                    while (fileIter.hasNext())
                    {
                        file = (SequentialLogFile)fileIter.next();
                        long curFileNum = file.getFileNumber();
                        if (curFileNum == fileNum)
                        {
                            break;
                        }
                        file = null;
                        // This assumes m_files is in ascending file-number order. Once a larger
                        // number is passed, the requested file cannot appear later.
                        if (curFileNum > fileNum)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    file = (SequentialLogFile)m_files.getFirst();
                    if (file == m_file) {
                        return true;
                    }
                }
            }

            // On failure, m_file, m_fileNumber and m_reader keep their previous values.
            if (file != null) {
                SequentialLogFile.SeqFileReader newReader = file.openForRead();
                m_file = file;
                m_fileNumber = file.getFileNumber();
                if (m_reader != null)
                {
                    try
                    {
                        m_reader.close();
                    }
                    catch (IOException e)
                    {
                        logAndAlert("setFileToNumber",
                                    "seq-bundle-unexpected",
                                    Level.SEVERE,
                                    e);
                    }
                    m_reader = null;
                }
                m_reader = newReader;
                return true;
            }
            else {
                // No file with the given number is part of the bundle.
                return false;
            }
        }

        /**
           To be used when we see a file/rec  that is missing or corrupt in a file.
           Puts the reader on the first file after the bad file that
           can be opened for reading.
           @param badFileNum The number of the file which has seen the corrupted record.
                        Set to 0 to signal that the first file is the bad one.
           Called from synchronized block of m_readLock.
        */
        private void positionAfterCorruption(CorruptSequentialBundle ce,
                                             long badFileNum,
                                             String caller)
            throws IOException
        {
            logAndAlert(caller,
                        "seq-bundle-corrupt",
                        Level.WARNING,
                        ce);

            // To avoid resource leaks, the current reader should be closed.
            if (m_reader != null)
            {
                try
                {
                    m_reader.close();
                }
                catch (IOException e)
                {
                    logAndAlert("setFileToNumber",
                                "seq-bundle-unexpected",
                                Level.SEVERE,
                                e);
                }
            }

            SequentialLogFile newFile = null;
            synchronized (m_filesLock) {
                SequentialLogFile badFile = null;

                // Look for the first file after the bad one that we can
                // actually create a reader for.
                Iterator fileIter = m_files.iterator();
                while (fileIter.hasNext())
                {
                    SequentialLogFile file = (SequentialLogFile)fileIter.next();
                    // Files up to and including the bad one are skipped, and the first later file
                    // that opens becomes current. A badFileNum of 0 marks the first file as bad.
                    // If the bad file is no longer in m_files, badFile is never set, nothing is
                    // opened, and the IOException below is thrown.
                    if (badFile == null)
                    {
                        if (badFileNum == 0)
                        {
                            badFile = file;
                        }
                        else if (file.getFileNumber() == badFileNum)
                        {
                            badFile = file;
                        }
                        continue;
                    }
                    try
                    {
                        m_reader = file.openForRead();
                        newFile = file;
                        break;
                    }
                    catch (Exception e)
                    {
                        s_logger.warning(
                            "While position reader after detected bundle "+
                            "corruption got exception "+
                            ObjectUtil.getMessageWithCause(e)+" on file "+
                            file.toString());
                    }
                }
            }
            if (newFile != null)
            {
                m_file = newFile;
                m_fileNumber = newFile.getFileNumber();
                return;
            }

            IOException failed
                = new IOException(
                    Package.alerts.getFormatted(
                        "seq-bundle-corrupt-after-position",
                        new Object [] {m_name,m_dir} ));

            // The exception is passed as null because failed is thrown to the caller.
            logAndAlert("positionAfterCorruption",
                        "seq-bundle-corrupt-after-position",
                        Level.SEVERE,
                        null);

            throw failed;
        }

        /**
           Position the file directly at the known location
           (if possible).  This normally is the case if the
           particular message was seen previously.
        */
        public void positionAfter(LogEntryId id)
            throws IOException {

            synchronized (m_readLock) {

                if (checkState("positionAfter")) {
                    return;
                }

                if (!checkForOldIdOrError("positionAfter",id))
                {
                    // Position to oldest entry in bundle if not our own id type.
                    s_logger.fine(
                        "positionAfter called on bundle " +
                        SequentialLogBundleImpl.this.getName() +
                        " with id from old log bundle implementation " +
                        id.toString() + ". Positioning to start of new bundle.");
                    positionAtStart();

                    return;
                }

                // The last entry hasn't changed, so we can return right away.
                if (m_lastRead != null && id.equals(m_lastRead))
                {
                    return;
                }

                SequentialEntryId seqId = (SequentialEntryId)id;
                long fileNum = seqId.getFileNumber();
                try
                {
                    // If the start time is less than the log time,
                    // then everything is OK.
                    // If the start time is -1, nothing has been
                    // written to the file yet.
                    if (setFileToNumber(fileNum,"positionAfter") &&
                        m_file.getStartTime() != -1 &&
                        m_file.getStartTime() <= seqId.getLogTime())
                    {
                        m_reader.readAtOrNear(seqId);
                        m_lastRead = seqId;
                    }
                    else
                    {
                        if (m_file == null)
                        {
                            s_logger.fine(
                                "positionAfter called on bundle " +
                                SequentialLogBundleImpl.this.getName() +
                                " with an id that was not created by this bundle. " +
                                "The file number in the id does not exist. " +
                                "The id is " + seqId.toString() + ". " +
                                "Positioning to start of new bundle.");
                        }
                        else
                        {
                            s_logger.fine(
                                "positionAfter called on bundle " +
                                SequentialLogBundleImpl.this.getName() +
                                " with an id that was not created by this bundle. " +
                                "The time in the id is before the creation time " +
                                "of the matching file. " +
                                "The id is " + seqId.toString() + ", " +
                                "the file start time is " +
                                m_file.getStartTime() + ". " +
                                "Positioning to start of new bundle.");
                        }
                        // With fileNum set to 0, a corruption exception raised while positioning
                        // at the start is treated as coming from the first file.
                        fileNum = 0;
                        // Didn't have a matching file, so start over at
                        // the beginning of the bundle.
                        positionAtStart();
                    }
                }
                catch (CorruptSequentialBundle ce)
                {
                    positionAfterCorruption(ce, fileNum, "positionAfter");
                }

            }
        }

        /**
           Get the next entry.  Starts at the first file if the reader
           has not been positioned yet.
        */
        public LogEntry getNextEntry() throws IOException {
            SequentialLogEntry rval = null;

            synchronized (m_readLock) {
                if (checkState("getNextEntry")) {
                    return null;
                }

                // On the first call with no positioning, reading starts at the oldest file.
                if (m_reader == null)
                {
                    try {
                        if (!setFileToNumber(0,"getNextEntry")) {
                            return null;
                        }
                    }
                    catch (CorruptSequentialBundle ce)
                    {
                        positionAfterCorruption(ce,0,"getNextEntry");
                    }
                }
                boolean readNext = true;

                // If we get a corruption exception, we will try again.
                long fileNum = m_fileNumber;
            tryAgain:
                while (readNext)
                {
                    try
                    {
                        rval = m_reader.readNext();

                        // We got a record back or didn't find an end
                        // of file, so just return.
                        if (rval != null)
                        {
                            readNext = false;
                            continue tryAgain;
                        }

                        // A null result with the reader not done means the file, normally the
                        // active one, has no further entry yet. The caller gets null and can retry
                        // later without the reader leaving the file.
                        if (!m_reader.isDone())
                        {
                            readNext = false;
                            continue tryAgain;
                        }

                        // The shutdown check and the move to the next file happen under one hold
                        // of m_filesLock. setFileToNumber takes the same monitor again, which is
                        // allowed because it is reentrant.
                        synchronized (m_filesLock) {
                            if (isShutdown()) {
                                return null;
                            }
                            // End of this file.  See if there is
                            // a next file.

                            fileNum = m_fileNumber + 1;
                            if (!setFileToNumber(m_fileNumber+1,"getNextEntry")) {
                                // We don't have any more files
                                return null;
                            }
                        }
                    }
                    catch(CorruptSequentialBundle ce)
                    {
                        positionAfterCorruption(ce,fileNum,"getNextEntry");
                    }
                }
                if (rval != null) {
                    m_lastRead = rval.getSeqId();
                }
                return rval;
            }
        }

        /**
           Get a specific log entry.

           If the file is not found, the id doesn't match it, or an error
           or corrupt entry is found, returns null.
        */
        public LogEntry getLogEntry(LogEntryId id) {
            synchronized (m_readLock) {
                if (checkState("getLogEntry")) {
                    return null;
                }
                if (!checkForOldIdOrError("getLogEntry",id))
                {
                    // Return null if not our own id type.
                    s_logger.fine(
                        "getLogEntry called on bundle " +
                        SequentialLogBundleImpl.this.getName() +
                        " with id from old log bundle implementation " +
                        id.toString() + ". Returning null.");

                    return null;
                }
                SequentialEntryId seqId = (SequentialEntryId)id;
                // An id whose time is before the file's start time cannot come from that file.
                // Read and corruption errors are alerted and turned into a null result.
                try {
                    // If the start time is less than the log time,
                    // then everything is OK.
                    if (setFileToNumber(seqId.getFileNumber(),"getLogEntry") &&
                        m_file.getStartTime() != -1 &&
                        m_file.getStartTime() <= seqId.getLogTime())
                    {
                        SequentialLogEntry entry = null;
                        if (m_reader != null) {
                            entry = m_reader.readAtOrNear(seqId);
                        }
                        if (entry != null)
                        {
                            m_lastRead = entry.getSeqId();
                        }
                        return entry;
                    }
                    // m_lastRead is cleared so a following positionAfter with the same id does not
                    // take its early return.
                    s_logger.fine(
                        "getLogEntry called on bundle " +
                        SequentialLogBundleImpl.this.getName() +
                        " with an id that was not created by this bundle. "+
                        "Either the file given in the id wasn't found," +
                        " or the time in the id is before the creation " +
                        "time of the matching file. " +
                        "The id is " + seqId.toString() + ", " +
                        "the file start time is " +
                        ((m_file == null) ? "NO MATCHING FILE FOUND"
                                          : Long.toString(m_file.getStartTime())) +
                        ". Returning null.");
                    // Reset last position so that a subsequent positionAfter
                    // doesn't have trouble.
                    m_lastRead = null;

                    return null;
                }
                catch (CorruptSequentialBundle ce) {
                    logAndAlert(
                        "getLogEntry",
                        "seq-bundle-corrupt",
                        Level.WARNING,
                        ce);
                    if (s_logger.isLoggable(Level.FINE)) {
                        s_logger.fine(
                            "Corrupt bundle exception seen when fetching with id " +
                            id.toString() + " from " + StackTrace.getStackTrace(ce));
                    }
                }
                catch (IOException e) {
                    logAndAlert(
                        "getLogEntry",
                        "seq-bundle-unexpected",
                        Level.SEVERE,
                        e);
                    if (s_logger.isLoggable(Level.FINE)) {
                        s_logger.fine(
                            "Unexpected bundle exception seen when fetching with id " +
                            id.toString() + " from " + StackTrace.getStackTrace(e));
                    }
                }

                return null;
            }
        }

        /**
           Get a specific log entry from the string form of its id.
           If the id is not a SequentialEntryId, the oldest entry in the
           bundle is returned instead.
        */
        public LogEntry getLogEntry(String idStr)
        {
            LogEntryId id = LogBundleFactory.logEntryIdFromString(idStr);
            // Ids of other types, including those of the older implementation, fall back to the
            // oldest entry so the whole bundle is read.
            if (!(id instanceof SequentialEntryId) ) {
                // Substitute the oldest entry in the bundle, so the
                // entire contents of the bundle get read.
                return getOldestEntry();
            }
            return getLogEntry(id);
        }

        /**
           Returns the oldest entry in the bundle.
        */
        public LogEntry getOldestEntry()
        {
            synchronized (m_readLock) {
                if (checkState("getOldestEntry")) {
                    return null;
                }

                try
                {
                    if (!setFileToNumber(0,"getOldestEntry")) {
                        return null;
                    }
                    m_reader.positionAtStart();
                    return getNextEntry();
                }
                catch (IOException e)
                {
                    logAndAlert("getOldestEntry",
                                "seq-bundle-unexpected",
                                Level.SEVERE,
                                e);
                    return null;
                }
            }
        }

        /**
           Gets a log entry id of the newest log entry currently in
           the bundle.
        */
        public LogEntryId getNewestEntryId()
        {
            // The result of checkState is ignored. After shutdown the bundle method returns null
            // anyway, while a closed state still throws.
            checkState("getNewestEntryId");
            return SequentialLogBundleImpl.this.getNewestEntryId();
        }

        public void readerDone(long time)
        {
            SequentialLogBundleImpl.this.readerDone(time);
        }

        public long getReaderDoneTime()
        {
            return SequentialLogBundleImpl.this.getReaderDoneTime();
        }

        public void close()
            throws IOException {

            // If this routine is called twice on the same reader, it just ignores
            // the second call after the initial call is done.
            boolean doReaderClose = true;

            try {
                synchronized (m_readLock)
                {
                    // Closing this reader twice is legal, so check that
                    // before checkState.
                    if (m_isClosed)
                    {
                        doReaderClose = false;
                        return;
                    }
                    checkState("close");

                    m_isClosed = true;
                    if (m_reader != null)
                    {
                        m_reader.close();
                        m_reader = null;
                    }
                }
            }
            finally {
                if (doReaderClose) {
                    // This runs even if checkState throws, for example on a reader opened after
                    // the bundle was closed, so the reader still leaves the bundle's list.
                    readerClosed(this);
                }
            }
        }

        /**
         * Called from the bundle when the bundle is closed or shut down and an
         * open reader should be forcefully closed.
         */
        protected void forceClose() {
            synchronized (m_readLock) {
                // The reader is not removed from m_readers here. The bundle calls this while
                // iterating that list, and removing it would break the iterator. A later close()
                // sees m_isClosed and returns without calling readerClosed.
                m_isClosed = true;
                if (m_reader != null) {
                    try {
                        m_reader.close();
                        m_reader = null;
                    }
                    catch (IOException e) {
                        s_logger.warning(
                            "Exception closing reader for bundle " + getName() +
                            " during shutdown : " + ObjectUtil.getMessageWithCause(e));
                        // Eat the exception and return.
                    }
                }
            }
        }


        /**
           Figures out if we have another piece of data.  Returns
           false if we're at the last record of the active file
           or there are no more files.
        */
        public boolean hasMore()
        {
            synchronized (m_readLock) {
                if (checkState("hasMore")) {
                    return false;
                }

                // An unpositioned reader is first moved to the start of the oldest file.
                if (m_fileNumber < 0) {
                    try {
                        positionAtStart();
                    }
                    catch (IOException e) {
                        logAndAlert("hasMore",
                                    "seq-bundle-unexpected",
                                    Level.SEVERE,
                                    e);
                        // A failure while positioning is alerted and reported as true.
                        return true;
                    }
                }
                if (m_reader.hasMore())
                {
                    return true;
                }
                synchronized (m_filesLock) {
                    if (isShutdown()) {
                        return false;
                    }

                    // Past the end of the active file, nothing more can exist.
                    if (m_file == m_active)
                    {
                        return false;
                    }
                    // Any entry in the active file lies after the current, older file.
                    if (m_active.getNewestEntryId() != null)
                    {
                        return true;
                    }
                    // There is at least one file between the current
                    // file and the active one.
                    if ((m_active.getFileNumber() - m_file.getFileNumber()) > 1)
                    {
                        return true;
                    }
                    return false;
                }
            }
        }

        public void positionAtStart() throws IOException {
            synchronized (m_readLock) {
                if (checkState("positionAtStart")) {
                    return;
                }
                // m_lastRead is cleared afterwards, also after a corruption repositioning, so a
                // following positionAfter is never skipped.
                try {
                    if (setFileToNumber(0, "positionAtStart")) {
                        m_reader.positionAtStart();
                    }
                } catch (CorruptSequentialBundle e) {
                    positionAfterCorruption(e, 0, "positionAtStart");
                }
                m_lastRead = null;
            }
        }
    }  // SeqBundleReader



    /**
       Used when we want to make sure we're the only writer.
    */
    private class SeqBundleWriterLock
    {
    }

    /**
       Used when we want to make sure we're not modifying the files being worked
       with in SeqBundleReader.
    */
    private class SeqBundleFilesLock
    {
    }

    /**
       Used to guard the state of the bundle.
    */
    private class SeqBundleStateLock
    {
    }

    /** Used when we want to make sure we're only reading form one place. */
    private class SeqBundleReadLock
    {
    }

    public static boolean messUpFileForTesting(
        String baseDir,
        String bundleName,
        boolean truncate )
        throws Exception
    {
        File d = new File(baseDir);
        // The bundle is looked for in baseDir/bundleName, which matches a bundle created with its
        // name as relativeLocation.
        d = new File(d,bundleName);
        File[] files = d.listFiles(
            new FilenameFilter() {
                public boolean accept(File d,String name)
                {
                    return name.endsWith(".slb");
                }
            });
        int max = 0;
        File maxFile = null;
        for (int i=0; i<files.length; i++)
        {
            int fNumber;
            String name = files[i].getName();
            int indexUnder = name.indexOf("_");
            int indexExt = name.lastIndexOf(".slb");
            if (indexUnder == -1 || indexExt == -1)
            {
                throw new IllegalStateException("Incorrect file name in bundle "+files[i]);
            }
            // Example: "name_12.slb" gives 12. Only the highest-numbered file is altered.
            fNumber = Integer.parseInt(name.substring(indexUnder+1,indexExt));
            if (fNumber > max)
            {
                max = fNumber;
                maxFile = files[i];
            }
        }
        if (maxFile != null)
        {
            return SequentialLogFile.messUpFileForTest(maxFile,truncate, max);
        }
        else
        {
            throw new IllegalStateException("Didn't find maxFile.");
        }
    }

    //---------------------------------------------------------------
    // Support for system tests.

    /* Allows us to fool the code into thinking time is actually going forwards */
    public interface TimeProvider {
        long currentTimeMillis();
    }

    // Default to real time
    private static TimeProvider s_provider = new TimeProviderImpl();

    /**
     * The provider is static, so it applies to every bundle in the JVM. null restores the system
     * clock.
     */
    public static void setTimeProvider(    TimeProvider provider) {
        if ( provider == null ) {
           provider = new TimeProviderImpl();
        }
        s_provider = provider;
    }

    // Actual time provider just calls through to System
    private static class TimeProviderImpl implements TimeProvider {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }
}
