package com.raldevik.util;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Platform specific object utilities.
*
* The method definitions and implementations here handle variances between runtime
* platforms.
*/

public class PlatformObjectUtil {

  /**
   * We must do nothing.
   *
   */

  protected PlatformObjectUtil() {
    //This must really be empty.
  }

  /**
   * Insures that Java libraries are loaded into memory.
   */
  public static void ensureJavaIsLoaded() {
    //This must really be empty.
  }

  /**
   * This methods exist to provide a simple platform independant means for primitive to object
   * conversions.
   */
  public static Object box(boolean b) {
    // Each call makes a new wrapper, so results must be compared with equals, not ==.
    return new Boolean(b);
  }

  public static Object box(byte b) {
    return new Byte(b);
  }

  public static Object box(char c) {
    return new Character(c);
  }

  public static Object box(double d) {
    return new Double(d);
  }

  public static Object box(float f) {
    return new Float(f);
  }

  public static Object box(int i) {
    return new Integer(i);
  }

  public static Object box(long l) {
    return new Long(l);
  }

  public static Object box(short s) {
    return new Short(s);
  }

  /**
   * This methods exist to provide a simple platform independant means for object to primitive
   * conversions.
   */
  public static boolean unboxBoolean(Object o) {
    // o must be the matching wrapper type: another type throws ClassCastException and null throws
    // NullPointerException.
    return (Boolean)o;
  }

  public static byte unboxByte(Object o) {
    return (Byte) o;
  }

  public static char unboxChar(Object o) {
    return (Character) o;
  }

  public static double unboxDouble(Object o) {
    return (Double)o;
  }

  public static float unboxFloat(Object o) {
    return (Float)o;
  }

  public static int unboxInt(Object o) {
    return (Integer)o;
  }

  public static long unboxLong(Object o) {
    return (Long)o;
  }

  public static short unboxShort(Object o) {
    return (Short)o;
  }

  /**
   * Returns the string form of the throwable.
   */
  public static String toString(Throwable t) {
    return t.toString();
  }

  /**
   * Returns a Method object that reflects the specified public member method of the class or
   * interface.
   */
  public static Method getMethodExact(Class cls, String name, Class[] parameterTypes)
        throws NoSuchMethodException {
    return cls.getMethod(name, parameterTypes);
  }

  /**
  * Returns the Class object associated with the class or interface with the given string
  * name. The related class is not used here.
  */
  public static Class getClass(String name, Class relatedClass) throws ClassNotFoundException {
    // relatedClass is ignored, and the class is loaded with Class.forName's default loader.
    return Class.forName(name);
  }

  /**
  * Describes the current thread and, if a security manager is installed, its security context.
  */
  public static String getResourceLoggingInfo() {
    Object securityContext = null;
    Thread cur = Thread.currentThread();
    String tname = cur.getName();
    if (tname == null || tname.length() == 0) {
      tname = "<none>";
    }
    SecurityManager secCtx = System.getSecurityManager();
    if (secCtx != null) {
      securityContext = secCtx.getSecurityContext();
    }
    StringBuffer builder = new StringBuffer();
    builder.append("Thread ");
    builder.append(tname);
    builder.append('(');
    // Thread does not override hashCode, so this tells apart threads that share a name.
    builder.append(cur.hashCode());
    builder.append(')');
    if (secCtx != null) {
      builder.append(", Security Context: ");
      builder.append(securityContext);
    }
    return builder.toString();
  }

  /**
   * Makes a regular expression for a string of characters.
   * Only the backslash is escaped.
   */
  private static String makeRegexp(char[] charsToQuote) {

    // Builds an alternation such as "a|b". Only the backslash is doubled, so other regex
    // metacharacters in the list act as regex syntax.
    StringBuffer regexp = new StringBuffer();

    for (int i = 0; i < charsToQuote.length; ++i) {
      if (i > 0)
        regexp.append('|');
      char nextChar = charsToQuote[i];
      regexp.append(nextChar);
      if (nextChar == '\\')
        regexp.append(nextChar);
    }
    return regexp.toString();
  }

  private static Pattern wsPattern = Pattern.compile("\\s+");

