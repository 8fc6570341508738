package com.raldevik.util;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * General object utilities.
 */

public final class ObjectUtil extends PlatformObjectUtil {
  private static final String CLASS = "com.raldevik.util.ObjectUtil";

  private ObjectUtil() {
    //Nothing.
  }

  public static String getClassName(Class cl) {
    return cl.getName();
  }

  /**
   * Returns the class name of the supplied object, less the package prefix.
   */
  public static String getSimpleClassName(Object obj) {
    String clName = obj.getClass().getName();
    // A nested class keeps its outer class in the result, e.g. "a.b.Outer$Inner" gives
    // "Outer$Inner".
    int index = clName.lastIndexOf(".");
    if (index != -1)
      return clName.substring(index + 1);
    else
      return clName;
  }

  // Constants.

  private static final Class[] NO_CLASSES = new Class[0];
  private static final Object[] NO_OBJECTS = new Object[0];

  /**
   * Put in front of each cause message by getMessageWithCause.
   */
  public static final String APPEND_THROWABLE_PREFIX = " Cause =\n";

  // Static invocation of an object by name.

  /**
   * Instantiates a class for which no parameters are needed on the constructor.
   */

  public static Object instantiate(String className) throws ClassNotFoundException, IllegalAccessException,
          InstantiationException, InvocationTargetException, NoSuchMethodException {
    // The empty arrays make the three-argument form take its no-argument path.
    return instantiate(className, NO_CLASSES, NO_OBJECTS);
  }

  /**
   * Instantiates a class using the supplied parameter types and values for a constructor.
   */

  public static Object instantiate(String  className, Class[] paramTypes, Object[] args)
          throws ClassNotFoundException, IllegalAccessException, InstantiationException,
                 InvocationTargetException, NoSuchMethodException {
    // Both arrays must have the same length, and no type may be primitive. getConstructor matches
    // types exactly, so a constructor that takes int cannot be reached with Integer.class.
    if (args.length != paramTypes.length)
      throw new IllegalArgumentException("array length mismatch");

    // Verify no primitive types.
    for (int ii = 0; ii < paramTypes.length; ii++)
      if (paramTypes[ii].isPrimitive())
        throw new IllegalArgumentException(errors.getText("Primitive-types-not-allowed",
                        new Object[]{new Integer(ii), paramTypes[ii].getName()}));

    // Instantiate the class.
    Class c = Class.forName(className);

    // With no parameter types, the class's no-argument constructor is used.
    if (paramTypes.length == 0)
      return c.newInstance();

    // Only public constructors are found, and the parameter types must match exactly.
    Constructor ctor = c.getConstructor(paramTypes);
    // An exception thrown inside the constructor arrives wrapped in InvocationTargetException.
    return ctor.newInstance(args);
  }

  /**
   * Set when the high-resolution clock is not to be used. While the offset is zero,
   * currentTimeMillis then returns System.currentTimeMillis directly.
   */
  private static volatile boolean disableNanoTime;

  /**
   * Helpers for building a hashcode incrementally: combines the previous hash with the next value.
   */

  public final static int hashCode(final Object next, final int previous) {
    // Same 31-multiplier scheme as List.hashCode, and a null value adds 0. E.g. previous 1 with
    // "a" (hash 97) gives 31 + 97 = 128. Overflow wraps silently.
    int hash = 31 * previous;
    if (next != null)
      hash += next.hashCode();
    return hash;
  }

  public final static int hashCode(final byte next, final int previous) {
    // The byte is sign-extended, so with previous 0, (byte)-1 gives -1, not 255.
    return 31 * previous + (int)next;
  }

  public final static int hashCode(final char next, final int previous) {
    return 31 * previous + (int)next;
  }

  public final static int hashCode(final int next, final int previous) {
    return 31 * previous + next;
  }

  public final static int hashCode(final long next, final int previous) {
    // Folds the high and low halves as Long.hashCode does, e.g. 1L << 32 contributes 1.
    final int hash = (int)(next ^ (next >>> 32));
    return 31 * previous + hash;
  }

  public final static boolean equals2(Object one, Object two) {
    // Two nulls are equal, and null never equals a non-null value. Otherwise one.equals(two)
    // decides.
    return one == two || (one != null && one.equals(two));
  }

  public static boolean isDotNet() {
    // True only when os.arch is exactly ".NET".
    if (System.getProperty("os.arch").equals((".NET"))) {
      return  true;
    }
    return  false;
  }

