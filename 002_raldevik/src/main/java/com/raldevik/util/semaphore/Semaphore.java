package com.raldevik.util.semaphore;

/**
 * A lock that can be acquired and released, identified by an ID that is used to order acquisition
 *  when several locks are taken at once.
 */
public interface Semaphore {
    /**
     * Unique per lock; acquire_multiple sorts by it to get one global acquisition order.
     */
    public int getId();

    /**
     * Acquires the lock, blocking until it is available.
     */
    public boolean acquire() throws InterruptedException;

    /**
     * Releases the lock.
     */
    public void release();
}
