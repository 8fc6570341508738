package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream that keeps written bytes in memory until flushed, while reads through readBytes
 * see both the file on disk and the unflushed bytes. All state changes happen under lock. The
 * inner streams keep their own positions and share this object's file handle.
 */
public class BufferedLogFile extends OutputStream {

    private static final int BUFFER_SIZE = 4096;
    
    // Manages mutual-exclusion and thread-safeness of read/write operations.
    private Object lock = new Object(); 


    private RandomAccessFile fp;
    private boolean readOnly;
    /**
     * When set, every flush of this file first flushes the master, so the master's pending bytes
     * reach the file before this one's. Locks are taken in the order this, then master.
     */
    private BufferedLogFile master;
    /**
     * Cached file length that only grows. It is refreshed by size() and whenever a read reaches
     * past it. Pending buffer bytes are treated as following directly after it.
     */
    private long minKnownFileSize;
    /**
     * Lets sync() skip the device sync. flush() leaves it set, so a sync after a flush still
     * syncs.
     */
    private boolean dataWrittenSinceSync; 

    /**
     * Null in read-only mode and after close. bufOffset counts its pending bytes, which belong at
     * fp's current file pointer.
     */
    private byte[] buffer;
    private int bufOffset;

    private byte[] readBuffer;
    /**
     * File offset of readBuffer[0], or -1 when readBuffer holds nothing usable.
     */
    private long readBufStart;

    private static TextManager errors = Package.errors;


    public BufferedLogFile( String filename, String access) 
        throws IOException 
    {
        this( filename, access, BUFFER_SIZE, null); 
    }


    public BufferedLogFile( File file, String access) throws IOException {
        this( file.getAbsolutePath(), access); 
    }


    public BufferedLogFile( String filename, String access, BufferedLogFile master) 
        throws IOException 
    {
        this( filename, access, BUFFER_SIZE, master); 
    }


    public BufferedLogFile( String filename, String access, 
        int bufferSize, BufferedLogFile master) 
        throws IOException 
    {
        fp = new RandomAccessFile( filename, access);

        // Only the exact mode "r" counts as read-only; every other mode gets a write buffer.
        readOnly = access.equals( "r");
        if ( ! readOnly) {
            buffer = new byte[bufferSize];
            bufOffset = 0;
        }
        readBuffer = new byte[bufferSize];
        readBufStart = -1; // no buffer
        this.master = master;
    }


    public void close() throws IOException {
        // Closing twice does nothing. fp is closed and set to null even when the final flush
        // throws.
        synchronized (lock) {
            if ( fp == null) return; // already closed

            try {
                if ( ! readOnly) { // write out any unwritten buffer
                    flush();
                }
            } finally {
                try {
                    fp.close();
                } finally {
                    buffer = null;
                    fp = null; // mark as closed
                }
            }
        }
    }


    /**
     * Past the end, this returns -1 only for a read-only file. A writable file returns a short
     * count, possibly 0.
     */
    public int read( long offset, byte[] b, int off, int len) 
        throws Exception 
    {
        return readBytes( offset, b, off, len);
    }


    /**************************************************************************
     * Write a byte to the writing buffer.
     **************************************************************************/
    public void write( int b) throws IOException {
        synchronized (lock) {
            checkOpen( true);

            // Flushing only when full, and before storing, lets the buffer hold exactly
            // buffer.length pending bytes.
            if ( bufOffset >= buffer.length) { // Buffer full?
                flushBuffer();
            }
            buffer[bufOffset++] = (byte) b;
            dataWrittenSinceSync = true;
        }
    }


    public void write( byte[] b) throws IOException {
        write ( b, 0, b.length);
    }


    public void write( byte[] b, int off, int len) throws IOException {
        synchronized (lock) {
            checkOpen( true);

            int srcOffset = off;
            int srcLen = len;
            while ( srcLen > 0) {
                // Set inside the loop so a zero-length write doesn't force the next sync.
                dataWrittenSinceSync = true;
                if (bufOffset >= buffer.length) { // Buffer full?
                    flushBuffer();
                }
                // Example: a 4096-byte buffer with bufOffset 4000 and len 300 copies 96 bytes,
                // flushes, then copies the other 204.
                int bytes = Math.min( srcLen, buffer.length - bufOffset);
                System.arraycopy( b, srcOffset, buffer, bufOffset, bytes);
                srcLen -= bytes;
                srcOffset += bytes;

                bufOffset += bytes;
            }
        }
    }


