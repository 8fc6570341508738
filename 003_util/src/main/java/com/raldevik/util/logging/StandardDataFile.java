/*
 * Stores a bundle's entries in one file as XML-like text elements, each followed by its raw data
 * bytes, and can rebuild the bundle's indices from that text. writeHeader opens the stream and
 * creates the UTF-8 writer that writeEntry and writeTrailer reuse, so the header must come first;
 * writeEntry writes it on first use. writeEntry returns each data block's byte offset, which
 * getData later seeks to. needRepair looks for a trailer near the file end, and repairFiles scans
 * the lines to rebuild primary and secondary indices.
 */
package com.raldevik.util.logging;

import com.raldevik.util.SeekableInputStream;
import com.raldevik.util.StringUtil;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.XMLCreator;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// The data file is a sequence of xml like elements: a header, one element per entry
// (each followed by the raw entry data) and a trailer.
// If the indices are lost, they can be reconstructed by scanning the data file.

class StandardDataFile extends AbstractLogFile
{
    public static final String TAG_LOGTRAILER = "logTrailer";
    public static final String TAG_LOGHEADER = "logHeader";
    public static final String TAG_LOGENTRY = "logEntry";

    public static final String ATT_STARTTIME = "startTime";

    /**
     * Character writer over stream, created by writeHeader and left open. Element text goes
     * through it while entry data bytes go straight to stream, so it must be flushed before those
     * bytes are written.
     */
    private OutputStreamWriter writer;

    private final static Logger logger = APLogManager.getLogger("com.raldevik.util.logging.StandardDataFile");
    //
    // A data file within a log bundle.  The filename is prefix plus the extension.
    //
    // @param incomplete whether the file is the active one
    // @param prefix the prefix for the file name
    // @param parentTable the owning table
    // @param extension the extension for the file name
    // @throws IOException
    //
    StandardDataFile(boolean incomplete, String prefix, StandardLogTableReader parentTable, String extension) throws IOException
    {
        super(incomplete, prefix + extension, parentTable);
    }

    /**
     * Opens the file, seeks to offset and reads exactly size bytes, closing the file in every
     * case. A file shorter than offset plus size makes readFully throw EOFException.
     */
    byte[] getData(long offset, int size) throws IOException
    {
        open();
        try
        {
            byte[] data = new byte[size];
            SeekableInputStream is = stream.getInputStream();
            is.seek(offset);
            DataInputStream dis = new DataInputStream(is);
            dis.readFully(data);
            return data;
        }
        finally
        {
            close();
        }
    }

