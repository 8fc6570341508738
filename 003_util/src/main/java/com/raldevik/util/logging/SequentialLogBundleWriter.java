/*
 * Appends entries: log stores a type, data and properties, then returns the new entry's id.
 */
package com.raldevik.util.logging;

import java.io.IOException;
import java.util.Map;

public interface SequentialLogBundleWriter
{
    public LogEntryId log(int entryType, byte[] data, Map properties) throws IOException;
    public boolean sync();
    public void close() throws IOException;
}
