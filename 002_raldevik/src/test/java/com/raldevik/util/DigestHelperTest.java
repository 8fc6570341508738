/*
 * Checks that DigestHelper.digest gives one radix-64 text for "message" as bytes or as a string, a
 * different text for "message2", and that the text decodes to the SHA-1 digest of the UTF-8 bytes.
 */
package com.raldevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class DigestHelperTest
{
  @Test
  public void digestIsRadix64OfSha1() throws Exception
  {
    byte[] data = "message".getBytes("UTF-8");
    String digest = DigestHelper.digest(data);
    assertEquals(digest, DigestHelper.digest("message"));
    assertNotEquals(digest, DigestHelper.digest("message2"));
    byte[] raw = Radix64.radix64ToBytes(digest);
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    assertArrayEquals(md.digest(data), raw);
  }
}
