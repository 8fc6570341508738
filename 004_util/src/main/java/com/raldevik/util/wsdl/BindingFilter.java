package com.raldevik.util.wsdl;

/**
 * <p><code>BindingFilter</code> implements a filter of bindings discovered
 * in a WSDL.  This filter affects the supported bindings returned by
 * the <code>XMLAccess</code></p>
 *
 * <p>Implementations of the different binding protocols must also implement
 * this interface to identify themselves and loaded statically with the
 * <code>BindingFilters</code> object with the addSupportedFilter method.</p>
 */
public interface BindingFilter
{
    /**
        Implementation of a binding type filter.  Returns a boolean
        indicating whether the binding protocol is to be considered
        valid.  
        @param b the binding extension to consider.
        @return {@code true} if matches, {@code false} otherwise.
     */
    boolean matches(Binding b);
}
