/*
 * Describes the container's two serializable properties, imports and targetNamespace, in a
 * descriptor table. A shared utility layer uses that table to serialize to DOM, XML text or Fast
 * Infoset, to collect namespaces, to deserialize and to copy. Each get/set SOA property method
 * answers only when the class argument is IContainerImpl and otherwise passes the call to
 * DataClassBase, so each level of the hierarchy handles its own property indices. The constructor
 * puts the container into the shared values map under "parentContainer", the key that EntityBase
 * reads when entities are built with that map.
 */
package com.raldevik.util.soa.entitytypes.impl;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.entitytypes.IContainerImpl;
import com.raldevik.util.soa.entitytypes.IImportImpl;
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
 * Base implementation for ContainerImpl.
 *
 * Functionality that differs for this class type is provided by
 * extending ContainerImpl.
 */
public abstract class ContainerImpl_Base extends DataClassBase implements IContainerImpl
{

    protected ContainerImpl_Base(Map valuesMap)
    {
        super();
        // Publishes this container under "parentContainer" so objects created later with the same
        // map can find it. EntityBase's constructor reads exactly this key.
        valuesMap.put("parentContainer", this);
    }
    protected ContainerImpl_Base()
    {
        // Reuses the map-taking constructor, so the "parentContainer" entry is also written into
        // the map from Utilities.emptyMap().
        this(Utilities.emptyMap());
    }

    /**
     * Gets the value of the 'imports' property.
     */
    public TypedList getImports()
    {
        return _imports;
    }

    /**
     * Sets the value of the 'imports' property.
     */
    public void setImports(TypedList theImports)
    {
        this._imports = theImports;
    }

    private TypedList _imports;
    /**
     * Gets the value of the 'targetNamespace' property.
     */
    public String getTargetNamespace()
    {
        return _targetNamespace;
    }

    /**
     * Sets the value of the 'targetNamespace' property.
     */
    public void setTargetNamespace(String theTargetNamespace)
    {
        this._targetNamespace = theTargetNamespace;
    }

    private String _targetNamespace;

    /**
     * The position in this array is the property index used in the switch statements below: 0 is
     * imports (element type IImportImpl) and 1 is targetNamespace. Reordering entries requires
     * changing the matching cases.
     */
    private static SOAPropertyDescriptor[] propDescs = {
new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/util/soa/entitytypes", "Imports"), "imports", IImportImpl.class, 20, 0, 4, "Imports", "http://schemas.raldevik.com/util/soa/entitytypes"),
new SOAPropertyDescriptor(new QName(null, "targetNamespace"), "targetNamespace", null, 8, 1, 4194312, "targetNamespace", null)
};
    public Object getSOAProperty(int i, Class theClass, PropertyDataHolder pdh, boolean serializingSDI)
    {
        // Compared by identity, so only calls made for exactly IContainerImpl are answered here.
        // Indices for other levels of the hierarchy go to the superclass.
        if (theClass != IContainerImpl.class) return super.getSOAProperty(i, theClass, pdh, serializingSDI);
        switch (i)
        {
        case 0:
            return getImports();

        case 1:
            return getTargetNamespace();

        default:
            // Any index outside 0 and 1 is handed to Utilities.unknownProperty. The null return is
            // reached only if that call returns normally.
            Utilities.unknownProperty(i, theClass);
            return null;
        }
    }

    public void setSOAProperty(int i, Class theClass, PropertyDataHolder pdh, Object theObject, boolean deserializingSDI)
    {
        if (theClass != IContainerImpl.class) {
            super.setSOAProperty(i, theClass, pdh, theObject, deserializingSDI);
            return;
        }
        switch (i)
        {
        case 0:
            // The cast fails with ClassCastException if the deserializer supplies anything other
            // than a TypedList.
            setImports((com.raldevik.util.TypedList) theObject);
            break;

        case 1:
            setTargetNamespace((java.lang.String) theObject);
            break;

        default:
            Utilities.unknownProperty(i, theClass);
            break;
        }
    }

