/*
 * Splits a file path into parent directory, base name and extension and joins them back together,
 * so toString and toFile rebuild the path from the three parts.
 */
package com.raldevik.util;

import java.io.File;

public class Filename {
    private static final String EMPTY_EXTENSION = "";
    private static final String PATH_SEPARATOR
      = System.getProperty("file.separator");

    protected String dirname;
    protected String basename;
    protected String extension;

    /**
     * A parent, when present, gets a separator appended. The extension keeps its dot, so "report.tar.gz"
     * splits into "report.tar" and ".gz".
     */
    public Filename(File f) {
        dirname = (f.getParent() == null) ? "" : f.getParent() + PATH_SEPARATOR;

        basename = f.getName();
        int pos = basename.lastIndexOf('.');
        // A dot at index 0 or in the last position does not start an extension, so ".profile" and
        // "notes." keep the whole name as basename and get an empty extension.
        if ((pos > 0) && (pos < (basename.length() - 1))) {
            extension = basename.substring(pos);
            basename = basename.substring(0, pos);
        } else {
            extension = EMPTY_EXTENSION;
        }
    }

    public Filename (String filename) {
        this (new File (filename));
    }

    public String toString() {
        return dirname + basename + extension;
    }

    public File toFile() {
        return new File(toString());
    }

    public String getParent() {
        return dirname;
    }

    public String getBasename() {
        return basename;
    }

    public String getExtension() {
        return extension;
    }
} // class Filename
