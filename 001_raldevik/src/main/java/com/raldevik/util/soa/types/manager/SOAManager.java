/*
 * Builds and caches the type-mapping objects that let the standard SOA types be deserialized.
 * Ordinary SOAManager instances share one SOAManagerImpl per distinct set of extra manager
 * classes, held in a static map that is locked on itself, and each instance keeps a mutable
 * deserializer taken from that shared impl. The nested SOAManagerImpl supplies its tables by
 * overriding SOAManagerImplBase hooks: nine interface-to-implementation-class mappings, twelve
 * schema-type mappings, and empty global element and fault lists. A separate static addSelf path
 * registers an imported impl under this package's target namespace and then chains to the
 * compatibility manager. Calling cleanup empties the cache, so the next ordinary construction
 * registers with the base again.
 */
package com.raldevik.util.soa.types.manager;

import com.raldevik.util.soa.types.IBooleanType;
import com.raldevik.util.soa.types.IEmpty;
import com.raldevik.util.soa.types.ILongType;
import com.raldevik.util.soa.types.INVSet;
import com.raldevik.util.soa.types.IResourceStatus;
import com.raldevik.util.soa.types.IServiceCallRecord;
import com.raldevik.util.soa.types.IServiceStatus;
import com.raldevik.util.soa.types.IStringType;
import com.raldevik.util.soa.types.IStringTypeList;
import com.raldevik.util.soa.types.OperationNotAllowedException;
import com.raldevik.util.soa.types.SOAException;
import com.raldevik.util.soa.types.ServiceFaultedException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The default SOA Manager for the standard SOA types, internal.
 */
public class SOAManager extends SOAManagerBase
{
    /**
     * Keyed by a Set of extra manager classes, or by null when none were given. A null array and
     * an empty array therefore share one entry, and arrays holding the same classes in any order
     * or with repeats share another. Every read and write synchronizes on the map itself, because
     * instances in every thread share it.
     */
    private static Map impls /*<Set,SOAManagerImpl>*/ = new HashMap();
       
    
    /** 
     * default constructor
     */
    public SOAManager()
    {
       this( false );
    }

    /**
     * internal implementation detail
     */
    public SOAManager( boolean isImported )
    {
        // An imported manager gets its own impl built in imported mode and skips initImpl. It
        // neither consults nor fills the shared cache and never calls registerManager.
        if ( isImported )
        {
            myImpl = new SOAManagerImpl( true );
        }
        else
        {
            initImpl( null );
        }
    }

    /**
     * Constructor.
     * @param managersToAdd a list of {@link SOAManager} subclasses to use
     * together with the default types.
     */
    public SOAManager( Class[] managersToAdd )
    {
        // A null or empty array reaches the same cached impl as the default constructor.
        initImpl( managersToAdd );
    }

    /**
     * container cleanup
     */
    public void cleanup()
    {
        synchronized( impls )
        {
            // After clearing, the next manager built through initImpl finds an empty map and calls
            // SOAManagerBase.registerManager again. Managers built earlier keep their impl and
            // deserializer fields.
            impls.clear();
        }
    }
    
    /**
     * Method getDeserializer.
     * Returns a deserializer.
     * @see com.raldevik.util.soa.utils.SOAManagerBase#getDeserializer()
     * @return Deserializer
     */
    public Deserializer getDeserializer()
    {
        return myDeser;
    }

    private SOAManagerImpl myImpl;

    private Deserializer myDeser;

    /**
     * internal implementation detail
     */
    public String getTargetNamespace()
    {
        return myImpl.getTargetNamespace();
    }

    /**
     * Gets a deserializer for standard types.
     *
     * @return a non-null Deserializer.
     */
    public static Deserializer getDefaultDeserializer()
    {
        // Each call builds a throwaway manager. After the first default manager exists, the
        // null-key impl comes from the cache, so only the deserializer lookup is repeated.
        return ( new SOAManager() ).getDeserializer();
    }

