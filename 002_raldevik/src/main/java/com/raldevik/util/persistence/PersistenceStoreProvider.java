package com.raldevik.util.persistence;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * abstract skeleton persistence store implementation which takes care about most
 * of the details of a persistence store.
 * <p>
 * {@link PersistenceStoreProvider}s are implemented for each {@link PersistenceStore}
 * scheme. They are registered via the {@link PersistenceStoreFactory}. 
 */
public abstract class PersistenceStoreProvider implements PersistenceStore {

    /** used for indicating the state "uninited" */
    public static final int uninited = 1;
    
    /** used for indicating the state "inited" */
    public static final int inited = 2;
    
    /** used for indicating the state "destroyed" */
    public static final int destroyed = 3;

    /** the current state */
    private int state = uninited;
    
    /** the scheme this persistence store is for */
    private final String scheme;
    
    /** the root of the persistence store */
    private final URI rootUri;
    
    /** the capabilities supported by this persistence store */
    private final Set capabilities = new HashSet();
    
    /** 
     * creates a persistence store skeleton based on the given root uri.
     * 
     * @param rootUri the root of the persistence store
     */
    protected PersistenceStoreProvider(URI rootUri) {
        if (rootUri == null)
            throw new NullPointerException();
        
        if (rootUri.getScheme() == null)
            throw new IllegalArgumentException();
        
        // Opaque URIs such as "file:foo" have a null path and are rejected here.
        if (rootUri.getPath() == null)
            throw new IllegalArgumentException();
        
        // This runs inside the base constructor before subclass fields are set, so
        // getSupportedScheme must not depend on instance state. The file provider returns a static
        // constant for this reason.
        if (!getSupportedScheme().equals(rootUri.getScheme()))
            throw new IllegalArgumentException();
        
        this.scheme = rootUri.getScheme();
        this.rootUri = rootUri;
    }
    
