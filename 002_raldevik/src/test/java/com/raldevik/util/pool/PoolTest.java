/*
 * Exercises a Pool whose policy creates at most two items and lets every item be reused. The pool
 * grows to that limit, then a timed request returns null, and returned items are handed out again
 * in the order they came back.
 */
package com.raldevik.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PoolTest
{
  static class Item implements Poolable
  {
    boolean inUse;
    public void markInUse() { inUse = true; }
    public void markIdle() { inUse = false; }
    public void destroy() { }
  }

  /** Up to two items, all reusable. */
  static class UpToTwo implements PoolablePolicy
  {
    /**
     * The limit holds even while items are out: at the null request below both items are
     * outstanding, so the total must count them.
     */
    public boolean canCreate(Pool pool) { return pool.getTotalSize() < 2; }
    public boolean canReuse(Pool pool, Poolable p) { return true; }
    public Poolable create(Pool pool) { return new Item(); }
  }

  @Test
  public void fifoHandOutGrowthToLimitAndTimedWait() throws Exception
  {
    Pool pool = new Pool(new UpToTwo());
    Poolable first = pool.getPoolable();
    Poolable second = pool.getPoolable(100);
    assertEquals(2, pool.getNumOutstanding());
    // Both items are out and the policy refuses a third, so the 50 ms wait ends with null.
    assertNull(pool.getPoolable(50));

    pool.putPoolable(second);
    pool.putPoolable(first);
    assertEquals(2, pool.getNumPooled());
    // second was put back before first, so it is handed out first.
    assertSame(second, pool.getPoolable());
    assertSame(first, pool.getPoolable(100));
    assertEquals(2, pool.getTotalSize());
  }
}
