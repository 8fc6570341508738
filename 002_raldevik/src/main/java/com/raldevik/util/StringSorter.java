package com.raldevik.util;

import java.util.Comparator;

/**
 * Service class to sort an array of strings.
 *
 */

public class StringSorter
  implements Comparator
{
  private static boolean _apDoNotTranslate;

  /**
   * Method compare
   *
   * @param  o Object
   * @param  p Object
   * @return int
   */
  public int compare(Object o, Object p)
  {
    // Non-String arguments throw ClassCastException. Null sorts after every string, and two nulls
    // are equal.
    String s = (String)o;
    String t = (String)p;
    
    if (s == null)
    {
      return (t == null ? 0 : 1);
    }

    // nulls sort last
    if (t == null)
    {
      return -1;
    }

    return s.compareTo(t);
  }

  /**
   * Stateless, so one shared instance serves all callers.
   */
  public static final StringSorter sorter = new StringSorter();
}
