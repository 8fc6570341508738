/*
 * A checked exception for pool operations that wraps the underlying exception under a fixed
 * message.
 */
package com.raldevik.util.pool;

import com.raldevik.util.ExceptionWithCause;

public class PoolException extends ExceptionWithCause
  {
    public
    PoolException(Exception e)
    { super("pooling exception", e); }
  }
