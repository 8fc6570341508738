/*
 * Namespace-scoped holder of typed entities, listing its imports and finding entities by type and
 * name, attachable to a ContainerCollection.
 */
package com.raldevik.util.soa.entitytypes;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface Container extends DataClass
{
  
  String getTargetNamespace();

  TypedList getImports();

  Entity getEntity(String type, String localName);

  Entity getEntity(String type, QName id);

  Map getEntities(String type);

  void setParent(ContainerCollection parent);

  void addEntity(Entity entity, String type, String localName);

}
