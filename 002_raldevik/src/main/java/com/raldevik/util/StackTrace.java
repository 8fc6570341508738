/*
 * Turns a throwable's printed stack trace into text or into StackElement records, finds the first
 * frame outside a given class, and dumps every live thread's stack. getStackElements renders the
 * throwable with printStackTrace and parses each "at " line back into class, method, file and
 * line, so its results follow the text the runtime prints; the no-argument forms capture the
 * calling point by creating a fresh Throwable.
 */
package com.raldevik.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class for fetching stack traces from Throwables.
 *
 */
public final class StackTrace
{
  /**
   * Shared result for empty or failed parses, also passed to toArray to fix the result's element
   * type.
   */
  private static final StackElement[] EMPTY_ARRAY = new StackElement[0];

  private StackTrace()
    {
      // nothing
    }

  /**
   * Method getStackTrace.
   *
   * @return String
   */
  public static final String getStackTrace()
    {
      // A new Throwable records the stack at this point, so the text starts with this method's own
      // frame.
      return getStackTrace(new Throwable());
    }

  /**
   * Method getStackTrace.
   *
   * @param  t Throwable
   * @return String
   */
  public static final String getStackTrace(Throwable t)
    {
      if (t == null)
        return "";

      StringWriter sw = new StringWriter();
      PrintWriter pw  = new PrintWriter(sw, false);
      // printStackTrace also writes any "Caused by" sections, so the text covers the whole cause
      // chain.
      t.printStackTrace(pw);
      pw.flush();
      return sw.toString();
    }

  /**
   * Method getStackElements.
   *
   * @return StackElement[]
   */
  public static final StackElement[] getStackElements()
    {
      // Skip over this method
      return getStackElements(new Throwable(), 1);
    }

  /**
   * Method getStackElements.
   *
   * @param  t Throwable
   * @return StackElement[]
   */
  public static final StackElement[] getStackElements(Throwable t)
    {
      return getStackElements(t, 0);
    }

  /**
   * Method getStackElements.
   *
   * @param  t Throwable
   * @param  discard int
   * @return StackElement[]
   */
  public static final StackElement[] getStackElements(Throwable t, int discard)
    {
      ArrayList list     = new ArrayList();
      int       frameNum = 0;

      try
      {
        StringWriter sw = new StringWriter();
        PrintWriter pw  = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        String str = sw.toString();

        BufferedReader br = new BufferedReader(new StringReader(str));
        
        for (String line = br.readLine(); line != null; line = br.readLine())
        {
          line = line.trim();
          if (line.startsWith("at "))
          {
            // frameNum counts every "at " line, including frames printed under a "Caused by"
            // header; the first discard of them are dropped, so discard 1 from getStackElements()
            // skips that method's own frame.
            if (++frameNum > discard)
            {
              int openParen = line.indexOf('(');
              if (openParen < 0)
                continue;

              int closeParen = line.indexOf(')', openParen);
              if (closeParen < 0)
                continue;

              int dot = line.lastIndexOf('.', openParen);
              if (dot < 0)
                continue;

              int    colon = line.lastIndexOf(':', closeParen);
              String klass = null;
              String meth  = null;
              String file  = null;
              int    num   = -1;

              // A colon found only before the open parenthesis does not separate file and line, so
              // such a frame is skipped.
              if ((colon >= 0) && (colon <= openParen))
              {
                continue;
              }

              klass = line.substring(3, dot);
              meth  = line.substring(dot + 1, openParen);

              if (colon < 0)
              {
                // File or line number not available
                String between = line.substring(openParen + 1, closeParen);

                // Native frames get line -2, which StackElement.isNativeMethod tests; unknown
                // sources get a null file and -1; any other text is taken as a file name with no
                // line.
                if (between.equals(StackElement.NATIVE_METHOD))
                {
                  file = null;
                  num  = -2;
                }
                else if (between.equals(StackElement.UNKNOWN_SOURCE))
                {
                  file = null;
                  num  = -1;
                }
                else
                {
                  file = between;
                  num  = -1;
                }
              }
              else
              {
                file = line.substring(openParen + 1, colon);
                try
                {
                  num = Integer.parseInt(line.substring(colon + 1, closeParen));
                }
                catch(NumberFormatException e)
                {
                  // A non-numeric line part keeps the file but records line -1.
                  num = -1;
                }
              }

              StackElement se = new StackElement(klass, meth, file, num);
              list.add(se);
            }
          }
        }
      }
      catch(IOException ex)
      {
        return EMPTY_ARRAY;
      }

      if (list.isEmpty())
        return EMPTY_ARRAY;

      return (StackElement[])((StackElement[]) list.toArray(EMPTY_ARRAY));
    }

  /**
   * Method firstFrameAfter.  This method
   * searches a stack trace for the first frame of a given
   * class and returns the first frame after it that is not
   * in that class.
   * This is helpful, for example, to find who is initiating
   * a certain call.
   *
   * @param  klass String
   * @param  stack StackElement[]
   * @return int
   */
  public static int firstFrameAfter(String klass, StackElement[] stack)
    {
      int i   = 0;
      int max = stack.length;
      for (; i < max; i++)
      {
        // Prefix match, so inner classes such as Foo$1, and any class whose name merely starts
        // with klass, count as inside it.
        if (stack[i].getClassName().startsWith(klass))
        {
          break;
        }
      }

      // Example: frames [Util, Foo, Foo$1, Bar] with klass Foo stop the first loop at 1 and return
      // 3. Returns -1 when klass never appears or its frames run to the bottom of the stack.
      for (; i < max; i++)
      {
        if (stack[i].getClassName().startsWith(klass) == false)
          return i;
      }

      return -1;
    }

  public static String dumpThreads()
  {
    StringBuffer out = new StringBuffer();
    // A snapshot of every live thread; each entry prints the Thread's own text line followed by
    // tab-indented "at " lines, in the map's iteration order.
    Map threadDumps = Thread.getAllStackTraces();
    for (Iterator iter1 = threadDumps.entrySet().iterator(); iter1.hasNext();)
    {
      Map.Entry entry1 =  (Map.Entry)iter1.next();
      Thread thread1 = (Thread)entry1.getKey();
      StackTraceElement[] trace = (StackTraceElement[])entry1.getValue();
      out.append(thread1).append("\n");
      for (int i = 0; i < trace.length; i++)
      {
        out.append("\tat ").append(trace[i]).append("\n");
      }
    }
    return out.toString();
  }
}
