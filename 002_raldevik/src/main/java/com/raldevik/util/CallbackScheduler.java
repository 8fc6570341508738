package com.raldevik.util;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs callbacks on one daemon Timer thread: once as soon as possible, once after a delay, or
 * repeatedly. Each run updates the active count under scheduleLock so that pause() and join() can
 * wait for quiescence.
 */
public class CallbackScheduler {
    private static final String CLASS_NAME = "com.raldevik.util.CallbackScheduler";
    private static Logger logger = APLogManager.getLogger(CLASS_NAME);
    protected final Object scheduleLock;
    private final Timer timer;
    /**
     * Number of Task runs between beforeCall and afterCall. Guarded by scheduleLock, which is
     * notified when the count drops to zero.
     */
    private int active;
    /**
     * Guarded by its own monitor, not scheduleLock. Holds tasks from schedule(toCall, o) until an
     * AtOnceTaskRunner takes them.
     */
    private LinkedList/*<Task>*/ atOnceQueue;
    /**
     * Tasks from scheduleLater, in scheduling order. Guarded by its own monitor. A later
     * schedule(toCall, o) may cancel entries here.
     */
    private LinkedList/*<Task>*/ deferredQueue;
    // Volatile cause it's read outside of the scheduleLock
    private volatile boolean cancelled;
    // Our text manager
    private static TextManager errors = Package.errors;

    private boolean paused;
    /**
     * Longest single run observed, in milliseconds. It only ever grows.
     */
    private long maxExecutionTime;

    // Minimum time, in milliseconds, that pause() waits for running tasks to complete
    private final long FIXED_PAUSE_TIME = 10000L;
        
    /** Create a scheduler backed by a daemon timer thread with the given name. */
    public CallbackScheduler(String name) {
        scheduleLock = new Object();
        timer = new Timer(name, true);
        atOnceQueue = new LinkedList();
        deferredQueue = new LinkedList();
    }

    /** Tests if this CallbackScheduler is currently paused and eventually quiescent */
    public boolean isPaused() {
        boolean paused;
        synchronized (scheduleLock) {
            paused = this.paused;
        }
        return paused;
    }
    
    /**
     * Sets paused so that runs starting afterwards return without calling back, then waits for
     * runs already in progress. If some are still running after the wait it throws, and the
     * scheduler stays paused.
     */
    public void pause() throws Exception {
        long delayWaitTime;
        synchronized (scheduleLock) {
            paused = true;
            // Waits at least FIXED_PAUSE_TIME. A 3000 ms longest run gives 10000; a 25000 ms one
            // gives 25000.
            delayWaitTime = (maxExecutionTime < FIXED_PAUSE_TIME) ? FIXED_PAUSE_TIME : maxExecutionTime;
        }
        waitForCompletion(delayWaitTime);
        if (getOutstandingTasks() > 0) {
            throw new IllegalStateException("All timer tasks could not be quiesced in " +
            delayWaitTime + " millisecs time");
        }
    }
    
    public void resume() {
        synchronized (scheduleLock) {
            paused = false;
        }
    }
    
    public long updateMaxExecutionTime(long delay) {
        long maxExecutionTime;
        synchronized (scheduleLock) {
            // Zero or negative durations are ignored, so the maximum never shrinks.
            if (0L < delay) {
                this.maxExecutionTime = this.maxExecutionTime > delay ? this.maxExecutionTime : delay;
            }
            maxExecutionTime = this.maxExecutionTime;
        }
        return maxExecutionTime;
    }
    
    /** Number of tasks currently in execution. */
    public int getOutstandingTasks() {
        int active;
        synchronized (scheduleLock) {
            active = this.active;
        }
        return active;
    }
    
    /** Schedules a task to be run <em>ASAP</em> (at the head of the queue.)
     * Does its best to run the task immediately, but may not
     * have any impact if there is currently a task running...
     *
     * @param toCall the Callback to invoke.  MUST be non-<code>null</code>.
     * @param o the Object to pass when invoking the callback (may be <code>null</code>)
     */
    public void schedule(Callback toCall, Object o) {
        TimerTask task;
        // sync the atOnceQueue = race condition with atOnceTaskRunner here
        task = createTask(toCall, o, true);
        // Queued before the runner is scheduled so the runner always has something to find. Any
        // runner may take it, though.
        synchronized (atOnceQueue) {
            atOnceQueue.addLast(task);
        }

        // sync the deferredQueue = race condition with Task here
        synchronized (deferredQueue) {
            Iterator dqIter = deferredQueue.iterator();
            while (dqIter.hasNext()) {
                Task deferredTask = (Task)dqIter.next();
                // Deferred tasks for the same callback instance (by identity) that the callback
                // says are superseded by o are cancelled and dropped.
                if (deferredTask.getCallback() == toCall && toCall.shouldCancel(deferredTask.getCallbackArg(), o)) {
                    deferredTask.cancel();  // flags it for not running
                    dqIter.remove();  // no use checking it again in iterator
                }
            }
        }

        // create and schedule a timer task to run the head of the 'at once' queue
        try {
            // A new runner for each call. Each runner drains the whole queue, so a later runner
            // may find it already empty.
            timer.schedule(new AtOnceTaskRunner(), 0);
        } catch (IllegalStateException ise) {
            String m = "Timer has become damaged and can no longer be used";
            if (logger != null) {
                logger.severe(m + "\n" + ise.getMessage() + "\n" +
                    StackTrace.getStackTrace(ise));
            }
            throw new RuntimeException(m, ise);
        }
    }
                
