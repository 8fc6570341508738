package com.raldevik.util.wsdl;

/**
 * The <code>BindingProtocol</code> class is an internal class used by
 * the vmap to determine what protocol the runtime supports.  There is
 * a container class for protocols {@link BindingFilters}
 *
 */
public final class BindingProtocol
{
    private BindingProtocol() {}
    /**
     * A binding filter to return all known binding protocols. If this
     * binding protocol is unknown use the
     * <code>addSupportedFilter</code> method to add protocol to this filter.
     */
    public static final BindingFilter ALL = BindingFilters.SUPPORTED;
    /**
     * The filter used to match the SOAP protocol over the HTTP
     * transport protocol.
    */
    public static final BindingFilter SOAP_HTTP_FILTER  = SOAPBinding.HTTP_FILTER;
    /**
     * The filter used to match HTTP GET and POST protocols.
    */
    public static final BindingFilter HTTP_GET_POST_FILTER  = HTTPBinding.FILTER;
}
