/*
 * Sends printf-style messages to a java.util.logging Logger that APLogManager provides for the
 * given class name. Each thread gets its own LogBuffer, so threads do not mix their text: format()
 * records the level and starts the pattern, and end() logs the text. At end(), the reported class
 * and method come from the stack frame that StackTrace.firstFrameAfter picks for this package. The
 * buffer is cleared whether or not the level is loggable.
 */
package com.raldevik.util.stdio;

import com.raldevik.util.StackElement;
import com.raldevik.util.StackTrace;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LPrintf {
  private static final String PACKAGE = "com.raldevik.util.stdio";

  public static final Level CONFIG  = Level.CONFIG;
  public static final Level FINE    = Level.FINE;
  public static final Level FINER   = Level.FINER;
  public static final Level FINEST  = Level.FINEST;
  public static final Level INFO    = Level.INFO;
  public static final Level SEVERE  = Level.SEVERE;
  public static final Level WARNING = Level.WARNING;

  /**
   * Holds one LogBuffer per thread for this LPrintf instance. getLogger() creates it on first use,
   * and it is then reused for every later message from that thread.
   */
  private ThreadLocal threadData = new ThreadLocal();
  protected Logger m_log;

  public LPrintf(String className) {
    m_log = APLogManager.getLogger(className);
  }

  /**
   * Starts a message with the given pattern at the given level. The klass and
   * method arguments are not used; the caller is taken from the stack when
   * the message is logged.
   */
  public final PrintBuf format(Level level, String klass, String method, String pattern) {
    LogBuffer buf = getLogger();
    return buf.format(level, pattern);
  }
  
  /**
   * Starts a message with the given pattern at the given level.
   */
  public final PrintBuf format(Level level, String pattern) {
    LogBuffer buf = getLogger();
    return buf.format(level, pattern);
  }

  public final boolean isLoggable(Level level) {
        return m_log.isLoggable(level);
  }
  
  public PrintBuf getPrintBuf(Level level) {
    // The adapter writes into the thread's shared LogBuffer and returns it from format(), so end()
    // on that result does the logging.
    return new PrintBufAdapter(level, getLogger());
  }

  private final LogBuffer getLogger() {
    LogBuffer buf = (LogBuffer)threadData.get();
    if ( buf == null ) {
      buf = new LogBuffer();
      threadData.set(buf);
    }
    return buf;
  }

  /**
   * a PrintBuf which forwards formatting at a fixed level to the
   * per-thread log buffer.
   */
  private class PrintBufAdapter extends PrintBuf {
    Level m_level;
    LogBuffer m_buf;
    
    public PrintBufAdapter(Level level, LogBuffer buf) {
      super(new StringBuffer());
      m_level = level;
      m_buf = buf;
    }
    
    public final PrintBuf format(String fmt) {
      return m_buf.format(m_level, fmt);
    }
  }
  
  private class LogBuffer extends PrintBuf {
    private Level m_level;
    private String m_klass;
    private String m_method;
    
    public LogBuffer() {
      super(new StringBuffer());
    }
    
    
    /**
     * The klass and method stored here are overwritten in end() whenever the level is loggable.
     */
    public final PrintBuf format(Level level, String klass, String method, String fmt) {
      m_level = level;
      m_klass = klass;
      m_method = method;
      super.format(fmt);
      return this;
    }
    
    public final PrintBuf format(Level level, String fmt) {
      m_level = level;
      super.format(fmt);
      return this;
    }
    
    public PrintBuf end() {
      // When the level is not loggable, the stack walk and logp call are skipped, but the text is
      // still cleared below.
      if ( LPrintf.this.isLoggable(m_level) ) {
        StackElement stack[] = StackTrace.getStackElements();
        int begin = StackTrace.firstFrameAfter(LPrintf.PACKAGE, stack);

        // A negative index means no suitable frame was found, so the message is attributed to
        // LPrintf.format instead.
        if (begin < 0) {
          m_klass  = "com.raldevik.util.stdio.LPrintf";
          m_method = "format";
        }
        else {
          m_klass = stack[begin].getClassName();
          m_method = stack[begin].getMethodName();
        }
        LPrintf.this.m_log.logp(m_level, m_klass, m_method, toString());
      }
      // The buffer is reused per thread, so clearing it here stops this message's text from
      // leaking into the next one.
      clear();
      return this;
    }
  }
}
