package com.raldevik.util.soa.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** SOA utility class. */
public abstract class SOAManagerBase {

    /** Returns the deserializer for this WSDL. */
    public abstract Deserializer getDeserializer();

    /** Used internally by cleanupActiveManagers() to perform the cleanup. */
    public abstract void cleanup();

    /** Return the SOA Manager's Target namespace. */
    public abstract String getTargetNamespace();

    /** Default constructor. */
    protected SOAManagerBase() {
    }
    
    /** List of all SOAManagerImpl's. */
    private static List s_activeManagers = new ArrayList();

    /**
     * Register an active SOAManagerImpl, so it can be cleaned up later
     * as a group.
     */
    public static synchronized void registerManager(SOAManagerBase mgr) {
        // Duplicates are kept, so a manager registered twice is cleaned up twice.
        s_activeManagers.add(mgr);
    }

    /** Cleanup all SOAManagerImpl's which were previously registered. */
    public static synchronized void cleanupActiveManagers() {
        // Runs under the class lock. If one cleanup() throws, the rest are skipped and the list is
        // not cleared.
        for (Iterator iter = s_activeManagers.iterator(); iter.hasNext();) {
            SOAManagerBase mgr = (SOAManagerBase) iter.next();
            mgr.cleanup();
        }
        s_activeManagers.clear();
    }
    
}
