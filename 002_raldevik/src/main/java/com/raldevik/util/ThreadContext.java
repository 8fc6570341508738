package com.raldevik.util;

/**
 * The ThreadContext class exists to encapsulate thread specific data.
 */
public class ThreadContext
{
  private static boolean _apDoNotTranslate;

  /**
   * setCurrentContext does nothing, so calling it changes no thread state.
   */
  public ThreadContext()
  {
	super();
  }

  /**
   * Initializes the thread specific state for the current thread.
   */
  public void setCurrentContext()
  {
    // Nothing for now
  }
}
