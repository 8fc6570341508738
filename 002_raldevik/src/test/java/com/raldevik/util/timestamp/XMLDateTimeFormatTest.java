/*
 * Tests XMLDateTimeFormat on dateTime values with and without fractional seconds, with an offset,
 * with Z or with no zone, and on date-only values. A parsed ScheduleDate keeps the zone that was
 * written, and a dateTime without a zone is read in the default zone. Text that is not a date
 * gives null.
 */
package com.raldevik.util.timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;

public class XMLDateTimeFormatTest
{
  private static final long T = 1395626412123L; // 2014-03-24T02:00:12.123Z

  @Test
  public void formatAndParseTheThreeFormsWithAndWithoutZone()
  {
    XMLDateTimeFormat f = new XMLDateTimeFormat();
    ScheduleDate utc = new ScheduleDate(T, TimeZone.getTimeZone("GMT"));
    assertEquals(T, f.parse(f.simpleFormat(utc)).getTime());

    ScheduleDate full = (ScheduleDate) f.parse("2014-03-24T02:00:12.123Z");
    assertEquals(T, full.getTime());
    ScheduleDate zoned = (ScheduleDate) f.parse("2014-03-24T04:00:12+02:00");
    // 04:00:12 at +02:00 is 02:00:12 UTC, which is T less 123 ms because no fraction is given.
    assertEquals(T - 123, zoned.getTime());
    assertEquals(2 * 3600 * 1000, zoned.getTimeZone().getRawOffset());
    // ".5" is 500 ms, so the instant is T − 123 + 500.
    assertEquals(T - 123 + 500, f.parse("2014-03-24T02:00:12.5Z").getTime());

    TimeZone local = TimeZone.getDefault();
    try {
      TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
      XMLDateTimeFormat inLocal = new XMLDateTimeFormat();
      // With no zone the time is read at GMT+5, so the instant falls five hours before the same
      // clock time in UTC.
      assertEquals(T - 5 * 3600 * 1000, inLocal.parse("2014-03-24T02:00:12.123").getTime());
      // A date-only value keeps its zone, whatever the default zone.
      assertEquals(1395619200000L, inLocal.parse("2014-03-24Z").getTime());
      ScheduleDate dateOnly = (ScheduleDate) inLocal.parse("2014-03-24-02:00");
      // Midnight at −02:00 is 02:00 UTC, two hours after the Z value.
      assertEquals(1395619200000L + 2 * 3600 * 1000, dateOnly.getTime());
      assertEquals(-2 * 3600 * 1000, dateOnly.getTimeZone().getRawOffset());
    } finally {
      // Restores the default zone so later tests see the original one.
      TimeZone.setDefault(local);
    }
    assertNull(f.parse("not a date"));
  }
}