    /** Schedules a task to be run once after <code>delay</code> seconds
     * (a negative <code>delay</code> is taken as milliseconds).
     *
     * @param toCall the Callback to invoke.  MUST be non-<code>null</code>.
     * @param o the Object to pass when invoking the callback (may be <code>null</code>)
     */
    public Interval scheduleLater(Callback toCall, Object o, long delay) {
        // Positive values are seconds, negative values are milliseconds. 5 gives 5000 ms, -250
        // gives 250 ms, and 0 runs at once.
        long millis = delay < 0 ? 0 - delay : 1000 * delay; // millis
        Task task;
        
        // A once-task, so running it goes through shouldRun and atOnce, the same as
        // schedule(toCall, o).
        task = createTask(toCall, o, true);
        try {
            timer.schedule(task, millis);
        } catch (IllegalStateException ise) {
            String m = "Timer has become damaged and can no longer be used";
            if (logger != null) {
                logger.severe(m + "\n" + ise.getMessage() + "\n" +
                    StackTrace.getStackTrace(ise));
            }
            throw new RuntimeException(m, ise);
        }
        // sync the deferredQueue = race condition with Task
        synchronized (deferredQueue) {
            // Recorded only after the timer has accepted it, so that schedule(toCall, o) can
            // cancel it.
            deferredQueue.addLast(task);
        }
        
        // Any millisecond delay is reported as 1 second.
        return new Interval(task, delay < 0 ? 1 : delay);
    }
        
    /**
     * Schedule the specified callback for repeated notification at <code>intvl</code>,
     * in seconds (a negative <code>intvl</code> is taken as milliseconds),
     * the first notification following after one interval.
     */
    public Interval schedule(Callback toCall, Object o, long intvl) {
        // The same conversion as scheduleLater. 2 gives a 2000 ms period, and the first run comes
        // after one period. 0 makes Timer reject the zero period with IllegalArgumentException.
        long millis = intvl < 0 ? 0 - intvl : 1000 * intvl; // millis
        Task task;
        task = createTask(toCall, o, false);
        try {
            timer.schedule(task, millis, millis);
        } catch (IllegalStateException ise) {
            String m = "Timer has become damaged and can no longer be used";
            if (logger != null) {
                logger.severe(m + "\n" + ise.getMessage() + "\n" +
                    StackTrace.getStackTrace(ise));
            }
            throw new RuntimeException(m, ise);
        }
        // Keeps the raw value, which is negative for milliseconds.
        return new Interval(task, intvl);
    }

      
    /**
     * taskId is not used.
     */
    public Interval schedule(String taskId, Callback toCall, Object o, long intvl) {
        return schedule(toCall, o, intvl);
    }
    

    /**
     * Cancels the old task and always creates a repeating task with the same callback and
     * argument, even if the old task was a once-task.
     */
    public Interval reschedule(Interval existingTask, long newIntvl) {
        Task task = existingTask.getTask();
        existingTask.cancel();
        return schedule(task.getCallback(), task.getCallbackArg(), newIntvl);
    }
    
    /** create a task that will notify the supplied callback. */
    protected Task createTask(Callback toCall, Object o, boolean isOnce) {
        if (toCall == null) {
            throw new IllegalStateException(
                "Must provide a non-null callback handler when scheduling a task.");
        }
        
        return new Task(this, toCall, o, isOnce);
    }
    
    /**
     * cancel the Timer, disallowing any future scheduled Tasks, and terminating the Timer's run loop.
     */
    public void cancel() {
        synchronized (scheduleLock) {
            cancelled = true;
        }
        // Called outside the lock. A run already in progress is not interrupted, and later
        // schedule calls throw RuntimeException.
        timer.cancel();
    }
    
    public boolean isCanceled() {
        boolean cancelled;
        synchronized (scheduleLock) {
            cancelled = this.cancelled;
        }
        return cancelled;
    }
    
    /** Cancel the Timer, then wait for running tasks to complete. */
    public void join() {
        // 0 means wait with no time limit.
        join(0l);
    }