    public Object getSOAPropertyAsDataClass(int i, Class theClass, PropertyDataHolder pdh, boolean serializingSDI)
        throws TypeNotFoundException
    {
        // No property of this level is read as a data class, so every index for IContainerImpl
        // ends in unknownProperty.
        if (theClass != IContainerImpl.class) return super.getSOAPropertyAsDataClass(i, theClass, pdh, serializingSDI);
        switch (i)
        {
        default:
            Utilities.unknownProperty(i, theClass);
            return null;
        }
    }

    public void setSOAPropertyAsDataClass(int i, Class theClass, PropertyDataHolder pdh, Object theObject, boolean deserializingSDI)
    {
        if (theClass != IContainerImpl.class) {
            super.setSOAPropertyAsDataClass(i, theClass, pdh, theObject, deserializingSDI);
            return;
        }
        switch (i)
        {
        // Same as the getter: no index is valid here for IContainerImpl.
        default:
            Utilities.unknownProperty(i, theClass);
            return;
        }
    }

    public void serializeContents(Element element, NamespaceGenerator gen)
        throws SerializationException
    {
        // Instance forms delegate to static forms that take the object as a parameter, so the same
        // logic applies to any IContainerImpl. The last argument tells the utility which level's
        // descriptors these are.
        serializeContents(this, element, gen);
    }

    public static void serializeContents(IContainerImpl obj, Element element, NamespaceGenerator gen)
        throws SerializationException
    {
        Utilities.serializeContents(obj, element, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImplVersion", IContainerImpl.class);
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

    public static void serializeAttributesToString(IContainerImpl obj, XMLCreator creator, NamespaceGenerator gen)
        throws SerializationException
    {
        // The attribute and content variants differ only in the leading flag, true here and false
        // in the content variant below. Both pass the same descriptor table.
        Utilities.serializeContentsToString(true, obj, creator, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImplVersion", IContainerImpl.class);
    }

    public static void serializeContentsToString(IContainerImpl obj, XMLCreator creator, NamespaceGenerator gen)
        throws SerializationException
    {
        Utilities.serializeContentsToString(false, obj, creator, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImplVersion", IContainerImpl.class);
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

    public static void serializeAttributesToFI(IContainerImpl obj, FastInfosetSerializer fiss, NamespaceGenerator gen)
        throws SerializationException, IOException
    {
        // Same flag convention as the string form: true here, false in serializeContentsToFI.
        Utilities.serializeContentsToFI(true, obj, fiss, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImplVersion", IContainerImpl.class);
    }

    public static void serializeContentsToFI(IContainerImpl obj, FastInfosetSerializer fiss, NamespaceGenerator gen)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, obj, fiss, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImplVersion", IContainerImpl.class);
    }

    public void collectNamespaces(NamespaceGenerator gen)
    {
        collectNamespaces(this, gen);
    }

    public static void collectNamespaces(IContainerImpl obj, NamespaceGenerator gen)
    {
        // Uses the same descriptor table as serialization, so namespaces collected here match what
        // is later written.
        Utilities.collectNamespaces(obj, gen, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", IContainerImpl.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    public static void deserializeContents(IContainerImpl obj, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        // Replaces a null map with Utilities.emptyMap() so the utility never receives null.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        // The null argument is passed where the copyFrom call also passes null in its own
        // parameter list.
        DeserializationUtilities.deserializeContents(obj, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/util/soa/entitytypes", "ContainerImplVersion", null, IContainerImpl.class);
    }

    /**
     * Runs after deserialization finishes. It does nothing at this level.
     */
    public void deserializationComplete()
      throws DeserializationException
    {
    }

    public void copyFrom(Deserializer d, Map valuesMap, IContainerImpl object, int persistenceState)
        throws SerializationException
    {
        copyFrom(this, d, valuesMap, object, persistenceState);
    }

    public static void copyFrom(IContainerImpl newObject, Deserializer d, Map valuesMap, IContainerImpl object, int persistenceState)
        throws SerializationException
    {
        // The existing object comes first in the utility's parameter list and the receiving
        // newObject second, the reverse of this method's parameters.
        Utilities.copyFrom(object, newObject, d, propDescs, valuesMap, persistenceState, null, IContainerImpl.class);
    }

    public QName getSchemaType()
    {
        return IContainerImpl.s_schemaType;
    }
}