    public void flush() throws IOException {
        synchronized (lock) {
            checkOpen( true);
            flushBuffer();
        }
    }


	/**************************************************************************
	 * Pushes out the buffer and syncs the file with the underlying device.
	 * Only syncs the file if there's a chance it's not already synced.
	 **************************************************************************/
	public void sync() throws IOException {
		synchronized (lock) {
			checkOpen( true);
			flushBuffer();
			if ( dataWrittenSinceSync) {
				// Only this file's descriptor is synced, even though flushBuffer also wrote the
				// master's bytes.
				fp.getFD().sync();
				dataWrittenSinceSync = false;
			}
		}
	}

    private void checkOpen( boolean checkWriteable) throws IOException {
        if ( fp == null) {
            throw new IOException( errors.getText( "stream-is-not-open"));
        }
        if ( checkWriteable && readOnly) {
            throw new IOException( errors.getText( "stream-is-not-allowed"));
        }
    }


    public long getFilePointer() throws IOException {
        synchronized (lock) {
            // Logical position: the next write lands here once pending bytes are flushed.
            return fp.getFilePointer() + bufOffset;
        }
    }


    public long size() throws IOException {
        synchronized (lock) {
            minKnownFileSize = fp.length();
            // Counts pending bytes as if they extend the file's end.
            return minKnownFileSize + bufOffset;
        }
    }


    /**************************************************************************
     * Move to a particular position within the file.
     **************************************************************************/
    public void seek( long position) throws IOException {
        synchronized (lock) {
            // Pending bytes must land at the old position before the pointer moves.
            flushBuffer();
            fp.seek( position);
        }
    }


    /**************************************************************************
     * Flush the output buffer to the underlying file.
     **************************************************************************/
    private void flushBuffer() throws IOException {
        synchronized (lock) {
            if ( master != null) { // First, flush the master's buffer.
                master.flushBuffer();
            }

            // Also returns for a read-only or closed instance, so a master may be in either state.
            if ( bufOffset <= 0 || fp == null || buffer == null) {
                return; // Nothing to flush, since nothing has been written.
            }

            fp.write( buffer, 0, bufOffset);
            bufOffset = 0; // Reset the offset to the beginning of the buffer
        }
    }


    public SeekableInputStream getInputStream( long offset) throws IOException {
        return new SeekableFileStream( offset);
    }


    public SeekableInputStream getInputStream() throws IOException {
        return new SeekableFileStream( 0L);
    }


    public InputStream getFileSegment( long offset, long size) throws IOException {
        return new SegmentInputStream( offset, size);
    }


    /**
     * A reading view with its own position. close() only ends this view and leaves the file open.
     * Every read goes through readBytes, so unflushed bytes are visible.
     */
    public class SeekableFileStream extends SeekableInputStream {
    
        private long fileOffset;
        byte[] buffer = new byte[1];

        SeekableFileStream( long startOffset) {
            this.fileOffset = startOffset;
        }

        public void seek( long fileOffset) {
            this.fileOffset = fileOffset;
        }


        public long getFilePointer() { 
            return fileOffset; 
        }


        public int available() throws IOException {
            checkOpen();

            // Includes unflushed bytes, because size() does. Capped at Integer.MAX_VALUE.
            long left = size() - fileOffset;
            if ( left > Integer.MAX_VALUE) return Integer.MAX_VALUE;
            return (int) left;
        }


        /**************************************************************************
         * Return true iff there are already bytes available without having 
         * to call size() or refreshing the minKnownFileSize.
         **************************************************************************/
        public boolean anyAvailable() throws IOException {
            // Tries the cached size first to avoid fp.length(), then falls back to available(),
            // which refreshes it.
            if ( minKnownFileSize - fileOffset > 0) return true;
            return ( available() > 0);
        }


        public void close() {
            buffer = null;
        }


        public int read() throws IOException {
            checkOpen();

            int bytesRead = readBytes( fileOffset, buffer, 0, 1);
            if ( bytesRead == 1) {
                fileOffset ++;
                return buffer[0] & 0xFF; 
            }
            return -1; // EOF
        }