    /**
     * Opens the stream and, on success, leaves it open, because writer stays bound to it for later
     * entries and the trailer.
     */
    void writeHeader() throws IOException
    {
        open();
        try
        {
            writer = new OutputStreamWriter(stream, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // UTF-8 is a charset every Java platform must support, so this path is not expected.
            // The stream is closed before the unchecked rethrow.
            close();
            throw new RuntimeException(ex.getMessage());
        }

        XMLCreator creator = new XMLCreator(false);
        creator.beginElement(TAG_LOGHEADER, "http://namespace.logbundle.example/amf");
        creator.addAttr("logName", parent.getLogName());
        // Written raw as a decimal number because repairFiles parses it back with Long.parseLong
        // from between the quotes.
        creator.addAttrRaw(ATT_STARTTIME, Long.toString(parent.getStartTime()));
        Utilities.writeProperties(creator, parent.getPropertiesInternal());
        writer.write(creator.toString());
        writer.write(StringUtil.NEWLINE);
        // Flushes and calls sync before marking the header written, so the header reaches the file
        // before any entry follows it.
        writer.flush();
        sync();
        wroteHeader = true;
    }

    //
    // Write a node for an entry, followed by the entry data.
    //
    // @param id the message ID.
    // @param entryType type of entry.
    // @param properties map of message properties.
    // @param data the entry data.
    // @return the file offset of the entry data.
    // @throws IOException
    //
    long writeEntry(LogEntryId id, int entryType,Map properties, byte[] data) throws IOException
    {
        // Writes the header lazily on the first entry. writer is only created there, so skipping
        // this would leave it null.
        if (!wroteHeader)
        {
            writeHeader();
        }
        XMLCreator creator = new XMLCreator(false);
        creator.beginElement(TAG_LOGENTRY, "http://namespace.logbundle.example/amf");
        creator.addAttrRaw("entryId", id.toString());
        // Human-readable time only; repairFiles ignores this attribute and relies on entryId.
        creator.addAttrRaw("time", new Date(id.getLogTime()).toString());
        creator.addAttrRaw("entryType",
                Integer.toString(entryType));
        // dataSize lets repairFiles record the data length in the secondary index without reading
        // the data itself.
        creator.addAttrRaw("dataSize", Integer.toString(data.length));
        Utilities.writeProperties(creator, properties);
        writer.write(creator.toString());
        writer.write(StringUtil.NEWLINE);
        // The flush must come before getFilePointer and the raw write. Otherwise buffered element
        // text would land after the data and the returned offset would be wrong.
        writer.flush();
        // Offset of the first data byte, just past the element's newline; repairFiles reproduces
        // it by summing line lengths. If the element and its newline fill bytes 0 to 99, the
        // offset is 100.
        long offset = stream.getFilePointer();
        stream.write(data);
        // Ends the data's line, so the next element starts on a fresh line for the repair scan.
        writer.write(StringUtil.NEWLINE);
        writer.flush();
        return offset;
    }


    //
    // Writes the trailer tag with the time of the last entry.
    //
    @Override
    protected void writeTrailer() throws IOException
    {
        // Writes through writer from writeHeader, so it is valid only after a header has been
        // written. needRepair searches the file end for this element.
        XMLCreator creator = new XMLCreator(false);
        creator.beginElement(TAG_LOGTRAILER, "http://namespace.logbundle.example/amf");
        creator.addAttrRaw("endTime", Long.toString(parent.getLastEntryTime()));
        writer.write(creator.toString());
        writer.write(StringUtil.NEWLINE);
        writer.flush();
    }

    /**
     * Returns 0 when opening or sizing fails, the same as an empty file; the failure is logged
     * only at FINE.
     */
    long getSize()
    {
        try
        {
            open();
            try
            {
                return stream.size();
            }
            finally
            {
                close();
            }
        }
        catch (IOException ex)
        {
            logger.log(Level.FINE, "Exception gettings size of file " + fullName, ex);
            return 0;
        }
    }

    /**
     * Returns true when the file is under 100 bytes or its last 100 bytes lack "<logTrailer". For
     * example, a 5000-byte file is checked from byte 4900 on. A read failure returns false, so
     * such a file is not repaired.
     */
    public boolean needRepair()
    {
        boolean needRepair = false;
        // If file size is less than logTrailer Node length, file must have been corrupted
        // before even a trailer can be written to it
        long fileLength = file.length();
        // Size of the tail window searched; the trailer element must start within the final 100
        // bytes to be found.
        int logTrailerNodeLength = 100;
        if(fileLength < logTrailerNodeLength)
        {
            needRepair = true;
        }
        else
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(file);
                in.skip(fileLength - logTrailerNodeLength);
                StringBuffer buf = new StringBuffer();
                byte[] bytes = new byte[logTrailerNodeLength];
                int returnBytes = in.read(bytes);
                // Reads until end of file, decoding each whole 100-byte chunk with the platform
                // charset. A short read leaves zero bytes in the chunk, but these cannot form the
                // searched tag.
                while(returnBytes > 0)
                {
                    buf.append(new String(bytes));
                    bytes = new byte[logTrailerNodeLength];
                    returnBytes = in.read(bytes);
                }

                String fileEnding = buf.toString();
                if(fileEnding.indexOf("<"+TAG_LOGTRAILER) < 0)
                {
                    needRepair = true;
                }
            }
            catch(IOException e)
            {
                needRepair = false;
            }
            finally
            {
                if(in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch(IOException e){}
                }
            }
        }

