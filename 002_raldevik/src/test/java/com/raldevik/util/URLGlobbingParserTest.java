/*
 * Checks URLGlobbingParser.glob, which expands {a,b} lists and [m-n] numeric ranges in a URL into
 * the full list of combinations.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class URLGlobbingParserTest
{
  @Test
  public void listAndRangeVaryEarliestFragmentSlowest()
  {
    // Two names times three numbers give six URLs, and the list, which comes first in the text,
    // changes slowest.
    assertEquals(Arrays.asList("http://site.host1.com", "http://site.host2.com", "http://site.host3.com",
                               "http://host.host1.com", "http://host.host2.com", "http://host.host3.com"),
                 URLGlobbingParser.glob("http://{site,host}.host[1-3].com"));
  }

  @Test
  public void rangeKeepsZeroPadding()
  {
    // The lower bound 001 sets a width of three digits, so 1 to 3 print as 001, 002 and 003.
    assertEquals(Arrays.asList("http://host001", "http://host002", "http://host003"),
                 URLGlobbingParser.glob("http://host[001-3]"));
  }
}
