package com.raldevik.util.xmlaccess.utils;

/**
 * Utility class for constructing XPaths.
 */
public final class XPathUtils {
  /** Single quote character. */
  private static char APOS = '\'';

  /** Double quote character. */
  private static char QUOT = '"';

  // Do not allow this class to be instantiated or subclassed.
  private XPathUtils() {
  }


  /**
   * Appends a quoted string literal that can be passed to an XPath.  The
   * string can contain single, double or both types of quotes; in the last
   * case a concat() expression is appended.
   * @param buf      buffer to which to append
   * @param value    string to be quoted
   */
  public static void appendQuotedString(StringBuffer buf, String value) {
    // XPath string literals have no escape for quotes, so a value is wrapped in whichever quote it
    // lacks. The value must not be null, and an empty value gives ''.
    if (value.indexOf(APOS) < 0) {
      buf.append(APOS);
      buf.append(value);
      buf.append(APOS);
      return;
    }
    if (value.indexOf(QUOT) < 0) {
      buf.append(QUOT);
      buf.append(value);
      buf.append(QUOT);
      return;
    }
    // Both quote kinds are present, so the value is split into runs joined by concat(). For a'b"c
    // this appends concat('a', "'", 'b"c').
    int pos = 0, maxPos = value.length();
    buf.append("concat(");
    while (pos < maxPos) {
      if (value.charAt(pos)== APOS) {
        int newPos = pos + 1;
        // Adjacent apostrophes form one double-quoted run, so '' becomes the single argument "''".
        while (newPos < maxPos && value.charAt(newPos) == APOS)
          ++newPos;

        buf.append(QUOT);
        for (int i=pos; i<newPos; ++i)
          buf.append(APOS);
        buf.append(QUOT);
        pos = newPos;
      } else {
        int newPos = value.indexOf(APOS, pos);
        if (newPos < 0) newPos = maxPos;

        buf.append(APOS);
        buf.append(value.substring(pos, newPos));
        buf.append(APOS);
        pos = newPos;
      }
      if (pos < maxPos) buf.append(", ");
    }
    buf.append(")");
  }
}
