/*
 * Keeps idle objects in a FIFO list and hands them out, creating new ones when the policy allows
 * and otherwise blocking until one comes back. The idle list and the counters are guarded by the
 * list's own monitor, which also serves as the wait/notify channel. A caller takes an object with
 * getPoolable, then either hands it back with putPoolable, where the policy chooses between
 * re-queueing and destroying it, or reports it with destroyed; each of those calls lowers the
 * outstanding count by one.
 */
package com.raldevik.util.pool;

import java.util.LinkedList;

public class Pool
  {
    // List<Poolable>
    private LinkedList m_items = new LinkedList();
    /**
     * Number of objects handed out and not yet given back; getTotalSize adds the idle count to it.
     */
    private int        m_outstanding;
    /**
     * Number of threads currently blocked in a wait on the idle list.
     */
    private int        m_waiting;
    private PoolablePolicy m_policy;

    public
    Pool(PoolablePolicy policy)
    {
        m_policy = policy;
    }

    public Poolable
    getPoolable()
       throws PoolException
    {
        Poolable found = null;

        while(true)
        {
            synchronized(m_items)
            {
                found = null;

                while(true)
                {
                    // An idle object is preferred over creating one; the caller waits only when
                    // none is idle and the policy refuses to create.
                    if (!m_items.isEmpty())
                        found = (Poolable)m_items.removeFirst();
                    else if (m_policy.canCreate(this))
                        found = m_policy.create(this);
                    else
                    {
                        ++m_waiting;

                        // Woken by putPoolable, destroyed or a spurious wakeup; the inner loop
                        // then retries from the top, so a waiter may find the list empty again and
                        // wait once more. An interrupt also just leads to a retry.
                        try { m_items.wait(); }
                        catch(InterruptedException ex)
                        { }

                        --m_waiting;
                        continue;
                    }

                    ++m_outstanding;
                    break;
                }
            }

            break;
        }

        // markInUse runs after the lock is released, so it does not hold up other threads taking
        // or returning objects.
        found.markInUse();

        return found;
    }

    public Poolable
    getPoolable(long waitMillis)
       throws PoolException
    {
        Poolable best = null;
        long start = System.currentTimeMillis();
        long now = start;
        // Absolute deadline: a start of 1000 with waitMillis 250 gives end 1250, and a wakeup at
        // 1100 waits at most 150 more.
        long end = start + waitMillis;

        synchronized(m_items)
        {
            while(true)
            {
                if (!m_items.isEmpty())
                    {
                    best = (Poolable)m_items.removeFirst();
                    break;
                    }

                if (m_policy.canCreate(this))
                    {
                    best = m_policy.create(this);
                    break;
                    }

                // Checked only after both take and create fail, so a waitMillis of zero or less
                // still returns an available object but never waits. This check also keeps wait
                // from ever receiving 0, which would mean waiting with no limit.
                if (now >= end)
                    break;

                ++m_waiting;

                // wait only for the remaining time
                try { m_items.wait(end - now); }
                catch(InterruptedException ex)
                { }

                --m_waiting;

                now = System.currentTimeMillis();
            }

            if (best != null)
                ++m_outstanding;
        }

        if (best != null)
            best.markInUse();

        // Null means the deadline passed while nothing was idle and the policy refused to create.
        return best;
    }

    public void
    putPoolable(Poolable p)
        throws PoolException
    {
        // the "idea" here is to not hold the pool lock while destroying
        // an object.
        boolean reusable;

        synchronized(m_items)
        {
            // canReuse is asked under the lock, so its decision sees the same counts as the
            // re-queue that follows.
            reusable = m_policy.canReuse(this, p);

            if (reusable)
            {
                --m_outstanding;
                p.markIdle();
                m_items.addLast(p);
                // Waiters are woken in both branches: a reuse adds an idle object, and a discard
                // lowers the outstanding count, which may let canCreate succeed or let
                // waitForAllOutstanding finish.
                m_items.notifyAll();
            }
            else
            {
                --m_outstanding;
                m_items.notifyAll();
            }
        }

        try
        {
            // Destruction runs after the lock is released; a PoolException from destroy reaches
            // the caller after the count has already been lowered.
            if (!reusable)
            p.destroy();
        }
        finally
        {
            p = null;
        }
    }

    /**
     * For objects the caller discarded itself instead of returning them; only the count is lowered
     * and waiters woken, and destroy is not called here.
     */
    public void
    destroyed(Poolable p)
    {
        synchronized(m_items)
        { --m_outstanding; m_items.notifyAll(); }
    }

    public int
    getNumOutstanding()
    { return m_outstanding; }

    public int
    getNumPooled()
    { return m_items.size(); }

    public int
    getTotalSize()
      { return m_outstanding + m_items.size(); }

    public void
    purge()
    {
        synchronized(m_items)
        {
            // Destroys idle objects only, leaving outstanding ones untouched; a PoolException from
            // one destroy does not stop the rest.
            while (!m_items.isEmpty())
            {
                try
                {
                    Poolable p = (Poolable)m_items.removeFirst();
                    p.destroy();
                }
                catch(PoolException ex)
                { }
            }
        }
    }

    public void
    waitForAllOutstanding()
    // blocks until all outstanding are returned to the pool. (Run purge afterwards to ensure
    // that there is no way to get to a non declared instance via the pool
    // Danger: this is potentially long running -- as in *never* if there is some nutty thread
    // that failed to return its handle to the pool...
    {
        synchronized(m_items)
        {
            while(m_outstanding > 0)
            {
                // Returns early on interrupt with the interrupt flag restored, so the caller
                // cannot assume the count reached zero.
                try { m_items.wait(); }
                catch(InterruptedException ex)
                { Thread.currentThread().interrupt(); return; }
            }
        }
    }

    public void
    waitForAllOutstandingAndPurge()
    // See comments above
    {
        synchronized(m_items)
        {
            // Unlike waitForAllOutstanding, an interrupt here is ignored and waiting continues.
            while(m_outstanding > 0)
            {
                try { m_items.wait(); }
                catch(InterruptedException ex)
                { }
            }

            // The purge runs while the lock is still held, so no object can be taken or returned
            // between the drain and the purge.
            while (!m_items.isEmpty())
            {
                try
                {
                    Poolable p = (Poolable)m_items.removeFirst();
                    p.destroy();
                }
                catch(PoolException ex)
                { }
            }
        }
    }

    @Override
    protected void
    finalize()
    { purge(); }
  }
