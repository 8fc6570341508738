package com.raldevik.util.fastinfoset;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream reader which can read individual bits out of a stream.
 */
public class BitInputStream implements BitStream
	{
	/**
	 * strm is set to null by close().
	 */
	private InputStream strm;
	/**
	 * curBits is a 64-bit register holding up to eight stream bytes, first byte in the top eight
	 * bits; bit number n sits at position 64-n.
	 */
	private long curBits;
	/**
	 * haveBits counts loaded bits not yet consumed.
	 */
	private int haveBits;
	/**
	 * Stream offset of the byte held in the register's top eight bits.
	 */
	private int curByteOffset;
	/**
	 * 1-based register position of the next bit; 65 means the register is used up, which also
	 * counts as byte-aligned.
	 */
	private int curBitNumber;
	private boolean sawEOF;
	private boolean streamFaulted;

	/**
	 * Construct a BitInputStream wrapping the given InputStream.
	 * @param strm An InputStream
	 */
	public BitInputStream(InputStream strm)
		{
		this.strm = strm;
		this.haveBits = 0;
		this.curBitNumber = 65;	// [1..8] = first byte, [9..16] = second byte, etc
		// Before any load, getCurrentByteOffset gives -8 + (65-1)/8 = 0, and the first full load
		// raises this to 0 with curBitNumber 1.
		this.curByteOffset = -8;
		// Note: curByteOffset will actually be incremented prior to loading the first byte...
		// Otherwise, after calling getByte() it would be misleadingly advanced.
		}

	// Go get more bits from the input stream in order to satisfy the given request.
	private boolean ensureBits(int numBits)
	  throws IOException
	  {
		// Capped at 32 because checkBits returns the bits in an int.
		if (numBits > 32)
			throw new IllegalArgumentException("more than 32 bits requested");

		// make sure we have enough bits to satisfy the requested bits. Since we're only reading whole
		// bytes so far, only get as many whole bytes as are necessary.
		while (haveBits < numBits)
			{
			// Bits loaded before end of stream are still served; false only when this request
			// can't be met.
			if (sawEOF)
				return false;
			// A fault is reported on the next call needing more bits, so bits buffered before it
			// stay readable.
			if (streamFaulted)
				throw new IOException("The underlying stream has faulted");

			if (haveBits <= 0)
				{
				// we have no bits - just slap whatever we have now into the register
				curBits = 0;
				fillBits(56);
				// set the 1st bit of the 1st byte
				curBitNumber = 1;
				}
			else if (curBitNumber > 8)
				{
				// we can skip a few full bytes to make room for more bits
				int toShift = (curBitNumber - 1) & 0xfff8;			// skip over the bits we've already read
				// Example: curBitNumber 20 gives toShift 16, so two consumed bytes drop out,
				// curBitNumber becomes 4, curByteOffset rises by 2, and fillBits(8) loads two
				// bytes into the low 16 bits.
				curBits <<= toShift;
				curBitNumber -= toShift;
				curByteOffset += (toShift / 8);
				// now we have at least one byte free at the left

				fillBits(toShift - 8);
				}
			}

		return true;
	  }

	// try to catch IOExceptions while reading bits, so we only throw an exception from ensureBits
	// once. This lets us continue to return whatever data we have, until the next call to ensureBits.
	private void fillBits(int initialShift)
	  throws IOException
	  {
		try
			{
			// try to read bytes from the stream, and shift them left to load them into curBits
			for (int shiftAmt = initialShift; shiftAmt >= 0; shiftAmt -= 8)
				{
				// At end of stream, stop filling but keep the bytes already loaded.
				int next = strm.read();
				if (next < 0)
					{
					sawEOF = true;
					break;
					}
				// The & 0xff drops the sign extension of the byte cast, so only eight bits are
				// ORed in.
				curBits |= (((long)((byte)next & 0xff)) << shiftAmt);
				haveBits += 8;
				// Only a full reload starts at shift 56; partial refills don't move curByteOffset
				// because the shift branch already advanced it.
				if (shiftAmt == 56)
					curByteOffset += 8;
				}
			}
		catch (IOException e)
			{
			// we faulted. Can't read anything after this point. Assert that next time we're called
			// to read a bit, we should complain that the stream has faulted.
			streamFaulted = true;
			// A full reload that loaded some bytes before failing still starts at the first bit.
			if (initialShift == 56 && haveBits > 0)
				curBitNumber = 1;
			// streamFaulted makes later refills throw as well.
			throw e;
			}
	  	}

	/**
	 * Read the next bit from the stream.
	 * @return the next bit (0 or 1)
	 * @throws EOFException If all bits are exhausted.
	 */
	public int getBit()
	  throws IOException
	  {
	  	// Advance only after checkBit succeeds, so an EOFException leaves the position unchanged.
	  	int retval = checkBit();

		// advance to the next bit now
		curBitNumber++;
		haveBits--;
		return retval;
	  }

	/**
	 * Read and discard the next bit from the stream.
	 * @throws EOFException If all bits are exhausted.
	 */
	public void skipBit()
	  throws IOException
	  {
		skipBits(1);
	  }
	/**
	 * Read and discard a number of bits from the stream.
	 * @throws EOFException If all bits are exhausted.
	 */
	public void skipBits(int numBits)
	  throws IOException
	  {
		while (numBits > 0)
			{
			// retract as many bits as we can from the buffer
			int toSkip = Math.min(numBits, haveBits);
			// Buffered bits are consumed first; only the remainder needs a refill.
			curBitNumber += toSkip;
			haveBits -= toSkip;
			numBits -= toSkip;

			if (numBits == 0)
				return;

			// we need more bits
			if (!ensureBits(1))
				throw new EOFException();
			}
	  }

	/**
	 * View the next bit from the stream, without advancing past it. If at EOF, throws an EOFException. <b>Warning:</b>
	 * the stream should not be left in an unaligned state after calling checkBit, or else subsequent reads for unaligned
	 * bytes will fail. To resume conventional reads, call getBits() or skipBits() to advance to the next byte.
	 */
	public int checkBit() throws IOException
	  {
	  	if (!ensureBits(1))
	  		throw new EOFException();

		// curBitNumber 1 tests bit 63, the top bit of the first loaded byte.
		return ((curBits & (1L << (64 - curBitNumber))) == 0) ? 0 : 1;
	  }

	/**
	 * Read the next <code>bits</code> bits from the input stream. Note: this method may not read more than 32
	 * bits at a time.
	 * @param bits The number of bits to read, ranging [1..32]
	 * @return The bits, right justified in a 32 bit integer.
	 */
	public int getBits(int bits)
	  throws IOException
	  {
	  	int retval = checkBits(bits);
		
		// advance
		curBitNumber += bits;
		// Advance only after checkBits has loaded enough bits.
		haveBits -= bits;
		return retval;
	  }

	/**
	 * View the next <code>bits</code> bits from the input stream, without advancing past them. Note: this method may not read more than 32
	 * bits at a time.
	 * @param bits The number of bits to read, ranging [1..32]
	 * @return The bits, right justified in a 32 bit integer.
	 */
	public int checkBits(int bits)
	  throws IOException
	  {
	  	// make sure we have enough bits to satisfy the requested bits
	  	if (!ensureBits(bits))
			throw new EOFException();
						
		// convert bits to a mask
		long mask = (1L << bits) - 1L;
		
		// figure out how many bits we need to shift to the right, to get the low bits of the request into
		// the least significant bits of the register
		int toShift = 65 - curBitNumber - bits;
		
		// Example: curBitNumber 3, bits 4 gives a shift of 58, so register bits 61..58 land in the
		// low four bits of the result.
		return (int)((curBits >>> toShift) & mask);
	  }

	/**
	 * Close the underlying stream.
	 */
	public void close()
	  throws IOException
	  {
		if (strm != null)
			{
			strm.close();
			// Nulling strm makes a second close a no-op.
			strm = null;
			}
	  }

	/**
	 * Return the index of the bit which will be read next. Bits are numbered from 1 to 8 (<b>not</b> 0 to 7).
	 * @return A bit number, ranging [1..8]
	 */
	public int getCurrentBit()
		{
		if (curBitNumber > 0 && curBitNumber <= 64)
			return (((curBitNumber - 1) % 8) + 1);
		// At 65 the register is used up and the next bit starts a new byte.
		return 1;
		}

	/**
	 * Return the index of the <i>next</i> byte which will be read from the stream. Bytes are numbered
	 * from 0 to <i>n</i>-1.
	 */
	public int getCurrentByteOffset()
		{
		// Example: curByteOffset 8, curBitNumber 20 gives 8 + 19/8 = 10.
		return curByteOffset + ((curBitNumber - 1) / 8);
		}

	/**
	 * Read a single byte from the stream. This function presumes that the stream is already aligned to a byte
	 * boundary. This can be done initially, or after skipping bits.
	 */
	public byte getByte()
	  throws IOException
	  {
		// Position 65 gives 64 % 8 = 0, so a used-up register counts as aligned.
		int toSkip = (curBitNumber - 1) % 8;
		if (toSkip > 0)
		  	throw new IOException("Stream not aligned correctly for reading bytes");
	  	return (byte)getBits(8);
	  }

	/**
	 * Read multiple bytes from the stream. This function presumes that the stream is already aligned to a byte
	 * boundary. This can be done initially, or after skipping bits.
	 */
	public void getBytes(byte[] bytes, int offs, int len)
	  throws IOException
	  {
		int toSkip = (curBitNumber - 1) % 8;
		if (toSkip > 0)
		  	throw new IOException("Stream not aligned correctly for reading bytes");

		int copied = 0;
		// Bytes still in the register come out first, keeping stream order.
		while (curBitNumber < 65)
			{
			// copy these bytes out of the register/buffer
			if (copied == len)
				return;

			byte b = (byte)getBits(8);
			bytes[offs++] = b;
			copied++;
			}

		// the buffer is seemingly empty, so read the remaining bytes directly from the stream
		int toRead = len - copied;
		if (toRead == 0)
			return;

		// the stream may return fewer bytes than requested, so keep reading until done or EOF
		int readTotal = 0;
		// Direct reads bypass the register; curBitNumber stays 65, so the next bit read loads a
		// fresh register.
		while (readTotal < toRead)
			{
			int n = strm.read(bytes, offs + readTotal, toRead - readTotal);
			if (n < 0)
				throw new EOFException();
			readTotal += n;
			}
		// These bytes never enter the register, so the offset is advanced here to keep
		// getCurrentByteOffset in step.
		curByteOffset += toRead;
	  }

	/**
	 * Read multiple bytes from the stream. This function presumes that the stream is already aligned to a byte
	 * boundary. This can be done initially, or after skipping bits.
	 */
	public void getBytes(byte[] arr)
	  throws IOException
	  {
	  	getBytes(arr, 0, arr.length);
	  }
		
	}
