/*
 * Maps one store path to one java.io.File and carries out the base object's template operations
 * directly on that file: exists, create, delete, list children, attributes and content. The type
 * is chosen once, at construction, from what the file is at that moment. Children are built by
 * listing the directory, joining this object's path string with each entry name, and asking the
 * owning store for the matching path object.
 */
package com.raldevik.util.persistence.filesystem;

import com.raldevik.util.persistence.BasePersistenceObject;
import com.raldevik.util.persistence.Path;
import com.raldevik.util.persistence.PersistenceContent;
import com.raldevik.util.persistence.PersistenceObject;
import com.raldevik.util.persistence.PersistenceObjectAttributes;
import com.raldevik.util.persistence.PersistenceObjectType;
import com.raldevik.util.persistence.PersistenceStore;
import com.raldevik.util.persistence.PersistenceStoreException;
import com.raldevik.util.persistence.PersistenceStoreProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 
 * filesystem persistence object implementation
 */
final class FileSystemObject extends BasePersistenceObject {

    /** the file that backs this persistence object */
    private File backingFile;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString() + " FileSystemObject @ " + backingFile;
    }
    
    /**
     * creates a filesystem persistence object with the given <code>path</code>
     * within the filesystem that should be backed by the <code>backingFile</code>.
     */
    FileSystemObject(Path path, PersistenceStoreProvider parent, File backingFile) {
        super(path, parent);

        if (backingFile == null)
            throw new NullPointerException();
        
        this.backingFile = backingFile;
        
        // The type reflects the file at construction time; a path that names nothing on disk yet
        // is typed VIRTUAL.
        if (backingFile.isFile())
            setType(PersistenceObjectType.FILE);
        else if (backingFile.isDirectory())
            setType(PersistenceObjectType.FOLDER);
        else
            setType(PersistenceObjectType.VIRTUAL);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PersistenceObject[] doGetChildren() {
        // Only a directory can be listed; asking a plain file or a missing path for children is
        // rejected.
        if (!backingFile.isDirectory())
            throw new IllegalArgumentException();

        File files[] = backingFile.listFiles();
        final int length = files.length;

        List children = new ArrayList();
        PersistenceStore store = getPersistenceStore();
        for (int i = 0; i < length; i++) {
            File file = files[i];
            
            // assemble the child path
            StringBuffer sb = new StringBuffer();
            String myPath = getId().getPath().getPathAsString();
            sb.append(getId().getPath().getPathAsString());
            // Avoids a doubled separator at the root: "/" plus entry "a" gives "/a", while "/docs"
            // plus "a" gives "/docs/a".
            if (myPath.endsWith("/"))
                sb.append(file.getName());
            else
                sb.append("/").append(file.getName());
            
            // Each child shares this object's store and is typed from its own File, so a
            // subdirectory yields a FOLDER child that can in turn be listed.
            children.add(new FileSystemObject(store.createPath(sb.toString()), (PersistenceStoreProvider)store, file));
        }
        
        // done.
        return (PersistenceObject[])children.toArray(new PersistenceObject[children.size()]);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doCreateObject() throws PersistenceStoreException {
        // create a new file.
        try {
            // createNewFile returns false when the file already exists, which is reported as
            // IllegalStateException; real I/O failures are wrapped in PersistenceStoreException
            // instead.
            boolean created = backingFile.createNewFile();
            if (!created)
                throw new IllegalStateException();
        } catch (IOException e) {
            throw new PersistenceStoreException(e.getMessage(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doCreateFolder() {
        // mkdir creates only the last directory, so a missing parent or an existing entry makes it
        // return false and this throws.
        boolean created = backingFile.mkdir();
        if (!created)
            throw new IllegalStateException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doDelete() {
        // File.delete fails on a non-empty directory, so a folder's children must be removed
        // before the folder itself.
        boolean deleted = backingFile.delete();
        if (!deleted)
            throw new IllegalStateException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean doExists() {
        return backingFile.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PersistenceObjectAttributes doGetAttributes() {
        // Builds a fresh attributes object on each call; its constructor throws if the file does
        // not exist at that moment.
        return new FileSystemAttributes(backingFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PersistenceContent doGetContent() {
        // A new content object on each call, so streams opened on one are not shared with the
        // next; it also requires the file to exist.
        return new FileSystemContent(backingFile);
    }
}
