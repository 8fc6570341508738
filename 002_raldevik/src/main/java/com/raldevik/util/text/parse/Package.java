package com.raldevik.util.text.parse;

import com.raldevik.util.text.TextManager;

/**
 * Class for this package and it's error messages
 */
public final class Package
  {
  //
  // Non-constructable
  //
  private Package() {}

  /**
   * The package name is the key of this package's error message group.
   */
  public static final String NAME="com.raldevik.util.text.parse";

  //
  // Static message group
  //
  public static final TextManager errors =
    TextManager.getTextManager(NAME,"Error",com.raldevik.util.Package.errors,Package.class);
  }
