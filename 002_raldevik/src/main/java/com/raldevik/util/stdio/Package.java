package com.raldevik.util.stdio;

import com.raldevik.util.text.TextManager;

/**
 * Package class the represents the package in memory for the set of
 *  TextManagers contained by this package.
 */
public final class Package {

  /**
   * Static field with the package name.
   */
  public static final String NAME = "com.raldevik.util.stdio";
    
  /**
   * private constructor so that no one can instantiate this
   * package object.
   */
  private Package() {
  };

  /**
   * Static field that represents the TextManager containing the
   *  text templates. It is used to contain the errors used
   *  internally by this package.
   */
  public static final TextManager errors =
    TextManager.getTextManager( NAME, "Error", com.raldevik.util.Package.errors, Package.class );
}
