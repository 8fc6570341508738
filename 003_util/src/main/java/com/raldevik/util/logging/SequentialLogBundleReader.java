/*
 * Cursor over a bundle's entries: position it at the start or after a given id, then call
 * getNextEntry while hasMore is true. Entries can also be fetched directly by id.
 */
package com.raldevik.util.logging;

import java.io.IOException;

public interface SequentialLogBundleReader
{
    public void positionAtStart() throws IOException;
    public void positionAfter(LogEntryId entryId) throws IOException;
    public LogEntry getNextEntry() throws IOException;
    public LogEntry getLogEntry(LogEntryId id);
    public LogEntry getLogEntry(String id);
    public LogEntry getOldestEntry();
    public LogEntryId getNewestEntryId();
    public void readerDone(long readerID);
    public long getReaderDoneTime();
    public void close() throws IOException;
    public boolean hasMore();
}
