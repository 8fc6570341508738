package com.raldevik.util.logging.sequential;

import java.io.EOFException;

/**
 * Thrown when a sequential bundle is found to be corrupt.
 */
public class CorruptSequentialBundle extends EOFException{

  /**
   * As an EOFException, it is caught by existing IOException and end-of-file handlers.
   */
  public CorruptSequentialBundle (String description){
    super( description );
  }
}