    /**
     * internal implementation detail
     */
    public static void addSelf( String topNS, Map importedManagers )
    {
        SOAManagerImpl.addSelf( topNS, importedManagers );
    }

    private void initImpl( Class[] managersToAdd )
    {
        Set toAdd = null;
        // Example: {A.class, B.class} and {B.class, A.class, A.class} both become the set {A, B},
        // so both reuse one impl.
        if ( managersToAdd != null && managersToAdd.length != 0 )
        {
            // note creating a Set from a list is quite safe.
            // the contained objects are class objects
            toAdd = new HashSet( Arrays.asList( managersToAdd ) );
        }
        synchronized( impls )
        {
            // An empty map means no manager has been built since class load or since cleanup. In
            // that case myImpl is still null, so the block below creates and caches the first
            // impl.
            if ( impls.isEmpty() )
            {
                /* The first manager created registers itself with the
                 * base and then creates its own SOAManagerImpl. */
                SOAManagerBase.registerManager( this );
            }
            else
            {
                myImpl = (SOAManagerImpl)impls.get( toAdd );
            }
            if ( myImpl == null )
            {
                // The impl is built from the original array while the cache key is the set, so
                // repeated classes in the array still reach the base constructor even though they
                // do not change the key.
                myImpl = new SOAManagerImpl( managersToAdd );
                impls.put( toAdd, myImpl );
            }
        }
        // Runs outside the lock, and only after one of the branches above has set myImpl. Each
        // manager keeps the deserializer returned by getMutableDeserializer rather than the impl's
        // own.
        myDeser = myImpl.getDeserializer().getMutableDeserializer();
    }
	
	// This class is static so that we don't hold references to any
	// subclass of SOAManager that creates this object.
	static class SOAManagerImpl extends SOAManagerImplBase
	{
	    /**
	     * Fully qualified implementation class names; getDefaultTypes pairs each one with its
	     * matching interface.
	     */
	    public static final String BOOLEANTYPE_0 = "com.raldevik.util.soa.types.impl.BooleanType";
	    public static final String EMPTY_1 = "com.raldevik.util.soa.types.impl.Empty";
	    public static final String LONGTYPE_2 = "com.raldevik.util.soa.types.impl.LongType";
	    public static final String NVSET_3 = "com.raldevik.util.soa.types.impl.NVSet";
	    public static final String RESOURCESTATUS_4 = "com.raldevik.util.soa.types.impl.ResourceStatus";
	    public static final String SERVICECALLRECORD_5 = "com.raldevik.util.soa.types.impl.ServiceCallRecord";
	    public static final String SERVICESTATUS_6 = "com.raldevik.util.soa.types.impl.ServiceStatus";
	    public static final String STRINGTYPE_7 = "com.raldevik.util.soa.types.impl.StringType";
	    public static final String STRINGTYPELIST_8 = "com.raldevik.util.soa.types.impl.StringTypeList";

        /**
         * Constructor.
     	 */
    	public SOAManagerImpl()
    	{
    	    super( false );
    	}

        /**
         * Constructor.
         * @param managersToAdd a list of {@link SOAManager} subclasses to use
         * together with the default types.
         */
        public SOAManagerImpl( Class[] managersToAdd )
        {
            super( managersToAdd, false );
        }
        
        protected SOAManagerImpl( boolean isImported )
    	{
    	    super( isImported );
    	}

    	protected static String getTargetNamespaceForClass()
    	{
    	    // A fixed namespace URI, shared by the instance accessor and by the static addSelf,
    	    // which has no instance to call.
    	    return  "http://schemas.raldevik.com/util/soa/types" ;
    	}

        /**
         * Returns the "target namespace" for this service.
         * @return the target namespace string.
         */
        public String getTargetNamespace()
        {
            return getTargetNamespaceForClass();
        }

