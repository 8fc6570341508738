package com.raldevik.util.datastore.cache;

import com.raldevik.util.RuntimeExceptionWithCause;

/**
  * Runtime exception for errors in the cache. */
public class CacheException extends RuntimeExceptionWithCause
{

  public CacheException( String msg )
  {
    super(msg);
  }

  public CacheException(Exception cause){
    // The message is fixed; the details come from the wrapped cause.
    super("cache exception",cause);
  }
 
}
