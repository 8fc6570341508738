package com.raldevik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest
{
  @Test
  public void urlEncodeDecodeRoundTrip()
  {
    String text = "a b/c?d=\u00e9&f+g";
    String enc = StringUtil.urlEncode(text);
    assertEquals("a%20b%2Fc%3Fd%3D%C3%A9%26f%2Bg", enc);
    assertEquals(text, StringUtil.urlDecode(enc));
  }
}
