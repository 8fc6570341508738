package com.raldevik.util;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * This class is a worksaver when dealling with UTF-8 encoded
 * data. It's a subtype of the standard input stream, and as
 * such you call read() with no arguments to get a byte, or
 * read(byte[]) to get a buffer-full.  The differences is that
 * if you call readChar() you get whole characters instead of
 * bytes of a multibyte character.  This can be handy if all
 * you care about is the characters represented by the stream.
 * <P>
 * There are some things you need to be aware of when using
 * this class.  First, you'd better know that the stream is
 * UTF-8 encoded.  If you turn on the BOM check and pass in
 * a stream that <B>is not</B> UTF-8 encoded, leading bytes
 * that happen to match the BOM are dropped silently.  Also be aware
 * of the bumber of bytes available may not equal the number of
 * UTF-8 characters to be read (because of the multi-byte
 * encoding involved).
 * <P>
 * You will get a IllegalArgumentException if the data read is
 * illformed UTF-8.
 */
public class UTF8InputStream extends FilterInputStream {
	/**
	 * When true, the first read, skip, available or unread checks for a BOM once and then clears
	 * this flag.
	 */
	private boolean skipUTF8BOM;
	private PushbackInputStream pbIn;
	private static final byte[] UTF8_BOM =
		{ (byte)0xef, (byte)0xbb, (byte)0xbf };
	/**
	 * Pending low surrogate from a four-byte sequence. 0 means none, because a low surrogate is
	 * never 0.
	 */
	private char surrogate;
	private long offset;

	// Constructors

	public UTF8InputStream(InputStream stream, boolean buffer,
					boolean skipUTF8BOM) {
		// Pushback room of 3 lets skipBOM return up to three non-BOM bytes. The cast below relies
		// on this wrapping.
		super(buffer ? new PushbackInputStream(new BufferedInputStream(stream), 3) :
						 new PushbackInputStream(stream, 3));
		this.skipUTF8BOM = skipUTF8BOM;
		pbIn = (PushbackInputStream)this.in;
		offset = 0L;
	}

	public UTF8InputStream(InputStream stream, boolean buffer) {
		this(stream, buffer, false);
	}

	// Main public work is here.  In this case a "character" is
	// Unicode character, or a surrogate portion thereof.

	public int readChar() throws IOException {
		// If we're in the middle of a surrogate pair,
		// spit out the second character and continue
		if (surrogate != 0) {
			int retval = surrogate;
			surrogate = 0;
			return retval;
		}
		else {
			// End of stream (-1) passes this test and is returned as is. Continuation bytes
			// 0x80-0xbf fall into the next branch and are rejected by checkBits.
			int i = read();
			if (i <= 0x7f)
				return i;
			else if (i <= 0xdf) {
				checkBits(i, 0xe0, 0xc0);
				int j = read();
				checkBits(j, 0xc0, 0x80);
				// Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				return ((i & 0x1f) << 6) | (j & 0x3f);
			}
			else if (i <= 0xef) {
				checkBits(i, 0xf0, 0xe0);
				int j = read();
				checkBits(j, 0xc0, 0x80);
				int k = read();
				checkBits(k, 0xc0, 0x80);
				return ((i & 0xf) << 12) |
						((j & 0x3f) << 6) | (k & 0x3f);
			}
			else {
				// We have to return a surrogate pair
				checkBits(i, 0xf8, 0xf0);
				int j = read();
				checkBits(j, 0xc0, 0x80);
				int k = read();
				checkBits(k, 0xc0, 0x80);
				int l = read();
				checkBits(l, 0xc0, 0x80);
				// Example: F0 9F 98 80 gives 0x1F600. The offset is 0xF600, first is 0xD83D and
				// second is 0xDE00.
				int charval = ((i & 7) << 18) | ((j & 0x3f) << 12) |
							  ((k & 0x3f) << 6) | (l & 0x3f);
				int offset = charval - 0x10000;
				int first = 0xd800 + ((offset & 0xffc00) >> 10);
				int second = 0xdc00 + (offset & 0x3ff);
				surrogate = (char)second;
				return first;
			}
		}
	}