        public int read( byte[] b, int off, int len) throws IOException {
            checkOpen();

            int didRead = readBytes( fileOffset, b, off, len);
            if ( didRead > 0) fileOffset += didRead;
            return didRead;
        }


        private void checkOpen() throws IOException {
            if ( buffer == null) {
                throw new IOException( errors.getText( "stream-is-not-open"));
            }
        }


        public long size() throws IOException {
            return BufferedLogFile.this.size();
        }
    }


    /**
     * Reads the fixed range [start, end), which is checked against size() only once, at
     * construction.
     */
    private class SegmentInputStream extends InputStream {

        private final int BUFFER_SIZE = 4096;
            // The read()/available() methods might be called very often, so we need
            // to be very resource-efficient.  However, BufferedLogFile also has a 
            // buffer that it reads into, so we-the-callers maintain a buffer of our 
            // own so that we can read many bytes at a time as necessary.  

        private long start;
        private long end;  // Exclusive: first byte of the next segment.
        private byte[] buffer;
        private int bufLength; // The number of available bytes in our buffer.
        private int bufOffset; // The next byte from our buffer to return.
        private long bufStart; // The offset within the file.


        SegmentInputStream( long offset, long size) throws IOException {
            if ( ( offset < 0) || ( size < 0) || ( offset + size > BufferedLogFile.this.size())) {
                throw new IllegalArgumentException( "Invalid-offset");
            }
            this.start = offset;
            this.end = offset + size;
            buffer = new byte[BUFFER_SIZE];
            fillBuffer( start);
        }


        public int read() throws IOException {
            checkOpen();

            // The refill begins right after the bytes just used up.
            if ( bufOffset >= bufLength) fillBuffer( bufStart + bufLength);
            return ( bufOffset >= bufLength) ? -1 : buffer[ bufOffset++] & 0xFF;
        }


        public int read( byte[] b, int off, int len) throws IOException {
            checkOpen();

            if ( bufOffset >= bufLength) fillBuffer( bufStart + bufLength);
            if ( bufOffset >= bufLength) return -1; // EOF

            // Returns only what is already in this stream's buffer, so a read can be shorter than
            // len even before the segment ends.
            int bytes = Math.min( len, bufLength - bufOffset);
            System.arraycopy( buffer, bufOffset, b, off, bytes);
            bufOffset += bytes;
            return bytes; 
        }


        public int available() throws IOException {
            checkOpen();
            // Bytes left in the segment from the current position. This is 0 after fillBuffer hits
            // EOF, because it then sets bufStart to end.
            long avail = end - bufStart - bufOffset;
            return (int) Math.min( avail, Integer.MAX_VALUE);
        }


        public void close() {
            buffer = null;
        }


        private void checkOpen() throws IOException {
            if ( buffer == null) {
                throw new IOException( errors.getText( "stream-is-not-open"));
            }
        }

        // Fill more bytes into our buffer, starting from "offset."
        private void fillBuffer( long offset) throws IOException
        {
            if ( offset >= end) {
                bufOffset = 0;
                bufStart = end;
                bufLength = 0;
                return; // EOF
            }

            // Example: with end 10000 and offset 8000, this reads 2000 bytes, fewer than the 4096
            // buffer holds.
            int toRead = (int) Math.min( end - offset, BUFFER_SIZE);
            readBytes( offset, buffer, 0, toRead);
            bufOffset = 0;
            bufLength = toRead;
            bufStart = offset;
        }

    }


