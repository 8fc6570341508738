/*
 * Checks LruCache: at capacity it drops the least recently used entry, and with a time to live an
 * entry stops being found by get and containsKey once that time has passed.
 */
package com.raldevik.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruCacheTest
{
  @Test
  public void evictsLeastRecentlyUsedAtCapacity()
  {
    LruCache<String, String> cache = new LruCache<String, String>(3);
    cache.put("a", "A");
    cache.put("b", "B");
    cache.put("c", "C");
    // Reading a makes b the least recently used of the three.
    assertEquals("A", cache.get("a"));
    // The fourth entry goes past capacity 3 and evicts b.
    cache.put("d", "D");
    assertNull(cache.get("b"));
    assertEquals("A", cache.get("a"));
    assertTrue(cache.containsKey("c"));
    assertEquals(3, cache.size());
  }

  @Test
  public void expiresAfterTimeToLive() throws Exception
  {
    // Capacity 10 with a time to live of 50, which the 120 ms sleep outlasts.
    LruCache<String, String> cache = new LruCache<String, String>(10, 50);
    cache.put("a", "A");
    assertEquals("A", cache.get("a"));
    Thread.sleep(120);
    assertNull(cache.get("a"));
    assertFalse(cache.containsKey("a"));
  }
}
