/*
 * Reads each .log file in a directory as a sequence of header, entry and trailer tags and writes
 * new primary and secondary index files for it. It can also rewrite the data file. rebuild drives
 * doRebuild, which calls createIndices once per file. createIndices pulls items through readItem
 * and, for each entry, either skips the stored data or re-reads it with findNextItem. One
 * OffsetInputStream field is shared by all of these, so its offset is both the data position
 * written into the indexes and the position reported on errors. Outputs go to temporary names and
 * are renamed over the real ones only after a whole file parses.
 */
package com.raldevik.util.logging;

import com.raldevik.util.BufferedLogFile;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

/**
 * Rebuilds the primary and secondary indexes for a log bundle.  This uses the
 * contents of the existing log files in the bundle to create new index files.
 * During the process, it validates that the log files had proper contents.
 *
 * <p>The indices produced are temporary ones, and actually replace the existing
 * indices when the entire operation is complete.
 *
 * <p>The rebuilder can also optionally recalculate the data file offsets and
 * sizes. When this is done, the original log file is renamed with the suffix
 * ".log_orig" and the rewritten log file takes its place.
 *
 */
public class IndexRebuilder {

    private final File logDir;
    private final PrintWriter output;
    /**
     * When true, each entry's data is re-read up to the next entry or trailer line and written to
     * a new data file, instead of relying on the entry's dataSize attribute.
     */
    private final boolean recalcSizes;
    /**
     * Stream for the file currently being processed; doRebuild reads its offset when it reports a
     * failure.
     */
    private OffsetInputStream strm;

    public IndexRebuilder(String logs, boolean recalcSizes, PrintWriter output) {
        logDir = new File(logs);
        // A null writer falls back to standard error; rebuild flushes whichever writer is used,
        // whether or not the rebuild succeeds.
        this.output = (output == null ? new PrintWriter(System.err) : output);
        this.recalcSizes = recalcSizes;
    }

    public boolean rebuild() {
        try {
            boolean success = doRebuild(output);
            if (success)
                output.println("Indices for " + logDir + " rebuilt.");
            else
                output.println("Could not rebuild " + logDir);

            output.println();
            return success;
        } finally {
            output.flush();
        }
    }

