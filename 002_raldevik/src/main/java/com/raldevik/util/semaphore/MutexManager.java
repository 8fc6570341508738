package com.raldevik.util.semaphore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Global utility class that assigns Semaphore IDs and provides deadlock-free acquisition and release of
 * multiple Semaphores.
 */
public final class MutexManager {
    private MutexManager() {
    }

    /**
     * Lock used to synchronize access to m_id_pool.
     */
    private static Object m_id_lock = new Object();

    /**
     * The next ID to be assigned.
     */
    private static int m_id_pool = 0;

    /**
     * @return a unique ID.
     */
    public static int createId() {
        int id;

        synchronized (m_id_lock) {
            // The increment runs under m_id_lock so two Mutexes created at once never share an ID.
            id = m_id_pool++;
        }

        return id;
    }

    /**
     * Implementation of Comparator, used for sorting Semaphores by ID.
     */
    public static class MutexComparator implements Comparator {
        public static final MutexComparator sorter = new MutexComparator();

        private MutexComparator() {
        }

        public int compare(Object a, Object b) {
            // Negative, zero or positive as a's ID is below, equal to or above b's; IDs 3 and 7
            // give -4.
            return ((Semaphore)a).getId() - ((Semaphore)b).getId();
        }

        public boolean equals(Object obj) {
            // All instances order alike, matching the constant hashCode.
            return (obj instanceof MutexComparator);
        }

        public int hashCode() {
            return 1;
        }
    }

    /**
     * This method sorts the contents of @locks by ID and then acquires the Mutexes in ascending-ID order, in order
     *  to avoid problems with deadlock.
     * @param locks A list of Semaphore objects to be acquired.
     * @return true if the locks were acquired, false if the list is empty.
     * @throws InterruptedException if interrupted while waiting for a lock
     */
    public static boolean acquire_multiple(List locks) throws InterruptedException {
        int size = locks.size();
        if (size == 0)
            return false;

        // Sorting reorders the caller's list in place.
        if (size > 1)
            Collections.sort(locks, MutexComparator.sorter);

        // Since every caller takes locks in ascending-ID order, no two threads can each hold a
        // lock the other is waiting for.
        for (int i=0; i < size; ++i) {
            Semaphore curOne = (Semaphore)locks.get(i);
            try {
                curOne.acquire();
            } catch (InterruptedException e) {
                // Give back the locks already taken, last first.
                for (int j = i - 1; j >= 0; --j)
                    ((Semaphore)locks.get(j)).release();
                throw e;
            }
        }

        return true;
    }

    /**
     * @param locks A list of Semaphore objects to be released.
     */
    public static void release_multiple(List locks) {
        int size = locks.size();
        // sort the locks into ascending ID order.
        if (size > 1)
            Collections.sort(locks, MutexComparator.sorter);

        // Loop from the last lock to the first.
        for (int i=locks.size()-1; i >= 0; --i) {
            // Get the Semaphore from the list.
            Semaphore curOne = (Semaphore)locks.get(i);
            curOne.release();
        }
    }
}
