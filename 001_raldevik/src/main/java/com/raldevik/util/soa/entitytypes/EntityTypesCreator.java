/*
 * Static factories that ask an InstanceCreator for an IImportImpl, optionally passing a values
 * map; the result is cast, so any other type causes ClassCastException.
 */
package com.raldevik.util.soa.entitytypes;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.InstanceCreator;

import java.util.Map;

public final class EntityTypesCreator
{
  private EntityTypesCreator()
  {

  }

  public static IImportImpl newImportImpl(InstanceCreator creator) throws DeserializationException
  {
    return (IImportImpl)creator.newInstance(IImportImpl.class);
  }

  public static IImportImpl newImportImpl(InstanceCreator creator, Map values) throws DeserializationException
  {
    return (IImportImpl)creator.newInstance(IImportImpl.class, values);
  }


}
