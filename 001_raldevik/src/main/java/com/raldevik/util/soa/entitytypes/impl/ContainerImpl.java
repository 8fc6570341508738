/*
 * Keeps a per-container registry of entities, indexed first by entity type and then by local name,
 * and resolves namespace-qualified ids against it. A lookup whose namespace is not this
 * container's target namespace is handed to the parent collection set by setParent. addEntity
 * fills the registry, and getEntities returns a copy keyed by qualified names.
 */
package com.raldevik.util.soa.entitytypes.impl;

import com.raldevik.util.soa.entitytypes.Container;
import com.raldevik.util.soa.entitytypes.ContainerCollection;
import com.raldevik.util.soa.entitytypes.Entity;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation delegate for Container.
 *
 * You should write/extend this class to implement the functionality
 * for this persistent class.
 */
public abstract class ContainerImpl extends ContainerImpl_Base implements Container {
  /**
   * Maps each entity type to an inner map from local name to entity. addEntity creates the inner
   * map the first time a type is added.
   */
  private Map entities = new HashMap();
  /**
   * The collection that resolves ids from other namespaces; while it is null, those lookups return
   * null.
   */
  private ContainerCollection parent;

  /**
   * Creates a new ContainerImpl instance.
   */
  public ContainerImpl(Map valuesMap) {
    super(valuesMap);
  }
  public ContainerImpl()
  {
    super();
  }

  public Entity getEntity(String type, String name) {
    Map typeEntities = (Map)this.entities.get(type);
    return (Entity)(typeEntities != null ? typeEntities.get(name) : null);
  }

  // get containerentity from this container or its parent container
  public Entity getEntity(String type, QName id) {
    // The target namespace must be set, since equals is called on it. With namespace "urn:a", the
    // id ("urn:a","x") is found here under "x".
    if(this.getTargetNamespace().equals(id.getNamespace())) {
      return this.getEntity(type, id.getLocalname());
    }

    return this.parent == null ? null : this.parent.getEntity(type, id);
  }

  public Map getEntities(String type) {
    Map typeEntities = (Map)this.entities.get(type);
    // A fresh map on every call, so changes to the result leave the registry untouched; an unknown
    // type yields an empty map.
    Map entityMap = new HashMap();
    if(typeEntities != null) {
      for(Iterator it = typeEntities.keySet().iterator(); it.hasNext(); ) {
        String name = (String)it.next();
        entityMap.put(new QName(this.getTargetNamespace(), name), typeEntities.get(name));
      }
    }
    return entityMap;
  }

  public void setParent(ContainerCollection parent) {
    this.parent = parent;
  }

  public void addEntity(Entity entity, String type, String name) {
    Map typeEntities = (Map)this.entities.get(type);
    if (typeEntities == null) {
      typeEntities = new HashMap();
      this.entities.put(type, typeEntities);
    }
    // A second entity with the same type and name replaces the first.
    typeEntities.put(name, entity);
  }
}
