/*
 * Supplies the mappings between the WS-Policy interfaces, their implementation class names and
 * their schema types, and shares the implementation objects built from them. Each public
 * constructor either joins a static cache of implementations keyed by the set of added manager
 * classes or, when imported, builds an uncached implementation. The static addSelf path registers
 * this namespace in a caller-supplied map and then passes that map on to the extensions manager.
 */
package com.raldevik.util.soa.wspolicy.manager;

import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;
import com.raldevik.util.soa.wspolicy.IWSPExactlyOne;
import com.raldevik.util.soa.wspolicy.IWSPolicyAlternative;
import com.raldevik.util.soa.wspolicy.IWSPolicyExpression;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SOAManager extends SOAManagerBase
{
	// Implementations cached per set of added managers; a null key stands for the default set
	private static Map impls = new HashMap();
	private SOAManagerImpl myImpl;
	private Deserializer myDeser;

	public SOAManager ()
	{
		this(false);
	}

	/**
	 * An imported manager skips the cache and never assigns myDeser, so getDeserializer returns
	 * null for it.
	 */
	public SOAManager (boolean isImported)
	{
		if (isImported)
			myImpl = new SOAManagerImpl(true);
		else
			initImpl(null);
	}

	public SOAManager (Class[] managersToAdd)
	{
		initImpl(managersToAdd);
	}

	/**
	 * Clears the static cache shared by every instance. Managers built afterwards create fresh
	 * implementations, while existing instances keep the ones they already hold.
	 */
	public void cleanup()
	{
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

	/**
	 * Builds a whole manager on each call, which goes through the cache for the default key.
	 */
	public static Deserializer getDefaultDeserializer()
	{
		return (new SOAManager()).getDeserializer();
	}

	public static void addSelf(String topNS, Map importedManagers)
	{
		SOAManagerImpl.addSelf(topNS, importedManagers);
	}

	private void initImpl(Class[] managersToAdd)
	{
		Set toAdd;
		// Null and empty arrays share the null key. Other arrays become a set, so order and
		// duplicates are ignored: {A, B} and {B, A, A} both map to one entry.
		if ((managersToAdd == null) || (managersToAdd.length == 0))
			toAdd = null;
		else
			toAdd = new HashSet(Arrays.asList(managersToAdd));
		synchronized (impls)
		{
			// Only the first initialisation after an empty cache calls registerManager. A cache
			// miss falls through to building and storing a new implementation.
			if (impls.isEmpty())
				registerManager(this);
			else
				myImpl = (SOAManagerImpl)impls.get(toAdd);
			if (myImpl == null)
			{
				myImpl = new SOAManagerImpl(managersToAdd);
				impls.put(toAdd, myImpl);
			}
		}
		myDeser = myImpl.getDeserializer().getMutableDeserializer();
	}

	static class SOAManagerImpl extends SOAManagerImplBase
	{
		public static final String WSPEXACTLYONE_0 = "com.raldevik.util.soa.wspolicy.impl.WSPExactlyOne";
		public static final String WSPOLICYALTERNATIVE_1 = "com.raldevik.util.soa.wspolicy.impl.WSPolicyAlternative";
		public static final String WSPOLICYEXPRESSION_2 = "com.raldevik.util.soa.wspolicy.impl.WSPolicyExpression";

		public SOAManagerImpl ()
		{
			super(false);
		}

		public SOAManagerImpl (Class[] managersToAdd)
		{
			super(managersToAdd, false);
		}

		protected SOAManagerImpl (boolean isImported)
		{
			super(isImported);
		}

		protected static String getTargetNamespaceForClass()
		{
			return "http://schemas.xmlsoap.org/ws/2004/09/policy";
		}

		public String getTargetNamespace()
		{
			return "http://schemas.xmlsoap.org/ws/2004/09/policy";
		}

		/**
		 * An early return happens when this namespace is the top one or is already in the map.
		 */
		static void addSelf(String topNS, Map importedManagers)
		{
			String targetNamespace = getTargetNamespaceForClass();
			if (topNS.equals(targetNamespace))
				return;
			if (importedManagers.get(targetNamespace) != null)
				return;
			SOAManagerImpl manager = new SOAManagerImpl(true);
			// Storing this manager before recursing makes any later addSelf call for the same
			// namespace return at the map check, which ends cycles between managers.
			importedManagers.put(targetNamespace, manager);
			manager.addImportedManagers(importedManagers, topNS);
		}

		protected GlobalElementDef[] getGlobalElements()
		{
			GlobalElementDef[] globals = new GlobalElementDef[0];
			return globals;
		}

		protected FaultClassDef[] getFaultClasses()
		{
			FaultClassDef[] faults = new FaultClassDef[0];
			return faults;
		}

		protected MappingDef[] getDefaultTypes()
		{
			MappingDef[] types =
			{
				new MappingDef(IWSPExactlyOne.class, WSPEXACTLYONE_0),
				new MappingDef(IWSPolicyAlternative.class, WSPOLICYALTERNATIVE_1),
				new MappingDef(IWSPolicyExpression.class, WSPOLICYEXPRESSION_2)
			};
			return types;
		}

		protected SchemaTypeMapDef[] getSchemaMappings()
		{
			SchemaTypeMapDef[] entries =
			{
				new SchemaTypeMapDef(IWSPolicyAlternative.s_schemaType, IWSPolicyAlternative.class),
				new SchemaTypeMapDef(IWSPExactlyOne.s_schemaType, IWSPExactlyOne.class),
				new SchemaTypeMapDef(IWSPolicyExpression.s_schemaType, IWSPolicyExpression.class)
			};
			return entries;
		}

		protected void addImportedManagers(Map importedManagers, String targetNamespace)
		{
			com.raldevik.util.soa.wspolicy.extensions.manager.SOAManager.addSelf(targetNamespace, importedManagers);
		}
	}
}