    private boolean doRebuild(PrintWriter output) {
        if (!logDir.isDirectory()) {
            output.println("Cannot find directory " + logDir);
            return false;
        }
        File logFiles[] = logDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        });
        if (logFiles.length == 0) {
            output.println("No log files found in " + logDir);
            return false;
        }
        boolean ok = true;
        // Every file is attempted even after an earlier one fails; the overall result is false if
        // any single file fails.
        for (int i = 0; i < logFiles.length; i++) {
            File logFile = logFiles[i];
            boolean fileOk = true;
            try {
                // Cleared first so that a failure before the stream is opened reports no offset.
                strm = null;
                fileOk = createIndices(logFile);
            } catch (Exception ex) {
                output.println("Exception while processing " + logFile
                        + (strm == null ? "" : " near offset " + strm.getOffset()));
                output.println(ex.getMessage());
                fileOk = false;
            }
            if (!fileOk) {
                ok = false;
                output.println("Could not create indices for " + logFile);
            }
        }
        return ok;
    }

    private boolean createIndices(File logFile) throws Exception {
        // Bytes before the first '<' are discarded and that '<' is pushed back, so readItem sees a
        // line that starts with the tag.
        strm = new OffsetInputStream(new FileInputStream(logFile));
        //skip ahead to the first '<'
        int value = strm.read();
        while (value >= 0 && value != '<') {
            value = strm.read();
        }
        if (value != '<') {
            output.println("Didn't find the character '<' marking the beginning of the log");
            strm.close();
            return false;
        }
        strm.unread(value);

        try {
            String logName = logFile.getPath();
            // baseName keeps the directory: logs/t1.log gives logs/t1, from which every output
            // name is built, while simpleName t1 is passed to StandardDataFile.
            String baseName = logName.substring(0, logName.lastIndexOf('.'));
            String fileName = logFile.getName();
            String simpleName = fileName.substring(0, fileName.lastIndexOf('.'));

            File newPrimary = new File(baseName + ".idx1_tmp");
            File newSecondary = new File(baseName + ".idx2_tmp");
            File newData = null;
            // newData is only named here so it can later be deleted or renamed; the
            // StandardDataFile created for the header writes the actual file.
            if (recalcSizes) {
                newData = new File(baseName + "_tmp.log");
            }
            DataOutputStream primaryStream = new DataOutputStream
                    (new FileOutputStream(newPrimary));
            BufferedLogFile secondaryLogFile = new BufferedLogFile(newSecondary.getPath(), "rw");
            DataOutputStream secondaryStream = new DataOutputStream
                    (secondaryLogFile);
            StandardDataFile sdf = null;
            StandardLogTableReader.Rebuilder parent = null;
            try {
                int itemCount = 0;
                boolean done = false;
                while (!done) {
                    LogFileItem item = readItem(strm);
                    // null means the stream ended at the start of a line; a file with a header but
                    // no trailer still ends normally here.
                    if (item == null) {
                        // Make sure we've seen at least a header record
                        if (itemCount == 0)
                            throw new IllegalArgumentException("File has no header");

                        // Done
                        break;
                    }
                    switch (item.getType()) {
                        case LogFileItem.HEADER:
                            // The header must be the first item, and every entry or trailer
                            // requires that one was seen.
                            if (itemCount != 0)
                                throw new IllegalStateException("Log file header seen in mid-file");
                            if (recalcSizes) {
                                // The header's logName and start time seed the rebuilt data file;
                                // its other attributes are carried over after filtering.
                                parent = new StandardLogTableReader.Rebuilder(item.getProperty("logName"),
                                        item.getTime(), filterPropsForDataFile(item.getProperties()),
                                        logFile.getParent());
                                sdf = new StandardDataFile(true, simpleName + "_tmp",
                                        parent, ".log");
                                sdf.writeHeader();
                            }
                            Utilities.writePrimaryIndexHeader(primaryStream, item.getTime());
                            Utilities.writeSecondaryIndexHeader(secondaryStream, null);
                            secondaryStream.flush();
                            break;
                        case LogFileItem.ENTRY:
                            if (itemCount == 0)
                                throw new IllegalStateException("No file header seen");
                            long dataOffset;
                            int dataSize;
                            if (!recalcSizes) {
                                // The stream sits just after the entry tag's closing line, so this
                                // offset is where the entry's data bytes begin.
                                dataOffset = strm.getOffset();
                                dataSize = item.getSize();
                                // Skips exactly dataSize bytes, then discards the rest of that
                                // line, including its newline.
                                strm.skip(item.getSize());
                                // now skip an extra newline
                                int c;
                                do {
                                    c = strm.read();
                                } while (c >= 0 && c != '\n');
                            } else {
                                // Collects whole lines until the next logEntry or logTrailer line,
                                // which is pushed back for readItem, and trims one trailing line
                                // break from the collected bytes.
                                byte data[] = findNextItem();
                                //calculate the length of data without the newline
                                dataSize = data.length;
                                // The offset returned is a position in the new data file, not in
                                // the file being read.
                                dataOffset = sdf.writeEntry(item.getEntryId(), item.getEntryType(), filterPropsForDataFile(item.getProperties()), data);
                            }
                            // Read before the secondary entry is written, so the primary entry
                            // points at the start of this secondary entry.
                            long secondaryOffset = secondaryLogFile.getFilePointer();
                            SecondaryIndexEntry sentry = new SecondaryIndexEntry(item.getEntryId(),
                                    item.getProperties(), dataOffset, dataSize);
                            sentry.writeToStream(secondaryStream);
                            secondaryStream.flush();
                            PrimaryIndexEntry pentry = new PrimaryIndexEntry(item.getEntryId(),
                                    secondaryOffset, item.getEntryType(), itemCount - 1);
                            pentry.writeToStream(primaryStream);
                            break;
                        case LogFileItem.TRAILER:
                            if (itemCount == 0)
                                throw new IllegalStateException("No file header seen");
                            // The trailer ends the loop; anything after it in the file is not
                            // read.
                            done = true;
                            if (sdf != null) {
                                // The end time is set on the parent before the trailer is written.
                                parent.setEndTime(item.getTime());
                                sdf.writeTrailer();
                            }
                            break;
                    }
                    itemCount++;
                }
                primaryStream.close();
                secondaryStream.close();
                if (sdf != null)
                    sdf.close();
            } catch (Exception ex) {
                // On any failure the streams are closed, all temporary outputs are deleted and the
                // exception is rethrown so doRebuild reports it.
                primaryStream.close();
                secondaryStream.close();
                if (sdf != null)
                    sdf.close();
                newPrimary.delete();
                newSecondary.delete();
                if (newData != null) {
                    newData.delete();
                }
                throw ex;
            }

            //Now do the renaming of the new files to their proper place
            if (!newPrimary.renameTo(new File(baseName + ".idx1"))) {
                output.println("Unable to rename primary index to its correct name");
                return false;
            }
            if (!newSecondary.renameTo(new File(baseName + ".idx2"))) {
                output.println("Unable to rename secondary index to its correct name");
                return false;
            }
            // Without recalculation the original log file is left untouched.
            if (!recalcSizes) {
                return true;
            }
            // The input is closed before the log file it reads is renamed; the finally block
            // closes it again.
            strm.close();
            //since recalcSizes is turned on, the log was recalculated. so rename it
            if (!logFile.renameTo(new File(baseName + ".log_orig"))) {
                output.println("Unable to rename original log file");
                return false;
            }

            if (!newData.renameTo(new File(baseName + ".log"))) {
                output.println("Unable to rename new log file to its correct name");
                return false;
            }
            return true;
        } finally {
            strm.close();
        }
    }

    /**
     * Works on a copy, so the item's own properties, which are still used for the secondary index,
     * keep every key.
     */
    private Map filterPropsForDataFile(Map properties) {
        Map filtered = new HashMap(properties);
        filtered.remove("xmlns");
        filtered.remove("logName");
        filtered.remove("startTime");
        filtered.remove("time");
        filtered.remove("entryId");
        filtered.remove("entryType");
        filtered.remove("dataSize");

        return filtered;

    }

    /**
     * Returns the raw bytes of the current entry's data, read line by line with line breaks kept,
     * stopping at end of stream or at the next entry or trailer tag.
     */
    private byte[] findNextItem() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while (true) {
            byte bytes[] = readLineOfBytes(strm, true);
            if (bytes == null)
                break;
            String line = new String(bytes, "UTF-8");
            if (line.startsWith("<logEntry") || line.startsWith("<logTrailer")) {
                strm.unread(bytes);
                break;
            }
            bos.write(bytes);
        }
        byte data[] = bos.toByteArray();
        //the data as read from the file will have a newline at the
        //end. If there is one, chop it off
        int toDelete = 0;
        int size = data.length;
        // For bytes ending in a, b, \r, \n the size is 4, toDelete becomes 2 and the copy keeps a,
        // b; only one trailing line break is removed.
        if (size > 0 && data[size - 1] == '\n') {
            ++toDelete;
            if (size > 1 && data[size - 2] == '\r')
                ++toDelete;
        }
        if (toDelete > 0) {
            byte copy[] = new byte[size - toDelete];
            System.arraycopy(data, 0, copy, 0, copy.length);
            data = copy;
        }
        return data;
    }

    /**
     * This reads and returns a log entry line
     * (Header, Entry, or Trailer).
     * Turns the XML into a Map of properties.
     */
    private LogFileItem readItem(OffsetInputStream strm) throws IOException, SAXException {
        // Taken before the first line is read, so an item's offset is the start of its tag line.
        long offset = strm.getOffset();
        String firstLine = readLine(strm);
        if (firstLine == null)
            return null;
        int type;
        if (firstLine.startsWith("<logHeader"))
            type = LogFileItem.HEADER;
        else if (firstLine.startsWith("<logEntry"))
            type = LogFileItem.ENTRY;
        else if (firstLine.startsWith("<logTrailer"))
            type = LogFileItem.TRAILER;
        else
            throw new IllegalArgumentException("Unknown item in log file: " + firstLine);
        //read each line, adding it to the buffer until you find a '>',
        //and then convert the buffer to the DocumentInstance
        StringBuffer buffer = new StringBuffer(firstLine);
        // A space joins each line to the next so attributes on separate lines stay separated.
        buffer.append(' ');
        Set prefixes = new HashSet();
        String line;
        // Only lines after the first are scanned for prefixes and for the closing '>', so a tag
        // always spans at least two lines.
        while ((line = readLine(strm)) != null) {
            //scan each line for the prefixes, and add them to the set
            line = line.trim();
            // Tokens are split on blanks and angle brackets; the text before a token's first colon
            // counts as a prefix only if it is a valid NCName, so a:b="1" yields a.
            StringTokenizer words = new StringTokenizer(line, " \t<>");
            while (words.hasMoreTokens()) {
                String word = words.nextToken();
                int colon = word.indexOf(':');
                if (colon > 0) {
                    String prefix = word.substring(0, colon);
                    if (XMLUtils.isNCName(prefix))
                        prefixes.add(prefix);
                }
            }
            if (!line.endsWith(">")) {
                buffer.append(line);
                buffer.append(' ');
                continue;
            }
            //if we see a line ending with '>', then append everything up to
            //the > and make a DocumentInstance
            buffer.append(line.substring(0, line.length() - 1));
            int prefixIdx = 0;
            for (Iterator iter = prefixes.iterator(); iter.hasNext();) {
                String prefix = (String) iter.next();
                // Each collected prefix is declared with its own generated namespace URI so the
                // parser accepts prefixed attribute names.
                buffer.append(MessageFormat.format(" xmlns:{0} = \"http://foo{1}.com\" ",
                        prefix, new Integer(prefixIdx++)));
            }
            buffer.append("/>");
            Map props = new HashMap();
            DocumentInstance doc = DocumentInstanceFactory.create(buffer.toString(), false);
            NamedNodeMap attrs = doc.getDOM().getDocumentElement().getAttributes();
            for (int i = 0; i < attrs.getLength(); ++i) {
                Attr attr = (Attr) attrs.item(i);
                // Namespace declarations are left out, so props holds only the element's own
                // attributes, keyed by their full prefixed names.
                if (!"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI())) {
                    props.put(attr.getNodeName(), attrs.item(i).getNodeValue());
                }
            }
            return new LogFileItem(type, props, offset);
        }
        // Reached when the stream ends before a line ending in '>'.
        throw new IllegalArgumentException("Unexpected end of file");
    }

    private String readLine(PushbackInputStream strm) throws IOException {
        byte bytes[] = readLineOfBytes(strm, false);
        return bytes == null ? null : new String(bytes, "UTF-8");
    }

    /**
     * Reads byte by byte so the pushback stream and its offset stay exact. Line ends are \n or
     * \r\n; a lone \r is kept as data and the byte after it is pushed back. Returns null only when
     * the stream ends before any byte of a line; an end mid-line, including a last line with no
     * break, throws EOFException.
     */
    private byte[] readLineOfBytes(PushbackInputStream strm, boolean includeEOL) throws IOException {
        //read one byte at a time
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean eol = false;
        boolean startOfLine = true;
        while (!eol) {
            int c = strm.read();
            if (c < 0) {
                if (startOfLine)
                    return null;
                throw new EOFException();
            }
            if (c == '\r') {
                int next = strm.read();
                if (next == '\n') {
                    eol = true;
                    if (includeEOL) {
                        baos.write('\r');
                        baos.write('\n');
                    }
                } else {
                    baos.write('\r');
                    if (next >= 0)
                        strm.unread(next);
                }
            } else if (c == '\n') {
                eol = true;
                if (includeEOL)
                    baos.write(c);
            } else { // not '\r' or '\n'
                baos.write(c);
            }
            startOfLine = false;
        }
        return baos.toByteArray();
    }

    /**
     * Represents a &lt;logHeader&gt;, &lt;logEntry&gt;,
     * or &lt;logTrailer&gt; line from a log file.
     */
    static class LogFileItem {
        /**
         * One of HEADER, ENTRY or TRAILER.
         */
        private int type;
        private Map properties;
        private long offset;
        /**
         * entryId, entryType and size are only set for entries, and time only for headers and
         * trailers.
         */
        private StandardLogEntryId entryId;
        private long time;
        private int entryType;
        private int size;
        static final int HEADER = 0;
        static final int ENTRY = 1;
        static final int TRAILER = 2;

        /**
         * Removes the mandatory attributes for the given type from properties as it reads them;
         * for entries it also drops time. A missing attribute throws IllegalArgumentException, and
         * a non-numeric one throws NumberFormatException.
         */
        LogFileItem(int type, Map properties, long offset) {
            this.type = type;
            this.properties = properties;
            this.offset = offset;
            String timeProp = null;
            switch (type) {
                case HEADER:
                    timeProp = "startTime";
                    break;
                case ENTRY:
                    timeProp = null;
                    entryId = new StandardLogEntryId(checkProperty("entryId", true));
                    properties.remove("time");
                    entryType = Integer.parseInt(checkProperty("entryType", true));
                    size = Integer.parseInt(checkProperty("dataSize", true));
                    break;
                case TRAILER:
                    timeProp = "endTime";
                    break;
            }
            if (timeProp != null) {
                String timeValue = checkProperty(timeProp, true);
                time = Long.parseLong(timeValue);
            }
            // The map is kept, not copied, so these removals change the map the caller passed in.
            properties.remove("xmlns");
        }

        private String checkProperty(String name, boolean remove) {
            // When remove is true the value is taken out of the shared properties map, so a second
            // check of the same name fails.
            String value = (String) properties.get(name);
            if (value == null)
                throw new IllegalArgumentException("Mandatory property " + name + " is missing");
            if (remove)
                properties.remove(name);
            return value;
        }

        int getType() {
            return type;
        }

        Map getProperties() {
            return properties;
        }

        String getProperty(String propName) {
            return (String) properties.get(propName);
        }

        public long getOffset() {
            return offset;
        }
        public StandardLogEntryId getEntryId() {
            return entryId;
        }
        public long getTime() {
            return time;
        }
        public int getEntryType() {
            return entryType;
        }
        public int getSize() {
            return size;
        }
    }

    /**
     * An InputStream with a read offset pointer.
     */
    class OffsetInputStream extends PushbackInputStream {
        /**
         * Logical position in the file: bytes read or skipped, minus bytes pushed back.
         */
        private long offset;

        OffsetInputStream(InputStream in) {
            // Pushback capacity is 256 bytes, so a single unread of more than that throws
            // IOException.
            super(in, 256);
        }

        public long getOffset() {
            return offset;
        }

        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            offset += skipped;
            return skipped;
        }

        public void unread(int b) throws IOException {
            super.unread(b);
            // Pushed-back bytes will be read again, so they are subtracted to avoid counting them
            // twice.
            offset -= 1;
        }

        public void unread(byte b[], int off, int len) throws IOException {
            super.unread(b, off, len);
            offset -= len;
        }

        public void unread(byte b[]) throws IOException {
            unread(b, 0, b.length);
        }

        public int read() throws IOException {
            int c = super.read();
            // End of stream (-1) does not move the offset.
            if (c >= 0)
                offset += 1;
            return c;
        }

        public int read(byte b[], int off, int len) throws IOException {
            int actual = super.read(b, off, len);
            offset += actual;
            return actual;
        }

        public int read(byte b[]) throws IOException {
            return read(b, 0, b.length);
        }
    }
}
