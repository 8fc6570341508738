/*
 * Exercises ThreadPool and CallbackScheduler. ThreadPool runs queued tasks, each with its
 * argument, on between a minimum and a maximum number of worker threads, and refuses new work once
 * cancelled. CallbackScheduler calls a callback once or repeatedly and can drop a deferred call
 * when a new one supersedes it. The tests wait on latches with timeouts, so a slow machine delays
 * them rather than failing them.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ThreadPoolTest
{
  @Test
  public void queuedWorkRunsOnWorkersThenThePoolShutsDown() throws Exception
  {
    // Between 1 and 3 workers, so the five tasks share at most three threads.
    ThreadPool pool = new ThreadPool("pool", false, 1, 3);
    CountDownLatch ran = new CountDownLatch(5);
    List args = new CopyOnWriteArrayList();
    for (int i = 0; i < 5; i++)
      pool.queueTask(arg -> { args.add(arg); ran.countDown(); }, Integer.valueOf(i));
    assertTrue(ran.await(5, TimeUnit.SECONDS));
    assertEquals(5, args.size());

    pool.cancel(true);
    // CANCELED until a worker reaches the queued cancellation, then SHUT_DOWN
    assertTrue(pool.getStatus() != ThreadPool.ACTIVE);
    try
    {
      // A cancelled pool throws IllegalStateException for new work.
      pool.queueTask(arg -> { }, null);
      throw new AssertionError("queued after cancel");
    }
    catch (IllegalStateException expected)
    {
    }

    // A permanent worker demoted while waiting leaves no idle worker behind: new work still runs.
    ThreadPool shrunk = new ThreadPool("shrunk", false, 1, 1);
    // Gives the single permanent worker time to reach its wait before the resize.
    Thread.sleep(200);
    shrunk.resize(0, 1);
    Thread.sleep(200);
    CountDownLatch late = new CountDownLatch(1);
    // New work after the demotion must still find or start a worker before the five-second
    // timeout.
    shrunk.queueTask(arg -> late.countDown(), null);
    assertTrue(late.await(5, TimeUnit.SECONDS));
    shrunk.cancel(true);
  }

  @Test(expected = IllegalArgumentException.class)
  public void minimumAboveMaximumIsRefused()
  {
    // A minimum of 3 above a maximum of 2 is refused.
    new ThreadPool("bad", false, 3, 2);
  }

  @Test
  public void schedulerRunsOnceLaterAndRepeatedlyUntilCancelled() throws Exception
  {
    CallbackScheduler scheduler = new CallbackScheduler("sched");
    CountDownLatch once = new CountDownLatch(1), repeated = new CountDownLatch(3);
    // Both calls pass negative delays, and the tests only rely on the callbacks arriving within
    // five seconds.
    scheduler.scheduleLater(new CallbackScheduler.CallbackBase() {
      public void atOnce(Object o) { once.countDown(); }
    }, null, -50);
    scheduler.schedule(new CallbackScheduler.CallbackBase() {
      public void onInterval(Object o) { repeated.countDown(); }
    }, null, -20);
    assertTrue(once.await(5, TimeUnit.SECONDS));
    // The repeated latch needs three onInterval calls, so the callback has to recur.
    assertTrue(repeated.await(5, TimeUnit.SECONDS));

    scheduler.join(5000);
    assertTrue(scheduler.isCanceled());
    try
    {
      // After the join, the scheduler reports itself cancelled and scheduling throws a
      // RuntimeException.
      scheduler.schedule(new CallbackScheduler.CallbackBase() { }, null);
      throw new AssertionError("scheduled after cancel");
    }
    catch (RuntimeException expected)
    {
    }
  }

  @Test
  public void anAtOnceRunSupersedesAPendingDeferredOne() throws Exception
  {
    CallbackScheduler scheduler = new CallbackScheduler("sched");
    List runs = new CopyOnWriteArrayList();
    CountDownLatch ran = new CountDownLatch(1);
    CallbackScheduler.Callback cb = new CallbackScheduler.CallbackBase() {
      public void atOnce(Object o) { runs.add(o); ran.countDown(); }
      // Returning true lets the run with "now" cancel the deferred run with "later".
      public boolean shouldCancel(Object deferred, Object now) { return true; }
    };
    scheduler.scheduleLater(cb, "later", -300);
    scheduler.schedule(cb, "now");
    assertTrue(ran.await(5, TimeUnit.SECONDS));
    // Waits well past the deferred delay, so a "later" run that survived would have been recorded.
    Thread.sleep(500);
    assertEquals(List.of("now"), runs);
    scheduler.cancel();
    assertFalse(runs.contains("later"));
  }
}