  /**
   * Converts an exception to a message. Outside .NET, runtime exceptions use getMessage(Throwable);
   * otherwise the exception class name is prepended to the message.
   */
  public static String excToString(Throwable tt) {
    // Outside .NET, runtime exceptions go through getMessage, so a NullPointerException yields its
    // whole stack trace.
    if(!isDotNet() && tt instanceof RuntimeException) {
      return getMessage(tt);
    }
    // A null message shows as text, e.g. "java.io.IOException: null".
    String msg = tt.getClass().getName() + ": " +tt.getMessage();
    return msg;
  }
 
  /** Gets the message from the throwable. */
  public static String getMessage(Throwable t) {
    String msg = null;

    if(t instanceof NullPointerException) {
      // A NullPointerException always reports its full stack trace as the message.
      msg = StackTrace.getStackTrace(t);
    } else if(t instanceof RuntimeException || t instanceof Error || t instanceof UnknownHostException) {
      // toString already includes the class name.
      msg = t.toString();
    } else {
      // For other throwables this is the bare message, which may be null.
      msg = t.getMessage();
    }

    // Also catches the literal text "null". If there are no stack elements, msg stays null and
    // null is returned.
    if(msg == null || msg.equals("null")) {
      // No usable message: report the class and the top stack frame instead
      StackElement[] stackElements = StackTrace.getStackElements(t);
      if(stackElements != null && stackElements.length > 0) {
         msg = t.getClass().getName() + " at " + stackElements[0].toString();
      }
    }
    return msg;
  }

  /**
    * Get message for a Throwable that includes the cause chain if the Throwable has one.
    * @param t the Throwable
    */
  public static String getMessageWithCause(Throwable t) {

    StringBuffer msg = new StringBuffer(256);

    msg.append(getMessage(t));
    t = t.getCause();

    while (t != null) {
      // One cause gives "outer message Cause =\ninner message", and each deeper cause appends
      // another such block.
      msg.append(APPEND_THROWABLE_PREFIX).append(getMessage(t));
      t = t.getCause();
    }

    return msg.toString();
  }

  /**
   * Gets the name of the method that called this method.
   */
  public static String getCallingMethodName() {
      // Frames of ObjectUtil itself are skipped, so the first method outside this class is named.
      return getCallingMethodName(
            "com.raldevik.util.ObjectUtil");
  }

  /**
   * Gets the name of the method in the first stack frame after the frames of the given class.
   */
  public static String getCallingMethodName(String classFilter) {
    StackElement[] stack = StackTrace.getStackElements();
    int begin = StackTrace.firstFrameAfter(classFilter, stack);
    // A negative index means no frame follows those of classFilter.
    if (begin < 0)
      return "(unknown method)";
    return stack[begin].getMethodName();
  }

      /**
   * Returns an UnsupportedOperationException with a message giving the class and method names.
   * Use:  throw ObjectUtil.unsupportedOperation("FooClass");
   */
  public static UnsupportedOperationException unsupportedOperation(String klass) {
    // ObjectUtil frames are skipped, so this names the method that called unsupportedOperation.
    String method = getCallingMethodName();
    return new UnsupportedOperationException(
                "method " + method + " is unsupported on class " + klass);
  }

  /**
   * Returns an UnsupportedOperationException with a message giving the class and method names.
   * Use:  throw ObjectUtil.unsupportedOperation(this);
   */
  public static UnsupportedOperationException unsupportedOperation(Object o) {
    String klass = o.getClass().getName();
    String method = getCallingMethodName();
    return new UnsupportedOperationException(
                "method " + method + " is unsupported on class " + klass);
  }

  /**
   * Text manager.
   */
  private static TextManager errors = Package.errors;

  /**
   * Log manager.
   */
  private static Logger logger = APLogManager.getLogger("com.raldevik.util.ObjectUtil");

