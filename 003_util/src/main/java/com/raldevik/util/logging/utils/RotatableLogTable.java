package com.raldevik.util.logging.utils;

/**
 * This interface is used to abstract the ability to rotate
 * log records between log tables
 */
public interface RotatableLogTable {
    /** get the time when this table became current */
    long getStartTime();

    /** get the total size of the log records */
    long getTotalSize();

    /** get the time of the oldest entry in the table */
    long getOldestEntryTime();

    /** get the number of entires in the table */
    int getEntryCount();
}
