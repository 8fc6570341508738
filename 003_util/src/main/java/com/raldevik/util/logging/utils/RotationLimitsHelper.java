package com.raldevik.util.logging.utils;

import com.raldevik.util.logging.LoggingLimits;

/**
 * This helper class is used to encapsulate the algorithm for
 * determining when a RotatableLogTable needs to be rotated.
 * This is done to reduce the per table overhead, and to
 * provide coherent and consistent behavior across multiple
 * log tables
 */
public class RotationLimitsHelper {
    long m_kbytes;
    int m_entries;
    long m_millis;

    long m_kbytesPerTable;
    int m_entriesPerTable;
    long m_millisPerTable;

    /**
     * Constructor
     *
     * @param limits Loggling limits object to be used in calculationg rotation limits
     * @param numTables number of tables to spread the limits across
     */
    public RotationLimitsHelper(LoggingLimits limits, int numTables) {
        m_kbytes = limits.getKilobytes();
        m_entries = limits.getEntries();
        m_millis = limits.getMilliseconds();
        // Each limit is split across the tables, rounding up so the tables together cover at least
        // the whole limit. For example, 1000 kbytes over 3 tables gives (1000 + 2) / 3 = 334 per
        // table. A zero limit stays zero, which means no limit. numTables must be positive
        // whenever any limit is nonzero.
        m_kbytesPerTable =
            (m_kbytes == 0) ? 0 : (m_kbytes + numTables - 1) / numTables;
        m_entriesPerTable =
            (m_entries == 0) ? 0 : (m_entries + numTables - 1) / numTables;
        m_millisPerTable =
            (m_millis == 0) ? 0 : (m_millis + numTables - 1) / numTables;
    } // ctor

    public int getEntries() {
        return m_entries;
    } // getEntries

    public long getKbytes() {
        return m_kbytes;
    } // getKbytes

    /** has an entry created at the given time expired? */
    public boolean isExpired(long time) {
        // A zero millisecond limit means entries never expire. Age is checked against the whole
        // limit here, not the per table share.
        return (m_millis != 0 && System.currentTimeMillis() - time > m_millis);
    } // isExpired

    /**
     * does the given log table need to be rotated?
     *
     * @param table the table in question
     * @param now The absolute time that should be compared
     *   to the currertn table's start time. Thus, pasing in
     *   System.currentTimeMillis() determines if the current
     *   table should be rotated.
     *   Passing System.currentTimeMillis()+1000, determines
     *   if the next table should be rotated.
     *   This will return false if now == table.getStartTime()
     *
     * Tables are rotated if:
     *   Their total size exceeds max kbytes/num tables.
     * OR
     *   The oldest entry in the table has been there longer
     *   than (max milliseconds / num tables)
     * OR
     *   The number of entries in the table has reached
     *   max entries / num tables
     */
    public boolean needsRotation(RotatableLogTable table, long now) {
        // A table that became current at exactly this instant is never rotated.
        if (now == table.getStartTime()) return false;

        // check the total size against the per table limit
        if (m_kbytesPerTable != 0) {
            long totalSize = table.getTotalSize();
            // One kilobyte counts as 1000 bytes here, so a 334 kbyte share rotates once the total
            // passes 334000.
            if (totalSize > 1000 * m_kbytesPerTable) {
                return true;
            }
        }

        // is the oldest entries age > m_millisPerTable ?
        if (m_millisPerTable != 0) {
            long startTime = table.getOldestEntryTime();
            // An oldest entry time of -1 is skipped, so a table reporting it is never rotated for
            // age.
            if (startTime != -1 && now - startTime > m_millisPerTable) {
                return true;
            }
        }

        // is the total entries >= m_entriesPerTable ?
        if (m_entriesPerTable != 0) {
            // Unlike size and age, which must exceed their share, reaching the entry share is
            // enough to rotate.
            if (table.getEntryCount() >= m_entriesPerTable) {
                return true;
            }
        }

        return false;
    } // needsRotation
} // RotationLimitsHelper