	// Read a line of text; returns null only at end of stream
	// when nothing was read
	public String readLine() throws IOException {
		StringBuffer buff = new StringBuffer();

		while (true) {
			int i = readChar();
			if (i < 0) {
				if (buff.length() > 0)
					return buff.toString();
				else
					return null;
			}
			boolean eol = false;
			if (i == '\n') {
				eol = true;
			}
			else if (i == '\r') {
				// Reads a raw byte, so only CR LF ends a line. A lone CR is kept in the text and
				// the byte after it is pushed back.
				int next = read();
				if (next == '\n') {
					eol = true;
				}
				else if (next >= 0) {
					unread(next);
				}
			}
			if (eol) return buff.toString();
			buff.append((char)i);
		}
	}

	private void checkBits(int value, int mask, int expected) {
		// A negative value means the stream ended inside a multibyte sequence.
		if (value < 0)
			throw new IllegalArgumentException(
				Package.errors.getText("unexpected-eof"));
		if ((value & mask) != expected)
			throw new IllegalArgumentException(
				Package.errors.getText("illegal-byte",
					Integer.toHexString(value)));
	}

	// ------------------------------------------------------
	//                 FILTER INPUT STREAM STUFF
	// ------------------------------------------------------

	// We have to override all the public byte-stuff in the
	// input-stream prototype. Marking is no good since we
	// spit out chars, not bytes.

	public int available() throws IOException {
		skipBOM();
		return super.available();
	}

	/**
	 * Mark/reset would not restore the pending surrogate or pushed-back bytes.
	 */
	public boolean markSupported() {
		return false;
	}

	public int read() throws IOException {
		int retval;

		skipBOM();
		// The offset counts only bytes handed out. BOM bytes read in skipBOM bypass this method
		// and are not counted.
		retval = super.read();
		if (retval >= 0)
			offset++;
		return retval;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int bytesRead;

		skipBOM();
		bytesRead = super.read(b, off, len);
		if (bytesRead > 0)
			offset += bytesRead;
		return bytesRead;
	}

	public long skip(long n) throws IOException {
		skipBOM();
		// Skipping forward discards any pending low surrogate.
		if (n > 0)
			surrogate = 0;
		long bytesSkipped = pbIn.skip(n);
		if (bytesSkipped > 0)
			offset += bytesSkipped;
		return bytesSkipped;
	}

	private void unread(int b) throws IOException {
		skipBOM();
		pbIn.unread(b);
		// Keeps the offset in step with bytes handed back to the stream.
		offset--;
	}

	private void unread(byte[] b, int off, int len) throws IOException {
		skipBOM();
		pbIn.unread(b, off, len);
		offset -= len;
	}

	private void unread(byte[] b) throws IOException {
		skipBOM();
		pbIn.unread(b);
		offset -= b.length;
	}

	private void skipBOM() throws IOException {
		if (skipUTF8BOM) {
			skipUTF8BOM = false;

			byte[] bytes = new byte[3];
			int numRead = 0;
			boolean mustunRead = false;

			for (int i = 0; i < 3; i++) {
				int j = super.read();
				if (j < 0) {
					// Bummer, no three bytes, forget it.
					break;
				}
				byte b= (byte)j;
				bytes[numRead++] = b;
				// On a mismatch, the bytes taken so far, including the mismatching one, are pushed
				// back in their original order.
				if (b != UTF8_BOM[i]) {
					// Not a BOM; push back the bytes
					// we took off the stream
					mustunRead = true;
					break;
				}
			}

			if (mustunRead) {
				pbIn.unread(bytes, 0, numRead);
			}
		}
	}

	public long getOffset() {
		return offset;
	}
}
