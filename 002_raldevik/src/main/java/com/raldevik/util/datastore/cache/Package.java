package com.raldevik.util.datastore.cache;

import com.raldevik.util.text.TextManager;

/**
 * This package provides a text management service for messages (error messages) in this package
  * and delegates to the parent package for general messages.
 */
public final class Package
{
  // Name of this package.
  public static final String NAME = "com.raldevik.util.datastore.cache";

  // Prevent instances of Package.
  private Package()
  {
  }

  // Error text for this package, falling back to the parent package.
  public static final TextManager errors =
    TextManager.getTextManager(NAME, "Error",
      com.raldevik.util.Package.errors, Package.class);
  
}
