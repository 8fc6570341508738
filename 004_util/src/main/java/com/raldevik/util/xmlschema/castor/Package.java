/*
 * Holds this package's name and the text manager for its error messages, built on the parent
 * xmlschema package's errors; XSElementDeclarationImpl reads its messages here.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.text.TextManager;

public final class Package
{
  public static final String NAME = "com.raldevik.util.xmlschema.castor";
  private Package() {} // Private constructor to prevent instance creation

  public static final TextManager errors =
        TextManager.getTextManager(NAME, "Error",
                                    com.raldevik.util.xmlschema.Package.errors, Package.class);
}
