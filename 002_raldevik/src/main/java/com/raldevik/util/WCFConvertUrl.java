package com.raldevik.util;

/**
 * Convert a URL to WCF style url assuming the back end server is ASP.NET.
 * Check assumed to be done elsewhere to ensure conversion happens only
 * if ASP.NET container
 */
public final class WCFConvertUrl
{
    public static String WCF_IIS_AP_SERVICE_NAME = "RaldeVikCore";
    public static String WCF_IIS_SERVICE_NAME_EXT = ".svc";
    /**
     * This is computed once at class load, so reassigning the two fields above does not change it.
     */
    public static String WCF_RALDEVIK_SERVICE = (WCF_IIS_AP_SERVICE_NAME+WCF_IIS_SERVICE_NAME_EXT);

    /**
     * Private constructor
     */
    private WCFConvertUrl()
    {
    }

    /**
     * Convert url to proxy url depending on the mode and back end container
     * @param   url is the url to convert
     * @param   isDotNet is true if back end server is .NET
     * @return  converted url
     */
    public static String proxyURL(String url, boolean isDotNet)
    {
        int pp;

        if( url != null && isDotNet ) {
            String lcUrl = url.toLowerCase();
            // The search ignores case, and the index is then used on the original url.
            pp = lcUrl.indexOf("eproxy");
            if( pp != -1 ) {
                // At least two characters must follow the match start for the '/' search. The
                // segment goes after the first '/' after the match: ".../eproxy/X" becomes
                // ".../eproxy/" + WCF_RALDEVIK_SERVICE + "/X".
                if( url.length() > (pp + 7) ) {
                    pp = url.indexOf('/', pp);
                    if( pp != -1 ) {
                        return url.substring(0, pp+1) + WCF_RALDEVIK_SERVICE + '/' + url.substring(pp+1);
                    }
                }
            }
        }
        return url;
    }

    /**
     * Convert url to proxy url depending on the mode and back end container
     * @param   url is the url to convert
     * @return  converted url
     */
    public static String proxyURL(String url)
    {
        return proxyURL(url, ObjectUtil.isDotNet());
    }
}
