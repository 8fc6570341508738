package com.raldevik.util;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
  * Class ReadWriteLock.
  *
  * this class provides for a cross thread read write lock.  it ensures that only one
  * thread can hold the lock at any one time, unless the lock was acquired for read only.
  * In this case, multiple threads can hold the lock at the same time, thereby "locking out"
  * any write access.
  *
  * this lock is reentrant for both read locks and write locks.  it reference counts
  * the locks per thread, so each acquire must be matched by a release;
  * releaseReadForce() and releaseWriteForce() drop all of them at once.
  *
  * This lock is PESSIMISTIC - the concept of reading locks attempts to ensure that no
  * information read at the beginning of the lock will change throughtout the lifespan of
  * the lock.  This lock supports lock escalation (for reading to writing).
  */
public class ReadWriteLock
{
	/**
	 * LGR - logger ref.
	 */
    private Logger lgr = APLogManager.getLogger("com.raldevik.util.ReadWriteLock");

    /**
     * name - name of this lock.
     */
    private String name;

    /**
     * holdingReadAccess - the number of reader threads currently holding this lock.
     */
    private int holdingReadAccess; // number of reader threads having access

    /**
     * waitingForWriteAccess - the LinkedList of threads waiting for write access, so they
     * can get in in the correct order.
     */
    private LinkedList waitingForWriteAccess; // threads waiting

    /**
     * holdingWriteAccess - the Thread reference to the thread currently holding the write lock, if
     * any.
     */
    private Thread holdingWriteAccess;

    /**
     * threadHash - hash of the Threads that hold this lock, and their reference (depth)
     *  counts.
     */
    private HashMap threadHash;

    /**
     * readWaitCount - how many times threads have had to wait to acquire for read.
     */
    private int readWaitCount;

    /**
     * writeWaitCount - how many times threads have had to wait to acquire for write.
     */
    private int writeWaitCount;

    /**
     * readAcquiredCount - how many times has a thread acquired read access.
     */
    private int readAcquiredCount;

    /**
     * writeAcquiredCount - how many times has a thread acquired write access.
     */
    private int writeAcquiredCount;

    /**
     * readReleasedCount - how many times has a thread released read access (this should equal
     * readAcquiredCount when all reads have been released).
     */
    private int readReleasedCount;

    /**
     * writeReleasedCount - how many times has a thread released write access (this should equal
     * writeAcquiredCount when all writes have been released).
     */
    private int writeReleasedCount;

    /**
     * escalationCount - how many threads have escalated from read to write.
     */
    private int escalationCount;

    /**
     * Description of the error messages, fetched with TextManager.
     */
    private static TextManager errors = Package.errors;


    /**
     * Constructor Read write lock.
     *
     * create a new read write lock, one that can only be written to by one thread, unless
     * no threads are writing, in which case multiple threads can read at any one time.
     *
     * @param name - the name of this lock
     */
    public ReadWriteLock ( String name )
    {
            this.name = name;

            // holdingReadAccess counts threads, not acquisitions: a thread holding three nested
            // read locks adds 1.
            holdingReadAccess = 0;
            // Writers queue here first-in first-out. A non-empty queue also blocks new readers, so
            // a steady stream of readers cannot starve a writer.
            waitingForWriteAccess = new LinkedList();
            threadHash = new HashMap();
    }

    /**
     * returns the number of times a reader thread had to wait to get the lock.
     */
    public int getReadWaitCount()
    { return readWaitCount; }


    /**
     * returns the number of times a thread had to escalate a locks level from read to write thereby
     * facing possible deadlock concerns.
     */
    public int getEscalationCount()
    { return escalationCount; }

    /**
     * returns the number of times a writer thread had to wait to get the lock.
     */
    public int getWriteWaitCount()
    { return writeWaitCount; }

    /**
     * returns the number of times a thread got this lock for reading.
     */
    public int getReadAcquiredCount()
    { return readAcquiredCount; }

    /**
     * returns the number of times a thread got this lock for writing.
     */
    public int getWriteAcquiredCount()
    { return writeAcquiredCount; }

    /**
     * returns the number of times a thread released read access for this lock - this should
     * equal readAcquiredCount once all read locks have been released.
     */
    public int getReadReleasedCount()
    { return readReleasedCount; }

    /**
     * returns the number of times a thread released write access for this lock - this should
     * equal writeAcquiredCount once all write locks have been released.
     */
    public int getWriteReleasedCount()
    { return writeReleasedCount; }

