package com.raldevik.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides a simple "eavesdropping" / "observer" stream: everything written to it goes both to
 * the real stream and to the observer stream.
 */
public class ObserverOutputStream extends OutputStream {

  protected OutputStream    m_real;
  protected OutputStream    m_observer;

  /**
   * Creates an observer OutputStream that echoes any data it writes to the normal
   * OutputStream to an indicated persistent output stream.
   */
  public ObserverOutputStream(OutputStream real, OutputStream observer) {

    m_real      = real;
    m_observer  = observer;
  }


  /**
   * Writes a single byte to both observer and normal streams. See java.io.OutputStream contract
   * for details.
   */
  public void write(int b) throws IOException {

    // The observer is written first, so if it throws, the real stream gets nothing.
    m_observer.write(b);

    m_real.write(b);
  }


  /**
   * Writes bytes to both observer and main streams. See java.io.OutputStream contract for details.
   */
  public void write(byte[] b) throws IOException {

    // Goes through the three-argument write, so an override of that method sees every array write.
    write(b, 0, b.length);
  }


  /**
   * Writes bytes to both observer and main streams. See java.io.OutputStream contract for details.
   */
  public void write(byte[] b, int off, int len) throws IOException {

    m_observer.write(b, off, len);

    m_real.write(b, off, len);
  }


  /**
   * Flushes both streams.
   */
  public void flush() throws IOException {

    m_observer.flush();

    m_real.flush();
  }


  /**
   * Flushes the observer stream, and then closes the "real" OutputStream.
   */
  public void close() throws IOException {

    // The observer is flushed but never closed here.
    m_observer.flush();

    m_real.close();
  }
}
