/*
 * Top-level handle to a sequential log bundle. It syncs and closes the bundle, hands out readers
 * and named writers, parses entry ids from text, applies limits, tracks which readers are done,
 * dumps entries to text files and deletes the bundle.
 */
package com.raldevik.util.logging;

import java.io.File;
import java.io.IOException;

public interface SequentialLogBundle
{
    public void sync();
    public void close();
    public SequentialLogBundleReader openNewReader();
    public SequentialLogBundleWriter getWriter(String name);
    public LogEntryId parseLogEntryId(String logEntryId);
    public void setLimits(LoggingLimits limits, int fileSize);
    public void readerDone(long readerID);
    public boolean isReaderDone(long readerID);
    public long getReaderDoneTime();
    public void dumpToTextFiles(File file, boolean keepFiles) throws IOException;
    public long getOldestEntryTime();
    public void shutdownAndDelete();
}
