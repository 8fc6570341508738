/*
 * A growable byte array that keeps a logical size apart from its allocated capacity, so bytes can
 * be appended, read back by index or range, and removed from any position by shifting later bytes
 * left. Appends grow the array through expandBuf when the new size would pass the capacity, and
 * removals and clear only move bytes or lower the size without shrinking the array. The static
 * copyBytes helpers wrap System.arraycopy and are also used internally for growing and range
 * copies.
 */
package com.raldevik.util;

import com.raldevik.util.text.TextManager;

/***************************************************************************
 * A ByteBuffer is similar to a <CODE>ByteArrayOutputStream</CODE> but
 * provides methods to remove an arbitrary number of bytes from the buffer.
 ***************************************************************************/
public class ByteBuffer {

    /**
     * Supplies the localized message text for the range error thrown by getBytes.
     */
    private static TextManager errors = Package.errors;
    /**
     * Platform line separator, used only to lay out the multi-line toString output.
     */
    private static final String NL = System.getProperty( "line.separator");
    private static final int DEFAULT_INIT_SIZE = 8;

    /**
     * Only the first curSize cells hold content; cells beyond it are spare capacity or leftovers
     * from removals and clear.
     */
    private byte[] buf = null;
    private int curSize = 0;

    /**************************************************************************
     * Creates a byte buffer with a small default initial capacity, whose
     * underlying array will automatically resize as necessary.
     **************************************************************************/
    public ByteBuffer() {
        this.buf = new byte[ DEFAULT_INIT_SIZE];
        this.curSize = 0;
    }


    /**
     * The array is sized to exactly initBytes.length, so the append below fits without growing; a
     * null argument fails on its length before append can ignore it.
     */
    public ByteBuffer( byte[] initBytes) {
        this.buf = new byte[initBytes.length] ;
        this.curSize = 0;
        this.append( initBytes);
    }
    
    /**************************************************************************
     * Creates a byte buffer with a specific initial size.
     **************************************************************************/
    public ByteBuffer( int initialSize) {
        this.buf = new byte[ initialSize]; 
        this.curSize = 0;
    }


    public int size() {
        return this.curSize;
    }


    public int capacity() {
        return this.buf.length;
    }


    public ByteBuffer append( byte[] newBytes) {
        if (newBytes == null) return this;

        // Example: size 8, capacity 8, appending 3 bytes gives newSize 11, which exceeds the
        // capacity and triggers growth before the copy.
        int newSize = this.curSize + newBytes.length;
        if (newSize > this.buf.length) {
            this.expandBuf( newSize);
        }
        copyBytes( newBytes, this.buf, this.curSize);
        this.curSize = newSize;
        return this;
    }

    public ByteBuffer append( byte newByte) {
        int newSize = this.curSize + 1;
        if (newSize > this.buf.length) {
            this.expandBuf( newSize);
        }
        this.buf[ this.curSize] = newByte;
        this.curSize = newSize;
        return this;
    }

    public byte getByte( int index) {
        // Only indexes 0 to size()-1 are valid, even when the array is larger.
        if ((index < 0) || (index > this.curSize-1)) throw new IndexOutOfBoundsException();
        return this.buf[ index];
    }


    /**
     * Returns the backing array itself, whose length is the capacity, so cells past size() may
     * hold stale bytes, and writes through it change this buffer.
     */
    public byte[] getBytesRaw() {
        return this.buf;
    }


    public byte[] getBytes() {
        return this.getBytes( 0, this.curSize);
    }


    public byte[] getBytes( int start) {
        return this.getBytes( start, this.curSize);
    }


    /**************************************************************************
     * Get a range of bytes from this byte array using array offset semantics.
     **************************************************************************/
    public byte[] getBytes( int start, int end) {
        // The end index is exclusive; getBytes(2, 5) on a buffer of size 6 returns 3 bytes,
        // positions 2 to 4.
        if ( start < 0 || end > this.curSize) {
            throw new IndexOutOfBoundsException( errors.getText( "invalid-byte-range"));
        }

        int nBytes = end - start;
        // A start after end passes the range check above and is rejected here with a different
        // exception type.
        if ( nBytes < 0) {
            throw new IllegalArgumentException();
        }

        byte[] out = new byte[ nBytes];
        copyBytes( this.buf, start, nBytes, out, 0);
        return out;
    }


