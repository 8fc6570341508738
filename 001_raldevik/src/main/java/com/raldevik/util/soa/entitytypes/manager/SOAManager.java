/*
 * Supplies the type mappings of the entitytypes namespace, where the IImportImpl interface maps to
 * the ImportImpl class and to its schema type, and gives each manager its own deserializer.
 * Managers with the same set of imported manager classes share one SOAManagerImpl through a static
 * cache. The constructor picks or builds that shared impl in initImpl and then takes a mutable
 * deserializer from it. addSelf lets other namespaces add this one to their imported managers.
 */
package com.raldevik.util.soa.entitytypes.manager;

public class SOAManager extends com.raldevik.util.soa.utils.SOAManagerBase

{

/**
 * Maps a set of imported manager classes (null when there are none) to the shared impl for that
 * set; every access locks on this map.
 */
private static java.util.Map impls = new java.util.HashMap();

 private SOAManagerImpl myImpl;

public  SOAManager() {
  this((java.lang.Class[])null);
}

/**
 * With true, builds a partial impl directly and skips both the shared cache and the deserializer
 * setup in initImpl.
 */
public  SOAManager(boolean isImported) {
  if (isImported)
    myImpl = new SOAManagerImpl(true);
  else
    initImpl((java.lang.Class[])null);
}

public  SOAManager(java.lang.Class[] importedManagerClasses) {
  initImpl(importedManagerClasses);
}

  public void cleanup()
  {
    synchronized ( impls )
    {
      // Later managers then build new impls instead of reusing the old ones.
      impls.clear();
    }
  }

 private com.raldevik.util.soa.utils.Deserializer myDeser;

public   com.raldevik.util.soa.utils.Deserializer getDeserializer()

{

  return myDeser;

}

public  String getTargetNamespace()
{
  return myImpl.getTargetNamespace();
}

/**
 * This gets the deserializer of this namespace's soa manager directly.
 */
public static com.raldevik.util.soa.utils.Deserializer getDefaultDeserializer()
{
  // Builds a new manager on each call; the first call in a process fills the shared cache.
  return (new SOAManager()).getDeserializer();
}

public static void addSelf(String namespace, java.util.Map manageMap)
{
  SOAManagerImpl.addSelf(namespace, manageMap);
}

private void initImpl(java.lang.Class[] importedManagerClasses)

{

  java.util.Set theCombo;

  // A null array and an empty array both become the null key, so they share one entry; a set also
  // ignores order and duplicates, so {A,B} and {B,A,A} give the same key.
  if ( (importedManagerClasses == null) || (importedManagerClasses.length == 0) )

    theCombo = null;

  else

    theCombo = new java.util.HashSet(java.util.Arrays.asList(importedManagerClasses));

  synchronized ( impls )

  {

    // Only the first manager to fill the cache is registered with the base class; myImpl is still
    // null then, so the impl is built below.
    if ( impls.isEmpty() )

      com.raldevik.util.soa.utils.SOAManagerBase.registerManager(this);

    else

      myImpl = (SOAManagerImpl)impls.get(theCombo);

    if ( myImpl == null )

    {

      myImpl = new SOAManagerImpl(importedManagerClasses);

      impls.put(theCombo, myImpl);

    }

  }

  // Each manager gets its own mutable deserializer from the shared impl's deserializer.
  myDeser = myImpl.getDeserializer().getMutableDeserializer();

}

 static class SOAManagerImpl extends com.raldevik.util.soa.utils.SOAManagerImplBase

{

  public static final String IMPORTIMPL_0 = "com.raldevik.util.soa.entitytypes.impl.ImportImpl";

  public  SOAManagerImpl() {
    super(false);
  }

  public  SOAManagerImpl(java.lang.Class[] importedManagerClasses) {
    super(importedManagerClasses, false);
  }

  protected  SOAManagerImpl(boolean isPartialManager) {
    super(isPartialManager);
  }

  protected static String getTargetNamespaceForClass()
  {
    return "http://schemas.raldevik.com/util/soa/entitytypes";
  }

  public String getTargetNamespace()
  {
    return "http://schemas.raldevik.com/util/soa/entitytypes";
  }

  static void addSelf(String myNamespace, java.util.Map importedManifests)
  {
    String topTargetNamespace = SOAManagerImpl.getTargetNamespaceForClass();
    // Stops when the requesting namespace is this one, or when it is already recorded in the map.
    if (myNamespace.equals(topTargetNamespace)) return;
    if (importedManifests.get(topTargetNamespace) != null) return;
    SOAManagerImpl myImplCopy = new SOAManagerImpl(true);
    // Put before recursing, so an import chain that leads back here finds the entry and returns at
    // the check above.
    importedManifests.put(topTargetNamespace, myImplCopy);
    myImplCopy.addImportedManagers(importedManifests, myNamespace);
  }

  protected com.raldevik.util.soa.utils.SOAManagerImplBase.GlobalElementDef[] getGlobalElements()
  {
    com.raldevik.util.soa.utils.SOAManagerImplBase.GlobalElementDef[] globalElements = new com.raldevik.util.soa.utils.SOAManagerImplBase.GlobalElementDef[0];
    return globalElements;
  }

  protected com.raldevik.util.soa.utils.SOAManagerImplBase.FaultClassDef[] getFaultClasses()
  {
    com.raldevik.util.soa.utils.SOAManagerImplBase.FaultClassDef[] faultClasses = new com.raldevik.util.soa.utils.SOAManagerImplBase.FaultClassDef[0];
    return faultClasses;
  }

  protected com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef[] getDefaultTypes()
  {
    com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef[] defaultTypes = new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef[1];
    defaultTypes[0] = (com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef)
      new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef(com.raldevik.util.soa.entitytypes.IImportImpl.class,IMPORTIMPL_0);
    return defaultTypes;
  }

  protected com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef[] getSchemaMappings()
  {
    com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef[] schemaMappings = new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef[1];
    schemaMappings[0]
      = new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef(com.raldevik.util.soa.entitytypes.IImportImpl.s_schemaType, com.raldevik.util.soa.entitytypes.IImportImpl.class);
    return schemaMappings;
  }

  protected void addImportedManagers(java.util.Map importedManagers, String importedTargetNamespace)
  {
    // Passes along the namespace that started the import, so the other manager can apply the same
    // checks.
    com.raldevik.compatibility.manager.SOAManager.addSelf(importedTargetNamespace, importedManagers);
  }

}

}
