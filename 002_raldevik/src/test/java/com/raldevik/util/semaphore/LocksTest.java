/*
 * Tests locking tools. MutexManager takes a list of mutexes in name order and holds them until
 * release_multiple. Only the owning thread may release a mutex. A ReadWriteLock lets readers share
 * it while a writer waits for the last reader, and releasing an unheld read lock throws. A Barrier
 * holds each party until all have called sync.
 */
package com.raldevik.util.semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.Barrier;
import com.raldevik.util.ReadWriteLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class LocksTest
{
  @Test
  public void multipleMutexesAreTakenInIdOrderAndHeldUntilReleased() throws Exception
  {
    MutexImp a = new MutexImp("a"), b = new MutexImp("b");
    List locks = new ArrayList(Arrays.asList(b, a));
    assertTrue(MutexManager.acquire_multiple(locks));
    // The list given as b, a is reordered in place to a, b.
    assertEquals(Arrays.asList(a, b), locks);

    AtomicBoolean got = new AtomicBoolean();
    // The attempt runs in another thread, and no_block_acquire fails at once there because this
    // thread still holds a.
    Thread other = new Thread(() -> got.set(a.no_block_acquire()));
    other.start();
    other.join();
    assertFalse(got.get());

    MutexManager.release_multiple(locks);
    other = new Thread(() -> got.set(a.no_block_acquire()));
    other.start();
    other.join();
    assertTrue(got.get());
    // An empty list yields false.
    assertFalse(MutexManager.acquire_multiple(new ArrayList()));
  }

  @Test(expected = MutexImp.OwnershipException.class)
  public void releaseByAnotherThreadIsRefused() throws Exception
  {
    MutexImp m = new MutexImp("m");
    Thread owner = new Thread(() -> m.no_block_acquire());
    owner.start();
    owner.join();
    // m is owned by the finished owner thread, so releasing it from this thread throws
    // OwnershipException.
    m.release();
  }

  @Test
  public void readersShareTheLockAndAWriterWaitsForThem() throws Exception
  {
    ReadWriteLock lock = new ReadWriteLock("rw");
    CountDownLatch reading = new CountDownLatch(1), done = new CountDownLatch(1);
    Thread reader = new Thread(() -> {
      lock.acquireForRead();
      reading.countDown();
      try { done.await(); } catch (InterruptedException e) { }
      lock.releaseRead();
    });
    reader.start();
    // Waits until the reader thread holds its read lock.
    reading.await();

    lock.acquireForRead();
    assertTrue(lock.holdsReadLock(Thread.currentThread()));
    lock.releaseRead();
    // The other thread still reads, so a non-blocking write request fails even after this thread's
    // own read is released.
    assertFalse(lock.acquireForWriteIfAvailable());

    done.countDown();
    // Blocks until the reader passes done and calls releaseRead.
    lock.acquireForWrite();
    assertTrue(lock.holdsWriteLock(Thread.currentThread()));
    lock.releaseWrite();
  }

  @Test(expected = IllegalStateException.class)
  public void releaseReadWithoutAcquireIsRefused()
  {
    new ReadWriteLock("rw").releaseRead();
  }

  @Test
  public void barrierHoldsEachPartyUntilAllArrive() throws Exception
  {
    Barrier barrier = new Barrier();
    barrier.add("main");
    barrier.add("other");
    CountDownLatch passed = new CountDownLatch(1);
    Thread other = new Thread(() -> { barrier.sync(); passed.countDown(); });
    other.start();
    // Only one of two parties has arrived, so the other thread stays blocked for the whole 200 ms.
    assertFalse(passed.await(200, TimeUnit.MILLISECONDS));
    barrier.sync();
    assertTrue(passed.await(5, TimeUnit.SECONDS));
  }
}