    /** Cancel the Timer, then wait for running tasks to complete
     * (or the <code>maxWait</code> has elapsed). */
    public void join(long maxWait) {
        cancel();
        waitForCompletion(maxWait);
    }

    private void waitForCompletion(long timeout) {
        if (logger != null  &&  logger.isLoggable(Level.ALL)) {
            logger.log(Level.ALL, "waiting for callback completion for {0} millis",
                Long.toString(timeout));
        }
        long now = System.currentTimeMillis();
        long end = now + timeout;
        synchronized (scheduleLock) {
            while(active > 0) {
                try {
                    // wait releases scheduleLock so afterCall can decrement active and notify. The
                    // loop re-checks active after every wake-up.
                    scheduleLock.wait(end - now);
                } catch(InterruptedException e) {
                    // keep the interrupt status for the caller and stop waiting
                    Thread.currentThread().interrupt();
                    break;
                }
                if (timeout <= 0) {
                    continue;
                } else {
                    now = System.currentTimeMillis();
                    // The remaining time shrinks each pass. With a timeout of 10000 and a wake-up
                    // after 4000, it waits at most 6000 more.
                    if (now >= end) break;
                }
            }
        }
    }
    
    /** Callback invoked by the tasks of this scheduler.
     */
    public interface Callback {
        /* Returning RUN_NOW from shouldRun runs the task; another positive value delays it by that many seconds, a negative one by that many milliseconds */
        public final int RUN_NOW = 0;
        /* Returning DONT_RUN from shouldRun disables running of that atOnce task */
        public final int DONT_RUN = Integer.MIN_VALUE;

        public String getId();

        /* Task was scheduled to run ASAP (at once) */
        public void atOnce(Object arg);
        
        /* Task was scheduled to run on a regular basis (repeatedly) */
        public void onInterval(Object arg);
        
        /* Task was scheduled to run ASAP (at once) need to run? (return RUN_NOW if true) */
        public int shouldRun(Object arg, Task[] atOnceScheduled);

        // function run on deferred task (one scheduled to run later) to see if it cancels atOnce
        public boolean shouldCancel(Object argForDeferredTaskCallback, Object argForOtherClass);
    }
    
    /**
     * One TimerTask per scheduled callback. isOnce chooses between shouldRun/atOnce and
     * onInterval.
     */
    public static class Task extends TimerTask {
        protected final CallbackScheduler owner;
        private final Callback toCall;
        private final Object arg;
        private final boolean isOnce;
        /**
         * An empty array, used only to type the result of toArray.
         */
        private static final Task[] taskArrayTemplate = new Task[0];
        private long beginTime;
            
        /** Create a Task that dispatches to the specified callback. */
        protected Task(CallbackScheduler owningScheduler, Callback call, Object param, boolean once) {
            if (owningScheduler == null) {
                throw new IllegalArgumentException(errors.getText("owningScheduler-was-null"));
            }
            if (call == null) {
                throw new IllegalArgumentException(errors.getText("call-was-null"));
            }
            
            owner = owningScheduler;
            toCall = call;
            arg = param;
            isOnce = once;
        }
        
        protected void beforeCall() {
            beginTime = System.currentTimeMillis();
            // The increment is made under scheduleLock so waitForCompletion sees it.
            synchronized(owner.scheduleLock) {
                owner.active++;
            }
        }

        
        protected void afterCall() {
            synchronized(owner.scheduleLock) {
                owner.active--;
                // Wakes every pause() or join() waiter once nothing is running.
                if (owner.active <= 0) owner.scheduleLock.notifyAll();
            }
            // Called outside scheduleLock, since updateMaxExecutionTime takes the lock itself.
            owner.updateMaxExecutionTime(System.currentTimeMillis() - beginTime);
        }

