package com.raldevik.util.xpath;

/**
 * Static helper functions.
 */
public final class XPathUtils {
  private XPathUtils() {
    // no-op
  }

  /**
   * Removes the first and the last double quote of a string.
   * @param quotedString Quoted String
   * @return Un-Quoted String
   */
  public static String deQuoteString(String quotedString) {
    // Removes only the first and last double quote, e.g. "\"!\"" becomes "!". Single quotes are
    // left alone, and null is returned as null.
    if (quotedString != null) {
      int startQuoteAt = quotedString.indexOf("\"");
      int lastQuoteAt = quotedString.lastIndexOf("\"");
      StringBuffer sb = new StringBuffer(quotedString);
      if (startQuoteAt != -1) {
        sb = sb.deleteCharAt(startQuoteAt);
        if (lastQuoteAt > startQuoteAt) {
          // The index is one less because the first deletion shifted the later characters left.
          sb.deleteCharAt(lastQuoteAt - 1);
        }
      }
      return sb.toString();
    }
    return quotedString;
  }
}
