package com.raldevik.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract base class for an InputStream that
 * supports random access.
 *
 */

public abstract class SeekableInputStream
  extends InputStream
{
  /**
   * Subclasses supply all four positioning methods below; each reports failure through
   * IOException.
   */
  public abstract void seek(long pos)
    throws IOException;

  public abstract long getFilePointer()
    throws IOException;

  public abstract long size()
    throws IOException;

  public abstract boolean anyAvailable()
    throws IOException;

  /**
   * Protected constructor can only be
   * called by subclasses.
   */
  protected SeekableInputStream()
  {
    super();
  }
}
