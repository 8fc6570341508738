package com.raldevik.util.persistence.filesystem;

import com.raldevik.util.persistence.BasePersistenceContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** {@link PersistenceContent} implementation for the file system */
class FileSystemContent extends BasePersistenceContent {

    /** the backing file */
    private final File backingFile;
    
    /**
     * creates a new {@link PersistenceContent} backed by an existing file.
     */
    FileSystemContent(File backingFile) {
        // A null file fails here with NullPointerException from the exists() call.
        if (!backingFile.exists())
            throw new IllegalStateException();
        
        this.backingFile = backingFile;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected InputStream doGetInputStream() throws IOException {
        // The stream is opened once, and later calls return the same instance.
        if (istream == null)
            istream = new FileInputStream(backingFile);
        return istream;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected OutputStream doGetOutputStream() throws IOException {
        if (ostream == null)
            ostream = new FileOutputStream(backingFile, true);  // open by default in append mode
        return ostream;
    }
}
