/*
 * Holds this package's name and its error and text managers, each built from that name with the
 * parent util package's matching manager passed in.
 */
package com.raldevik.util.wsdlutils;

import com.raldevik.util.text.TextManager;

public final class Package {
  private Package() {}

  public static final String NAME = "com.raldevik.util.wsdlutils";
  
  public static final TextManager errors=
      TextManager.getTextManager(NAME, "Error", 
          com.raldevik.util.Package.errors, Package.class);
          
  public static final TextManager texts=
      TextManager.getTextManager(NAME, "Text",
          com.raldevik.util.Package.getTextManager(), Package.class);
}