    /**
     * return the reference count of read locks for this lock for this thread.
     *
     * @return int - the count for read locks in this thread
     */
    public int getReadLockDepth()
    {
        int readLockDepth = 0;

        synchronized ( this )
        {
            // For a thread holding no lock, no entry is added to threadHash.
            RefCount rc = (RefCount)threadHash.get ( Thread.currentThread() );

            if (rc != null)
                readLockDepth = rc.readCount;

        } // synch: this;

        return readLockDepth;

    } // getReadLockDepth

    /**
     * return the reference count of write locks for this lock for this thread.
     *
     * @return int - the count for write locks in this thread
     */
    public int getWriteLockDepth()
    {
        int writeLockDepth = 0;

        synchronized ( this )
        {
            RefCount rc = (RefCount)threadHash.get ( Thread.currentThread() );

            if (rc != null)
                writeLockDepth = rc.writeCount;

        } // synch: this;

        return writeLockDepth;

    } // getWriteLockDepth

    /**
     * returns the depth of the given thread regarding this ReadWriteLock,
     * creating an entry for it if there is none.
     * <p>
     * Note: This method must be called within a synch block using the instance
     *  of ReadWriteLock as the object to synch on.
     * @param t - the thread to get the refCount for
     * <p>
     * @return RefCount reference for this thread.
     */
    private RefCount getRefCount(Thread t)
    {
        // Callers must hold this object's monitor, because threadHash is a plain HashMap with no
        // locking of its own.
        RefCount rc = (RefCount)threadHash.get(t);
        if (rc == null)
        {
            rc = new RefCount(t);
            threadHash.put(t, rc);
        }
        return rc;
    }

        /**
         * acquireForRead().
         *
         * adds threads to the list of threads controlling reads.  waits if any threads
         * are holding or waiting for write access.  may be called multiple times within the
         * same thread.
         */
        public void acquireForRead()
        {
            synchronized(this)
            {
                RefCount rc = getRefCount(Thread.currentThread());
                // Only the outermost read acquire of a thread not holding the write lock waits and
                // registers the thread as a reader. A
                // nested read never blocks, even with a writer queued; otherwise the writer would
                // wait for this reader and this reader for the writer.
                if ((rc.readCount == 0) && (rc.writeCount == 0))
                {    //read count is ref counted per thread
                     //increment only at the topmost level
                        while((holdingWriteAccess != null) || (waitingForWriteAccess.size() > 0))
                        {
                            // An interrupt does not end the wait; the loop tests its condition
                            // again. Readers also wait while any writer is queued, which gives
                            // writers priority.
                            try
                            {
                                    // Counts wake-ups, not acquires: a reader woken three times
                                    // before getting in adds 3.
                                    readWaitCount++;
                                    wait();
                            }
                            catch (InterruptedException e)
                            {}
                        }

                        holdingReadAccess++;

                } // if: refCount = 0

                // Every nested acquire is counted, so readAcquiredCount equals readReleasedCount
                // only once all nesting levels are released.
                rc.readCount++;
                readAcquiredCount++;

            } // synch: this
        }

        /**
         * releaseRead().
         *
         * release the read locking.  if this thread has no more read locks left, it stops
         * counting as a reader, and all waiting threads are notified.
         */
        public void releaseRead()
        {
            synchronized(this)
            {

                    RefCount rc = (RefCount)threadHash.get( Thread.currentThread());
                    // A release without a matching acquire throws IllegalStateException and
                    // changes no counts.
                    if ((rc == null) || (rc.readCount < 1))
                        throw new IllegalStateException(errors.getText("thread-doesnt-currently"));

                    rc.readCount--;

                    if (rc.readCount == 0)
                    {
                            // The reader slot, held only while not writing, is given up only
                            // when the last nested read lock goes.
                            if (rc.writeCount == 0)
                                holdingReadAccess--;
                            // The entry is kept while the thread still holds the write lock,
                            // because releaseWrite reads its readCount.
                            if (rc.writeCount == 0)
                            {
                                // if we no longer have any write locks and
                                // if in decrementing the readCount we hit 0, then
                                // remove this refCnt from the hash
                                threadHash.remove(Thread.currentThread());
                            }

                            // Wakes both readers and writers. Each rechecks its own loop
                            // condition, so extra wake-ups are harmless.
                            notifyAll();
                    }

                    readReleasedCount++;

            } // synch: this
        }

