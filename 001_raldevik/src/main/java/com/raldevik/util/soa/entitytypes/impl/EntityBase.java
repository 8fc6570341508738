/*
 * Base for entities that have an id and belong to a container. The container is taken from the
 * "parentContainer" entry of the values map given to the constructor. setId both stores the id and
 * records the entity in that container under getEntityType() and the id. The container must
 * therefore be set before setId, whether through the constructor map or setParentContainer, or the
 * entity stays unregistered. The class also serializes its single id property through the shared
 * descriptor utilities, handling only calls for IEntityBase and passing all others to
 * DataClassBase.
 */
package com.raldevik.util.soa.entitytypes.impl;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.entitytypes.Container;
import com.raldevik.util.soa.entitytypes.IEntityBase;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Implementation delegate for EntityBase.
 *
 * You should write/extend this class to implement the functionality
 * for this persistent class.
 */
public abstract class EntityBase extends DataClassBase implements IEntityBase {
  private String _id;
  /**
   * Set from the constructor map or by setParentContainer. It links the entity to the container
   * that registers it and supplies its namespace.
   */
  private Container parentContainer;

  /** Constructor */
  protected EntityBase(Map valuesMap) {
    // The check calls getParentContainer, so a subclass overriding it can supply a container.
    // Otherwise the map entry is used, and the cast fails if that entry is not a Container.
    if (this.getParentContainer() == null) {
      setParentContainer((Container)valuesMap.get("parentContainer"));
    }
  }
  protected EntityBase() {
    // The container comes from Utilities.emptyMap(), so it is whatever that map holds under
    // "parentContainer".
    this(Utilities.emptyMap());
  }

  /**
   * Gets the value of the 'id' property.
   */
  public String getId()
  {
    return _id;
  }

  /**
   * Sets the value of the 'id' property and registers this entity with its parent container.
   */
  public void setId(String theId)
  {
    this._id = theId;

    // Registration happens only here. An entity whose container is assigned after setId is not
    // added to that container's registry until setId runs again.
    Container ctr = this.getParentContainer();
    if(ctr != null) {
      // Registered under getEntityType(), a method not defined in this class, so the type key
      // comes from the concrete entity. An entity of the same type and id already in the container
      // is replaced.
      ctr.addEntity(this, this.getEntityType(), this._id);
    }
  }

  /**
   * Combines the container's target namespace with the id. For example, namespace "urn:a" and id
   * "x" give ("urn:a","x").
   */
  public QName getQualifiedId()
  {
    QName qname = null;

    Container ctr = this.getParentContainer();
    if(ctr != null) {
      qname = new QName(ctr.getTargetNamespace(), this.getId());
    }
    // Null whenever no container is set, even if an id is present.
    return qname;
  }

  public void setParentContainer(Container parent) {
    this.parentContainer = parent;
  }

  public Container getParentContainer() {
    return this.parentContainer;
  }

    /**
     * The single entry is index 0, the id, which case 0 in both get and set below refers to.
     */
    private static SOAPropertyDescriptor[] propDescs = {
new SOAPropertyDescriptor(new QName(null, "id"), "id", null, 8, 0, 1048585, "id", null)
};
    public Object getSOAProperty(int i, Class theClass, PropertyDataHolder pdh, boolean serializingSDI)
    {
        if (theClass != IEntityBase.class) return super.getSOAProperty(i, theClass, pdh, serializingSDI);
        switch (i)
        {
        case 0:
            return getId();

        default:
            Utilities.unknownProperty(i, theClass);
            return null;
        }
    }

    public void setSOAProperty(int i, Class theClass, PropertyDataHolder pdh, Object theObject, boolean deserializingSDI)
    {
        if (theClass != IEntityBase.class) {
            super.setSOAProperty(i, theClass, pdh, theObject, deserializingSDI);
            return;
        }
        switch (i)
        {
        case 0:
            // Goes through setId rather than the field, so a deserialized id also registers the
            // entity when a container is already set.
            setId((java.lang.String) theObject);
            break;

        default:
            Utilities.unknownProperty(i, theClass);
            break;
        }
    }