    /**
     * called by a {@link PersistenceStore} implementation to initialize it.
     * After this activity all the resources are guaranteed to be accessible.
     *  
     * @throws RuntimeException if the initialization failed
     */
    public final void init() {
        // States only move uninited -> inited -> destroyed, so a store can be initialized only
        // once. If doInit throws, the state stays uninited and init may be called again.
        checkState(uninited);
        
        // let the implementation do the init stuff
        doInit();
        
        // all init activities are done
        state = inited;

        // verify that the root folder is accessible
        try {
            // The state must already be inited because getRoot checks it. If the root is missing
            // or is not a folder, getRoot throws IllegalStateException, which is not wrapped, and
            // the state stays inited.
            getRoot();
        } catch (PersistenceStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
    /**
     * template method which is supposed to be implemented by 
     * concrete implementing classes.
     * <p>
     * After this activity all the resources are guaranteed to be accessible.
     */
    protected abstract void doInit();
    
    /**
     * called by a {@link PersistenceStore} implementation to release the resources.
     * 
     *  @throws RuntimeException if the resources could not be destroyed
     */
    public final void destroy() {
        // Destroy is allowed only from inited. If doDestroy throws, the state stays inited. After
        // a successful destroy, every method that checks for inited fails.
        checkState(inited);
        
        // let the implementation do the destroyment
        doDestroy();
        
        // all went well, we are in the destroyed state
        state = destroyed;
    }
    
    /**
     * template method which is supposed to be implemented by 
     * concrete implementing classes.
     * <p>
     * If the resources can not be destroyed, a RuntimeException should 
     * be thrown.
     */
    protected abstract void doDestroy();

    /** 
     * called by a {@link PersistenceStore} implementation to add 
     * capabilities the store supports
     *
     * @param capability the capability that should be added
     */
    protected final void addCapability(Capability capability) {
        if (capability == null)
            throw new NullPointerException();
        
        // Adding the same capability twice keeps a single entry.
        if (!capabilities.contains(capability))
            capabilities.add(capability);
    }    

    /**
     * returns the scheme for this persistence store.
     *
     * @return the scheme as String
     */    
    public final String getScheme() {
        return scheme;
    }
    
    /** 
     * returns the URI of the root of this store
     * 
     * @return the root uri
     */
    public final URI getRootURI() {
        return rootUri;
    }
    
    /** 
     * returns the root object of this persistence store. The root folder is 
     * a {@link PersistenceObjectType#FOLDER}. 
     * 
     * @return the root {@link PersistenceObject}
     * @throws PersistenceStoreException if anything went wrong
     *
     * @see PersistenceObjectType
     */
    public final PersistenceObject getRoot() throws PersistenceStoreException {
        checkState(inited);
        
        // delegate
        PersistenceObject root = locate(createPath("/"));
        // A missing root or a root that is not a folder is reported as IllegalStateException, not
        // as PersistenceStoreException.
        if (!root.exists())
            throw new IllegalStateException();
        
        if (!PersistenceObjectType.FOLDER.equals(root.getType()))
            throw new IllegalStateException();
        
        return root;
    }
    
    /** 
     * creates a persistence object with this persistence store as its parent
     * with the id <code>path</code>.<p>
     * Note that the persisted resources behind this persistence object 
     * do not have to exist.
     * <p>
     * The implementation is required to create at least 
     * {@link PersistenceObjectType#FOLDER}.
     *
     * @param path the absolute path that should be materialized into a persistence object
     * @return an instance of a persistence object
     * @throws PersistenceStoreException in case anything went wrong
     *
     * @see PersistenceObjectType
     * @see #doLocate(Path)
     */
    public final PersistenceObject locate(Path path) throws PersistenceStoreException {
        checkState(inited);
        
        if (path == null)
            throw new NullPointerException();
        
        // Because of this check, doLocate only ever receives paths whose isAbsolute() is true.
        if (!path.isAbsolute())
            throw new IllegalArgumentException();
        
        return doLocate(path);
    }

    /** 
     * creates a persistence object of this persistence store 
     * with the id <code>path</code>.<p>
     * Note that the persisted resources behind this persistence object 
     * do not have to exist. The method {@link PersistenceObject#exists()} 
     * will tell about their existence.
     * <p>
     * The implementation is required to create at least 
     * {@link PersistenceObjectType#FOLDER}.
     *
     * @param path the path that should be materialized into a persistence object
     * @return an instance of a persistence object
     * @throws PersistenceStoreException in case anything went wrong
     *
     * @see PersistenceObjectType
     */
    protected abstract PersistenceObject doLocate(Path path) throws PersistenceStoreException;

    /**
     * returns the capabilities supported by this persistence store.
     *
     * @return the capabilities
     *
     * @see Capability
     */    
    public final Capability[] getCapabilities() {
        // The array is a new snapshot on each call, and its order is unspecified because the
        // capabilities are held in a HashSet.
        return (Capability[])capabilities.toArray(new Capability[capabilities.size()]);
    }

    /**
     * checks if this persistence store has the requested capability.
     *
     * @param capability the capability to check
     * @return <code>true</code> if the store has this capability
     *
     * @see Capability
     */    
    public final boolean hasCapability(Capability capability) {
        if (capability == null)
            throw new NullPointerException();
            
        return capabilities.contains(capability);
    }

    /**
     * creates a {@link Path} for the given address.
     *
     * @param path the String representation of the path for which the 
     *             {@link Path} should be created
     * @return the corresponding {@link Path} object
     *
     * @see #doCreatePath(String)
     */
    public final Path createPath(String path) {
        // No state check here, so paths can be created before init and after destroy.
        if (path == null)
            throw new NullPointerException();

        return doCreatePath(path);
    }
    
    /**
     * delegated method for {@link #createPath(String)}
     *
     * @param path the String representation of the path for which the 
     *             {@link Path} should be created
     * @return the corresponding {@link Path} object
     */
    protected abstract Path doCreatePath(String path);
    
    /** 
     * returns the scheme which is supported
     */
    protected abstract String getSupportedScheme();

    @Override
    public String toString() {
        return "PersistenceStore for " + scheme + " " + rootUri + " (" + stateString(state) + ")";
    }
    
    /**
     * The message names both the expected and the actual state, for example "Expected state
     * 'inited', but was in state 'destroyed'".
     */
    public final void checkState(int expected) {
        if (!(state == expected))
            throw new IllegalStateException("Expected state '" + stateString(expected) + "', but was in state '" + stateString(state) + "'");
    }
    
    /**
     * returns a readable name for the given state.
     */
    private static String stateString(int state) {
        switch (state) {
            case uninited: return "uninited";
            case inited: return "inited";
            case destroyed: return "destroyed";
            
            default:
                // Any value outside 1..3 is reported as UNKNOWN together with its number.
                return "UNKNOWN (" + state + ")";

        }
    }
}
