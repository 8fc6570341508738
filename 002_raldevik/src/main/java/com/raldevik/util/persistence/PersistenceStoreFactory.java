package com.raldevik.util.persistence;

import com.raldevik.util.persistence.filesystem.FileSystemStoreProvider;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * factory for {@link PersistenceStore}s 
 */
public final class PersistenceStoreFactory {

    /** no constructor */
    private PersistenceStoreFactory() {
    }
    
    /** map of schemes to provider classes */
    private static final Map providerMap = new HashMap();
    
    /** the standard file scheme */
    public static final String FILE_SCHEME = "file";
    
    static {
        // add the filesystem provider
        PersistenceStoreFactory.registerProvider(FILE_SCHEME, FileSystemStoreProvider.class);
    }

    /** 
     * creates a persistence store for a given scheme.
     * 
     * @param uri the URI for which to create a store
     * @return a new store for this scheme
     */
    public static synchronized PersistenceStore createPersistenceStore(URI uri) {
        // The returned store is still uninited; init() must run before locate or getRoot will
        // accept calls.
        if (uri == null)
            throw new NullPointerException();

        if (uri.getScheme() == null)
            throw new IllegalArgumentException();
        
        // lookup
        String scheme = uri.getScheme();
        // Lookup is an exact, case-sensitive string match, so a URI with scheme "FILE" does not
        // find the provider registered as "file".
        Class storeClass = (Class)providerMap.get(scheme);
        if (storeClass == null)
            throw new RuntimeException();

        // create the one
        try {
            // The provider needs a public constructor taking one URI. Reflection errors and
            // exceptions thrown by that constructor reach the caller wrapped in a
            // RuntimeException.
            Constructor constructor = storeClass.getConstructor(new Class[] {URI.class});
            return (PersistenceStore)constructor.newInstance(new Object[] {uri});
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** 
     * register a persistence store 
     *
     * @param scheme the scheme of the provider that will be registered
     * @param provider the class of the provider to be registered
     */
    public static synchronized void registerProvider(String scheme, Class provider) {
        if (scheme == null)
            throw new NullPointerException();
        
        if (provider == null)
            throw new NullPointerException();
        
        // Only PersistenceStoreProvider subclasses are accepted, which keeps the cast to
        // PersistenceStore in createPersistenceStore valid.
        if (!PersistenceStoreProvider.class.isAssignableFrom(provider))
            throw new IllegalArgumentException();
            
        // Registering a scheme again replaces the earlier provider class.
        providerMap.put(scheme, provider);
    }

    /** 
     * unregister a persistence store 
     *
     * @param scheme the scheme of the provider that will be unregistered
     */
    public static synchronized void unregisterProvider(String scheme) {
        if (scheme == null)
            throw new NullPointerException();
        
        // The file provider registered in the static block cannot be removed, though
        // registerProvider can still replace it.
        if (FILE_SCHEME.equals(scheme))
            throw new IllegalArgumentException();
        
        if (!providerMap.containsKey(scheme))
            throw new IllegalArgumentException();
            
        providerMap.remove(scheme);
    }

    /** 
     * checks whether a provider is registered for the given scheme
     *
     * @param scheme the scheme of the provider
     * @return <code>true</code> if a provider is registered for the scheme
     */
    public static synchronized boolean isProviderRegistered(String scheme) {
        if (scheme == null)
            throw new NullPointerException();
        
        return providerMap.containsKey(scheme);
    }
}
