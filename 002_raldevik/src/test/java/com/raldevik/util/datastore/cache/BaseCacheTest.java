/*
 * Checks that BaseCache prunes by use: a put that goes past the size removes as many of the least
 * used entries as the prune count.
 */
package com.raldevik.util.datastore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseCacheTest
{
  @Test
  public void prunesLeastUsedEntriesOverSize()
  {
    BaseCache cache = new BaseCache(3);
    cache.setPruneCount(2);
    cache.put("a", "A");
    cache.put("b", "B");
    cache.put("c", "C");
    assertEquals("A", cache.get("a"));
    // Putting d goes past size 3 and prunes two: b and c were never read, a was read, and d is
    // new, so a and d remain.
    cache.put("d", "D");
    assertEquals(2, cache.size());
    assertTrue(cache.containsKey("a"));
    assertTrue(cache.containsKey("d"));
    assertFalse(cache.containsKey("b"));
  }
}
