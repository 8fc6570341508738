package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * Class RewindableStream.  A rewindable stream used for access to standard
 * InputStreams whilst allowing attachment of the stream to be rewound, and
 * reparsed.  Intended for use when objects need to read data as a stream,
 * rather than a DOM or what have you.
 *
 * When configured for rewindability, data is only stored in memory so
 * large datasets will bring this to it's knees.
 */
public class RewindableStream extends java.io.InputStream
{
    /**
     * if ignore is true, close() leaves the stream open.
     */
	public void setIgnoreClose(boolean ignore)
	{
		// With ignore set, close() also keeps the recorded bytes, so the stream can still be
		// rewound and read.
		m_ignoreClose = ignore;
	}

	/**
	 * If true, then don't actually close the input stream when close was called
	 */
    private boolean m_ignoreClose = false;

	/**
	 * Description of the error messages, fetched with TextManager.
	 */
    private static TextManager errors = Package.errors;

    /**
     * the underlying InputStream to decorate
     */
    InputStream m_strm;

    /**
     * ctor RewindableStream(InputStream, boolean)
     *
     * @param java.io.InputStream - the stream we are wrapping with the rewindable
     *  stream class.
     * @param boolean needsRewind - a boolean flag to say whether the stream is
     *  going to be "rewound or not.  if it is going to be rewound, then the
     *  data read is copied into a byte buffer, if not, then its a pass
     *  through stream.
     */
    public RewindableStream(java.io.InputStream strm, boolean needsRewind)
    {
        m_strm = strm;
        m_bufferedBytes = null;

        // Without needsRewind nothing is recorded, and rewind() throws.
        if(needsRewind)
            m_byteBuffer = new ByteArrayOutputStream();
    }

    /**
     * holds the buffered bytes being replayed after a rewind
     */
    java.io.ByteArrayInputStream m_bufferedBytes = null;

    /**
     * holds the byteBuffer for this rewindable stream
     */
    java.io.ByteArrayOutputStream m_byteBuffer = null;

    /**
     * whether the stream is closed.
     */
    boolean m_closed = false;

                                      
    /**
     * available.
     *
     * @see java.io.InputStream.available()
     *
     * @return int - number of bytes available for reading.
     */
    public int available() throws IOException
    {
        int rval = 0;

        // The sum of the bytes left in the replay and those the underlying stream reports.
        if(m_bufferedBytes != null)
            rval = m_bufferedBytes.available();

        // m_strm is null after close().
        if(m_strm == null)
            return rval;

        return rval + m_strm.available();

    } // available


    /**
     * close()
     *
     * @see java.io.InputStream.close()
     *
     */
    public void close() throws IOException
    {
		// Checked first, so an ignored close leaves everything untouched, m_closed included.
		if(m_ignoreClose)
            return;

        if(m_strm != null)
        {
            m_strm.close();
            m_strm = null;
        }

        m_closed = true;
        m_bufferedBytes = null;
        m_byteBuffer = null;

    } // close()


    /**
     * read()
     *
     * @see java.io.InputStream.read()
     *
     * @return int - the next data byte.
     */
    public int read() throws IOException
    {
        int rval = -1;

        if(m_closed)
            throw new IOException(errors.getText("Stream-closed"));

        // Replayed bytes are served before new input and are not recorded again. m_byteBuffer only
        // receives bytes from m_strm, so it always holds the stream from its start.
        if(m_bufferedBytes != null)
        {
            // read from baos..
            rval = m_bufferedBytes.read();

            // if that's the last of them, set me to null
            if(rval == -1)
                m_bufferedBytes = null;
        }

        // Reached only when the replay is exhausted or absent.
        if(rval == -1 && m_strm != null)
        {
            // read from input
            rval = m_strm.read();

            // and if we're to remember
            if(rval != -1 && m_byteBuffer != null)
                m_byteBuffer.write(rval);
        }

        return rval;

    } // read()


    /**
     * read(byte[] b)
     *
     * @see java.io.InputStream.read(byte[] b)
     *
     * @return int - the number of bytes read, or -1 at the end of the stream
     */
    public int read(byte b[]) throws IOException
    {
        return read(b, 0, b.length);

    } // read(byte[] b)


    /**
     * read(byte[], int, int).
     *
     * @see java.io.InputStream.read(byte[], int, int)
     *
     * @return int - the number of bytes read, or -1 at the end of the stream
     */
    public int read(byte b[], int off, int len) throws IOException
    {
        int rval = -1;

        if(m_closed)
        throw new IOException("Stream closed");

        // One call reads from a single source, so a call that finishes the replay can return fewer
        // bytes than len even though more input follows.
        if(m_bufferedBytes != null)
        {
            // read from baos..
            rval = m_bufferedBytes.read(b, off, len);

            // if that's the last of them, set me to null
            if(rval == -1)
                m_bufferedBytes = null;
        }

        if(rval == -1 && m_strm != null)
        {
            // read from input
            rval = m_strm.read(b, off, len);

            // and if we're to remember
            if(rval != -1 && m_byteBuffer != null)
                m_byteBuffer.write(b, off, rval);
        }

        return rval;

    } // read(byte[], int, int)


    /**
     * skip(long) - not implemented, always throws.
     *
     * @see java.io.InputStream.skip(long)
     *
     */
    public long skip(long n) throws IOException
    {
        // Callers that need to skip must read and discard instead.
        throw new IOException(errors.getText("skip-is-not-implemented"));

    } // skip(long)


    /**
     * mark(int readlimit).
     *
     * @see java.io.InputStream.mark(int)
     *
     */
    public void mark(int readlimit)
    {
        // ignore mark - this will rewind based on the rewindable stream in
        // constructor.
    }


    /**
     * reset()
     *
     * @see java.io.InputStream.reset()
     *
     */
    public void reset() throws IOException
    {
        throw new IOException(errors.getText("reset-is-not-supported"));
    }

    /**
     * boolean markSupported()
     *
     * @see java.io.InputStream.markSupported()
     *
     */
    public boolean markSupported()
    {
        // it doesn't, as it happens.
        return false;
    }


    /**
     * rewind(boolean)
     *
     * rewind the stream so that all bytes read from the underlying stream so far
     * are read again.
     */
    public void rewind(boolean needsRewind) throws IOException
    {
        if (m_byteBuffer == null)
            throw new IOException(errors.getText("rewind-called-on"));

        // Takes a snapshot of every byte read from the underlying stream so far, so rewinding
        // during a replay starts again from the first byte. After close() m_byteBuffer is null,
        // and this throws.
        m_bufferedBytes = new java.io.ByteArrayInputStream(m_byteBuffer.toByteArray());
    }

}