    public Object getSOAPropertyAsDataClass(int i, Class theClass, PropertyDataHolder pdh, boolean serializingSDI)
        throws TypeNotFoundException
    {
        // No property at this level is accessed as a data class, so every IEntityBase index here
        // falls to unknownProperty.
        if (theClass != IEntityBase.class) return super.getSOAPropertyAsDataClass(i, theClass, pdh, serializingSDI);
        switch (i)
        {
        default:
            Utilities.unknownProperty(i, theClass);
            return null;
        }
    }

    public void setSOAPropertyAsDataClass(int i, Class theClass, PropertyDataHolder pdh, Object theObject, boolean deserializingSDI)
    {
        if (theClass != IEntityBase.class) {
            super.setSOAPropertyAsDataClass(i, theClass, pdh, theObject, deserializingSDI);
            return;
        }
        switch (i)
        {
        // No data-class property exists at this level, so every IEntityBase index here is reported
        // through unknownProperty.
        default:
            Utilities.unknownProperty(i, theClass);
            return;
        }
    }

    public void serializeContents(Element element, NamespaceGenerator gen)
        throws SerializationException
    {
        serializeContents(this, element, gen);
    }

    public static void serializeContents(IEntityBase obj, Element element, NamespaceGenerator gen)
        throws SerializationException
    {
        // As in the other serialization entry points, the descriptor table and IEntityBase.class
        // tell the utility which level's properties to write.
        Utilities.serializeContents(obj, element, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "EntityBaseVersion", IEntityBase.class);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator gen)
        throws SerializationException
    {
        serializeContentsToString(this, creator, gen);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator gen)
        throws SerializationException
    {
        serializeAttributesToString(this, creator, gen);
    }

    public static void serializeAttributesToString(IEntityBase obj, XMLCreator creator, NamespaceGenerator gen)
        throws SerializationException
    {
        // The attribute and content variants differ only in the leading boolean, true here and
        // false below.
        Utilities.serializeContentsToString(true, obj, creator, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "EntityBaseVersion", IEntityBase.class);
    }

    public static void serializeContentsToString(IEntityBase obj, XMLCreator creator, NamespaceGenerator gen)
        throws SerializationException
    {
        Utilities.serializeContentsToString(false, obj, creator, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "EntityBaseVersion", IEntityBase.class);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator gen)
        throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, gen);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator gen)
        throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, gen);
    }

    public static void serializeAttributesToFI(IEntityBase obj, FastInfosetSerializer fiss, NamespaceGenerator gen)
        throws SerializationException, IOException
    {
        // Same convention for Fast Infoset output: true for attributes, false for contents.
        Utilities.serializeContentsToFI(true, obj, fiss, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "EntityBaseVersion", IEntityBase.class);
    }

    public static void serializeContentsToFI(IEntityBase obj, FastInfosetSerializer fiss, NamespaceGenerator gen)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, obj, fiss, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "EntityBaseVersion", IEntityBase.class);
    }

    public void collectNamespaces(NamespaceGenerator gen)
    {
        collectNamespaces(this, gen);
    }

    public static void collectNamespaces(IEntityBase obj, NamespaceGenerator gen)
    {
        // Uses the same descriptor table as the serializers, so the collected namespaces cover
        // what they write.
        Utilities.collectNamespaces(obj, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", IEntityBase.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    public static void deserializeContents(IEntityBase obj, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        // Replaces a null map with Utilities.emptyMap() before handing it to the utility.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        // Values arrive through setSOAProperty, so setId and its container registration run during
        // deserialization.
        DeserializationUtilities.deserializeContents(obj, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "EntityBaseVersion", null, IEntityBase.class);
    }

    /**
     * Runs when deserialization ends. It does nothing at this level.
     */
    public void deserializationComplete()
      throws DeserializationException
    {
    }

    public void copyFrom(Deserializer d, Map valuesMap, IEntityBase object, int persistenceState)
        throws SerializationException
    {
        copyFrom(this, d, valuesMap, object, persistenceState);
    }

    public static void copyFrom(IEntityBase newObject, Deserializer d, Map valuesMap, IEntityBase object, int persistenceState)
        throws SerializationException
    {
        // The existing object is passed to the utility first and the target newObject second.
        Utilities.copyFrom(object, newObject, d, propDescs, valuesMap, persistenceState, null, IEntityBase.class);
    }

    public QName getSchemaType()
    {
        // Returns the schema type of IEntityBase.
        return IEntityBase.s_schemaType;
    }
}
