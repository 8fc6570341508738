/*
 * Loads a text resource located through Resources relative to a class, reads it whole into a
 * string, and fills its MessageFormat placeholders with the given values; once opened, the stream
 * is closed even if reading or formatting fails.
 */
package com.raldevik.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

/**
 * Reads resource templates.
 */
public final class ReadResource {
  private ReadResource() {
  }

  /**
   * Read a resource, update with replacement strings and return a string
   */
  static public String populateTemplate(String path, Class cl, Object[] replace)
          throws IOException {
    InputStream is = Resources.getResourceAsStream(path, cl);
    if (is == null)
      throw new IOException(Package.errors.getFormatted("resource-not-found",
                              new Object[] { path }));
    try {
      final StringBuffer strBuf = new StringBuffer();
      // No charset is given, so the platform default decodes the bytes.
      final InputStreamReader rdr = new InputStreamReader(is);
      final int BUF_LEN = 2048;
      final char[] charBuf = new char[BUF_LEN];
      int len;
      while ((len = rdr.read(charBuf, 0, BUF_LEN)) != -1)
        strBuf.append(charBuf, 0, len);
      // For example, "{0}" takes replace[0]; single quotes in the template act as MessageFormat
      // quoting.
      return MessageFormat.format(strBuf.toString(), replace);
    } finally {
      is.close();
    }
  }
}
