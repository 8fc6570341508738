package com.raldevik.util.wsdl;

import java.util.ArrayList;

/*
 ************************************************************************
 **    WARNING - Intended for internal API use only
 ***********************************************************************
 */

/**
 *The <code>BindingFilters</code> is an internal class used by the
 *vmap, used to dynamically load supported protocols.
 */
public final class BindingFilters
{
    /**
     * Holds only static members, so no instances are made.
     */
    private BindingFilters()
    {
    }
    /**
     * Provides a <code>BindingFilter</code> which matches all
     * supported protocols. Supported protocols (e.g. SOAP, HTTP)
     * must use the <code>addSupportedfilter</code> to add these
     * protocols.
     */
    public static final BindingFilter SUPPORTED = new OrFilter();
    /**
     * Adds a filter to the array of supported protocol filters.
     * Primarily meant to be used by the internal class used to dynamically
     * load protocols supported in the API.
     * 
     * @param binding A <code>BindingFilter</code> to be
     * added to the list of supported binding protocols.
     * 
     */
    public static final void addSupportedFilter(BindingFilter binding)
    {
        ((OrFilter)BindingFilters.SUPPORTED).filters.add(binding);
    }
    public static class OrFilter implements BindingFilter
    {
        ArrayList filters = new ArrayList();
        public boolean matches(Binding b)
        {
            int imax = filters.size();
            for (int i = 0; i < imax; i++)
            {
                BindingFilter filter = (BindingFilter)filters.get(i);
                if (filter.matches(b)) return true;
            }
            return false;
        }
    }
}
