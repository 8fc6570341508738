package com.raldevik.util.logging.query;

import com.raldevik.util.logging.LogBundle;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Executes user queries on log bundles
 */
public class Query {
  
    protected LogBundle m_bundle;
    protected SearchParameters m_search;
    protected XPathExpression m_constraints;
    /**
     * Null means all entry types are of interest.
     */
    protected int[] m_types;

    /**
     * Constructs a <code>Query</code>
     * 
     * @param       bundle  the bundle on which the query will be performed
     * @param       search  search parameters for the query
     * @param       types   the subset of entry types we are interested in,
     *                      or null if all types are of interest
     * @param       constraints  xpath constraints on search
     */
    public Query(LogBundle bundle, SearchParameters search, int[] types, XPathExpression constraints) {
        m_bundle = bundle;
        m_search = search;
        m_types = types;
        m_constraints = constraints;
    }

    /**
     * @return      the list of items resulting from the query
     */
    public List getItems() {
        // Get the desired properties from the search parameters
        int direction = m_search.getDirection();
        int toGet, toSearch;
        LogEntry realStart; // The entry at which the query will actually start
        boolean realStartInclusive; // whether the entry is part of the selected set
        LogEntry realEnd; // The entry at which the query will actually end (BACKWARD)
        List results = null;
        // Any direction other than forward or backward is handled as centered.
        if (direction == SearchParameters.DIR_FORWARD) {
            // Get the entry from which to start searching
            SearchParameters.Limit start = m_search.getStart();
            if (start == null) {
                // Start at the oldest
                realStart = m_bundle.getOldestEntry(m_types);
                realStartInclusive = true;
            } else {
                if (start.isTimeLimit()) {
                    // A time start uses the nearest entry and always includes it. The limit's
                    // inclusive flag is not consulted here.
                    realStart = m_bundle.getLogEntryNear(start.getTime());
                    realStartInclusive = true;
                } else {
                    realStart = m_bundle.getLogEntry(start.getId().toString());
                    realStartInclusive = start.isInclusive();
                }
            }
            if (realStart != null) {
                // Now search forward until the maximum numbers are reached
                toGet = m_search.getMaxReturned();
                toSearch = m_search.getMaxSearched();
                results = goForward(realStart, m_search, realStartInclusive, toGet, toSearch);
            }
        } else if (direction == SearchParameters.DIR_BACKWARD) {
            SearchParameters.Limit end = m_search.getEnd();
            if (end == null) {
                // Begin at newest entry
                realEnd = m_bundle.getNewestEntry(m_types);
                realStartInclusive = true;
            } else {
                if (end.isTimeLimit()) {
                    realStartInclusive = false;
                    // The entry found near time+1 is excluded. If none is found, the search starts
                    // at the newest entry and includes it.
                    realEnd = m_bundle.getLogEntryNear(end.getTime() + 1);
                    if (realEnd == null) {
                        realEnd = m_bundle.getNewestEntry(m_types);
                        realStartInclusive = true;
                    }
                } else {
                    realEnd = m_bundle.getLogEntry(end.getId().toString());
                    realStartInclusive = end.isInclusive();
                }
            }
            if (realEnd != null) {
                toGet = m_search.getMaxReturned();
                toSearch = m_search.getMaxSearched();
                results = goBackward(realEnd, m_search, realStartInclusive, toGet, toSearch);
            }
        } else {
            // A centered search requires getStart() to be set; a null start fails here.
            SearchParameters.Limit baseline = m_search.getStart();
            LogEntry center;
            if (baseline.isTimeLimit()) {
                center = m_bundle.getLogEntryNear(baseline.getTime());
                if (center == null) center = m_bundle.getNewestEntry(m_types);
            } else {
                center = m_bundle.getLogEntry(baseline.getId().toString());
            }
            if (center != null) {
                // The centre entry counts on the forward side. For example, maxReturned 11 gives 5
                // before and 6 from the centre on; 10 gives 4 and 5. A maxSearched of 1 halves to
                // 0, which both sides treat as unlimited.
                toGet = (m_search.getMaxReturned() - 1) / 2;
                toSearch = m_search.getMaxSearched() / 2;
                // Now get the entries centered on the center
                results = goBackward(center, null, false, toGet, toSearch);
                results.addAll(goForward(center, null, true, toGet + 1, toSearch));
            }
        }
        // The caller always gets a list, empty when no starting entry was found.
        if (results == null) results = new ArrayList();
        return results;
    }