    /**************************************************************************
     * Read a user-specified number of bytes starting from a given file
     * offset.  If there aren't enough bytes at that offset then pull from
     * the write buffer.
     * 
     * Note: This method is called by self only.
     **************************************************************************/
    private int readBytes( 
        long fileOffset, byte[] b, int offset, int len) 
        throws IOException 
    {
        synchronized (lock) {
            int srcOffset = offset;
            int srcLen = len;
            long filePos = fileOffset;

            long readToPosition = fileOffset + len;
                // The position in the file that this current read() will 
                // try to read to.  The file might not actually be this big, 
                // but the read() is trying to read this far.

            // Check for possible file growth.
            if ( readToPosition > minKnownFileSize) {
                    // The length call is skipped when the cached size already covers the whole
                    // request.
                    minKnownFileSize = fp.length();
            }

            // Pull from the file.
            if ( filePos < minKnownFileSize) {

                // What number of bytes are left to read within the file.
                int srcFileLen = (int) Math.min( srcLen, minKnownFileSize - filePos);

                // Need to read from the file in chunks until it's read the 
                // user-specified number of bytes.
                while ( srcFileLen > 0) { 

                    // If we've read bytes into our readBuffer that are needed 
                    // for this current read() then get them from the readBuffer 
                    // instead of having to re-read them from the file.
                    if ( (readBufStart != -1) && // Do we have ANY readBuffer loaded up?
                         (  readBufStart <= filePos) && // Have we read the right part of the file into readBuffer?
                         ( filePos < readBufStart + readBuffer.length) ) 
                    {
                        // The place in the readBuffer from which we can start reading.
                        int readOffset = (int) (filePos - readBufStart);

                        // How many bytes to read from the readBuffer to satisfy this read().
                        int bytes = Math.min( srcFileLen, readBuffer.length - readOffset);

                        // Copy the bytes needed from the readBuffer to the caller's byte 
                        // array, and update our loop-within-a-loop variables.
                        System.arraycopy( readBuffer, readOffset, b, srcOffset, bytes);
                        srcFileLen -= bytes;
                        srcLen -= bytes;

                        // Prepare for the next loop.
                        if ( srcLen > 0) {
                            // A loaded block always ends before minKnownFileSize, so any remaining
                            // bytes continue right after it.
                            filePos = readBufStart + readBuffer.length;
                            srcOffset += bytes;
                        }
                    }

                    // Didn't have a readBuffer yet, so full-read it now.
                    if ( srcFileLen > 0) {
                        long startPos = fp.getFilePointer(); // save where write() left the file
                        if ( startPos != filePos) { // catch-up to where it needs to be for our read
                            fp.seek( filePos);
                        }

                        // The strict < keeps the whole block inside the known file, so readFully
                        // can't hit EOF. Example: a 4096-byte readBuffer, size 10000 and filePos
                        // 6000 give 10096, which is not below 10000, so at most the 4000 bytes
                        // left are read straight into b.
                        if ( ( filePos + readBuffer.length) < minKnownFileSize) { // room for another read?
                            // Reads enough for the whole readBuffer if possible.
                            readBufStart = filePos;
                            // The loop's next pass copies from the freshly filled block.
                            fp.readFully( readBuffer, 0, readBuffer.length);
                        } else {
                            // Reads directly into the caller's byte array then we're done here.
                            readBufStart = -1; // invalid readBuffer content
                            fp.readFully( b, srcOffset, srcFileLen);
                            srcOffset += srcFileLen;
                            srcLen -= srcFileLen;
                            filePos += srcFileLen;
                            srcFileLen = 0;
                        }

                        // A read-only file has no pending bytes tied to the pointer, so the
                        // pointer is left where the read ended.
                        if ( ! readOnly) {
                            fp.seek( startPos); // write() expects to be back in a certain spot
                        }
                    }
                }

            // User tried to read past EOF
            } else if ( readOnly) {
                // A read-only request starting at or past the known end. Writable files fall
                // through to the pending bytes.
                return -1;
            }

            // Also Pull from the buffer 
            // (plus reading NOTHING from the buffer at all is VALID for read)
            if ( srcLen > 0 && ! readOnly) {
                // A null buffer, or an index outside it, surfaces as the IOException below; a
                // read-only read running past the file's end returns a short count instead.
                try {
                    // Index into the write buffer. Example: minKnownFileSize 1000 and filePos 1010
                    // start at buffer[10].
                    int bytes = (int) ( filePos - minKnownFileSize);
                    int bufFetchLen = Math.min( srcLen, bufOffset - bytes);
                    System.arraycopy( buffer, bytes, b, srcOffset, bufFetchLen);
                    srcLen -= bufFetchLen;
                } catch ( Exception ex) {
                    throw new IOException( errors.getText( "Offset-past-EOF"));
                }
            } 

            // Bytes actually copied. This is less than len when the request runs past the pending
            // bytes.
            return len - srcLen; // all read() bytes are read by now.
        }
    }

}
