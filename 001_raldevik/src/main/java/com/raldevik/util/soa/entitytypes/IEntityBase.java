/*
 * Entity data contract bound to the EntityBase schema type, with a string id, a QName form of that
 * id, and a typed copyFrom.
 */
package com.raldevik.util.soa.entitytypes;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IEntityBase extends DataClass, Entity
{

  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/entitytypes", "EntityBase");

  String getId();

  void setId(String value);

  QName getQualifiedId();

  void copyFrom(Deserializer deser, Map valuesMap, IEntityBase obj, int flags) throws SerializationException;

}
