package com.raldevik.util.logging.query;

import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryId;

/**
 * Holder for parameters controlling a bundle wrap-around query
 */
public class SearchParameters {

    // Data members
    
    protected int m_maxReturned;
    /**
     * A value of zero or less means no limit on the entries examined.
     */
    protected int m_maxSearched;
    public final static int DIR_BACKWARD = -1;
    /**
     * Query treats any value other than 1 or -1 as centered.
     */
    public final static int DIR_CENTERED = 0;
    public final static int DIR_FORWARD = 1;
    /**
     * A new instance has direction 0, which is centered and needs a start limit.
     */
    protected int m_direction;
    protected Limit m_start;
    protected Limit m_end;
    
    /**
     * Gets the maximum number of entries to return
     * @return      the maximum number of entries to return
     */
    public int getMaxReturned() {
        return m_maxReturned;
    }
    
    /**
     * Sets the maximum number of entries to return
     * @param       maxReturned  the maximum number of entries to return
     */
    public void setMaxReturned(int maxReturned) {
        m_maxReturned = maxReturned;
    }

    /**
     * Gets the maximum number of entries to search in before giving up
     * @return      the maximum number of entries to search in before giving up
     */
    public int getMaxSearched() {
        return m_maxSearched;
    }

    /**
     * Sets the maximum number of entries to search in before giving up
     * @param       maxSearched  the maximum number of entries to search in before giving up
     */
    public void setMaxSearched(int maxSearched) {
        m_maxSearched = maxSearched;
    }

    /**
     * Gets the search direction
     * @return      the search direction (1 forward, 0 centered, -1 backward)
     */
    public int getDirection() {
        return m_direction;
    }

    /**
     * Sets the search direction
     * @param       direction  the search direction (1 forward, 0 centered, -1 backward)
     */
    public void setDirection(int direction) {
        m_direction = direction;
    }

    /**
     * Gets the start boundary
     * @return      the start boundary
     */
    public Limit getStart() {
        return m_start;
    }

    /**
     * Sets the start boundary
     * @param       start  the start boundary
     */
    public void setStart(Limit start) {
        m_start = start;
    }

    /**
     * Get the end boundary
     * @return      the end boundary
     */
    public Limit getEnd() {
        return m_end;
    }
    
    /**
     * Sets the end boundary
     * @param       end  the end boundary
     */
    public void setEnd(Limit end) {
        m_end = end;
    }
    
    /**
     * Object to designate a search boundary on a wrap-around search.
     * 
     * <P>
     * Boundaries can be identified by either the log entry identifier or
     * the published entry timestamp. Setting a boundary by log entry id
     * requires that the id be initialized from a value returned by
     * {@link LogEntry#getId}.
     */
    public static class Limit {
        
        /**
         * time is used only while id is null. Setting an id overrides the time, and clearing it
         * makes this a time limit again.
         */
        private long time;
        private LogEntryId id;
        private boolean inclusive;
        
        /**
         * Returns whether the boundary limits the log entries on the basis of time.
         * 
         * @return      true if the boundary is a time limit, false if it is an entry ID limit.
         */
        public boolean isTimeLimit() {
            // A new Limit with nothing set is a time limit at time 0.
            return id == null;
        }
        
        /**
         * Gets whether the limit is inclusive
         * @return      whether the limit is inclusive
         */
        public boolean isInclusive() {
            return inclusive;
        }
        
        /**
         * Sets whether the limit is inclusive
         * @param       val  whether the limit is inclusive
         */
        public void setInclusive(boolean val) {
            inclusive = val;
        }
        
        /**
         * Gets the time of the limit (in terms of <code>System.currentTimeMillis()</code>)
         * @return      the time of the limit
         */
        public long getTime() {
            return time;
        }
        
        /**
         * Sets the time of the limit (in terms of <code>System.currentTimeMillis()</code>)
         * @param       t  the time of the limit
         */
        public void setTime(long t) {
            time = t;
        }
        
        /**
         * Gets the entry ID
         * @return      the entry ID
         */
        public LogEntryId getId() {
            return id;
        }
        
        /**
         * Sets the entry ID
         * @param       i  the entry ID
         */
        public void setId(LogEntryId i) {
            id = i;
        }

        /**
         * Gets whether the given entry is before the limit
         * 
         * @param       entry  the entry to check against this limit (not null)
         * @return      whether the given entry is before the limit
         */
        public boolean isEntryBefore(LogEntry entry) {
            // When inclusive, an entry equal to the boundary is not before it; when exclusive, it
            // is. For example, with time 1000 an entry at 1000 is before the limit only if the
            // limit is exclusive.
            if (id != null) {
                LogEntryId entryId = entry.getId();
                int diff = entryId.compareTo(id);
                if (inclusive) return diff < 0;
                else return diff <= 0;
            } else {
                long entryTime = entry.getLogTime();
                if (inclusive) return entryTime < time;
                else return entryTime <= time;
            }
        }

        /**
         * Gets whether the given entry is after the limit
         * 
         * @param       entry  the entry to check against this limit (not null)
         * @return      whether the given entry is after the limit
         */
        public boolean isEntryAfter(LogEntry entry) {
            // Mirror of isEntryBefore. When exclusive, an entry equal to the boundary counts as
            // after it, so it stops a forward search.
            if (id != null) {
                LogEntryId entryId = entry.getId();
                int diff = entryId.compareTo(id);
                if (inclusive) return diff > 0;
                else return diff >= 0;
            } else {
                long entryTime = entry.getLogTime();
                if (inclusive) return entryTime > time;
                else return entryTime >= time;
            }
        }
    }
}
