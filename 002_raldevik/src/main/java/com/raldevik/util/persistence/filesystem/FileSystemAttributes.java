/*
 * Exposes the read and write permissions and last-modified time of one existing file or directory,
 * querying the backing java.io.File on every call rather than caching the values; creation and
 * last-access times are not available and throw UnsupportedOperationException.
 */
package com.raldevik.util.persistence.filesystem;

import com.raldevik.util.persistence.PersistenceObjectAttributes;
import com.raldevik.util.persistence.PersistenceStoreException;

import java.io.File;

/** {@link PersistenceObjectAttributes} implementation for the file system */
public class FileSystemAttributes implements PersistenceObjectAttributes {

    /** the backing file */
    private final File backingFile;
    
    /**
     * creates the attributes for an existing backing file.
     */
    public FileSystemAttributes(File backingFile) {
        if (backingFile == null)
            throw new NullPointerException();
        
        // Existence is checked only here; if the file disappears later, java.io.File makes canRead
        // and canWrite report false and lastModified report 0.
        if (!backingFile.exists())
            throw new IllegalStateException();
        
        this.backingFile = backingFile;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isReadable() throws PersistenceStoreException {
        return backingFile.canRead();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isWriteable() throws PersistenceStoreException {
        return backingFile.canWrite();
    }
    
    /**
     * {@inheritDoc}
     */
    public long getLastModifiedTime() throws PersistenceStoreException {
        // Milliseconds since the epoch, as reported by java.io.File.
        return backingFile.lastModified();
    }
    
    /**
     * {@inheritDoc}
     */
    public long getCreationTime() throws PersistenceStoreException {
        throw new UnsupportedOperationException(); 
    }
    
    /**
     * {@inheritDoc}
     */
    public long getLastAccessTime() throws PersistenceStoreException {
        throw new UnsupportedOperationException();
    }
}
