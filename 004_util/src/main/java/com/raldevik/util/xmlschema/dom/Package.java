package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.text.TextManager;

/**
 * This package consists of classes that evaluate an XML Schema in
 * the context of a message instance.
 */
public final class Package
{
   public static final String NAME = "com.raldevik.util.xmlschema.dom";

   /**
    * Holds only constants and the shared error text, so the private constructor keeps it from
    * being instantiated.
    */
   private Package() {}

   /**
    * Error text for this package.
    */
   public static final TextManager errors = TextManager.getTextManager(NAME, "Error", com.raldevik.util.xmlschema.Package.errors, Package.class);
}