        static void addSelf( String topNS, Map importedManagers )
        {
            String targetNamespace = getTargetNamespaceForClass();
            // No import is needed when the top-level manager already owns this namespace. topNS
            // must be non-null, or the equals call throws.
            if ( topNS.equals( targetNamespace ) )
            {
                return;
            }
            if ( importedManagers.get( targetNamespace ) != null )
            {
                return;
            }
            // The new impl goes into the map before addImportedManagers runs. If the import chain
            // leads back to this namespace, the check above then stops it instead of recursing
            // without end.
            SOAManagerImpl manager = new SOAManagerImpl( true );
            importedManagers.put( targetNamespace, manager );
            manager.addImportedManagers( importedManagers, topNS );
        }

    	protected GlobalElementDef[] getGlobalElements()
    	{
    	    // A fresh empty array on each call, because the standard types declare no global
    	    // elements.
    	    GlobalElementDef[] globals =
    	            new GlobalElementDef[ 0];
    	    
            return globals;
    	}

    	protected FaultClassDef[] getFaultClasses()
    	{
            // Empty because no fault classes are declared here, even though three exception
            // classes appear in the schema mappings.
            FaultClassDef[] faults = new FaultClassDef[ 0];
            
            return faults;
    	}

    	protected MappingDef[] getDefaultTypes()
    	{
            // Nine entries, one for each standard interface; the exception classes are absent
            // here.
            MappingDef[] types = new MappingDef[] 
            { 
		       		new MappingDef( IBooleanType.class, BOOLEANTYPE_0 ),
		    		new MappingDef( IEmpty.class, EMPTY_1 ),
		    		new MappingDef( ILongType.class, LONGTYPE_2 ),
		    		new MappingDef( INVSet.class, NVSET_3 ),
		    		new MappingDef( IResourceStatus.class, RESOURCESTATUS_4 ),
		    		new MappingDef( IServiceCallRecord.class, SERVICECALLRECORD_5 ),
		    		new MappingDef( IServiceStatus.class, SERVICESTATUS_6 ),
		    		new MappingDef( IStringType.class, STRINGTYPE_7 ),
		    		new MappingDef( IStringTypeList.class, STRINGTYPELIST_8 )
            };
            return types;
    	}

        protected SchemaTypeMapDef[] getSchemaMappings()
        {
            // Twelve entries: the nine interfaces plus SOAException, ServiceFaultedException and
            // OperationNotAllowedException, each keyed by its class's static s_schemaType.
            SchemaTypeMapDef[] entries={ 
            			new SchemaTypeMapDef( IStringTypeList.s_schemaType, IStringTypeList.class ) 
            			,new SchemaTypeMapDef( ILongType.s_schemaType, ILongType.class ) 
            			,new SchemaTypeMapDef( IResourceStatus.s_schemaType, IResourceStatus.class ) 
            			,new SchemaTypeMapDef( ServiceFaultedException.s_schemaType, ServiceFaultedException.class ) 
            			,new SchemaTypeMapDef( SOAException.s_schemaType, SOAException.class ) 
            			,new SchemaTypeMapDef( IServiceCallRecord.s_schemaType, IServiceCallRecord.class ) 
            			,new SchemaTypeMapDef( IServiceStatus.s_schemaType, IServiceStatus.class ) 
            			,new SchemaTypeMapDef( IStringType.s_schemaType, IStringType.class ) 
            			,new SchemaTypeMapDef( INVSet.s_schemaType, INVSet.class ) 
            			,new SchemaTypeMapDef( IBooleanType.s_schemaType, IBooleanType.class ) 
            			,new SchemaTypeMapDef( OperationNotAllowedException.s_schemaType, OperationNotAllowedException.class ) 
            			,new SchemaTypeMapDef( IEmpty.s_schemaType, IEmpty.class ) 
            			};

            return entries;
        }

        protected void addImportedManagers( final Map importedManagers,
                                            final String targetNamespace )
        {
            // Passes on the same map and the top-level namespace that addSelf received, so the
            // compatibility manager's addSelf works against the shared registry of imported
            // managers.
            com.raldevik.compatibility.manager.SOAManager.addSelf(
                    targetNamespace, importedManagers );
        }
    }
}
