/*
 * Checks that the text thread dump includes the name just given to the current thread.
 */
package com.raldevik.util.tracelogging.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreadUtilTest
{
  @Test
  public void dumpHoldsCurrentThread()
  {
    Thread.currentThread().setName("thread-util-test");
    assertTrue(ThreadUtil.getThreadDump().contains("thread-util-test"));
  }
}
