package com.raldevik.util;

/**
 * Helper class to support synchro operations.
 */
public class EntryControl {

    private Object lockCount = "lockCount";
	private int count;
    private Object f_lockEntry = "lockEntry";
	private boolean locked;
    
    /**
     * Waits while entry is locked, then counts the caller as entered.
     */
    public void enter()
    {
        // Counting happens while still holding f_lockEntry, so once lockEntry returns no caller
        // that passed the check is left uncounted.
        synchronized (f_lockEntry)
        {
            boolean interrupted = false;
            while (locked)
            {
                try
                {
                    // An interrupt is remembered and the wait resumes until entry is released.
                    f_lockEntry.wait();
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
            synchronized(lockCount)
            {
                count++;
            }
        }
    }
    
    /**
     * Counts the caller as exited and wakes waiters once no one is inside.
     */
    public void exit()
	{
	    synchronized (lockCount)
	    {
	        count--;
	        if (count == 0)
	        {
	            // Wakes waitEveryoneExit; each exit must pair with one enter.
	            lockCount.notifyAll();
	        }
	    }
	}

    public void lockEntry()
	{
        synchronized (f_lockEntry) 
	    {
	        locked = true;
        }
    }

    public void waitEveryoneExit()
    {
        synchronized (lockCount) 
        {
            boolean interrupted = false;
            while (count > 0)
            {
                try
                {
                    lockCount.wait();
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public void releaseEntry()
	{
        synchronized (f_lockEntry)
        {
            locked = false;
            f_lockEntry.notifyAll();
        }
    }
}
