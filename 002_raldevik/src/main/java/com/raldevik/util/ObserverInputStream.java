package com.raldevik.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper InputStream that writes all of the bytes it reads to another output stream, so that
 * a stream can be tapped without changing what the reader sees.
 */
public class ObserverInputStream extends InputStream {

  protected InputStream m_real;
  protected OutputStream m_observer;

  /**
   * Creates a wrapper InputStream that echoes any data it reads from the given stream to another
   * OutputStream.
   */

  public ObserverInputStream(InputStream real, OutputStream observer) {
    m_real = real;
    m_observer = observer;
  }

  /**
   * Reads a single byte, and also given to observer stream. See java.io.InputStream contract
   * for details.
   */
  public int read() throws IOException {

    // Only bytes actually returned are echoed.
    int b = m_real.read();

    // Nothing to echo at end of stream
    if (b >= 0)
      m_observer.write(b);

    return b;
  }


  /**
   * Reads up to b-length bytes,  and also given to observer stream. See java.io.InputStream contract
   * for details.
   */
  public int read(byte[] b) throws IOException {

    int count = m_real.read(b);

    // A count of 0 or -1 writes nothing to the observer.
    if (count > 0)
      m_observer.write(b, 0, count);

    return count;
  }


  /**
   * Reads up to len bytes, and also given to observer stream. Returns number of bytes read,
   * or -1. See java.io.InputStream contract for details.
   */
  public int read(byte[] b, int off, int len) throws IOException {

    int count = m_real.read(b, off, len);

    if (count > 0)
      m_observer.write(b, off, count);

    return count;
  }


  /**
   * Skips by reading, so that the skipped data is still passed to the observer stream.
   * Returns the number of bytes actually read, which never exceeds n.
   */
  public long skip(long n) throws IOException {

    // Reads in chunks of up to 8192 bytes, never reading past n.
    byte[] buf = new byte[8192];
    long total = 0;

    while (total < n) {

      int count = m_real.read(buf, 0, (int) Math.min(buf.length, n - total));

      // At end of stream, fewer than n bytes may be skipped.
      if (count < 0)
        break;

      total += count;

      m_observer.write(buf, 0, count);
    }

    return total;
  }


  /**
   * Returns number of bytes available to be read without blocking on real stream.
   *
  */
  public int available() throws IOException {

    return m_real.available();
  }

  /**
   * Flushes the observer stream and closes the real stream.
   */
  public void close() throws IOException {

    // The observer is flushed but never closed here.
    m_observer.flush();

    m_real.close();
  }


  /**
   * Defers to the wrapped stream per java.io.InputStream design contract.
   */
  public synchronized void mark(int readlimit) {

    // After reset, bytes read again are echoed again.
    m_real.mark(readlimit);
  }


  /**
   * Defers to the wrapped stream per java.io.InputStream design contract.
   */
  public synchronized void reset() throws IOException {

    m_real.reset();
  }


  /**
   * Defers to the wrapped stream per java.io.InputStream design contract.
   */
  public boolean markSupported() {

    return m_real.markSupported();
  }

  /**
   * Flushes the observer output stream.
   */

  public void flush() throws IOException{

    m_observer.flush();
  }

}
