package com.raldevik.util.soa.utils;

import com.raldevik.util.FacetProvider;
import com.raldevik.util.TypedList;
import com.raldevik.util.VolatileFacetProvider;
import com.raldevik.util.soa.types.impl.NVSet;
import com.raldevik.util.soa.types.impl.ResourceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An implementation of ResourceStatus */
public class ResourceStatusImpl extends ResourceStatus {
    
    /** Whether this is an essential resource. */
    private boolean m_essential;
    
    /** The last logged initialization time. */
    private long m_lastLogTime;
    
    /** The desired log period when status is in error. */
    private long m_logPeriod;

    /**
     * Additional details about the resource status. This is a map of NVSets
     * by name. The TreeMap is used so that the facets are kept sorted by
     * their name.
     */
    private TreeMap m_facets = new TreeMap();

    /** List of facet providers for this resource. */
    private List m_facetProviders;

    /** Map of facet provider name lists by the corresponding FacetProvider. */
    private HashMap m_fpNames;

    /** Default constructor */
    public ResourceStatusImpl() {
    }
    
    /**
     * Creates a ResourceStatus from the specified map
     * @param props initial values
     * @see ResourceStatus#ResourceStatus(Map)
     */
    public ResourceStatusImpl(Map props) {
        super(props);    
    }
    
    public boolean getEssential() {
        return m_essential;
    }
    
    public void setEssential(boolean essential) {
        this.m_essential = essential;
    }
    
    /** Sets the timestamp for the last logged initialization. */
    public void setLastLogTime(long time) {
        m_lastLogTime = time;
    }
    
    /** Gets the timestamp for the last logged initialization. */
    public long getLastLogTime() {
        return m_lastLogTime;
    }
    
    /** Sets the desired log period when status is in error. */    
    public void setLogPeriod(long logPeriod) {
        m_logPeriod = logPeriod;
    }
    
    /** Returns the desired log period when status is in error. */
    public long getLogPeriod() {
        return m_logPeriod;
    }

    /**
     * Every call first merges provider values into m_facets, so a provided facet replaces any
     * stored facet with the same name and stays stored after the call. The list comes back sorted
     * by facet name.
     */
    public TypedList getFacet() {
        // Add the values from all the FacetProviders, then return them all as
        // a TypedList.
        addProvidedFacets();
        return new TypedList(NVSet.class, m_facets.values());
    }
    
    /**
     * Returns the facet with the specified name
     * @param key the name of the facet
     * @return the facet with the specified name, or null if no such facet
     *          was set
     */
    public NVSet getFacet(String key) {
        return (NVSet)m_facets.get(key);
    }
    
    /**
     * Sets the facets for this resource
     * @param facets the new facets
     */
    public void setFacet(TypedList facets) {
        // The map is replaced rather than cleared. A null list leaves no facets, and when two
        // entries share a name the later one wins.
        m_facets = new TreeMap();
        if (facets != null) {
            for (Iterator i=facets.iterator(); i.hasNext();) {
                NVSet f = (NVSet)i.next();
                m_facets.put(f.getName(), f);
            }
        }
    }
    
    public void setFacet(NVSet f) {
        // Facets are keyed by name, so this replaces any earlier facet with the same name.
        m_facets.put(f.getName(), f);
    }

    public void removeFacet(String facetName) {
        m_facets.remove(facetName);
    }

    /**
     * This method calls resetFacets() on any VolatileFacetProviders which are
     * registered with this ResourceStatusImpl.
     */
    public void resetVolatileFacetProviders( ) {
        if( m_facetProviders != null ) {
            for( int i = 0; i < m_facetProviders.size(); i++ ) {
                FacetProvider fp
                    = (FacetProvider)m_facetProviders.get( i );
                // Only volatile providers are reset. Plain providers are left as they are.
                if( fp instanceof VolatileFacetProvider ) {
                    ((VolatileFacetProvider)fp).resetFacets();
                }
            }
        }
    }

