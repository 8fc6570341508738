package com.raldevik.util.logging.sequential;

import com.raldevik.util.text.TextManager;

/**
 * Package-level name and text managers for sequential logging.
 */
public final class Package
{
  /**
   * Holds only static text managers.
   */
  private Package(){} // Never constructed

  /**
   * Resource name for both managers below. The errors manager is chained to the logging package's
   * errors; alerts is given no parent.
   */
  public final static String NAME = "com.raldevik.util.logging.sequential";

  /** TextManager for error messages */
  public final static TextManager errors = TextManager.getTextManager(
      NAME,
      "Error",
      com.raldevik.util.logging.Package.errors,
      Package.class );

  /** TextManager for alert messages */
  public final static TextManager alerts = TextManager.getTextManager(
      NAME,
      "Alert",
      null,
      Package.class );
}
