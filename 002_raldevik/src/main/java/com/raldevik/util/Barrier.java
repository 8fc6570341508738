package com.raldevik.util;

import java.util.HashSet;

/**
 * A barrier. This is a synchronizing utility. The intent is that it can be shared among multiple threads
 * where a number of them will not be always available.
 *
 */
public class Barrier
{
    private final Object lock    = new Object();
    /**
     * Keys are held in a set, so adding the same key twice counts as one party.
     */
    private final HashSet threads = new HashSet();
    /**
     * waiting counts arrivals in the current round and is read and written only under lock.
     */
    private int waiting                = 0;
    /**
     * generation counts completed rounds and is read and written only under lock.
     */
    private int generation             = 0;

    /**
     * Adds a thread to the barrier.  The initial barrier has no threads.
     * When doing barrier synchronization, barrier would typically call this method
     * for each thread.
     * @param key a key to identify this thread
     */
    public void add(Object key)
    {
        synchronized(lock)
        {
            threads.add(key);
        }
    }

    /**
     * Removes a thread from the barrier.  This is so that the number of threads
     * in the barrier can change dynamically
     * @param key the key to identify this thread
     */
    public void remove(Object key)
    {
        synchronized(lock)
        {
            threads.remove(key);
            if(waiting > 0 && waiting >= threads.size())
            {
                waiting = 0;
                generation++;
                lock.notifyAll();
            }
        }
    }

    /**
     * Blocks calling thread until barrier is reached, and waits until all other
     * threads in barrier are ready then notifies them
     */
    public void sync()
    {
        synchronized(lock)
        {
            // The arrival that brings waiting up to the number of keys resets the count to 0 and
            // wakes all waiters. With no keys, size is 0 and every call returns at once. Removing
            // keys lowers the target for the round in progress.
            if(++waiting >= threads.size())
            {
                // Every release writes this line to standard error.
                System.err.println("waiting=" + waiting + ",size=" + threads.size() + ",thread=" + Thread.currentThread());
                waiting = 0;
                generation++;
                lock.notifyAll();
            }
            else
            {
                int gen = generation;
                try
                {
                    while(gen == generation)
                    {
                        lock.wait();
                    }
                }
                catch(InterruptedException ex)
                {
                    if(gen == generation)
                    {
                        waiting--;
                    }
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