        /**
         * acquireForWrite().
         *
         * aqcuire this lock for writing.  waits if any other threads are reading or
         * writing.
         */
        public void acquireForWrite()
        {
            acquireForWriteInternal (true);

        } // acquireForWrite


        /**
         * acquire the lock for writing, and do not wait if it is not available
         * to be locked for write.
         *
         * @return boolean - TRUE if we locked this for write,
         *  FALSE if it is not available.
         */
        public boolean acquireForWriteIfAvailable()
        {
            return acquireForWriteInternal (false);

        } // acquireForWriteIfAvailable

        /**
         * acquireForWriteInternal().
         *
         * internal method to acquire this lock for writing.  waits if any other threads are
         * reading or writing.  this method needs to know whether to wait or not in the event
         * that the lock is not available.  handles lock escalation internally.
         *
         * @param waitIfNotAvailable - boolean FLAG if we should wait if we cannot
         *  get the lock for writing immediately.
         * @return boolean - TRUE if the lock was a) already locked for write and reentrant,
         *  b) escalated from a read lock to a write lock, or c) locked for write - in any event,
         *  TRUE means we have a write lock.  FALSE if we could not lock for write.
         */
        private boolean acquireForWriteInternal ( boolean waitIfNotAvailable )
        {
            synchronized(this)
            {

                // get the refCnt for this thread
                RefCount rc = getRefCount(Thread.currentThread());

                //a big lock -  increase the count only at the topmost level
                if (rc.writeCount == 0)
                {
                    // Without waiting, give up when another thread holds or is queued for the
                    // write lock, or when other threads read, since the write lock would then
                    // have to wait for them.
                    if (! waitIfNotAvailable)
                    {
                        // we may not wait, so give up if someone holds or waits for the
                        // write lock, or if other threads read.
                        if ((null == holdingWriteAccess) && (0 == waitingForWriteAccess.size()))
                        {
                            if (this.holdingReadAccess > ((rc.readCount > 0) ? 1 : 0))
                                return false;
                        }
                        else
                            return false;
                    }

                    // Escalation gives up this thread's reader slot but keeps rc.readCount. Giving
                    // up the slot lets two escalating readers proceed one after the other, instead
                    // of each waiting for the other's read lock.
                    if (rc.readCount > 0)
                    {
                        // since we want to "escalate" from a read lock to a write lock, we need to
                        // release the read lock and immediately grab the write lock
                        escalationCount++;
                        holdingReadAccess--;
                        // If this was the last reader, wake any writer queued ahead. Such a writer
                        // gets the lock first, so data read before escalation may have changed by
                        // the time this method returns.
                        if (0 == holdingReadAccess)
                            notifyAll();

                    } // if: we presently hold a read lock on this thread

                    // we need to get on the waiting queue for the monitor on this class if
                    // someone else holds or wants the lock
                    if ((holdingWriteAccess != null) || (holdingReadAccess != 0) || (waitingForWriteAccess.size() != 0))
                    {
                        // Joining at the back keeps write access in arrival order.
                        waitingForWriteAccess.addLast(Thread.currentThread());

                        // Waits until no thread writes or reads and this thread is at the head of
                        // the queue.
                        while((holdingWriteAccess != null) || (holdingReadAccess > 0) ||
                            (waitingForWriteAccess.getFirst() != Thread.currentThread()))
                        {
                            try
                            {
                                // Counts wake-ups, as readWaitCount does.
                                writeWaitCount++;
                                wait();
                            }
                            catch (InterruptedException e)
                            {}
                        }

                        // This thread is the head at this point, so only the head is removed.
                        waitingForWriteAccess.remove(Thread.currentThread());
                        holdingWriteAccess = Thread.currentThread();
                    }
                    else
                    {
                        // we are the only ones who want the write lock and noone is reading
                        holdingWriteAccess = Thread.currentThread();

                    } // if: is someone else trying to read/write

                } // if: we dont have any locks presently (refCount of 0)

                // A thread already holding the write lock skips every check and only deepens its
                // count.
                rc.writeCount++;
                writeAcquiredCount++;

                return true;

            } // synch: this;

        } // acquireForWriteInternal