  /**
   * Appends <tt>source</tt> to the buffer, escaping the given characters as XML entities and
   * dropping characters that XML 1.0 does not allow. Tab, CR and LF are kept as they are.
   * <p>
   * @param buffer          The StringBuffer to contain the escaped version of <tt>source</tt>.
   * @param source          The string to escape.
   * @param charsToQuote    A set of characters that need to be escaped.
   */
  public static void xmlEscape(StringBuffer buffer, String source, char[] charsToQuote) {
    // A null source appends nothing and logs nothing.
    if (source == null)
      return;

    boolean skippedNonPrintable = false;
    final int sLen = source.length();

    for (int i = 0; i < sLen; ++i) {
        char c = source.charAt(i);

        // Tab, LF and CR are the only characters below 0x20 that are kept.
        switch (c) {
          // Common printables that may render on multiple lines:
          case '\t':
          case '\n':
          case '\r':
            buffer.append(c);
            break;

          // Non-printables (disallowed by XML 1.0):
          case 0xFFFE:
          // These two are dropped, not escaped.
          case 0xFFFF:
            skippedNonPrintable = true;
            break;

          default:
            // All other control characters are dropped. Everything at or above 0x20 except 0xFFFE
            // and 0xFFFF goes on to the quote check.
            if (c < 0x0020) {
              // Non-printable (disallowed by XML 1.0).
              skippedNonPrintable = true;
            }
            else {
              // charsToQuote must not be null once source holds any character at or above 0x20.
              boolean needsQuote = false;

              // Is this character in the list of things we need to quote?
              for (int j = 0; j < charsToQuote.length; ++j)
                if (charsToQuote[j] == c) {
                  needsQuote = true;
                  break;
                }

              if (needsQuote) {
                switch (c) {
                  // Need to be escaped:
                  case '"':  buffer.append("&quot;");  break;
                  case '\'': buffer.append("&apos;");  break;
                  case '<':  buffer.append("&lt;");    break;
                  case '>':  buffer.append("&gt;");    break;
                  case '&':  buffer.append("&amp;");   break;

                  case 0xA0:  buffer.append("&nbsp;");  break;
                  case 0x2013:  buffer.append("&ndash;"); break;

                  // A listed character with no entity here is dropped from the output, not copied.
                  default:
                }
              } else {
                buffer.append(c);
              }
            }
        }
    }

    // Logged once per call, after the whole string, however many characters were dropped.
    if (skippedNonPrintable) {
      logSkippedNonPrintable(source);
    }
  }

  /**
   * Removes all non-printable characters (tab, CR and LF are kept).
   * @return a new string that is the input string with all non-printable characters removed
   * or <code>src</code> itself if there no such characters in <code>str</code>.
   */
  public static String removeNonPrintables(final String src) {
    if(src == null) return null;
    // The buffer is created only when something must be dropped.
    StringBuffer buffer = null;
    final int length = src.length();
    // firstUncopied is the start of the current run of kept characters, or -1 inside a dropped
    // run.
    int firstUncopied = -1;
    boolean skippedAny = false;

    for(int i = 0; i < length; i++) {
      boolean mustSkip = false;
      final char c = src.charAt(i);
      if(c < 0x0020) {
        switch(c) {
          case '\t':
          case '\n':
          case '\r':
            //got printable
            break;
          default:
            mustSkip = true;
        }
      }
      else if(c < 0xFFFE) {
        //got printable
      }
      else {
        // non printable
        mustSkip = true;
      }
      if(mustSkip) {
        skippedAny = true;
        // A dropped character closes the open run, which is copied before it.
        if(firstUncopied >= 0) {
          if(buffer == null)
            buffer = new StringBuffer();
          buffer.append(src.substring(firstUncopied, i));
          firstUncopied = -1;
        }
      }
      else {
        if(firstUncopied < 0) {
          firstUncopied = i;
        }
      }
    }
    if(skippedAny) {
      if(firstUncopied >= 0) {
        if(buffer == null)
          buffer = new StringBuffer();
        buffer.append(src.substring(firstUncopied));
      }
      logSkippedNonPrintable(src);
      // Input made only of dropped characters gives "".
      return buffer == null?"":buffer.toString();
    }
    else {
      // The same instance comes back when nothing was removed.
      return src;
    }
  }

  /**
   * Log skipped non-printables as INFO. This does not affect message flow.
   *
   * @param src A non-printable is being removed from this source XML fragment or PlainText
   */
  private static void logSkippedNonPrintable(String src) {
    // The exception only carries a stack trace for the log record, showing where characters were
    // dropped. It never leaves this method.
    Exception ex = new IllegalArgumentException(errors.getText("non-printables-removed0"));
    try {
      throw ex;
    } catch (Exception e) {
      logger.log(Level.INFO, errors.getText("non-printables-removed1", new Object[] { src}), ex);
    }
  }

