package com.raldevik.util;

/**
 * A class representing one element on the stack of
 * a Java exception.  A StackElement is a bit of friendlier
 * alternative to a StackTraceElement.  It contains a method
 * for determining if the method that this element tracks
 * was a native method, and it does not attempt to map values
 * of -2 (a native method) or -1 (an unknown source) to
 * values like "?" or "-1".
 *
 */

public class StackElement
{
  /**
   * StackTrace compares a frame's text in parentheses against these labels to detect native and
   * unknown-source frames.
   */
  static final String NATIVE_METHOD = "Native Method";
  static final String UNKNOWN_SOURCE = "Unknown Source";

  private String m_klass;
  private String m_meth;
  private String m_file;
  /**
   * Line number, or -2 for a native method and -1 when unknown.
   */
  private int    m_line;

  StackElement(String klass, String meth, String file, int line)
  {
    m_klass = klass;
    m_meth  = meth;
    m_file  = file;
    m_line  = line;
  }

  /**
   * Method getClassName.
   *
   * @return String
   */
  public String getClassName()
  {
    return m_klass;
  }

  /**
   * Method getMethodName.
   *
   * @return String
   */
  public String getMethodName()
  {
    return m_meth;
  }

  /**
   * Method getFileName.
   *
   * @return String
   */
  public String getFileName()
  {
    return m_file;
  }

  /**
   * Method getLineNumber.
   *
   * @return int
   */
  public int getLineNumber()
  {
    return m_line;
  }

  /**
   * Method isNativeMethod.
   *
   * @return boolean
   */
  public boolean isNativeMethod()
  {
    return (m_line == -2);
  }

  /**
   * Method toString.
   *
   * @return String
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(m_klass).append(".").append(m_meth).append("(");

    // Native takes precedence: a -2 line prints "Native Method" even when a file name is set.
    if (isNativeMethod())
    {
      buf.append(NATIVE_METHOD);
    }
    else if (m_file != null)
    {
      buf.append(m_file);
      // Negative lines are left out, giving "a.B.c(B.java)" rather than "a.B.c(B.java:-1)".
      if (m_line >= 0)
      {
        buf.append(":").append(m_line);
      }
    }
    else
    {
      buf.append(UNKNOWN_SOURCE);
    }

    buf.append(")");
    return buf.toString();
  }

  /**
   * Method equals.
   *
   * @param  other Object
   * @return boolean
   */
  public boolean equals(Object other)
  {
    if ((other == null) || !(other instanceof StackElement))
    {
      return false;
    }

    StackElement se = (StackElement)other;
    return (    (ObjectUtil.equals2(m_klass, se.m_klass))
             && (ObjectUtil.equals2(m_meth, se.m_meth))
             && (ObjectUtil.equals2(m_file, se.m_file))
             && (m_line == se.m_line)
           );
  }

  /**
   * Method hashCode.
   *
   * @return int
   */
  public int hashCode()
  {
    // Hashes the same four fields that equals compares, keeping the two consistent.
    int hash = ObjectUtil.hashCode(m_klass, 0);
    hash     = ObjectUtil.hashCode(m_meth, hash);
    hash     = ObjectUtil.hashCode(m_file, hash);
    hash     = ObjectUtil.hashCode(m_line, hash);

    return hash;
  }
}