        return needRepair;
    }

    /**
     * Rebuilds the indices by reading the file line by line and counting bytes to know where each
     * entry's data starts. The indices are created only once the header's startTime is seen, and
     * entries before that point are not indexed.
     */
    public void repairFiles()
    {
        System.out.println("Repairing " + this.file.getAbsolutePath());
        try
        {
            this.parent.getLogName();
            StandardPrimaryIndex pIndex = null;
            StandardSecondaryIndex sIndex = null;
            // Decoded as ISO-8859-1 so each character is one byte and line lengths match file offsets.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), "ISO-8859-1"));
            try
            {
            // Byte count of everything read so far, including line terminators. It assumes every
            // line ended with exactly StringUtil.NEWLINE, as the writer wrote, so the offsets
            // match those writeEntry returned.
            long dataOffset = 0;
            final int NEWLINE_LENGTH = StringUtil.NEWLINE.length();
            String line = reader.readLine();
            boolean foundHeader = false;
            boolean foundEntry =false;
            while(line != null)
            {
                dataOffset += line.length() + NEWLINE_LENGTH;
                // Parse through lines right up to header
                if(!foundHeader && line.indexOf("<"+TAG_LOGHEADER) >= 0)
                {
                    foundHeader = true;
                }
                // startTime may sit on the header line or a later one, so each line after the
                // header is checked until the indices exist.
                if(pIndex == null && foundHeader)
                {
                    int startTimeIndex = line.indexOf(ATT_STARTTIME);
                    if(startTimeIndex >= 0)
                    {
                        int startQuoteIndex = line.indexOf("\"",startTimeIndex);
                        int endQuoteIndex = line.indexOf("\"", startQuoteIndex+1);
                        // Takes the text between the first two quotes after the name: for
                        // startTime="12345" this gives 12345.
                        String startTimeString = line.substring(startQuoteIndex+1, endQuoteIndex);
                        // Start time of the log bundle
                        long startTime = Long.parseLong(startTimeString);
                        System.out.println("startTime=" + startTime + " baseName=" + this.parent.baseName);
                        // The secondary index is built first because the primary index takes it as
                        // an argument. init runs before any entry is written.
                        sIndex = new StandardSecondaryIndex(true,
                                                    this.parent.baseName,
                                                    this.parent,
                                                    this);
                        pIndex = new StandardPrimaryIndex(startTime,
                                                  true,
                                                  this.parent.baseName,
                                                  this.parent, sIndex);
                        pIndex.init();
                    }
                }
                // Parse through header until you find the first entry
                if(pIndex != null && line.startsWith("<"+TAG_LOGENTRY))
                {
                    foundEntry = true;
                    StandardLogEntryId entryId = null;
                    int entryType = 0;
                    int dataSize = 0;
                    Map properties = new HashMap();
                    boolean foundEndOfEntry = false;
                    while(line != null)
                    {
                        line = reader.readLine();
                        if(line == null) break;
                        // Added before trimming, so the count keeps leading spaces, which are
                        // bytes in the file.
                        dataOffset += line.length() + NEWLINE_LENGTH;

                        line = StringUtil.trim(line);
                        // A trimmed line ending in ">" closes the element. Any attribute on it is
                        // still parsed below before the entry is written.
                        if(line.endsWith(">"))
                            foundEndOfEntry = true;

                        int sepIndex = line.indexOf("=\"");
                        if(sepIndex < 0) continue;
                        int endIndex = line.indexOf("\"", sepIndex + 2);
                        // Without a closing quote, the value runs to one before the line's last
                        // character.
                        if(endIndex < 0)
                            endIndex = line.length() - 1;
                        String nameString = line.substring(0, sepIndex);
                        String valueString = line.substring(sepIndex + 2, endIndex);

                        // Found an entry attribute
                        if(nameString.equals("xmlns") || nameString.equals("time"))
                        {
                            // Not needed to rebuild the indices
                        }
                        else if(nameString.equals("entryId"))
                        {
                            entryId = new StandardLogEntryId(valueString);
                        }
                        else if(nameString.equals("entryType"))
                        {
                            try
                            {
                                // An unparsable type, like an unparsable size below, falls back to
                                // 0 rather than ending the repair.
                                entryType = Integer.parseInt(valueString);
                            }
                            catch(NumberFormatException e)
                            {
                                entryType = 0;
                            }
                        }
                        else if(nameString.equals("dataSize"))
                        {
                            try
                            {
                                dataSize = Integer.parseInt(valueString);
                            }
                            catch(NumberFormatException e)
                            {
                                dataSize = 0;
                            }
                        }
                        else
                        {
                            // Reading as ISO-8859-1 gave one char per byte. Turning the chars back
                            // into bytes and decoding them as UTF-8 restores the text the writer
                            // encoded in UTF-8.
                            properties.put(new String(nameString.getBytes("ISO-8859-1"), "UTF-8"),
                                           new String(valueString.getBytes("ISO-8859-1"), "UTF-8"));
                        }

                        // Found end of the attributes for this entry

                        if(foundEndOfEntry)
                        {
                            // Here dataOffset is just past the closing line and its newline, which
                            // is where writeEntry put the data, 100 in the earlier example. The
                            // secondary entry is written first because the primary entry stores
                            // the offset it returns.
                            long indexOffset = sIndex.writeEntry(entryId,
                                                                 entryType,
                                                                 dataOffset,
                                                                 dataSize,
                                                                 properties);
                            pIndex.writeEntry(entryId, indexOffset, entryType);
                            // This line begins with the entry's data. The outer loop counts its
                            // length like any other line, which keeps dataOffset aligned for the
                            // next element.
                            line = reader.readLine();
                            break;
                        }
                    }
                    // End of file inside an entry's attributes ends the scan, and that last entry
                    // is not indexed.
                    if(!foundEndOfEntry)
                        break;
                }
                else
                {
                    line = reader.readLine();
                }
            }
            }
            finally
            {
                reader.close();
            }
            // The indices are flushed and closed once the scan ends, even when no entry was found.
            if(pIndex != null)
            {
                pIndex.flush();
                pIndex.close();
            }
            if(sIndex != null)
            {
                sIndex.flush();
                sIndex.close();
            }
        }
        catch(IOException e)
        {
            // Either exception, including a bad startTime value, ends the repair after printing
            // its trace. The flush and close above are then skipped.
            e.printStackTrace();
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
}
