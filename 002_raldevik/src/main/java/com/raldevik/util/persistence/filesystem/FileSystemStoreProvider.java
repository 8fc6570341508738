package com.raldevik.util.persistence.filesystem;

import com.raldevik.util.persistence.BasePath;
import com.raldevik.util.persistence.Capability;
import com.raldevik.util.persistence.Path;
import com.raldevik.util.persistence.PersistenceObject;
import com.raldevik.util.persistence.PersistenceStoreProvider;

import java.io.File;
import java.net.URI;

/**
 * is the filesystem persistence store implementation.
 * The persistence id's of the persistence objects that are maintained by the 
 * store mimic the filesystem structure.<p>
 * The scheme is <code>file</code> and the resources are accessed via normal filesystem
 * access.<p>
 * The <code>rootUri</code> that is passed in must be an absolute URI identifying
 * the root folder of the store. Make sure the folder exist and can be used as persistence root. 
 * The capabilities {@link Capability#READ}, {@link Capability#WRITE} and 
 * {@link Capability#DELETE} are available.
 */
public final class FileSystemStoreProvider extends PersistenceStoreProvider {
    
    /** scheme for which this persistence store is for */
    private final static String SUPPORTED_SCHEME = "file";

    /**
     * creates a persistence store for the filesystem.
     */
    public FileSystemStoreProvider(URI rootUri) {
        super(rootUri);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doInit() {
        // enhance the capabilities
        addCapability(Capability.READ);
        // These three are the store's complete capability set. They are added during init, so
        // hasCapability returns false for them before init.
        addCapability(Capability.WRITE);
        addCapability(Capability.DELETE);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doDestroy() {
        /* nothing to do here since we are working directly on the filesystem */
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected PersistenceObject doLocate(Path path) {
        // build the filename from the root path and the store path
        StringBuffer sb = new StringBuffer();
        // Worked example: root "/data/store/" with path "/a/b" drops the path's first character
        // and gives "/data/store/a/b". Root "/data/store" with the same path is appended whole and
        // gives the same result.
        String rootPath = getRootURI().getPath();
        sb.append(rootPath);
        
        String pathAsString = path.getPathAsString();
        if (rootPath.endsWith("/"))
            sb.append(pathAsString.substring(1));
        else
            sb.append(pathAsString);

        // create the file
        File file = new File(sb.toString());
        // The file does not need to exist. A missing file yields a VIRTUAL object that can then be
        // created as a file or folder.
        return new FileSystemObject(path, this, file);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected Path doCreatePath(String path) {
        return new BasePath(path, this);
    }
    
    /** 
     * returns the scheme which is supported
     */
    @Override
    protected String getSupportedScheme() {
        // Called from the base constructor, so it returns a static constant rather than instance
        // state.
        return SUPPORTED_SCHEME;
    }
}