        /**
         * releaseWrite().
         *
         * release the lock.  notify all listeners.
         */
        public void releaseWrite()
        {
            synchronized(this)
            {
                    RefCount rc = (RefCount)threadHash.get(Thread.currentThread());
                    if ((rc == null) || (rc.writeCount < 1))
                        throw new IllegalStateException(errors.getText("thread-doesnt-currently2"));

                    rc.writeCount--;
                    if (rc.writeCount == 0)
                    {
                            // Ownership ends only with the outermost write release.
                            holdingWriteAccess = null;
                            if (rc.readCount > 0)
                            {
                                // if we do have read locks still, then we will return
                                // to reading access and not release the lock
                                this.holdingReadAccess++;
                            }
                            else
                            {
                                // if we no longer have any read locks and
                                // if in decrementing the writeCount we hit 0, then
                                // remove this refCnt from the hash
                                threadHash.remove(Thread.currentThread());
                            }

                            // Wakes queued writers and the readers this writer held off.
                            notifyAll();
                    }

                    writeReleasedCount++;

            } // synch: this

        } // releaseWrite


        /**
         * force the releasing of the read lock by this thread - releases ALL locks even if
         * they exist in different nested brackets.
         */
        public void releaseReadForce()
        {
            synchronized(this)
            {
                // Uses get() rather than getRefCount(), so a thread holding nothing leaves
                // threadHash unchanged.
                RefCount rc = (RefCount)threadHash.get(Thread.currentThread());

                if (rc == null)
                    return; // if there is no lock held

                if (rc.readCount > 0)
                {
                    // count all but one of the nested locks as released here;
                    // releaseRead() releases and counts the last one
                    readReleasedCount += (rc.readCount - 1);
                    // Leaving one level lets releaseRead run its last-level path exactly once.
                    // Example: readCount 3 adds 2 here and releaseRead adds 1, so
                    // readReleasedCount grows by 3. The nested call works because Java monitors
                    // are reentrant.
                    rc.readCount = 1;

                    this.releaseRead();
                }

            } // synch: this;

        } // releaseReadForce

        /**
         * force the releasing of the write lock by this thread - releases ALL locks even if
         * they exist in different nested brackets.
         */
        public void releaseWriteForce()
        {
            synchronized(this)
            {
                RefCount rc = (RefCount)threadHash.get(Thread.currentThread());

                if (rc == null)
                    return; // if there is no lock held

                if (rc.writeCount > 0)
                {
                    // for explanation of THis logic see same comment in releaseReadForce
                            writeReleasedCount += (rc.writeCount - 1);
                    // releaseWrite then ends ownership and gives back any reader slot taken on
                    // escalation.
                    rc.writeCount = 1;

                    this.releaseWrite();
                }

            } // synch: this;

        } // releaseWriteForce


        /**
         * method to tell if the Thread t holds a write lock in this ReadWriteLock object.
         * <p>
         * Use this method to check if a thread owns a "commit" level write lock.
         * <p>
         * @param the Thread to check.
         * <p>
         * @return true if t holds a write lock, false otherwise.
         */
        public boolean holdsWriteLock(Thread t)
        {
            synchronized(this)
            {
                // Only the current holder counts; a thread still queued for write gets false.
                if(holdingWriteAccess == null)
                {
                    return false;
                }
                if(holdingWriteAccess.equals(t))
                {
                    return true;
                }

                return false;

            } // synch: this;

        } // holdsWriteLock

        /**
         * method to tell if the Thread t holds a read lock in this ReadWriteLock object.
         * <p>
         * @param the Thread to check.
         * <p>
         * @return true if t holds a read lock, false otherwise.
         */
        public boolean holdsReadLock(Thread t)
        {
            synchronized(this)
            {
                // rc.readCount stays above zero after escalation, so a thread holding the write
                // lock it escalated to also reports a read lock.
                RefCount rc = (RefCount)threadHash.get(t);
                if ((rc) != null && (rc.readCount > 0))
                    return true;

                return false;
            } // synch: this

        } // holdsReadLock


        /**
         * method getName.
         * <p>
         * @return the name of this lock.
         */
        public String getName()
        {
                return name;
        }


        /**
         * toString()
         *
         */
        public String toString()
        {
            return "ReadWriteLock '" + this.name + "'";

        } // toString


        /**
         * Class RefCount - reference counting class for this
         *  ReferenceCountObject for use in maintaining
         *  the hash of threads mapping to RefCount objects.
         */
        class RefCount
        {
            /**
             * Entries are found through threadHash keyed by the thread; key records that same
             * thread.
             */
            Thread key;
            int readCount;
            int writeCount;
    
            /**
             * RefCount, ctor.
             * <p>
             * Takes a Thread as param and uses as the map hash key 
             *  for this RefCount object.
             * <p>
             * @param Thread to use as the map key for this RefCount.
             */
            RefCount (Thread t)
            {
                key = t; 
            }
        }

}
