/*
 * Holds the binary formats shared by the log index files: a properties map stored as an int count,
 * or -1 for null, followed by key and value strings, and two headers, each a magic int followed by
 * a long start time or a properties map. The same key checks serve both the binary writer and an
 * XML writer.
 */
package com.raldevik.util.logging;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.XMLCreator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Some general utilities.
 */

public final class Utilities
{
    private static TextManager errors = Package.errors;

    private Utilities()
    {
    }

    // ------------------------------------------------------------
    // Public static methods
    // ------------------------------------------------------------

    /**
     * Utility method to write a map to a file.
     */
    public static void writeProperties (DataOutput stream, Map props)
        throws IOException
    {
        // -1 marks a null map, so readProperties gives back null rather than an empty map.
        if (props == null)
            stream.writeInt (-1);
        else
        {
            stream.writeInt (props.size());
            Iterator iter = props.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                chkKeyValue (entry, stream, null);
            }
        }
    }

    /**
     * Utility method to read a map from a file.
     */
    public static Map readProperties (DataInput stream)
        throws IOException
    {
        int numEntries = stream.readInt();
        // Any negative count reads as null, matching the -1 that writeProperties uses.
        if (numEntries < 0)
            return null;

        // Pairs are read in the order written; a key that appears twice keeps its later value.
        Map props = new HashMap (numEntries);
        for (int i=0; i<numEntries; ++i)
        {
            String key = stream.readUTF();
            String value = stream.readUTF();
            props.put (key, value);
        }
        return props;
    }

    public static void writeProperties (XMLCreator creator, Map properties)
    {
        if (properties == null)
            return;

        try
        {
            Iterator props = properties.entrySet().iterator();
            while (props.hasNext())
            {
                Map.Entry entry = (Map.Entry)props.next();
                chkKeyValue (entry, null, creator);
            }
        }
        catch (IOException doesNotHappen)
        {
            // Only the DataOutput path can throw IOException; with no stream passed it cannot
            // arise here, and is wrapped as a RuntimeException.
            throw new RuntimeException (doesNotHappen.getMessage());
        }
    }

    /**
     * Validates one entry and writes it to whichever target is non-null. Keys must be non-null
     * Strings that are not blank after trimming, else IllegalArgumentException; a null value is
     * written as an empty string. Trimming can make keys such as " a" and "a" equal; both are
     * written, and readProperties keeps the later one.
     */
    private static void chkKeyValue (Map.Entry entry,
        DataOutput stream, XMLCreator creator)
        throws IOException
    {
        String key = (String)entry.getKey();
        if (key == null)
            throw new IllegalArgumentException (
                errors.getText ("Utilities-Illegal-Exception"));
        key = key.trim();
        if (key.length() == 0)
            throw new IllegalArgumentException (
                errors.getText ("Utilities-Illegal-Exception2"));
        String val = (String)entry.getValue();
        if (val == null)
            val = "";
        if (stream != null)
        {
            stream.writeUTF (key);
            stream.writeUTF (val);
        }
        if (creator != null)
            creator.addAttr (key, val);
    }


    /**
     * Utility method to write the header of a primary index file.
     */
    public static void writePrimaryIndexHeader (DataOutputStream strm,
        long startTime)
        throws IOException
    {
        // The magic int and the long start time make up the 12 bytes that
        // StandardPrimaryIndex.HEADER_SIZE expects before its first record.
        strm.writeInt (StandardPrimaryIndex.MAGIC);
        strm.writeLong (startTime);
    }

    /**
     * Utility method to write the header of a secondary index file,
     * including the properties currently in effect for this table.
     */
    public static void writeSecondaryIndexHeader (DataOutputStream strm,
        Map properties)
        throws IOException
    {
        // StandardSecondaryIndex.readHeader skips this int and reads the properties back with
        // readProperties.
        strm.writeInt (StandardSecondaryIndex.MAGIC);
        Utilities.writeProperties (strm, properties);
    }
}
