/*
 * Exercises SimpleCache, which cannot fetch or store until it has been given strategies. The
 * helper wires a TTL fetch strategy, an LFU storage strategy with a size limit and a simple remove
 * strategy. The tests cover store, fetch, remove and flush, eviction of the least frequently used
 * entry, expiry by time to live, and the CachingException thrown when the strategies are missing.
 */
package com.raldevik.util.cache.generic.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.raldevik.util.cache.generic.CacheKey;
import com.raldevik.util.cache.generic.CacheObject;
import com.raldevik.util.cache.generic.CachingException;

import org.junit.Test;

public class SimpleCacheTest
{
  /**
   * The ttl goes to TTLFetchStrategy and the size to LFUStorageStrategy.
   */
  private static SimpleCache cache(long ttl, int size)
  {
    SimpleCache cache = new SimpleCache();
    cache.addFetchStrategy(new TTLFetchStrategy(ttl));
    cache.addStorageStrategy(new LFUStorageStrategy(size));
    cache.addRemoveStrategy(new SimpleRemoveStrategy());
    return cache;
  }

  /**
   * Unwraps the stored value, returning null when the cache finds nothing for the key.
   */
  private static Object fetch(SimpleCache cache, String key) throws CachingException
  {
    CacheObject obj = cache.fetch(new CacheKey(key));
    return obj == null ? null : obj.getObject();
  }

  @Test
  public void storeFetchRemoveFlush() throws Exception
  {
    // A ttl of -1 is used where expiry must not interfere with the test.
    SimpleCache cache = cache(-1, 10);
    cache.store(new CacheKey("a"), new CacheObject("A", "idA"));
    cache.store(new CacheKey("b"), new CacheObject("B", "idB"));
    assertEquals("A", fetch(cache, "a"));
    // Two stored entries give a current size of 2.
    assertEquals(2, cache.getCurrentSize());
    cache.remove(new CacheKey("a"));
    assertNull(fetch(cache, "a"));
    // Removing a key that is no longer cached removes nothing.
    cache.remove(new CacheKey("a"));
    assertEquals("B", fetch(cache, "b"));
    // flush empties the cache, so fetches miss and the size drops to 0.
    cache.flush();
    assertNull(fetch(cache, "b"));
    assertEquals(0, cache.getCurrentSize());
  }

  @Test
  public void evictsLeastFrequentlyUsedAtSizeLimit() throws Exception
  {
    SimpleCache cache = cache(-1, 2);
    cache.store(new CacheKey("a"), new CacheObject("A", "idA"));
    cache.store(new CacheKey("b"), new CacheObject("B", "idB"));
    fetch(cache, "a");
    fetch(cache, "a");
    // Now a has been used twice and b once.
    fetch(cache, "b");
    // Storing c at the size limit of 2 evicts b, the entry used least.
    cache.store(new CacheKey("c"), new CacheObject("C", "idC"));
    assertEquals("A", fetch(cache, "a"));
    assertNull(fetch(cache, "b"));
    assertEquals("C", fetch(cache, "c"));
  }

  @Test
  public void expiresAfterTimeToLive() throws Exception
  {
    // A ttl of 50 with size 10; the 120 ms sleep outlasts the ttl, so the fetch misses.
    SimpleCache cache = cache(50, 10);
    cache.store(new CacheKey("a"), new CacheObject("A", "idA"));
    Thread.sleep(120);
    assertNull(fetch(cache, "a"));
  }

  @Test
  public void missingStrategiesRaiseCachingException()
  {
    // With no strategies added, both fetch and store throw CachingException.
    SimpleCache cache = new SimpleCache();
    try {
      cache.fetch(new CacheKey("a"));
      fail();
    } catch (CachingException expected) {
    }
    try {
      cache.store(new CacheKey("a"), new CacheObject("A"));
      fail();
    } catch (CachingException expected) {
    }
  }
}
