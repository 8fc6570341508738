/*
 * Unchecked exception that signals a failed deserialization, optionally wrapping the exception
 * that caused it.
 */
package com.raldevik.util.soa.utils;

public class DeserializationException
  extends RuntimeException
{
  public DeserializationException(String message)
  {
    super(message);
  }

  public DeserializationException(String msg, Exception cause)
  {
    super(msg, cause);
  }
}
