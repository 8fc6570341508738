/*
 * Holds one fixed-size record of the primary index: an entry id, an offset and an entry type,
 * written and read in that order. The record's position in the index is not part of its bytes.
 * readFromStream takes that position from the caller and stores it with the other fields.
 */
package com.raldevik.util.logging;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class PrimaryIndexEntry
{
    private static final int LONG_BYTES = 8;
    private static final int INT_BYTES = 4;
    // messageId + offset + entryType
    static final int BYTES_IN_STREAM = 24;

    private StandardLogEntryId messageId;
    private long offset;
    // This is the index in the primary index.  It is not stored in the
    // file; it is supplied by the caller when the entry is read.
    private int index;
    private int entryType;

    PrimaryIndexEntry(StandardLogEntryId id, long offst, int type, int indx)
    {
        messageId = id;
        offset = offst;
        index = indx;
        entryType = type;
    }

    private PrimaryIndexEntry() { }

    static int streamSize() { return BYTES_IN_STREAM; }

    public LogEntryId getId() { return messageId; }
    public long getOffset() { return offset; }
    public int getIndex() { return index; }
    public int getEntryType() { return entryType; }
    public void writeToStream(DataOutput stream) throws IOException
    {
        messageId.writeToStream(stream);
        stream.writeLong(offset);
        stream.writeInt(entryType);
    }
    /**
     * Reads fields in exactly the order writeToStream writes them, since records carry no tags or
     * lengths. Any mismatch would misread this record and every one after it.
     */
    public static PrimaryIndexEntry readFromStream(DataInput stream, int indx) throws IOException
    {
        PrimaryIndexEntry entry = new PrimaryIndexEntry();
        entry.messageId = StandardLogEntryId.readFromStream(stream);
        entry.offset = stream.readLong();
        entry.entryType = stream.readInt();
        entry.index = indx;
        return entry;
    }
}