    /**
     * The VolatileNVSet class is a Facet-style NVSet which is removed by
     * clearVolatileFacets().
     */
    public static class VolatileNVSet extends NVSet {
    }

    /**
     * This method removes any facets which are instances of VolatileNVSet.
     */
    public void clearVolatileFacets( ) {
        if( m_facets != null ) {
            // Entries are removed through the iterator so the TreeMap can be changed while it is
            // being walked.
            for( Iterator i = m_facets.entrySet().iterator();
                    i.hasNext(); ) {
                Map.Entry e = (Map.Entry)i.next();
                if( e.getValue() instanceof VolatileNVSet ) {
                    i.remove();
                }
            }
        }
    }

    /** Adds a FacetProvider to the list. */
    public void addFacetProvider( FacetProvider fp ) {
        if( m_facetProviders == null ) {
            m_facetProviders = new ArrayList();
        }
        // Adding the same provider twice lists it twice but keeps one name entry. Its values are
        // then merged twice per getFacet() call, which gives the same result.
        m_facetProviders.add( fp );
        if( m_fpNames == null ) {
            m_fpNames = new HashMap();
        }
        // Names are read once, at registration. Names a provider reports later are not seen.
        List facetNames = fp.getFacetNames();
        if( facetNames != null ) {
            // A provider that reports null names gets no entry here and is skipped by
            // addProvidedFacets().
            m_fpNames.put( fp, facetNames );
        }
    }

    /**
     * Ask each of the registered FacetProviders for its values, and add them
     * to the list of facets for this ResourceStatusImpl.
     */
    private void addProvidedFacets( ) {
        if( m_facetProviders != null ) {
            for( int i = 0; i < m_facetProviders.size(); i++ ) {
                FacetProvider fp = (FacetProvider)m_facetProviders.get( i );
                if( fp instanceof VolatileFacetProvider ) {
                    VolatileFacetProvider vfp = (VolatileFacetProvider)fp;
                    // If this is a VolatileFacetProvider, it will know
                    // how to turn its value(s) into input suitable for the
                    // setFacet() calls below.
                    List facets = vfp.getFacets();
                    if( facets == null ) {
                        continue;
                    }
                    for( Iterator facetIter = facets.iterator();
                            facetIter.hasNext(); ) {
                        NVSet fval = (NVSet)facetIter.next();
                        // Volatile facets go through setFacet(NVSet), so they overwrite same-named
                        // facets and stay until clearVolatileFacets() or removeFacet().
                        setFacet( fval );
                    }
                } else {
                    // m_fpNames is always created in addFacetProvider() before any provider is
                    // listed, so it is non-null here.
                    List fpNames = (List)m_fpNames.get( fp );
                    if( fpNames == null ) {
                        // This should not occur...
                        continue;
                    }
                    // Otherwise, we need to match the facet names originally
                    // provided by the FacetProvider with the values
                    // returned by it.
                    List fpValues = fp.getFacetValues();
                    // Values are paired with names by position. Names [a, b] with values [x, y]
                    // give facets a=x and b=y. The value list must be at least as long as the name
                    // list, and each value must be a String.
                    for( int f = 0; f < fpNames.size(); f++ ) {
                        if( fpNames.get( f ) == null ) {
                            // This should not occur...
                            continue;
                        }
                        NVSet facet = new NVSet();
                        facet.setName( (String)fpNames.get( f ) );
                        facet.setValue( (String)fpValues.get( f ) );
                        setFacet( facet );
                    }
                }
            }
        }
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ResourceStatus for " + getName());
        buf.append(", description=" + getDescription());
        buf.append(", status=" + getStatus());
        buf.append(", lastError=" + getLastError());
        buf.append(", essential=" + getEssential());
        if (m_facets != null) {
            for (Iterator i = m_facets.values().iterator(); i.hasNext();) {
                buf.append(i.next());
            }
        }
        return buf.toString();
    }
}
