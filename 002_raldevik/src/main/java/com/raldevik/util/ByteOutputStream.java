/*
 * A byte array output stream that can write its contents to another stream or re-expose them as an
 * input stream reading the same internal array. The static copyToStream pumps any input stream to
 * an output in 4096-byte chunks, but when the input implements CopyingInputStream it hands the
 * copy to that stream instead. The inner input stream uses this to write all its unread bytes at
 * once.
 */
package com.raldevik.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteOutputStream extends ByteArrayOutputStream {

    public ByteOutputStream() {
        super();
    }


    public ByteOutputStream( int size) {
        super( size);
    }


    public void copyToStream( OutputStream out) throws IOException {
        // Writes straight from the internal array without making a copy; an empty stream writes
        // nothing.
        if ( count > 0) out.write( buf, 0, count);
    }


    public static void copyToStream( InputStream in, OutputStream out) throws IOException {
        if ( ! (in instanceof CopyingInputStream)) {
            int BUFFER_SIZE = 4096;
            byte[] copyBuf = new byte[ BUFFER_SIZE];
            int len;
            // Loops until read returns a negative value at end of input.
            while ( ( len = in.read( copyBuf)) >= 0) {
                out.write( copyBuf, 0, len);
            }

        } else {
            CopyingInputStream copyer = (CopyingInputStream) in;
            copyer.copyToStream( out);
        }
    }


    public InputStream getInputStream() {
        // The returned stream shares buf and has its length fixed at the current count, so bytes
        // written afterwards are not visible through it.
        return new ByteInputStream( buf, count);
    }


    class ByteInputStream extends ByteArrayInputStream implements CopyingInputStream {

        ByteInputStream( byte[] buf, int size) {
            super( buf, 0, size);
        }


        /**
         * Writes this stream's remaining bytes, from its position up to its own length.
         */
        public void copyToStream( OutputStream out) throws IOException {
            // copies the bytes not yet read from this stream and marks them as read
            if ( count > pos) {
                // For example, with pos 3 and count 10 this writes 7 bytes, and later reads then
                // return end of stream.
                out.write( buf, pos, count - pos);
                pos = count;
            }
        }
    }

}
