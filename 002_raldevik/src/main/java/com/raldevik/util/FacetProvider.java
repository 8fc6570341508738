package com.raldevik.util;

import java.util.List;

/**
 * Interface for object which expose property-like facet information to the
 * audit system.  The audit system uses this information to record
 * content values.
 *
 */
public interface FacetProvider {
    /**
     * Gets a list of "good" facet names which have values obtainable via
     * the getFacetValues method.  The list must be in one-to-one
     * correspondence with the list returned by getFacetValues
     *
     * @return a list of good facet names.
     * 
     */
    public List getFacetNames();
	
    /**
     * Gets the values of the facets returned by getFacetNames.
     *
     * @return a list of values, in one-to-one correspondence with
     * the names returned by getFacetNames.  If a name has no associated
     * value set the corresponding entry in the list of values must
     * be Null.
     * 
     */
	public List getFacetValues();
}
