/*
 * Data contract for an import record, bound to the ImportImpl schema type, with location and
 * target namespace. Its getters match Import's, but it does not extend Import.
 */
package com.raldevik.util.soa.entitytypes;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IImportImpl extends DataClass
{

  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/entitytypes", "ImportImpl");

  String getLocation();

  void setLocation(String value);


  String getTargetNamespace();

  void setTargetNamespace(String value);

  void copyFrom(Deserializer deser, Map valuesMap, IImportImpl obj, int flags) throws SerializationException;

}
