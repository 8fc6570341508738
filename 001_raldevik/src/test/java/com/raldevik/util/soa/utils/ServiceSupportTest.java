/*
 * Tests the backoff of BackoffRetryHandler and how URLProcessor.getRelativeURL finds a path under
 * a base URL.
 */
package com.raldevik.util.soa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The helpers that generated services and proxies call at run time. */
public class ServiceSupportTest
{
  @Test
  public void backoffRetriesUntilTheLastTryWithGrowingCappedSleeps()
  {
    // The assertions expect sleeps totalling at least 110 ms over tries 1 to 3 (20, 40, then 50),
    // no retry at try 4, and a retry still granted at try 100 when the first argument is 0.
    BackoffRetryHandler handler = new BackoffRetryHandler(4, 20, 50);
    long start = System.nanoTime();
    assertTrue(handler.retry(null, null, 1));
    assertTrue(handler.retry(null, null, 2));
    assertTrue(handler.retry(null, null, 3));
    long slept = (System.nanoTime() - start) / 1000000;
    assertTrue(String.valueOf(slept), slept >= 20 + 40 + 50);
    assertFalse(handler.retry(null, null, 4));
    assertTrue(new BackoffRetryHandler(0, 1).retry(null, null, 100));
  }

  @Test(expected = IllegalArgumentException.class)
  public void aSleepOfZeroIsRefused()
  {
    new BackoffRetryHandler(3, 0);
  }

  @Test
  public void relativeUrlsAreFoundUnderTheirBase()
  {
    // A doubled trailing slash on the base and a different scheme case or explicit port 80 still
    // match; a base that ends mid-segment, or a URL equal to the base, gives null.
    assertEquals("svc/quotes", URLProcessor.getRelativeURL("http://h:80/app//", "http://h:80/app/svc/quotes"));
    assertEquals("svc", URLProcessor.getRelativeURL("HTTP://h/app", "http://h:80/app/svc"));
    assertNull(URLProcessor.getRelativeURL("http://h/app", "http://h/application/svc"));
    assertNull(URLProcessor.getRelativeURL("http://h/app", "http://h/app"));
  }
}
