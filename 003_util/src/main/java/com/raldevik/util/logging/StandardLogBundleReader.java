package com.raldevik.util.logging;

import com.raldevik.util.text.TextManager;

import java.io.IOException;

/**
 * Read-only bundle: it never creates the directory and rescans it whenever its modification stamp
 * changes.
 */
class StandardLogBundleReader extends StandardLogBundleBase
                              implements LogBundleReader {
    private static TextManager errors = Package.errors;


     /**
     * StandardLogBundleReader constructor.
     */
    StandardLogBundleReader(String name, String baseLocation,
			    String relativeLocation) {
	super(name, baseLocation, relativeLocation);
    }

    /**
     * Verify that the bundle directory exists and is readable.
     */
    protected void dirCheck() 
	throws IOException {
	// Unlike the writer, the directory must already exist, and it only needs to be readable.
	if (!directory.exists() ||
	    !directory.isDirectory() ||
	    !directory.canRead()) {
	    throw new IOException(errors.getText("Standard-IOException2", 
		    new Object[] {directory.toString()}));
	}
	refreshBundle();
    }

    /**
     * Rebuild the Bundle from the File directory, if it has been modified.
     * Notice that file date can be system date or default to epoch (12/31/1969) on some OSes. 
     */
    protected void refreshBundle() {
	long dirModStamp = directory.lastModified();
    // File.lastModified returns 0 when the stamp cannot be read, and 0 is a whole-second value, so
    // that case also rescans every time.
    if (dirModStamp > lastDirMod || dirModStamp % 1000 == 0) { // whole-second stamps always trigger a rescan
	    tables = StandardLogTableReader.allTables(this);
	    lastDirMod = dirModStamp;
	}
    }


    protected StandardLogTableReader newLogTable(String baseName) throws IOException {
        return new StandardLogTableReader(this, baseName);
    }

    @Override
    protected String getDataExtension() {
        return StandardLogBundle.EXTENSION;
    }

}
