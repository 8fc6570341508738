package com.raldevik.util.semaphore;

import java.text.MessageFormat;

/**
 * A mutual exclusion lock that may be used to simultaneously protect shared data from concurrent access in
 *  multi-threaded applications. Mutex objects have two detectable states - locked and unlocked. When an object's
 *  acquire() method is called, it changes from the unlocked state to the locked state. No other thread can complete
 *  acquisition until the mutex is released via the release() method. This means that any threads waiting for the mutex
 *  will either block or return immediately until it becomes available.
 *
 * Mutex objects can be recursively locked multiple times by the same thread. MutexManager contains functionality
 *  for locking and unlocking multiple Semaphore objects in ascending ID order to avoid deadlock.
 *
 * This Mutex implementation also implements ownership, so that only the thread that is holding the Mutex is allowed to
 *  modify its state. An attempt to release a Mutex by any thread that does not currently own it will result in an
 *  exception. The Semaphore interface does not implement ownership.
 */
public class MutexImp implements Semaphore {
    /**
     * The thread that is currently holding the Mutex. If this is null, the Mutex is currently unlocked.
     */
    private Thread	m_owner = null;

    /**
     * The number of times the owning thread currently holds this Mutex. This is incremented by each successful
     *  acquisition and decremented by release(); when it drops to zero the Mutex is unlocked.
     */
    private int	m_lockCount = 0;

    /**
     * This Mutex's unique ID, used to order acquisition of multiple locks.
     */
    private final int m_id = MutexManager.createId();

    /**
     * for debugging purposes only
     */
    private String m_name;

    public MutexImp(String name) {
        m_name = name;
    }

    /**
     * @return the Mutex's ID
     */
    public int getId() {
        return m_id;
    }

    public synchronized boolean acquire() throws InterruptedException {
        while (!no_block_acquire()) {
            // wait releases this object's monitor so that the owner can enter release(); the loop
            // rechecks after every wakeup because another thread may have taken the Mutex first.
            wait(Long.MAX_VALUE);
        }
        return true;
    }

    /**
     * Returns false at once when another thread owns the Mutex; a repeat call by the owner only
     * raises the hold count.
     */
    public synchronized boolean no_block_acquire() {
        if (m_owner == null) {
            m_owner = Thread.currentThread();
            m_lockCount = 1;

            return true;
        } else if (m_owner == Thread.currentThread()) {
            ++m_lockCount;

            return true;
        } else
            return false;
    }

    public synchronized void release() {
        // Also throws when the Mutex is unlocked, since m_owner is then null.
        if (m_owner != Thread.currentThread()) {
            throw new OwnershipException();
        }

        // Only the last release of a recursive hold unlocks; after two acquires, the first release
        // leaves lockCount 1 and the owner unchanged.
        if (--m_lockCount <= 0) {
            m_owner = null;
            // Wakes one thread blocked in acquire(); it must still win the recheck in
            // no_block_acquire().
            notify();
        }
    }

    public synchronized String toString() {
        return MessageFormat.format("Mutex:{0}, ID:{1}, Owner:{2}, lockCount:{3}",
                new Object[] {m_name, new Integer(m_id), m_owner, new Integer(m_lockCount)});
    }

    // exception thrown when a thread tries to release a mutex that it
    // doesn't own.
    public static class OwnershipException extends RuntimeException {
        public OwnershipException() {
            super("Thread calling release() doesn't own Mutex");
        }
    }
}
