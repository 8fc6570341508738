package com.raldevik.util;

import com.raldevik.util.text.TextManager;

/**
  * Some information about the package.
  */

public final class Package {

  private Package() {}

  /** The name of this package. */
  public static final String NAME = "com.raldevik.util";

  /** The error text manager. */
  public static final TextManager errors
      = TextManager.getTextManager(NAME, "Error", null, Package.class);

  /**
   * Gets the text manager for this package.
   */
  public static TextManager getTextManager() {
    // Fetched from TextManager on each call, while errors is fetched once when the class loads.
    return TextManager.getTextManager(NAME, "Text", null, Package.class);
  }
}