  /**
   * Returns the first index in [startIndex, maxIndex) where bytesToMatch starts, or -1. A negative
   * startIndex counts as 0, and a maxIndex of -1 or past the end means the array length.
   */
  public static int byteArrayIndexOf(byte[] bytesToSearch, byte[] bytesToMatch,
                                                    int startIndex, int maxIndex) {
    if (startIndex < 0)
      startIndex = 0;

    if (maxIndex > bytesToSearch.length || maxIndex == -1)
      maxIndex = bytesToSearch.length;

    if (startIndex > maxIndex)
      return -1;

    int matchIndex = 0;

    // bytesToMatch must hold at least one byte.
    byte first = bytesToMatch[matchIndex];
    for (int i = startIndex; i < maxIndex; ++i) {
      // Search for first match, without moving past maxIndex.
      while ((i < maxIndex) && (bytesToSearch[i] != first))
        ++i;

      if (i < maxIndex) {
        // Compute where the rest must match.
        int end = Math.min(i + bytesToMatch.length, maxIndex);
        int j = (i + 1);
        int k = (matchIndex + 1);
        while ((j < end) && (bytesToSearch[j] == bytesToMatch[k])) {
          ++j;
          ++k;
        }

        // If everything matched, return match location.
        if (j == end)
          return i;
      }
    }

    return -1;
  }

  /**
   * Compares bytesToMatch from matchIndex with bytesToSearch from searchIndex, stopping when
   * either range ends. Hence searchIndex at or past maxIndex returns true.
   */
  public static boolean byteArrayStartsWith(byte[] bytesToSearch, byte[] bytesToMatch,
                                                        int searchIndex,
                                                        int maxIndex,
                                                        int matchIndex) {

    if (searchIndex < 0)
      searchIndex = 0;

    if (maxIndex > bytesToSearch.length || maxIndex == -1)
      maxIndex = bytesToSearch.length;

    if (matchIndex < 0)
      matchIndex = 0;

    int j = searchIndex;
    for (int i = matchIndex; i < bytesToMatch.length && j < maxIndex; ++i, ++j)
      if (bytesToSearch[j] != bytesToMatch[i])
        return false;

    return true;
  }

  public static String timeof(long time) {
    // DateFormat holds mutable state, so one is made per call. It uses the default locale and time
    // zone.
    DateFormat format = DateFormat.getDateTimeInstance();
    return format.format(new Date(time));
  }

  private static volatile long nanoTimeOffset = 0; // Offset of currentTimeMillis from the nanoTime clock
                      // in ms, or zero if not computed or disabled.
                      // Computed under a lock to handle the race condition.

  private static final long NS_TO_MS = 1000000L; //One million.

  private static final Object timeLock = new Object();

  /**
   * @return current Epoch time.
   */
  public static long currentTimeMillis() {
    // Once the offset is non-zero, no lock is taken.
    if (nanoTimeOffset == 0) {
      // Can become zero if we acquired an nsTime at 0
      if (disableNanoTime) {
        return System.currentTimeMillis();
      }
      synchronized (timeLock) {
        if (disableNanoTime || "true".equalsIgnoreCase(System.getProperty("BTM_DISABLEHIGHRESTIMER")) ||
            "SunOS".equals(System.getProperty("os.name"))) {
          disableNanoTime = true;
          return System.currentTimeMillis();
        }

        // Checked again under the lock so only one thread computes the offset.
        if (nanoTimeOffset == 0) {
          // compute offset
          long nanoTime = System.nanoTime();
          long currentTime = System.currentTimeMillis();
          // Offset is wall-clock ms minus nanoTime ms. E.g. nanoTime 5,000,000,000 ns is 5,000 ms,
          // and a wall time of 1,000,000 ms gives an offset of 995,000.
          nanoTime /= NS_TO_MS;
          long offset = currentTime - nanoTime;

          // Zero means "not computed", so an exact zero offset cannot be kept and the timer is
          // turned off instead.
          if (offset == 0) {
            disableNanoTime = true;
            return currentTime;
          }

          /*
          * If the high resolution timer drifts from the system timer
          * by more than 16 ms then disable it.
          */

          try {
            // The first caller sleeps 500 ms while holding the lock to measure drift. Callers that
            // need the lock wait.
            Thread.sleep(500);
            currentTime = System.currentTimeMillis();
            long curNanoTime = (System.nanoTime() / NS_TO_MS) + offset;
            // Accepts a drift of up to 16 ms either way.
            if (curNanoTime < (currentTime - 16) || curNanoTime > (currentTime + 16)) {
              disableNanoTime = true;
            } else {
              nanoTimeOffset = offset;
            }
          }
          catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
          // An interrupted sleep leaves the offset unset, so a later call measures again.
          return currentTime;
        } //if offset race condition
      } //synch
    } //if offset.
    // Follows nanoTime from here on, so later changes to the system clock are not seen.
    return  (System.nanoTime() / NS_TO_MS) + nanoTimeOffset;
  }

  public final static boolean isNanoTimeDisabled() {
    return disableNanoTime;
  }

}
