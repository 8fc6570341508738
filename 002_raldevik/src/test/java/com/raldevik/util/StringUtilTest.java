/*
 * Checks three StringUtil helpers: URL encoding and decoding, joining an array with a separator,
 * and parsing a date-time that has a T between date and time.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class StringUtilTest
{
  @Test
  public void urlEncodeDecodeRoundTrip()
  {
    String text = "a b/c?d=\u00e9&f+g";
    String enc = StringUtil.urlEncode(text);
    // A space becomes %20, not +; é is written as its two UTF-8 bytes %C3%A9; and a literal +
    // becomes %2B, so decoding gives back the exact text.
    assertEquals("a%20b%2Fc%3Fd%3D%C3%A9%26f%2Bg", enc);
    assertEquals(text, StringUtil.urlDecode(enc));
  }

  @Test
  public void makeStringSkipsALeadingNullWithoutASeparator()
  {
    // The null first element is skipped, and no separator is written in front of a.
    assertEquals("a,b", StringUtil.makeString(new String[] { null, "a", "b" }, ","));
  }

  @Test
  public void toDateKeepsTheTimeAfterT()
  {
    Calendar c = Calendar.getInstance();
    // The time after the T is kept, read back as local hour 10 and second 30.
    c.setTime(StringUtil.toDate("2024-03-05T10:20:30"));
    assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
    assertEquals(30, c.get(Calendar.SECOND));
  }
}