    /**
     * Stops when the bundle runs out, when an entry lies past the end limit, when toGet matches
     * are collected, or when toSearch entries have been examined. Every examined entry counts,
     * matching or not. When inclusive, the first batch is just the starting entry.
     */
    private List goForward(LogEntry first, SearchParameters search, boolean inclusive, int toGet, int toSearch) {
        // Get the maximum number of entries forward
        List results = new ArrayList();
        if (toSearch <= 0) toSearch = Integer.MAX_VALUE;
        int searched = 0;
        LogEntry goFrom = first;
        boolean done = false;
        boolean firstTime = true;
        while (!done) {
            List batch; // The next set of entries
            if (firstTime && inclusive) {
                batch = new ArrayList(1);
                batch.add(first);
            } else {
                // Look for all eligible entries in this bundle
                batch = m_bundle.getFollowingEntries(goFrom, toGet - results.size(), m_types);
                if (batch.size() == 0) break; // This bundle is exhausted
            }
            goFrom = (LogEntry) batch.get(batch.size() - 1);
            for (Iterator iter = batch.iterator(); iter.hasNext();) {
                LogEntry curr = (LogEntry) iter.next();
                // The end check comes before matching. The first entry past the end ends the whole
                // search.
                if (search != null && isAfter(curr, search)) {
                    done = true;
                    break;
                }
                if (matches(curr)) {
                    addEntry(results, curr);
                    done = (results.size() == toGet);
                }
                if (++searched >= toSearch) done = true;
                if (done) break;
            }
            firstTime = false;
        }
        return results;
    }
    
    /**
     * Mirror of goForward, walking back in time and stopping at the start limit instead of the end
     * limit.
     */
    private List goBackward(LogEntry last, SearchParameters search, boolean inclusive, int toGet, int toSearch) {
        List results = new ArrayList();
        if (toSearch <= 0) toSearch = Integer.MAX_VALUE;
        int searched = 0;
        boolean done = false;
        LogEntry goFrom = last;
        boolean firstTime = true;
        while (!done) {
            List batch; // The next set of entries
            if (firstTime && inclusive) {
                batch = new ArrayList(1);
                batch.add(last);
            } else {
                // Look for all eligible entries in this bundle
                batch = m_bundle.getPrecedingEntries(goFrom, toGet - results.size(), m_types);
                if (batch.size() == 0) break; // This bundle is exhausted
            }
            // The last entry of a batch is the furthest back, so the next request continues from
            // it.
            goFrom = (LogEntry) batch.get(batch.size() - 1);
            for (Iterator iter = batch.iterator(); iter.hasNext();) {
                LogEntry curr = (LogEntry) iter.next();
                if (search != null && isBefore(curr, search)) {
                    done = true;
                    break;
                }
                if (matches(curr)) {
                    addEntry(results, curr);
                    done = (results.size() == toGet);
                }
                if (++searched >= toSearch) done = true;
                if (done) break;
            }
            firstTime = false;
        }
        // Entries are gathered newest first. Reversing returns them oldest first, the same order
        // as goForward.
        Collections.reverse(results);
        return results;
    }
    
    /**
     * Each property becomes an XPath parameter in m_namespace, holding the value's toString(). The
     * constraints are evaluated against an empty document. Any exception, including one from a
     * null property value, counts as no match.
     */
    private boolean matches(LogEntry entry) {
        if (m_constraints == null) return true;
        try {
            Document doc = DocumentInstanceFactory.newDocument();
            DocumentInstance inst = DocumentInstanceFactory.create(doc, false);
            Map props = entry.getProperties();
            Map params = new HashMap();
            for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
                Map.Entry me = (Map.Entry) iter.next();
                params.put(new QName((String)me.getKey(), m_namespace, null), XPathObjectFactory.create(me.getValue().toString()));
            }
            return inst.evaluate(m_constraints, doc, params, null).asBoolean();
        } catch (Exception ex) {
            return false;
        }
    }
    
    // The namespace for template parameters
    
    protected static Namespace m_namespace;
    static {
        // Created once and shared, so every parameter QName built in matches uses the same
        // namespace.
        m_namespace = new Namespace();
    }
    
    /**
     * Called for each log entry to be added to the result set.
     * 
     * @param       results  the list of retrieved entries
     * @param       entry  the entry to be added (not null)
     */
    protected void addEntry(List results, LogEntry entry) {
        results.add(entry);
    }
    
    /**
     * Called for each log entry to determine if it is prior to an entry returned
     * by a {@link SearchParameters} instance. Default implementation merely
     * calls {@link SearchParameters#getStart}.
     * 
     * @param       entry  the entry to be evaluated
     * @param       search  the query's search parameters (not null)
     * @return      whether the log entry predates the entry returned by
     *              {@link SearchParameters#getStart} or not. If none specified, false.
     */
    public boolean isBefore(LogEntry entry, SearchParameters search) {
        // Only goBackward calls this, and only when it was given search parameters.
        SearchParameters.Limit start = search.getStart();
        if (start == null) return false;
        else return start.isEntryBefore(entry);
    }

    /**
     * Called for each log entry to determine if it is published after an entry
     * returned by {@link SearchParameters#getEnd}
     * @param       entry  the log entry to be checked for timestamp validity
     * @param       search  the pertinent search parameters returned
     *              by the {@link SearchParameters} instance
     * @return      whether the log entry follows the entry returned by
     *              {@link SearchParameters#getEnd} or not. If none specified, false.
     */
    public boolean isAfter(LogEntry entry, SearchParameters search) {
        SearchParameters.Limit end = search.getEnd();
        if (end == null) return false;
        else return end.isEntryAfter(entry);
    }
}
