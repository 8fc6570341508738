/*
 * Runs queued tasks on worker threads: a core of permanent workers that wait for work, plus
 * dynamic workers started on demand up to a maximum, which leave as soon as the queue is empty.
 * One monitor object guards the task queue, the worker list, the count of waiting workers and the
 * shutdown flags, and queueTask wakes waiters with notifyAll. cancel either queues a shutdown task
 * behind the existing work or drops the queue at once and interrupts waiting workers; afterwards
 * queueTask throws and resize does nothing.
 */
package com.raldevik.util;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class
ThreadPool
{
  private static final String CLASS_NAME = "com.raldevik.util.CallbackScheduler";

  private static Logger logger = APLogManager.getLogger(CLASS_NAME);

  public static final int ACTIVE    = 1;
  public static final int CANCELED  = 2;
  public static final int SHUT_DOWN = 3;

  private String name;
  private int status;
  private int counter;
  private boolean isForgeound;
  
  private int minThreads;
  private int maxThreads;

  private Object lock = new Object();
  private LinkedList taskQueue = new LinkedList();
  private List threads = new LinkedList();
  private int inactiveThreads;
  private boolean queueingDisabled;
  private boolean exitNow;

  public
  ThreadPool( String name, boolean isForeground, int minThreads, int maxThreads )
  {
    // Requires 0 <= minThreads <= maxThreads and maxThreads >= 1; minThreads 0 starts no worker
    // until the first task arrives.
    if ((minThreads < 0) || (maxThreads <= 0) || (minThreads > maxThreads))
    {
      throw new IllegalArgumentException();
    }

    this.name = name;
    this.isForgeound = isForeground;
    this.minThreads = minThreads;
    this.maxThreads = maxThreads;

    // name and minThreads are assigned first because createThread uses the name and the loop reads
    // the field; these workers are permanent.
    for (int i = 0; i < this.minThreads; i++)
    {
      createThread(true);
    }
    this.status = ACTIVE;
    logger.log(Level.FINE, "Created Thread Pool " + name);
  }

  public void
  resize( int newMinThreads, int newMaxThreads )
  {
    if ((newMinThreads < 0) || (newMaxThreads <= 0)
        || (newMinThreads > newMaxThreads))
    {
      throw new IllegalArgumentException();
    }
    synchronized (lock)
    {
      if (queueingDisabled)
      {
        return;
      }
      
      // Growth adds permanent workers directly; shrinking instead demotes permanent workers, so a
      // busy one finishes its task before it can leave.
      if (newMinThreads > minThreads)
      {
        for (int i = minThreads; i < newMinThreads; i++)
        {
          createThread(true);
        }
      }
      else if (newMinThreads < minThreads)
      {
        int diff = minThreads - newMinThreads;
        
        for (Iterator iter = threads.iterator(); iter.hasNext();)
        {
          TaskRunner tr = (TaskRunner)iter.next();
          if (tr.isPermanent())
          {
            // setPermanent takes the same monitor, which is re-entrant here, and interrupts a
            // waiting worker so it wakes, finds no work and exits as a dynamic one.
            tr.setPermanent(false);
            diff--;
            if (diff == 0)
            {
              break;
            }
          }
        }
      }
      
      // Non-permanent workers beyond newMax - newMin, in list order, are told to exit after their
      // current task. Example: going from (2,5) to (1,3) demotes one permanent worker and allows 2
      // dynamic ones, so a third non-permanent worker is flagged.
      int dynMax = newMaxThreads - newMinThreads;
      int dynSeen = 0;

      for (Iterator iter = threads.iterator(); iter.hasNext();)
      {
        TaskRunner tr = (TaskRunner)iter.next();
        if (!tr.isPermanent())
        {
          dynSeen++;
          if (dynSeen > dynMax)
          {
            tr.setExitWhenDone(true);
          }
        }
      }
      
      maxThreads = newMaxThreads;
      minThreads = newMinThreads;
    }
  }

  public int
  getStatus()
  {
    return status;
  }
  
  private void
  createThread( boolean isPermanent )
  {
    TaskRunner jr = new TaskRunner(isPermanent);
    String newName;
    
    synchronized (lock)
    {
      threads.add(jr);
      // The counter is read and bumped under the monitor, so names run name-0, name-1 and so on
      // without repeats; calls from resize and queueTask already hold it.
      newName = name + "-" + counter++;
      Thread thread = new Thread(jr, newName);
      thread.setDaemon(!isForgeound);
      thread.start();
    }

    logger.log(Level.FINE, "Created thread " + newName);
  }
  
  public void
  cancel( boolean waitForQueued )
  {
    if (waitForQueued)
    {
      synchronized (lock)
      {
        if (status == ACTIVE)
        {
          // The shutdown task is queued before queueing is disabled, since queueTask refuses once
          // the flag is set; it runs after every task already queued and then calls cancelNow.
          queueTask(new Canceller(), null);
          queueingDisabled = true;
          status = CANCELED;
        }
      }
      logger.log(Level.FINE, "Queueing cancellation of Thread Pool " + name);
    }
    else
    {
      cancelNow();
    }
  }

  private void
  cancelNow()
  {
  	logger.log(Level.FINE, "Cancelling Thread Pool " + name);
  	synchronized (lock)
    {
      // only shut down once
      if (status != SHUT_DOWN)
      {
        // exitNow makes each worker leave at its next loop check; only waiting workers are
        // interrupted, so a task in progress runs to completion.
        queueingDisabled = true;
        exitNow = true;
        taskQueue.clear();
        for (Iterator iter = threads.iterator(); iter.hasNext();)
        {
          TaskRunner jr = (TaskRunner)iter.next();
          if (jr.isWaiting())
          {
            Thread thread = jr.getThread();
            if (thread.isAlive())
            {
              thread.interrupt();
            }
          }
        }
        status = SHUT_DOWN;
      }
    }
  }
  
  public void
  queueTask(Task task, Object arg)
  {
    synchronized (lock)
    {
      if (queueingDisabled)
      {
        throw new IllegalStateException();
      }
      
      taskQueue.addLast(new QueuedTaskEntry(task, arg));
      // Starts a dynamic worker when fewer workers are waiting than tasks are queued and the pool
      // is below its maximum. Example: 1 waiting, 2 queued, 3 of 4 threads gives a fourth, which
      // blocks on the monitor until this method returns.
      if ((inactiveThreads < taskQueue.size())
          && (threads.size() < maxThreads))
      {
        createThread(false);
      }
      lock.notifyAll();
    }
  }
  
  private class
  TaskRunner implements Runnable
  {
    private boolean _isPermanent;
    private Thread myThread;
    private boolean _isWaiting;
    private boolean _exitWhenDone;

    TaskRunner( boolean isPermanent )
    {
      this._isPermanent = isPermanent;
    }

    public Thread
    getThread()
    {
      return myThread;
    }
    
    public void
    run()
    {
      // Recorded before the first wait; cancelNow and setPermanent read it only for waiting
      // workers, which have passed this line.
      myThread = Thread.currentThread();
      
      while (true)
      {
        try
        {
          QueuedTaskEntry work = null;
          synchronized (lock)
          {
            // Exit flags are checked before each dequeue, so a flagged worker still finishes its
            // current task first.
            if (exitNow || _exitWhenDone)
            {
              break;
            }
            if (taskQueue.size() > 0)
            {
              work = (QueuedTaskEntry)taskQueue.removeFirst();
            }
            else
            {
              if (!_isPermanent)
              {
                logger.log(Level.FINER, "No work for thread " +
                  myThread.getName());
                threads.remove(this);
                break;
              }
              inactiveThreads++;
              _isWaiting = true;
              // An interrupt here lands in the Throwable catch below, and the loop then rechecks
              // the exit flags; the count goes down however the wait ends.
              try
              {
                lock.wait();
              }
              finally
              {
                _isWaiting = false;
                inactiveThreads--;
              }
            }
          }
          if (work != null)
          {
            // The task runs outside the monitor so other workers can take and queue work
            // meanwhile.
            work.task.run(work.arg);
          }
        }
        catch (ThreadDeath td)
        {
          throw td;
        }
        catch (Throwable t)
        {
          // anything else can't be returned anywhere
          // ensure that we don't get stuck in a wait state
          _isWaiting = false;
          // Task failures are logged and the worker carries on; interrupts from cancelNow or a
          // demotion are expected and not logged.
          if (!(t instanceof InterruptedException))
          {
            logger.log(Level.WARNING, "Task failed in thread " +
              myThread.getName(), t);
          }
        }
      }
      
      synchronized (lock)
      {
        threads.remove(this);
      }
      logger.log(Level.FINER, "Thread exiting: " + myThread.getName());
    }
    
    boolean
    isWaiting()
    {
      return _isWaiting;
    }

    boolean
    isPermanent()
    {
      return _isPermanent;
    }
    
    void
    setPermanent( boolean b )
    {
      synchronized (lock)
      {
        if (_isPermanent && !b && (myThread != null) && _isWaiting)
        {
          myThread.interrupt();
        }
      }
      this._isPermanent = b;  
    }

    boolean
    isExitWhenDone()
    {
      return _exitWhenDone;
    }

    void
    setExitWhenDone( boolean b )
    {
      this._exitWhenDone = b;
    }
  }
  
  private class
  QueuedTaskEntry
  {
    Task task;
    Object arg;
    
    QueuedTaskEntry(Task task, Object arg)
    {
      this.task = task;
      this.arg  = arg;
    }
  }
  
  private class
  Canceller implements Task
  {
    public void
    run(Object dummy)
    {
      cancelNow();
    }
  }
  
  public interface
  Task
  {
    public void
    run(Object arg);
  }
}