  /**
   * Removes runs of whitespace from a string.
   */
  static String removeWhitespace(String source) {

    // Every whitespace run is removed, e.g. "a b\tc" gives "abc". Input without whitespace comes
    // back as the same instance.
    Matcher matcher = wsPattern.matcher(source);
    int lastAppend = 0;
    StringBuffer buffer = null;

    while (matcher.find()) {
      int matchPos = matcher.start();

      if (buffer == null)
        buffer = new StringBuffer(source.length());

      if (matchPos > lastAppend)
        buffer.append(source.substring(lastAppend, matchPos));

      lastAppend = matcher.end();
    }

    // Drops the matcher's reference to source, since wsPattern is static.
    matcher.reset("");

    // A match of \s+ always ends after position 0, so zero means nothing matched.
    if (lastAppend == 0)
      return source;

    if (lastAppend < source.length())
      buffer.append(source.substring(lastAppend));

    return buffer.toString();
  }

  static String jsEscape(String source, char[] charsToQuote) {

    if (source == null)
      return null;

    // The cache is keyed by the array instance, not its contents. Passing a new array each call
    // compiles and stores a new pattern.
    Pattern regex = (Pattern)compiledRegexes.get(charsToQuote);

    if (regex == null) {
      regex = Pattern.compile(makeRegexp(charsToQuote));
      compiledRegexes.put(charsToQuote, regex);
    }

    Matcher matcher = regex.matcher(source);
    int lastAppend = 0;
    StringBuffer buffer = null;

    while (matcher.find()) {
      int matchPos = matcher.start();
      // Every alternative is one character, so each match is one character long.
      char c = source.charAt(matcher.start());

      if (buffer == null)
        buffer = new StringBuffer(source.length() + 10);

      if (matchPos > lastAppend)
        buffer.append(source.substring(lastAppend, matchPos));
      // The matched character is replaced, so copying resumes after it.
      lastAppend = matchPos + 1;
      buffer.append('\\');

      // Tab, LF and CR become \t, \n and \r, and any other listed character gets a backslash in
      // front. E.g. with '"' listed, a"b becomes a\"b.
      switch (c) {
        // Common prints that may render on multiple lines:
        case '\t':
          buffer.append('t'); break;
        case '\n':
          buffer.append('n'); break;
        case '\r':
          buffer.append('r'); break;
        default:
          buffer.append(c);
      }
    }
    matcher.reset("");
    if (lastAppend == 0)
      return source;
    if (lastAppend < source.length())
      buffer.append(source.substring(lastAppend));

    return buffer.toString();
  }

  public static List getAllLocalIPAddresses() {
    // All the non-loopback, non-link-local IP addresses of this host
    List ipAddrs = new ArrayList();

    try {
      Enumeration ifcs = NetworkInterface.getNetworkInterfaces();
      while (ifcs.hasMoreElements()) {
        NetworkInterface ifc = (NetworkInterface)ifcs.nextElement();
        Enumeration ips = ifc.getInetAddresses();

        while (ips.hasMoreElements()) {
          InetAddress ip = (InetAddress)ips.nextElement();
          // Loopback and link-local addresses are left out.
          if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
            String addr = ip.getHostAddress();
            // Strip the scope id suffix
            if (addr.contains("%")) {
              // Only the part before '%' is kept.
              addr = addr.split("%")[0];
            }
            ipAddrs.add(addr);
          }
        }
      }
    }
    catch (SocketException se) {}

    //If we couldn't get a list yet, fall back to resolving the local host name
    if (ipAddrs.size() == 0) {
      // Unlike the interface scan, this fallback keeps link-local addresses.
      try {
        InetAddress localhost = InetAddress.getLocalHost();
        InetAddress allIPs[] = InetAddress.getAllByName(localhost.getHostName());
        for (int i = 0; i < allIPs.length; i++) {
          if (!allIPs[i].isLoopbackAddress()) {
            ipAddrs.add(allIPs[i].getHostAddress());
          }
        }
      }
      catch (UnknownHostException uhe) {}
    }

    // Never null: if both lookups fail, the list is empty.
    return ipAddrs;
  }

  /**
   * For maps, lists, and sets constructors -- a case insensitive comparison between
   * keys/members.
   */

  public static Comparator getCaseInsensitiveComparator(){
    // Orders strings ignoring case, so "A" and "a" compare equal and a map built on it keeps only
    // one of them.
    return String.CASE_INSENSITIVE_ORDER;
  }

  private static boolean _apDoNotTranslate;

  /**
   * Shared by all callers of jsEscape. It gains one entry per distinct array instance.
   */
  private static Hashtable compiledRegexes = new Hashtable();
}
