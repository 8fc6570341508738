/*
 * Tests the C-style formatters. SPrintf builds text from a format and chained arg calls, with
 * flags, width, precision, hex, octal, char, percent and pointer conversions. Floating-point
 * conversions and unknown letters throw. FPrintf writes its result to a stream when end is called.
 */
package com.raldevik.util.stdio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PrintfTest
{
  @Test
  public void conversionsWithFlagsWidthAndPrecision()
  {
    SPrintf padded = new SPrintf("%-5s|%05d");
    // 3.9 given to %05d is cut to 3, and count reports the 11 characters produced.
    assertEquals("ab   |00003", padded.arg("ab").arg(3.9).toString());
    assertEquals(11, padded.count());
    assertEquals("[  42] [-42  ] [+42]", new SPrintf("[%4d] [%-5d] [%+d]").arg(42).arg(-42).arg(42).toString());
    // 255 is ff or FF, # adds the 0x prefix, and 15 in octal is 17.
    assertEquals("ff FF 0xff 17", new SPrintf("%x %X %#x %o").arg(255).arg(255).arg(255).arg(15).toString());
    assertEquals("z|abc|100%", new SPrintf("%c|%.3s|100%%").arg('z').arg("abcdef").toString());
    Object o = new Object();
    // %p prints "@0x" and the identity hash in hex, zero-padded to 17 digits to fill width 20.
    assertEquals(String.format("@0x%017x", System.identityHashCode(o)), new SPrintf("%20p").arg(o).toString());
  }

  @Test
  public void floatingPointConversionsAreRejected()
  {
    for (String format : new String[] { "%e", "%f", "%g" }) {
      try {
        new SPrintf(format).arg(1.5);
        fail(format);
      } catch (RuntimeException expected) {
      }
    }
    try {
      new SPrintf("%q").arg(1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void fprintfWritesToStream()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true);
    // end writes the formatted text, and the stream is flushed before its bytes are read.
    new FPrintf(out, "%s=%d").arg("n").arg(7).end();
    out.flush();
    assertEquals("n=7", bytes.toString());
  }
}
