package com.raldevik.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements Iterator to traverse a directory and its subdirectories.
 * For each directory entry found, the filter's follow method is called to
 * determine if the given directory should be traversed.
 */
public class DirectoryIterator implements Iterator {   
    private final File m_baseDir;
    private final Filter m_filter;
    /**
     * Subdirectories waiting to be listed, used as a stack, so the one found last is listed next
     * (depth first).
     */
    private final ArrayList m_stack;
    private File m_entryDir;
    private File [] m_entries;
    private int m_entryPos;
    private File m_current;
    
    static public interface Filter {
        
        /** Returns true if the given directory should be traversed. */
        public boolean follow(File baseDir, File dir);
        
        /** Returns true if the iterator should return the given file. */
        public boolean accept(File f);
    }
    
    static public class DefaultFilter implements Filter {
        public boolean follow(File baseDir, File dir) {
            return true;
        }
        public boolean accept(File f) {
            return f.isFile();
        }
    }
    
    /**
     * The same as the constructor accept that it hides any IO related
     * exception from the caller. This is useful when something always
     * constructs an iterator for a file that is known to exist, such as
     * the calling Thread's current directory.
     * 
     * @throws IllegalStateException wrapping the IOException if the constructor
     *         would throw an IOException
     * @param baseDir File baseDir
     */
    static public DirectoryIterator createUnchecked(File baseDir) {
        try {
            return new DirectoryIterator(baseDir);
        } catch (IOException ex) {
            throw new IllegalStateException(
                "Failed to create a "
                + " DirectoryIterator for a known directory "
                + baseDir.getPath() + ": "
                + ex.getMessage());
        }
    }   
    
    /**
     * The same as the constructor accept that it hides any IO related
     * exception from the caller. This is useful when something always
     * constructs an iterator for a file that is known to exist, such as
     * the calling Thread's current directory.
     * 
     * @throws IllegalStateException wrapping the IOException if the constructor
     *         would throw an IOException
     * @param baseDir File baseDir
     * @param filter Filter a Filter impl
     */
    static public DirectoryIterator createUnchecked(
            File baseDir, Filter filter) {
        
        try {
            return new DirectoryIterator(baseDir, filter);
        } catch (IOException ex) {
            throw new IllegalStateException(
                "Failed to create a "
                + " DirectoryIterator for a known directory "
                + baseDir.getPath() + ": "
                + ex.getMessage());
        }
    }
    
    public DirectoryIterator(File baseDir) throws IOException {
        this(baseDir, null);
    }
    
    /** If filter is null, a DefaultFilter is used. */
    public DirectoryIterator(File baseDir, Filter filter) throws IOException {
        m_baseDir = baseDir;
        if (m_baseDir.isDirectory() == false) {
            throw new IOException("Not a directory: " + baseDir.getPath());
        }
        if (filter == null) {
            filter = new DefaultFilter();
        }
        m_filter = filter;
        m_stack = new ArrayList();
        m_entryDir = m_baseDir;
        m_entries = m_entryDir.listFiles();
        if (m_entries == null) {
            throw new IOException("Cannot list directory: " + baseDir.getPath());
        }
        m_entryPos = 0;
        // Prefetches the first accepted entry so hasNext is correct before the first call to next.
        findNext();
    }
    
    /**
     * Sets m_current to the next entry that is accepted by the filter and
     * updates the iterator position.
     * 
     * @return boolean true if there was a new m_current set.
     */
    private boolean findNext() {
        m_current = null;
        while (m_entryDir != null) {
            while (m_entryPos < m_entries.length) {
                // The position advances before the entry is returned, so the next call resumes
                // after it.
                File entry = m_entries[m_entryPos++];
                // A directory is queued before the accept check, so it is traversed even when not
                // returned itself; with DefaultFilter directories are followed but never returned.
                if (entry.isDirectory() && m_filter.follow(m_baseDir, entry))
                    m_stack.add(entry);
                if (m_filter.accept(entry)) {
                    m_current = entry;
                    return true;
                }
            }
            m_entryDir = null;
            if (m_stack.isEmpty() == false) {
                // listFiles gives null if the queued directory is gone or cannot be read.
                m_entryDir = (File) m_stack.remove(m_stack.size() - 1);
                m_entries = m_entryDir.listFiles();
                if (m_entries == null) {
                    m_entries = new File[0];
                }
                m_entryPos = 0;
            }
        }
        return false;
    }

    public void remove() {
        throw new UnsupportedOperationException("remove");
    }

    public boolean hasNext() {
        return m_current != null;
    }

    public Object next() {
        return nextFile();
    }

    /**
     * Returns the prefetched entry and moves on; after the last entry it returns null rather than
     * throwing.
     */
    public File nextFile() {
        File result = m_current;
        findNext();
        return result;
    }
    
    /** Gets the current directory being iterated. */
    public File currentDirectory() {
        // Because of the prefetch this is the directory of the entry after the one last returned,
        // or null once iteration is done.
        return m_entryDir;
    }
    
    /** Gets the base directory passed to the constructor. */
    public File baseDirectory() {
        return m_baseDir;
    }
}
