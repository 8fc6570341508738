package com.raldevik.util.fastinfoset;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream which can write individual bits. It's wrapped around a stream which can write bytes,
 * and does the bit operations internally.
 * When you're done with this instance, be sure to call <code>close()</code>.
 */
public class BitOutputStream implements BitStream
	{
	private OutputStream strm;
	/**
	 * Bit number n sits at position 64-n of written, so bit 1 is the top bit of the next byte to
	 * output.
	 */
	private int curBitNumber = 1;
	/**
	 * Counts bytes already passed to strm.
	 */
	private int curByteOffset = 0;
	private long written = 0;

	/**
	 * Create a BitOutputStream, wrapping a byte OutputStream.
	 * @param strm An OutputStream for writing bytes
	 */
	public BitOutputStream(OutputStream strm)
		{
		this.strm = strm;
		}

	/**
	 * Write "value" to the next bit position in the stream. The value is expected to be 0 or 1.
	 * @throws IOException If the underlying stream throws an error.
	 */
	public void putBit(int value)
	  throws IOException
	  {
	  	// Zero needs no OR: bits shifted in by flushBytes are zero.
	  	if (value != 0)
			written |= ((long)value << (64 - curBitNumber));

		curBitNumber++;

		// After bit 64 the register is full; flushing all eight bytes resets curBitNumber to 1.
		if (curBitNumber > 64)
			flush();
	  }

	/**
	 * Write the lower bits from "value" to the next positions in the stream. The lower n
	 * (<code>howMany</code>) bits in the value will be written.
	 * @throws IOException If the underlying stream throws an error.
	 */
	public void putBits(int value, int howMany)
	  throws IOException
  	  {
		// Flushing keeps at most 7 bits of a partial byte, leaving room for any 32-bit value;
		// putBits therefore never leaves curBitNumber above 64.
		if (curBitNumber + howMany > 64)
			flush();

		// shift everything so the destination bit is LSB, then mask off the HSB.
		int toShift = 65 - howMany - curBitNumber;
		// Example: value -1, howMany 4 gives 0xF; the mask removes sign-extended high bits. With
		// curBitNumber 1 and howMany 8, toShift is 56, the top byte.
		long lvalue = (value & ((1L << howMany) - 1L)) & 0xffffffffL;	// convert to an unsigned 32 bit value
		lvalue <<= toShift;
		written |= lvalue;
		
		// advance our position in the stream
		curBitNumber += howMany;
  	  }
  	  
  	/**
	 * Write the remainder of the buffered bits, including any partial byte, and close the underlying stream.
	 * @throws IOException If the underlying stream throws an error.
	 */
	public void close()
	  throws IOException
	  {
        // Round our index up to the next byte so a partial byte is written too.
        flushBytes((curBitNumber + 6) / 8);
        // The rounding above writes (curBitNumber + 6) / 8 bytes: curBitNumber 10 (9 bits used)
        // gives 2 bytes, the second padded with zero bits.
        strm.close();
	  }

   /**
	 * Write the completed bytes of the buffer to the underlying stream.
	 * @throws IOException If the underlying stream throws an error.
	 */
	public void flush()
	  throws IOException
	  {
        // do nothing if we haven't left the first byte
        if (curBitNumber == 1)
        	return;

        // Only whole bytes go out; a partial byte stays at the top of the register for later bits.
        flushBytes((curBitNumber - 1) / 8);
	  }

    // Flush the internal bit buffer
    private void flushBytes(int numBytes)
      throws IOException
      {
      if (numBytes <= 0)
      	return;

      // write as many full bytes as we can starting from the left side of the register
      int shift = 56;
      for (int i = 0; i < numBytes; i++)
		  {
          // Byte i comes from register bits 63-8i down to 56-8i.
          strm.write((int)((written >> shift) & 0xff));
          shift -= 8;
		  }

      // advance the bit offset, so we can try to get more bits
      int numBits = numBytes << 3;
      // Java masks long shift counts to six bits, so written <<= 64 would leave the register
      // unchanged; hence the explicit clear.
      if (numBits == 64)
        written = 0;
      else
        written <<= numBits;
      // A partial byte now sits at the top of the register and keeps its bit position.
      curBitNumber -= numBits;
      
		// and advance the byte stream pointer
		curByteOffset += numBytes;
      }

    /**
     * Put a series of bytes directly onto the stream. The current bit offset should be at a byte boundary.
     * This can be ensured by either creating this BitOutputStream fresh, or by calling <code>flush()</code>
     * either implicitly or explicitly.
     */
    public void putBytes(byte[] bytes)
      throws IOException
      {
      	// verify that we're at a byte boundary
      	if ((curBitNumber % 8) != 1)
      		throw new IOException("Stream not aligned for writing bytes");
      	  
		// flush any leftover data first
		flush();
		// flush above empties an aligned register first, so buffered bytes precede these.
		strm.write(bytes);

		// advance the byte stream pointer
		curByteOffset += bytes.length;
      } 

	/**
	 * Return the index of the bit will be written next. Bits are numbered from 1 to 8 (<b>not</b> 0 to 7).
	 * @return A bit number, ranging [1..8]
	 */
	public int getCurrentBit()
		{
		if (curBitNumber > 0 && curBitNumber <= 64)
			return (((curBitNumber - 1) % 8) + 1);
		return 1;
		}

	/**
	 * Return the index of the byte which the next bit will be written to. Bytes are numbered
	 * from 0 to <i>n</i>-1.
	 */
	public int getCurrentByteOffset()
		{
		return curByteOffset + ((curBitNumber - 1) / 8);
		}
  }
