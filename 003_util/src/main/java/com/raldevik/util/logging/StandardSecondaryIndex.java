/*
 * Keeps the secondary index: a header of a magic int and the table's properties map, followed by
 * variable-length records, each holding an entry id, a properties map and the position and length
 * of the entry's data. writeEntry appends a record and returns the file position where it begins;
 * the primary index stores such positions, and readEntry later seeks back to one to rebuild the
 * record. Properties come from the parent while the index is active and from this file's header
 * once it is not.
 */
package com.raldevik.util.logging;

import com.raldevik.util.SeekableInputStream;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class StandardSecondaryIndex extends AbstractLogFile
{
    /**
     * First int of the header, written by Utilities.writeSecondaryIndexHeader; readHeader skips it
     * without checking.
     */
    static final int MAGIC = 0x7eefdeed;

    protected static final String EXTENSION = ".idx2";

    // ------------------------------------------------------------
    // Instance fields
    // ------------------------------------------------------------

    private DataOutputStream output;

    /**
     * Header properties cached by readHeader; only consulted once the index is inactive.
     */
    private Map properties;

    private Logger logger =
        APLogManager.getLogger (AbstractLogFile.class.getName());

    // ------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------

    StandardSecondaryIndex (boolean isActive, String simpleName,
        StandardLogTableReader parent)
        throws IOException
    {
        this (isActive, simpleName, parent, null);
    }

    StandardSecondaryIndex (boolean isActive, String simpleName,
        StandardLogTableReader parent, AbstractLogFile master)
        throws IOException
    {
        super (isActive, simpleName + EXTENSION, parent, master);
    }

    // ------------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------------

    void writeHeader () throws IOException
    {
        open();
        output = new DataOutputStream (super.stream);
        // The header stores the properties that getProperties returns at the moment it is written.
        Utilities.writeSecondaryIndexHeader (output, getProperties());
        output.flush();
        sync();
        wroteHeader = true;
    }

    Map getProperties () throws IOException
    {
        // An active index asks the parent for its live properties; an inactive one reads its own
        // header once and reuses the cached map afterwards.
        if (isActive)
            return parent.getPropertiesInternal();
        else
        {
            if (properties == null)
                readHeader();
            return properties;
        }
    }

    void readHeader () throws IOException
    {
        open();
        try
        {
            DataInputStream input = new DataInputStream (
                stream.getInputStream(0L));
            input.readInt(); // Skip magic
            properties = Utilities.readProperties (input);
        }
        finally
        {
            close();
        }
    }

    long writeEntry (
        StandardLogEntryId id,
        int entryType,
        long dataOffset,
        int dataLength,
        Map properties) throws IOException
    {
        if (!wroteHeader)
            writeHeader();

        // The position is taken before the record is written, so it points at the record's first
        // byte, the offset readEntry needs.
        long offset = stream.getFilePointer();
        SecondaryIndexEntry entry =
            new SecondaryIndexEntry (id, properties, dataOffset, dataLength);
        entry.writeToStream (output);
        return offset;
    }

    /**
     * Seeks to an offset that writeEntry returned and reads one record; any read error is logged
     * at FINE and gives null, which the primary index's createLogEntry passes on as a missing
     * entry.
     */
    SecondaryIndexEntry readEntry (long offset)
    {
        try
        {
            open();
            try
            {
                SeekableInputStream seeker = stream.getInputStream();
                seeker.seek (offset);
                DataInputStream data = new DataInputStream (seeker);
                return SecondaryIndexEntry.readFromStream (data);
            }
            finally
            {
                close();
            }
        }
        catch (IOException ex)
        {
            logger.log (Level.FINE, "Exception reading from file " + fullName,
                ex);
            return null;
        }
    }
}
