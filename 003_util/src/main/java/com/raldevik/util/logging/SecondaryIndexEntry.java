/*
 * Holds one secondary index record: an entry id, the offset and length of its data, and its
 * properties, serialized in that order. The property map goes last and its size varies, so records
 * have no fixed length, unlike primary index entries. They are found by the offset the writer
 * returns rather than by counting records.
 */
package com.raldevik.util.logging;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

class SecondaryIndexEntry
{
    private StandardLogEntryId messageId;
    private Map              properties;
    /**
     * Offset and length of the entry's raw bytes in the data file, the values a data file's
     * getData takes.
     */
    private long             dataOffset;
    private int              dataLength;

    SecondaryIndexEntry(StandardLogEntryId id, Map props, long offst,
                                  int len)
    {
        messageId = id;
        properties = props;
        dataOffset = offst;
        dataLength = len;
    }

    private SecondaryIndexEntry() { }

    public void writeToStream(DataOutput stream) throws IOException
    {
        messageId.writeToStream(stream);
        stream.writeLong(dataOffset);
        stream.writeInt(dataLength);
        Utilities.writeProperties(stream, properties);
    }
    /**
     * Must follow the same field order as writeToStream; reading out of order would shift every
     * later field.
     */
    public static SecondaryIndexEntry readFromStream(DataInput stream) throws IOException
    {
        SecondaryIndexEntry entry = new SecondaryIndexEntry();
        entry.messageId = StandardLogEntryId.readFromStream(stream);
        entry.dataOffset = stream.readLong();
        entry.dataLength = stream.readInt();
        entry.properties = Utilities.readProperties(stream);
        return entry;
    }

    public LogEntryId getId() { return messageId; }
    public Map getProperties() { return properties; }
    public long getDataOffset() { return dataOffset; }
    public int getDataLength() { return dataLength; }
}
