/*
 * Data contract for a container's stored state, bound to the ContainerImpl schema type. It holds a
 * typed import list and a target namespace, plus copyFrom taking a deserializer, values map,
 * source and flags.
 */
package com.raldevik.util.soa.entitytypes;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IContainerImpl extends DataClass
{

  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImpl");

  TypedList getImports();

  void setImports(TypedList value);


  String getTargetNamespace();

  void setTargetNamespace(String value);

  void copyFrom(Deserializer deser, Map valuesMap, IContainerImpl obj, int flags) throws SerializationException;

}
