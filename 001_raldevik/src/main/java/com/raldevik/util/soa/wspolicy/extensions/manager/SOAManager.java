package com.raldevik.util.soa.wspolicy.extensions.manager;

import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages support for metadata property in policy format.
 *
 * @see com.raldevik.util.soa.utils.SOAManagerBase
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class SOAManager extends SOAManagerBase
{
  /**
   * Map (a set of Class) to SOAManagerImpl
   */
  private static Map impls = new HashMap();

    /**
   * Points at the SOAManagerImpl entry of impls in use for our serialization classes
   */
  private SOAManagerImpl myImpl;
  
  // Assigned only in initImpl, so a manager built with isImported true keeps this null and
  // getDeserializer returns null for it.
  private Deserializer myDeser;  

  /**
   * If this constructor is used, no imported elements, types, or faults
   * will be setup for arbitrary deserialization, but those types will
   * be available if this SOAManager instance is explicitly used or passed
   * into a DeserializationContext.
   */
  public SOAManager()
  {
    this(false);
  }

  /**
   * If this constructor is used, no imported elements, types, or faults
   * will be setup for arbitrary deserialization, but those types will
   * still be available if this SOAManager instance is explicitly used or passed
   * into a DeserializationContext.
   */
  public SOAManager(boolean isImported)
  {
    // This impl is private to the instance and never enters the shared cache.
    if (isImported) {
      myImpl = new SOAManagerImpl(true);
    } else {
      initImpl(null);
    }
  }

  /**
   * This constructor takes an array of Class. If one exists,
   * the SOAManager for each of these Class  will be added
   * to this SOAManager. If this constructor is used, all types 
   * from imported namespaces will be available to the new SOAManager.
   *
   * @param managersToAdd array of Classes.
   */
  public SOAManager(Class[] managersToAdd)
  {
    // A null or empty array shares the same cached impl as the no-argument constructor.
    initImpl(managersToAdd);
  }

  /**
   * Called to cleanup statics. This call must be considered dangerous,
   * ensure this code path will no longer reference this or any other
   * generated deserializers.
   */
  public void cleanup()
  {
    // Clears the cache for every manager. Instances that already exist keep their myImpl, and the
    // next initImpl starts registration again.
    synchronized (impls)
    {
      impls.clear();
    }
  }

  /**
   * Gets this manager's mutable copy of the cached deserializer.
   */
  public Deserializer getDeserializer()
  {
    return myDeser;
  }

  /**
   * Gets the target namespace for the SOAManagerImpl
   */
  public String getTargetNamespace()
  {
    return myImpl.getTargetNamespace();
  }

  /**
   * Gets a new deserializer initialized for all metadata imported namespaces.
   * Mutable copy of the default cached deserializer.
   */
  public static Deserializer getDefaultDeserializer()
  {
    // Each call constructs a manager, so each caller gets a separate deserializer even though the
    // impl behind it is shared.
    return new SOAManager().getDeserializer();
  }

  /**
   * Given a map of top-level, imported namespaces and their associated
   * managers, add to the map this particular targetNamespace.
   * If the topNS equals the targetNamespace of this class, then nothing
   * will be added to the namespace.
   *
   * @param      topNS The top namespace that will be used as the 
   *                   namespace.
   * @param      importedManagers The map to add this targetNamespace
   *                   to.
   */
  public static void addSelf(String topNS, Map importedManagers)
  {
    SOAManagerImpl.addSelf(topNS, importedManagers);
  }

  // Keys the shared cache by the set of classes, so order and duplicates don't matter. For
  // example, {A, B} and {B, A, A} share one impl. A null or empty array maps to the null key,
  // which HashMap accepts.
  private void initImpl(Class[] managersToAdd)
  {
    Set toAdd;
    if (managersToAdd != null && managersToAdd.length != 0) {
      toAdd = new HashSet(Arrays.asList(managersToAdd));
    } else {
      toAdd = null;
    }
    // Holding the lock across lookup and insert keeps concurrent constructors from building two
    // impls for the same key.
    synchronized(impls) {
      if (impls.isEmpty()) {
        registerManager(this);
      } else {
        // Reuse the cached impl for this set of managers, if any.
        myImpl = (SOAManagerImpl) impls.get(toAdd);
      }
      // Covers both a cache miss and the first registration, where nothing has been looked up yet.
      if (myImpl == null) {
        // Built from the caller's array as given, while the cache key is the de-duplicated set.
        myImpl = new SOAManagerImpl(managersToAdd);
        impls.put(toAdd, myImpl);
      }
    }
    // Taken outside the lock, from the shared impl's deserializer through getMutableDeserializer,
    // so each manager works on its own instance.
    myDeser = myImpl.getDeserializer().getMutableDeserializer();
  }

  static class SOAManagerImpl extends SOAManagerImplBase  
  {
    public static final String METADATA_0 = "com.raldevik.util.soa.wspolicy.extensions.impl.MetaData"; //$NON-NLS-1$

    public SOAManagerImpl()
    {
      super(false);
    }

    /**
     * This constructor takes an array of Class. If one exists,
     * the SOAManager for each of these Class  will be added
     * to this SOAManager. If this constructor is used, all types 
     * from imported namespaces will be available to the new SOAManager.
     *
     * @param managersToAdd array of Classes.
     */
    public SOAManagerImpl(Class[] managersToAdd)
    {
      super(managersToAdd, false);
    }

    /**
     * If this constructor is used, no imported elements, types, or faults
     * will be setup for arbitrary deserialization, but those types will
     * still be available if this SOAManager instance is explicitly used or passed
     * into a DeserializationContext.
     */
    protected SOAManagerImpl(boolean isImported)
    {
      super(isImported);
    }

    /**
     * Gets the target namespace defined by this SOAManager.
     *
     * @return  the target namespace
     */
    protected static String getTargetNamespaceForClass()
    {
      // Must return the same namespace as getTargetNamespace. The static addSelf uses this one and
      // instances use the other.
      return "http://namespace.vendor.example/policy";
    }

    /**
     * Gets the target namespace defined by this SOAManager.
     *
     * @return  the target namespace
     */
    public String getTargetNamespace()
    {
      return "http://namespace.vendor.example/policy";
    }

    /**
     * Given a map of top-level, imported namespaces and their associated
     * managers, add to the map this particular targetNamespace.
     * If the topNS equals the targetNamespace of this class, then nothing
     * will be added to the namespace.
     *
     * @param   topNS The top namespace that will be used as the 
     *                namespace.
     * @param   importedManagers The map to add this targetNamespace
     *                to.
     */
    static void addSelf(String topNS, Map importedManagers)
    {
      String targetNamespace = getTargetNamespaceForClass();
      // Stops a namespace from importing itself. A null topNS throws here.
      if (topNS.equals(targetNamespace)) return;

      // An existing entry ends the walk, which also stops recursion when imports form a cycle.
      if (importedManagers.get(targetNamespace) !=  null) {
        return;
      }
      SOAManagerImpl manager = new SOAManagerImpl(true);
      // The entry is added before recursing, so nested addSelf calls see it and stop.
      importedManagers.put(targetNamespace, manager);
      manager.addImportedManagers(importedManagers, topNS);
    }

    /**
     * Empty because this namespace imports no others, which ends the recursion started in addSelf.
     */
    protected void addImportedManagers(Map importedManagers, String targetNamespace)
    {
    }

	protected GlobalElementDef[] getGlobalElements()
	{ GlobalElementDef[] globals = new GlobalElementDef[0]; return globals; }

	protected FaultClassDef[] getFaultClasses()
	{ FaultClassDef[] faults = new FaultClassDef[0]; return faults; }

	/**
	 * Binds IMetaData to the implementation named by METADATA_0. The name must match a real class.
	 */
	protected MappingDef[] getDefaultTypes()
	{
		MappingDef[] types = new MappingDef[] {
			new MappingDef(IMetaData.class, METADATA_0),
		};
		return types; 
	}

	/**
	 * Lets schema-typed content in this namespace resolve to IMetaData.
	 */
	protected SchemaTypeMapDef[] getSchemaMappings()
	{
		SchemaTypeMapDef[] entries = new SchemaTypeMapDef[] {
			new SchemaTypeMapDef(IMetaData.s_schemaType, IMetaData.class),
		};
		return entries;
	}
  }
}
