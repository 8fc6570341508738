/*
 * Checks that UUID produces distinct version-1, time-based identifiers in the standard text form.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UUIDTest
{
  @Test
  public void uniqueTimeBasedValues()
  {
    Set seen = new HashSet();
    for (int i = 0; i < 1000; i++) {
      String s = new UUID().toString();
      // Lower-case hex with version digit 1 and a variant digit from 8 to b; the set proves that
      // none of the 1000 values repeats.
      assertTrue(s, s.matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}"));
      assertTrue(seen.add(s));
    }
    java.util.UUID parsed = java.util.UUID.fromString(new UUID().toString());
    assertEquals(1, parsed.version());
    // The timestamp counts 100 ns ticks from the Gregorian epoch. Dividing by 10000 gives
    // milliseconds, and subtracting 12219292800000 moves the count to the Unix epoch, which must
    // land within a minute of now.
    assertTrue(Math.abs(parsed.timestamp() / 10000 - 12219292800000L - System.currentTimeMillis()) < 60000);
  }
}