    /**************************************************************************
     * Remove the specified number of elements starting at offset.
     **************************************************************************/
    public ByteBuffer removeBytes( int start, int nBytes) {
        // Removing runs past the end throw; nBytes of 0 leaves the content unchanged.
        if ( ( start < 0) || ( start + nBytes > curSize)) {
            throw new IndexOutOfBoundsException();
        }

        // Shifts the tail left over the removed span; for size 6, removeBytes(1, 2) copies
        // positions 3 to 5 into 1 to 3 and sets the size to 4.
        int j = start + nBytes;
        int end = this.curSize - nBytes;
        for ( int i=start; i<end; i++) {
            this.buf[ i] = this.buf[ j++];
        }
        this.curSize = end;
        return this;
    }

    /**************************************************************************
     * Remove nBytes from the "front" of this ByteBuffer.
     **************************************************************************/
    public ByteBuffer removeFront( int nBytes) {
        return this.removeBytes( 0, nBytes);
    }

    /**************************************************************************
     * Remove nBytes from the "back" of this ByteBuffer.
     **************************************************************************/
    public ByteBuffer removeRear( int nBytes) {
        // If nBytes is larger than the size, the computed start is negative and removeBytes
        // throws.
        return this.removeBytes( this.curSize - nBytes, nBytes);
    }

    /**************************************************************************
     * Remove all bytes from this ByteBuffer.
     **************************************************************************/
    public ByteBuffer clear() {
        // The array keeps its capacity and old bytes; only the logical size is reset.
        this.curSize = 0;
        return this;
    }


    /**************************************************************************
     * Expand the size of the underlying byte array so that it has at least 
     * minSize cells.
     **************************************************************************/
    private void expandBuf( int minSize) {
        // The check compares against the current size, not the capacity.
        if ( minSize <= curSize) return;

        // Allocates double the requested size to leave room for later appends; for minSize 9 the
        // new array holds 18 cells, and only the first curSize bytes are carried over.
        byte[] newBuf = new byte[ minSize * 2];
        this.copyBytes( this.buf, 0, this.curSize, newBuf, 0);
        this.buf = newBuf;
    }


    public static void copyBytes( byte[] from, byte[] to) {
        System.arraycopy( from, 0, to, 0, from.length);
    }


    public static void copyBytes( byte[] from, byte[] to, int offset) {
        System.arraycopy( from, 0, to, offset, from.length);
    }


    public static void copyBytes( byte[] from, int start, byte[] to, int offset) {
        // Copies the tail of from, beginning at start.
        System.arraycopy( from, start, to, offset, from.length - start);
    }


    /**************************************************************************
     * Copy all nBytes from "from," starting at src offset "start," to "to" 
     * which starts at destination offset "offset."
     **************************************************************************/
    public static void copyBytes( 
        byte[] from, int start, int nBytes, byte[] to, int offset) 
    {
        System.arraycopy( from, start, to, offset, nBytes);
    }

    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "ByteBuffer [size=").append( this.curSize).append( ", capacity=");
        sb.append( this.buf.length).append( "]").append( NL);
        sb.append( "    bytes={").append( NL);
        String ch;
        String hex;

        for( int i=0; i<this.curSize; i++) {
            // Starts a new indented line before every fifth entry, giving five entries per row.
            if ( i%5 == 0) sb.append( NL).append( "           ");
            byte b = this.buf[ i];

            // Masking keeps negative bytes to their low eight bits, so each byte prints as two hex
            // digits.
            char c1 = Character.forDigit( ( b & 0xF0) >> 4, 16);
            char c2 = Character.forDigit( b & 0x0F, 16);
            hex = " 0x" + c1 + c2;
                
            // Only bytes strictly between 0x20 and 0x7E are shown as quoted characters; others get
            // three spaces so the columns stay aligned.
            ch = (( b > 0x20) && ( b < 0x7E)) ? "'" + (char) b + "'" : "   ";
            sb.append( "  [");
            // Pads single-digit indexes with a space so entries line up with two-digit ones.
            if ( i < 10) sb.append(' ');
            sb.append( i).append( "]=").append( ch).append( hex);
        }
        sb.append( NL).append( "          }");

        return sb.toString();
    }

}
