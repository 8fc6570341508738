/*
 * Non-instantiable class whose only member is a private constructor.
 */
package com.raldevik.compatibility;

public final class VersioningCreator
{
  private VersioningCreator()
  {

  }

 
}
