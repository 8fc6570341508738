/*
 * Formats a throwable's message followed by one line per cause, each prefixed by two dashes per
 * depth and INDENT; e.g. A caused by B caused by C gives "A", "--> Caused by: B", "----> Caused
 * by: C".
 */
package com.raldevik.util;

public final class ThrowableHelper
{
  public static final String NEWLINE = 
    System.getProperty("line.separator");
  public static final String INDENT = 
      "> Caused by: ";

  private ThrowableHelper()
  {
  }

  public static StringBuffer fmtCauseTree (Throwable throwStart)
  {
    StringBuffer tcBuf = new StringBuffer(String.valueOf(throwStart.getLocalizedMessage()));
    int level = 0;
    Throwable t = throwStart;
    while((t = getCause(t)) != null)
    {
      tcBuf.append(NEWLINE);
      level++;
      for (int i = 0; i < level; i++)
      {
        tcBuf.append("--");
      }
      tcBuf.append(INDENT);
      tcBuf.append(t.getLocalizedMessage());
    }

    return tcBuf;
  }

  private static Throwable getCause(Throwable t)
  {
    Throwable cause = t.getCause();
    // Stops the walk at a missing cause or one equal to the throwable itself.
    return (cause == null || cause.equals(t)) ? null : cause;
  }

}
