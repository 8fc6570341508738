/*
 * Gives each manager an implementation taken from a static cache shared by all instances. The
 * cache is keyed by the set of extra manager classes, or by null when there are none. A
 * non-imported instance keeps the mutable deserializer it obtains from that implementation. An
 * imported instance gets its own uncached implementation and no deserializer. The nested
 * implementation reports a fixed target namespace and empty element, fault, type and
 * schema-mapping tables.
 */
package com.raldevik.compatibility.manager;

import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SOAManager extends SOAManagerBase
{
  
  private static Map impls = new HashMap();
  
  private SOAManagerImpl myImpl;
  
  private Deserializer myDeser;

  public SOAManager()
  {
    this(false);
  }
  
  public SOAManager(boolean isImported)
  {
    if (isImported)
    {
      // Imported managers bypass the cache and leave myDeser null, so getDeserializer returns null
      // for them.
      myImpl = new SOAManagerImpl(true);
    }
    else
    {
      initImpl(null);
    }
  }
  
  public SOAManager(Class[] managersToAdd)
  {
    initImpl(managersToAdd);
  }

  public void cleanup()
  {
    // Clearing the shared cache affects every later constructor, but existing instances keep the
    // implementation they already hold.
    synchronized (impls)
    {
      impls.clear();
    }
  }
  
  public Deserializer getDeserializer()
  {
    return myDeser;
  }
  
  public String getTargetNamespace()
  {
    return myImpl.getTargetNamespace();
  }
  
  public static Deserializer getDefaultDeserializer()
  {
    // Goes through the null-keyed cache entry, so repeated calls share one implementation.
    return new SOAManager().getDeserializer();
  }
  
  public static void addSelf(String topNS, Map importedManagers)
  {
    SOAManagerImpl.addSelf(topNS, importedManagers);
  }

  private void initImpl(Class[] managersToAdd)
  {
    Set toAdd;
    // Converting to a set makes order and duplicates irrelevant: {A,B} and {B,A,A} share one
    // entry. An empty array maps to null, the same key as the no-argument constructor.
    if (managersToAdd != null && managersToAdd.length != 0)
    {
      toAdd = new HashSet(Arrays.asList(managersToAdd));
    }
    else
    {
      toAdd = null;
    }
    // Locking the static map keeps concurrent constructors from each creating an implementation
    // for the same key.
    synchronized (impls)
    {
      // Executed while no impl has been cached yet
      if (impls.isEmpty())
      {
        // Add the default manager to the list 
        registerManager(this);
      }
      else
      {
        // Reuse the impl cached for this set of managers, if any
        myImpl = (SOAManagerImpl)impls.get(toAdd);
      }
      if (myImpl == null)
      {
        // The cached implementation is built from the first caller's array; later callers with an
        // equal set reuse it.
        myImpl = new SOAManagerImpl(managersToAdd);
        impls.put(toAdd, myImpl);
      }
    }
    myDeser = myImpl.getDeserializer().getMutableDeserializer();
  }
  
  
  static class SOAManagerImpl extends SOAManagerImplBase
  {
    public SOAManagerImpl()
    {
      this(false);
    }
    
    public SOAManagerImpl(Class[] ifc)
    {
      super(ifc, false);
    }
    
    protected SOAManagerImpl(boolean isImported)
    {
      super(isImported);
    }
    
    protected static String getTargetNamespaceForClass()
    {
      return "http://schemas.raldevik.com/compatibility";
    }
    
    public String getTargetNamespace()
    {
      return getTargetNamespaceForClass();
    }
    

    static void addSelf(String topNS, Map importedManagers)
    {
      String targetNamespace = getTargetNamespaceForClass();
      
      // topNS must be non-null; a schema is never listed as an import of itself.
      if (topNS.equals(targetNamespace))
      {
        // Don't add yourself as an imported schema
        return;
      }
      if (importedManagers.get(targetNamespace) != null)
      {
        // Already added
        return;
      }
      SOAManagerImpl manager = new SOAManagerImpl(true);
      // The entry is stored before its own imports are added, so any nested import reaching this
      // namespace stops at the check above.
      importedManagers.put(targetNamespace, manager);
      manager.addImportedManagers(importedManagers, topNS);
    }
    
    
    /**
     * Adds nothing, because this schema imports no other namespaces.
     */
    protected void addImportedManagers(Map importedManagers, String targetNamespace)
    {
    
    }
    
    
    protected GlobalElementDef[] getGlobalElements()
    {
      GlobalElementDef[] globals = new GlobalElementDef[]{
      };
      return globals;
    }
    
    protected FaultClassDef[] getFaultClasses()
    {
      FaultClassDef[] faults = new FaultClassDef[]{
      };
      return faults;
    }
    
    
  protected MappingDef[] getDefaultTypes()
  {
    MappingDef[] types = new MappingDef[] {
    };
    return types;
  }


  protected SchemaTypeMapDef[] getSchemaMappings()
  {
    SchemaTypeMapDef[] entries = new SchemaTypeMapDef[] {
    };
    return entries;
  }

  }
}
