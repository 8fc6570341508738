package com.raldevik.util;

import java.util.List;

/**
 * Facets that change per operation. resetFacets is called before each operation, and getFacets
 * returns a snapshot that later changes do not alter.
 */
public interface VolatileFacetProvider
    extends FacetProvider
{
    /**
     * Clears any pre-existing facets that may have been obtained from
     * previous invocations of <code>getFacets</code>.
     * <p/>
     * This method should be called prior to calling <code>getFacet</code> for
     * every operation that will be processed.
     */
    void resetFacets();
    
    /**
     * Gets an object representing the held facets that is independent of any
     * changes this FacetProvider may make (that is not to say the facets are
     * immutable, but rather run-time modifications made through the provider
     * will not be reflected.)
     *
     * @return All of the facets that this provider holds.
     */
    List getFacets();
}
