/*
 * Supplies the TypedList that deserialization fills for array properties.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.TypedList;

public interface ListCreator
{
  TypedList createList(Object parent, Class clazz);
}