        public void run() {
            // A skipped run does not count as active. A repeating task tries again next period; a
            // once-task is not retried.
            Task[] queue;
            int dqIndex;
            int shouldRun;
            synchronized (owner.scheduleLock) {
                if (owner.isPaused() || owner.isCanceled()) return;
                try {
                    beforeCall();
                } catch(Throwable ex) {
                    ex.printStackTrace();
                    if (logger != null) {
                        logger.severe("TaskRunner caught exception in beforeCall: " +
                            ex.getMessage() + "\n" + StackTrace.getStackTrace(ex));
                    }
                }
            }
            try {
                if (isOnce) {
                    // snapshot the atOnce queue = race condition with schedule here
                    synchronized (owner.atOnceQueue) {
                        // A snapshot, so shouldRun can inspect other pending at-once tasks without
                        // holding the queue lock.
                        queue = (Task[]) owner.atOnceQueue.toArray(taskArrayTemplate);
                    }
                    // delete this from deferred queue and all preceding it = race condition with schedule
                    synchronized (owner.deferredQueue) {
                        // Removes this task and every entry queued before it. For a task not in
                        // deferredQueue, indexOf gives -1 and nothing is removed.
                        dqIndex = owner.deferredQueue.indexOf(this);
                        for (int i = 0; i <= dqIndex; i++) {
                            owner.deferredQueue.removeFirst();
                        }
                    }
                    // call atOnce only if it should be run (or reschedule for later if asked)
                    shouldRun = toCall.shouldRun(arg, queue);
                    // 0 runs now and MIN_VALUE skips. Other values reschedule through
                    // scheduleLater: 30 runs 30 s later, -500 runs 500 ms later.
                    if (shouldRun == Callback.RUN_NOW) {
                        toCall.atOnce(arg);
                    } else if (shouldRun != Callback.DONT_RUN) {
                        owner.scheduleLater(toCall, arg, shouldRun);
                    }
                } else {  // repeating task
                    toCall.onInterval(arg);
                }
            } catch(Throwable ex) {
                // Swallowed and logged, because an exception escaping a TimerTask would terminate
                // the Timer thread for every task.
                ex.printStackTrace();
                if (logger != null) {
                    logger.severe("TaskRunner caught exception with message '" +
                        ex.getMessage() + "'\n" + StackTrace.getStackTrace(ex));
                    logger.info( "TaskRunner callback was " + toCall +
                    ", arg was " + arg + "; stacktrace: " +
                    StackTrace.getStackTrace(ex));
                }
            } finally {
                try {
                    // In finally so active is decremented even when the callback throws. Otherwise
                    // pause and join would wait out their full timeout.
                    afterCall();
                } catch(Throwable ex) {
                    ex.printStackTrace();
                    if (logger != null) {
                        logger.severe("TaskRunner caught exception in afterCall: " +
                            ex.getMessage() + "\n" + StackTrace.getStackTrace(ex));
                    }
                }
            }
        }

        public Callback getCallback() {
            return toCall;
        }

        public Object getCallbackArg() {
            return arg;
        }
    }


    /*
     * this could house the required/ordered handling of the id etc
     * - but for now leave to the implementors
     */
    public static abstract class CallbackBase implements Callback {
        /**
         * By default every hook is a no-op, shouldRun returns RUN_NOW and shouldCancel returns
         * false.
         */
        protected CallbackBase() {}
        
        /**
         * A pretty silly implementation - derivers should provide a
         * constant and unique value for this - preferrably the name
         * of the class they originate from...
         */
        public String getId() { return getClass().getName(); }

        /* Task was scheduled to run ASAP (at once) */
        public void atOnce(Object o) {}

        /* Task was scheduled to run on a regular basis (repeatedly) */
        public void onInterval(Object o) {}

        /* Task was scheduled to run ASAP (at once) need to be done? */
        public int shouldRun(Object o, Task[] priorityTasks) { return Callback.RUN_NOW; }
        
        // default to not cancel
        public boolean shouldCancel(Object dtid, Object dto) { return false; }
    }

    /**
     * This is an internal class NOT meant for external access
     */
    public static class Interval {
        private Task task;
        /**
         * The value as passed: negative means milliseconds, and 1 stands for any millisecond delay
         * from scheduleLater.
         */
        private long intervalSecs;
        
        public Interval(Task task, long intvl) {
            this.task = task;
            this.intervalSecs = intvl;
        }
        
        public Task getTask() { return task; }
        public long getIntervalSecs() { return intervalSecs; }
        
        public void cancel() { task.cancel(); }
        
        /** If the interval is the same as the current interval, do nothing.
         */
        public Interval reschedule(long newInterval) {
            // Compares raw values, so 5 and -5000 count as different.
            if (newInterval == intervalSecs) {
                return this;
            }
            return task.owner.reschedule(this, newInterval);
        }
    }
    
    /** This is an internal class NOT meant for external access.
     * Its purpose is to run tasks that are being run "atOnce".  Any "atOnce" task
     * could result in further tasks being placed in the queue, so we need to make
     * sure that every one is run.  Even if we have multiple threads scheduling atOnce
     * calls...
     * <p>
     * See process of putting the Task on the atOnceQueue (schedule),
     * then scheduling this runner (in the same method),
     * and that process of popping the Task off the atOnceQueue
     * (in the run method here) to get an idea of how the overall schedule thing works.
     */
    private class AtOnceTaskRunner extends TimerTask {
        /**
         * Drains until the queue is empty, including tasks queued meanwhile by callbacks or other
         * threads. Cancellation is checked only between tasks.
         */
        public void run() {
            while (!cancelled) {
                Task toRun = null;
                synchronized (atOnceQueue) {
                    if (atOnceQueue.size() > 0)
                        toRun = (Task)atOnceQueue.removeFirst();
                }
                if (toRun != null) { toRun.run(); continue; }
                else break;
            }
        }
    }
}
