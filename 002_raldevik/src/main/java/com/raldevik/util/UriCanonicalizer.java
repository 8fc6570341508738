package com.raldevik.util;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/** This class performs URI canonicalization, which is the conversion of
 * a URI into a normalized representation, such that two URIs
 * canonicalized to a similar format (for example, by referencing the
 * host with the same name, even if one was originally specified with its
 * IP address), would have a high probability of referring to the same
 * resource.
 * 
 * Usually, a URI is canonicalized by converting its host name into a
 * fully qualified name or an IP address.  This will catch the most common
 * cases, but it is not infallible in all cases.
 */
public final class UriCanonicalizer {

    /** How long we assume hostname → IPAddr mappings persist.
     *
     * After this, we will lookup the host anew just in case.
     * This is, of course, a trade-off between memory consumption and
     * cost of additional lookups.
     *
     * This value is in milliseconds.
     */
    private static long FRESHNESS_PERIOD = 600 * 1000;

    public static final String COMPONENT = "com.raldevik.UriCanonicalizer";

  // Used to determine what to do with various protocols
    private static Map m_protocolFinders = new TreeMap();

    //A set of the protocol schemes for protocols that map to a static
    //element or that have no true location.  We don't want to try to
    //dereference any of these.
    private static HashSet m_nonDerefSchemes = new HashSet();
    static {
        //urn is a general naming system and by definition does not provide a
        //location.
        m_nonDerefSchemes.add("urn");

        //tags don't point to a location and therefore should not be dereferenced
        m_nonDerefSchemes.add("tag");

        //UUID addresses are internal and not resolved by the network.
        m_nonDerefSchemes.add("uuid");

        // Class objects are entirely unique, so coincidences are impossible.
        m_nonDerefSchemes.add("class");
    }
    

    /*! This flag if set, will turn on "DomainInsensitive" mode.  Which will
     *  strip off the domain portion from urls.  So host.foo.com equals host
     */
    private static boolean m_insensitive = false;

    private static String s_localhostCanon;
    private static Set s_localhostAliases;

    // cache of host name -> IpCacheEntry lookups
    private static final Map hostToIpEntry = new HashMap();
    
    /*! Property names read for this component.
     */
    public final static String
                PROP_DOMAIN_INSENSITIVE = "DomainInsensitive",
                PROP_LOCALHOST_ALIASES = "AliasesForLocalHost",
                PROP_LOCALHOST_CANON = "CanonicalLocalHost";

    static {
        /* Load how we interpret extern.prop props
         */
    	String insensitive = Extension.getProperty(COMPONENT,
                                                   PROP_DOMAIN_INSENSITIVE,
                                                   "false", UriCanonicalizer.class);
        if( insensitive != null && (insensitive.equalsIgnoreCase("true")) ) {
            m_insensitive = true;
        }
        // The earlier static initializer for hostToIpEntry must stay above this block.
        // initLocalHostAddreses locks on that map and flushes it, and would fail on a null map if
        // the order were swapped.
        initLocalHostAddreses();
    }

    public static void setInsensitive(boolean insensitive) {
        m_insensitive = insensitive;
    }
    
    public static void initLocalHostAddreses() {
        // load the names that we consider local
        String localhosts = Extension.getProperty(COMPONENT, PROP_LOCALHOST_ALIASES,
                                                  null, UriCanonicalizer.class);
        s_localhostCanon = Extension.getProperty(COMPONENT, PROP_LOCALHOST_CANON,
                                                 null, UriCanonicalizer.class);

        // The alias set is rebuilt and the cache cleared under one lock. Cached entries were
        // resolved with the old aliases and must not outlive them.
        synchronized(hostToIpEntry) {
            // The case-insensitive comparator lets "LOCALHOST" and "localhost" match the same
            // alias.
            s_localhostAliases = new TreeSet(PlatformObjectUtil.getCaseInsensitiveComparator());
            if( localhosts != null ) {
                s_localhostAliases.addAll( StringUtil.makeList(localhosts, ",") );
            }
            if( s_localhostCanon != null ) {
                s_localhostAliases.add( s_localhostCanon );
            }
            // The standard loopback names are always added, whatever the properties hold.
            addStandardLoopbackAddresses( s_localhostAliases );
            flushIpAddrCache();
        }
    }
    
    private static void addStandardLoopbackAddresses( Set localhosts ) {
        localhosts.add( "localhost" );  // the usual one
        localhosts.add( "localhost.localdomain" );// common linux alias
        localhosts.add( "127.0.0.1" );// IPv4 loopback adapter
        localhosts.add( "::1" ); // compact form IPv6 loopback adapter
        localhosts.add( "0000:0000:0000:0000:0000:0000:0000:0001" ); // uncompact form
    }

    /*! Sets up for a specified protocol the ProtocolCanonicalizer that knows how
     * to canonicalize a URI in that protocol. 
     */
    public static void registerProtocolHandler(String protocol,
                                               ProtocolCanonicalizer canonicalizer) {
        m_protocolFinders.put(protocol, canonicalizer);
    }
    
    /** Sets up for the given protocol scheme a ProtocolCanonicalizer to handle
     * canonicalization.
     *
     * @param protocol The protocol scheme
     * @param canonicalizer The canonicalizer for the protocol
     * @param canDereference True if we should attempt to dereference a URI of the
     * given protocol
     */
    public static void registerProtocolHandler(String protocol,
                                                      ProtocolCanonicalizer canonicalizer, boolean canDereference) {
        registerProtocolHandler(protocol, canonicalizer);
        // Only the dereference set is lowercased here. The handler map keeps the protocol as
        // given.
        if(!canDereference) m_nonDerefSchemes.add(protocol.toLowerCase());
    }

    /**
     * Checks if we should attempt to dereference the uri.
     *
     * @param uriStr The URI string (which should be normalized).
     * @return True if we should attempt to dereference the URI using normal
     * methods.
     */
    public static boolean isDereferenceable(String uriStr) {
        // The scheme is the text before the first ':', compared in lowercase. A string with no ':'
        // is treated as not dereferenceable.
        final int colIdx = uriStr.indexOf(":");
        boolean result = false;

        if(colIdx>-1) {
            String scheme = uriStr.substring(0,colIdx);
            result = !m_nonDerefSchemes.contains(scheme.toLowerCase());
       }

        return result;
    }



    /*! Canonicalize a URI String as a matter of convenience
     *
     *  @param uriStr the URI string
     *  @param lcScheme if true, lowercase the scheme
     *  @param useHostIp if true, convert hostname to IP address in
     *  canonical form.  (This is mutually exclusive w/ useHostFQN).
     *  @param useHostFQN if true, convert hostname to lower case and
     *  fill in the domain.  (This is mutually exclusive w/ useHostIp).
     *  @param incPort if true, fill in the default port numbers, such
     *  as 80 for http and 443 for https.
     *  @return the canonicalized URI string
     */
    public static String canonicalize(String uriStr, boolean lcScheme,
                                    boolean useHostIp, boolean useHostFQN,
                                    boolean incPort)
        throws URISyntaxException {
        return canonicalize(uriStr, lcScheme, useHostIp, useHostFQN, incPort, false);
    }


    /*! Canonicalize a URI String as a matter of convenience
     *
     *  @param uriStr the URI string
     *  @param lcScheme if true, lowercase the scheme
     *  @param useHostIp if true, convert hostname to IP address in
     *  canonical form.  (This is mutually exclusive w/ useHostFQN).
     *  @param useHostFQN if true, convert hostname to lower case and
     *  fill in the domain.  (This is mutually exclusive w/ useHostIp).
     *  @param incPort if true, fill in the default port numbers, such
     *  as 80 for http and 443 for https.
     *  @param lcWSDL if true, lowercase the 'wsdl' query string when requesting wsdl
     *  @return the canonicalized URI string
     */
    public static String canonicalize(String uriStr, boolean lcScheme,
                                      boolean useHostIp, boolean useHostFQN,
                                      boolean incPort, boolean lcWSDL)
                throws URISyntaxException {
        return canonicalize(uriStr, lcScheme, useHostIp, useHostFQN, incPort, lcWSDL, false);
    }

    /**
     * Canonicalizes hostname portion of the URI. Leave the rest unchanged.
     * @param uriStr the URI string.
     * @return the canonicalized URI string
     */
    public static String canonicalizeHost(String uriStr)
        throws URISyntaxException {
        // The FQN form is used and nothing else is changed. Combined with hostOnly, only local
        // aliases are rewritten.
        return canonicalize(uriStr, false, false, true, false, false, true);
    }
    
    /*! Canonicalize a URI String as a matter of convenience
     *
     *  @param uriStr the URI string
     *  @param lcScheme if true, lowercase the scheme
     *  @param useHostIp if true, convert hostname to IP address in
     *  canonical form.  (This is mutually exclusive w/ useHostFQN).
     *  @param useHostFQN if true, convert hostname to lower case and
     *  fill in the domain.  (This is mutually exclusive w/ useHostIp).
     *  @param incPort if true, fill in the default port numbers, such
     *  as 80 for http and 443 for https.
     *  @param lcWSDL if true, lowercase the 'wsdl' query string when requesting wsdl
     *  @param hostOnly if true, canonicalizes hostname portion of the URI. Leave the rest unchanged.
     *  @return the canonicalized URI string
     */
    private static String canonicalize(String uriStr, boolean lcScheme,
            boolean useHostIp, boolean useHostFQN,
                                      boolean incPort, boolean lcWSDL, boolean hostOnly)
                throws URISyntaxException {
        // file: URIs skip all host handling. normalize collapses "." and ".." segments, so
        // "file:/a/./b/../c" becomes "file:/a/c". If the string cannot be parsed, it is returned
        // unchanged.
        if (uriStr.startsWith("file:")) {
            if (hostOnly) {
                return uriStr;
            }
            try {
                URI realUri = UriUtil.buildUri(uriStr);
                uriStr= realUri.normalize().toString();
            } catch (URISyntaxException ex) {  //NOPMD
                // keep the string as given
            }

            return uriStr;
        }

        //If this URI is empty, return empty string
        if(uriStr.trim().equals("") || uriStr.length() == 0)
            return "";

        //Check to make sure there are a ":", otherwise, don't bother
        //instantiating anything.
        if(uriStr.indexOf(':') == -1) {
            return uriStr;
        }

        UriBuilder ub;
        if(ObjectUtil.isDotNet()){
          ub = new UriBuilder(uriStr);
        }
        else{
           //building a URI normalizes & decodes it, so always
           //encode the URI before we normalize.
          URI origURI =  UriBuilder.encodeURI(uriStr).normalize();
            ub = new UriBuilder(origURI);
            // An empty path is set to "/". For example, "http:?xsl=uri" then gets a path before
            // the query.
            if(origURI.getPath() != null && origURI.getPath().length() == 0){
            	//http:?xsl=uri - must convert to have a path (a leading /)
            	ub.setPath("/");
            }
        }
        // In hostOnly mode, only URIs whose host is a local alias are rewritten. All others come
        // back exactly as given.
        if(hostOnly){
            String host = ub.getHost();
            if(host==null || ! isLocalHost(host)) {
                return uriStr;
            }
        }

        try {
            // Host-less urn and apjms URIs are returned unchanged.
            if ((uriStr.startsWith("urn") || uriStr.startsWith("apjms")) && (ub.getHost() == null || ub.getHost().trim().equals("")))
                return uriStr;
            // The urn and apjms test runs on the raw string, so it is case-sensitive.
            return canonicalize(ub, lcScheme, useHostIp, useHostFQN, incPort,
                    lcWSDL)
                    .toString();
        } catch (RuntimeException re) { //NOPMD
            // unwrap a wrapped URISyntaxException
            if (re.getCause() instanceof URISyntaxException) {
                // A URISyntaxException wrapped in a RuntimeException is thrown as the checked
                // exception this method declares.
                throw (URISyntaxException) re.getCause();
            }
            else throw re;
        }

    }

    public static boolean isLocalHost( String host ){
        if( host == null ) {
            return false;
        }
        // Returns false for null. Matching is case-insensitive through the alias set's comparator.
        return s_localhostAliases.contains(host);
    }


    public static UriBuilder canonicalize(UriBuilder ub,
                                    boolean lcScheme,
                                    boolean useHostIp,
                                    boolean useHostFQN,
                                    boolean incPort,
                                    boolean lcWSDL){

        String scheme = ub.getScheme();
        String schemeLowerCase = null;
        if(scheme!=null) {
            schemeLowerCase = scheme.toLowerCase();
        }

        /* Any Protocol Class of these schemes will canonicalize according
         * to their own rules and move on.
         */
        if(scheme!=null && m_protocolFinders.get(schemeLowerCase)!=null) {
            // The lookup uses the lowercased scheme. A handler therefore matches only if it was
            // registered under a lowercase protocol name.
            ProtocolCanonicalizer canonicalizer = (ProtocolCanonicalizer)m_protocolFinders.get(schemeLowerCase);
            return canonicalizer.canonicalize(ub, lcScheme, useHostIp, useHostFQN,
                    incPort, lcWSDL);
        }

        // Process the EJB url - it will contain a wsdl parm that equals itself (a wsdl url of an EJB)
        // In this case, parse the wsdl parm, uri decode, and run canonicalization on it
        if (lcWSDL) {
            String qry = ub.getQuery();
            if(ub.getPath() != null &&  ub.getPath().startsWith("/apcontainer/deploy/") && qry != null && qry.startsWith("?frontDoor="))
            {
                String wsdlParam = "&wsdl=";
                int wsdlIndex = qry.indexOf(wsdlParam);
                if (wsdlIndex > -1) {
                    String realWsdlUrl = qry.substring(wsdlIndex + wsdlParam.length());
                    try {
                        // Everything after "&wsdl=" up to the end of the query is decoded and
                        // canonicalized in place of the outer URI. If decoding fails, the outer
                        // URI is processed normally.
                        ub = new UriBuilder(StringUtil.urlDecode(realWsdlUrl));
                        return canonicalize(ub, lcScheme, useHostIp, useHostFQN, incPort, lcWSDL);
                    } catch (URISyntaxException ux) {
                        // Can't decode the url - do nothing, just go ahead
                    }
                }
            }
        }


        String host = ub.getHost();
        int port=ub.getPort();

        // if scheme was updated, update it
        if(lcScheme && scheme!=null) {
            ub.setScheme(schemeLowerCase);
        }

        // change hostname to default IP or FQN.
        if (useHostIp && host!=null) {
            // If both useHostIp and useHostFQN are true, the IP form wins.
            ub.setHost(hostToIp(host));
        } else if (useHostFQN && host!=null) {
            ub.setHost(hostToFQN(host));
        }

        // tolower hostname
        if (host!=null) {
            // The host is lowercased after substitution, so an unresolved host is lowercased as
            // well.
            ub.setHost(ub.getHost().toLowerCase());

            // in Domain insensitive mode, strip out the domain portion
            // if not isHostIpPattern
            if (m_insensitive) {
                String h = ub.getHost();
                if (!isHostIpPattern(h)) {
                    int i = h.indexOf(".");
                    if (i > 0) {
                        h = h.substring(0, i);
                    }
                    ub.setHost(h);
                }
            }
        }

        // A port is filled in only when none was given. For schemes other than http and https,
        // defaultPortForScheme returns -1, so the builder keeps no port.
        if (incPort && port==-1) {
            ub.setPort(defaultPortForScheme(scheme));
        }
        if (lcWSDL) {
            // lowercase a leading "?wsdl" in the query string, whatever its case
            String query = ub.getQuery();
            // A query starting with "?wsdl" in any case, such as "?WSDL=x", is set to "wsdl" plus
            // the rest, giving "wsdl=x".
            if(query != null && query.length() >= 5){
               String queryStart = query.substring(0, 5);
               if(queryStart.equalsIgnoreCase("?wsdl")) {
                    ub.setQuery("wsdl" + query.substring(5));
                }
            }
        }
        return ub;
    }


    public static UriBuilder canonicalize(UriBuilder ub,
                                    boolean lcScheme,
                                    boolean useHostIp,
                                    boolean useHostFQN,
                                    boolean incPort){
        return canonicalize(ub, lcScheme, useHostIp, useHostFQN, incPort, false);
    }


    public static String canonicalize(String uri) throws URISyntaxException {
		// by default we lowercase the scheme, use the host FQN, fill in the
		// default port and lowercase the wsdl query.
		return canonicalize(uri, true, false, true, true, true);
    }

    /** Returns the default IP address for a given hostname.
      * When multiple addresses are available, it returns the address
      * whose FQN matches the hostname parameter, if such an address
      * exists, else it returns the last address returned by
      * InetAddress.getAllByName(hostname).
      * It returns the hostname it was given if the mapping cannot be
      * obtained for the given host name.
      * @param host the name of the host
      * @return the IP address for the given host, or hostname if
      * the mapping cannot be found
      */
    public static String hostToIp( String host ){
        if(host != null && host.length() > 0) {
            // A null or empty host is returned unchanged without a lookup.
            host = mapHostToIpEntry(host, false).ipAddr;
        }
        return host;
    }

    /** Returns the default Fully Qualified Name (FQN) for a given hostname.
      * When multiple addresses are available, it uses the address
      * whose FQN matches the hostname parameter, if such an address
      * exists, else the last address returned by
      * InetAddress.getAllByName(hostname).
      * @param host the name of the host
      * @return the FQN for the given host, or the given host name
      * if the FQN cannot be found.
      */
    public static String hostToFQN( String host ){
        if(host != null && host.length() > 0) {
            host = mapHostToIpEntry(host, false).hostFQN;
        }
        return host;
    }

    public static int defaultPortForScheme(String scheme) {
        if(scheme == null) {
            return -1;
        }

        if ("http".equalsIgnoreCase(scheme))
            return 80;
        else if ("https".equalsIgnoreCase(scheme))
            return 443;
        else
            return -1;
    }

    /** Flush the cache for ip addresses.  this should be used when we change transport or
      * DNS server, etc.
      */
    public static void flushIpAddrCache() {
        synchronized(hostToIpEntry) {
            hostToIpEntry.clear();
        }
    }

    /**
     * Let's do a sanity check on validity of the host name pattern in the URI.
     * @param host Host name.
     * @return true if sanity check passes.
     */
    public static boolean isHostIpPattern(String host) {
        return isHostIpV4Pattern(host) || isHostIpV6Pattern(host);
    }

    /**
     * Let's do a sanity check on validity of the host name pattern in the URI -
     * checks for an IPv4 address.
     * @param host Host name.
     * @return true if sanity check passes.
     */
    public static boolean isHostIpV4Pattern(String host) {
         // This is used to speed up the 99% of cases where the host
         // is a domain name
         if (host==null || host.startsWith(".")
                 || host.endsWith(".")
                 || host.length() == 0
                 || !Character.isDigit(host.charAt(0))
         ) {
            return false;
         }

         // The leading-digit check above rejects ordinary names before any parsing.
         int n=0;
         StringTokenizer toks = new StringTokenizer(host, ".");
         try {
             while (toks.hasMoreTokens()) {
                 final int i = Integer.parseInt(toks.nextToken());
                 ++n;
                 if (i < 0 || i > 255) {
                     return false;
                 }
             }
         } catch (NumberFormatException nfex) {
             return false;
         }

         return n==4;
     }

    /**
     * Let's do a sanity check on validity of the host name pattern in the URI
     * @param host Host name.
     * @return true if sanity check passes.
     */
    public static boolean isHostIpV6Pattern(String host) {
        if(host == null || host.length() == 0) {
            return false;
        }

        boolean expectCloseBracket = false;
        int numColons  = 0; //limits get enforced
        int numHexDigits = 0; //limits get enforced
        int lastColon = -1;

        for(int i=0; i<host.length(); i++) {
            final char c = host.charAt(i);
            switch(c) {
                case '[':
                    // if the first character is [, accept it read off (handling ] later)
                    if( i==0 ) expectCloseBracket = true;
                    else return false; // [ in other than first position
                    break;
                case '0': case '1': case '2': case '3':
                case '4': case '5': case '6': case '7':
                case '8': case '9':
                case 'a': case 'b': case 'c':
                case 'd': case 'e': case 'f':
                case 'A': case 'B': case 'C':
                case 'D': case 'E': case 'F':
                    numHexDigits++;
                    // Each group holds at most 4 hex digits.
                    if( numHexDigits > 4 ) return false;
                    break;
                case ':':
                    numColons++;
                    // Eight groups allow at most 7 colons.
                    if( numColons > 7 ) return false;
                    numHexDigits = 0; // reset section contents error range
                    lastColon = i;
                    break;
                case '.':
                    if (lastColon < 1 || numColons > 6) return false;
                    final int end;
                    if( expectCloseBracket ) {
                        end = host.length() - 1;
                        if (host.charAt(end) != ']') return false;
                    } else {
                        end = host.length();
                    }
                    // lastColon shows the last colon before the '.', so the
                    // rest is checked as an embedded IPv4 address.
                    String v4 = host.substring(lastColon+1, end);
                    return isHostIpV4Pattern(v4);
                case ']':
                    // a ']' is only valid as the last character after a leading '['
                    if (expectCloseBracket && i == host.length()-1) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    return false; //bad character
            }
        }
        // if we didn't find enough colons or the last group is empty, it wasn't a good result
        return (numHexDigits > 0 && numColons > 1);
    }



    /** Does hostFQN start with host followed by a '.', i.e.
      * does hostFQN represent a name under the domain of host?
      */
    private static boolean isPrefix(String hostFQN, String host) {
        // isPrefix("host.foo.com", "host") is true. isPrefix("hostx.foo.com", "host") is false,
        // and isPrefix("host", "host") is false, because a '.' must follow the prefix.
        if (hostFQN.toLowerCase().startsWith(host.toLowerCase())) {
            // with a longer string as the hostFQN value
            int hostLength = host.length();
            if (hostFQN.length()>hostLength) {
                if (hostFQN.charAt(hostLength)=='.') {
                    // if the longer string value is a subdomain extension of
                    // the shorter host
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves a host to its cache entry, doing DNS lookups on a miss or when the entry is stale.
     * The host is lowercased first, so the cache is keyed case-insensitively. The force flag makes
     * a non-local, non-IP host count as translated from the start; the callers here pass false.
     */
    private static IpCacheEntry mapHostToIpEntry(String host, boolean force) {
        host = host.toLowerCase();
        // first we check for a cache entry
        IpCacheEntry ipEnt;
        // Only the cache read and write hold the lock. The DNS calls between them run unlocked, so
        // a slow lookup does not block other threads. Two threads may resolve the same host, and
        // the later put replaces the earlier entry.
        synchronized(hostToIpEntry) {
            ipEnt = (IpCacheEntry)hostToIpEntry.get(host);
            if (ipEnt!=null && ipEnt.isStale()) {
                // if the cache entry is too old, throw it away
                hostToIpEntry.remove(host);
                ipEnt = null;
            }
        }
        if (ipEnt==null) {
            String host2 = host;
            String ipAddr = host;
            String hostFQN = host;
            boolean isLocalHost = false;
            try {
                boolean translate = force;
                boolean isHostIp = false;
                // A local alias is resolved through the canonical local host name: the configured
                // property if set, else the machine's own name.
                if( isLocalHost(host) ){
                    // a local host alias is looked up by the canonical local host name
                    translate = true;
                    if( s_localhostCanon != null ){
                        host2 = s_localhostCanon;
                    } else {
                        host2 = UriBuilder.getLocalHostName();
                    }
                    isLocalHost = true;
                }
                else if (isHostIpPattern(host)) {
                    // This is to speed up processing when the passed in host is just an IP
                    translate = true;
                    isHostIp = true;
                }

                InetAddress[] addrs = InetAddress.getAllByName(host2);
                InetAddress addr=null;
                // When the host is an IP or a local alias, the first address wins. Otherwise the
                // first address whose FQN extends host wins. If none does, addr is left at the
                // last address; getAllByName either returns a non-empty array or throws, so addr
                // is set.
                for( int i=0; i<addrs.length; i++) {
                    addr = addrs[i];
                    // IPs and local hosts take the first address; otherwise
                    // prefer an address whose FQN extends host, else the last one.
                    if( isHostIp || isLocalHost || isPrefix(addr.getCanonicalHostName(), host)) {
                        break;
                    }
                }

                // Both values come from the same chosen address, so ipAddr and hostFQN stay
                // consistent in the cache.
                ipAddr = addr.getHostAddress();
                hostFQN = addr.getCanonicalHostName();

                if (translate) {
                    // A reverse lookup of an IP can give a bare name such as "host". That name is
                    // looked up once more for a dotted form, which is kept only if it is neither
                    // an IP nor a local alias.
                    if (isHostIp && hostFQN.indexOf(".")==-1) {
                        // If we lookup a host with an IP, and the host fqn
                        // ends up not having a domain name, look that name up again
                        try {
                            InetAddress addr2=InetAddress.getByName(hostFQN);
                            String hostFQN2 = addr2.getCanonicalHostName();
                            if ((!isHostIpPattern(hostFQN2)) && (!isLocalHost(hostFQN2))) {
                                hostFQN = hostFQN2;
                            }
                        } catch (UnknownHostException ex) { //NOPMD
                            //if we can't find the fully qualified address,
                            //just keep hostFQN as is
                        }
                    }
                }
                else {
                    // If the default behavior is not to translate the host
                    // the given host could still be a FQN, so translate only
                    // if that's actually the case
                    if (isPrefix(hostFQN, host) ) {
                        translate = true;
                    }
                }

                // Forward-confirm the reverse lookup to guard against DNS poisoning.
                if (!isHostIpPattern(hostFQN)) {
                    addrs = InetAddress.getAllByName( hostFQN );
                    boolean anyMatch = false;
                    for( int i=0; i<addrs.length; i++ ) {
                        if( addrs[i].getHostAddress().equals(ipAddr) ) {
                            anyMatch = true;
                        }
                    }
                    if( ! anyMatch ) {
                        //either these aren't the same host, or
                        //the given FQN doesn't resolve to the IP address
                        translate = false;
                    }
                }

                // If the FQN does not extend host2, the name looked up is kept instead. This
                // applies when the FQN is unconfirmed, is itself an IP, or is a local alias. For
                // example, "host" with FQN "host.foo.com" keeps the FQN, while an unconfirmed
                // unrelated name falls back to "host".
                if (!isPrefix(hostFQN, host2)) {
                    if (!translate || isHostIpPattern(hostFQN) || isLocalHost(hostFQN) ) {
                        hostFQN=host2;
                    }
                }
            }
            catch (UnknownHostException ex) { //NOPMD
                //if we can't find an IP address, just return the host as is
                ipAddr = host;
                hostFQN = host;
            }

            synchronized(hostToIpEntry) {
                // FQNs are always cached in lowercase. ipAddr is the literal from getHostAddress.
                hostFQN = hostFQN.toLowerCase();
                ipEnt = new IpCacheEntry(host, ipAddr, hostFQN);
                hostToIpEntry.put(host, ipEnt);
                // The result is also cached under its FQN, and under its IP further down. A later
                // query by either form then skips DNS. For example, "host" gives entries for
                // "host" and "host.foo.com".
                if (!host.equals(hostFQN)) {
                    // When looking up by host -> ip, stash the IP
                    // for return if queried (as a search target) again
                    // which avoids typical lookups from being pessimal.
                    // However we MUST NOT put the IP into the
                    // hostFQN map, otherwise we'll return the IP back
                    // to clients thinking it is a hostFQN
                    hostToIpEntry.put(hostFQN, new IpCacheEntry(hostFQN, ipAddr, hostFQN));
                }
                // We also put an IP address search entry into the
                // hash so that we won't have to do a lookup later
                // when perhaps we are given the raw IP itself
                if (!host.equals(ipAddr)) {
                    // The IP entry is written only when none exists or the existing one is stale.
                    // This way a fresh entry, such as one from doNotCanonicalize, is not
                    // overwritten.
                    IpCacheEntry preexistingIP = (IpCacheEntry)hostToIpEntry.get(ipAddr);
                    if( preexistingIP==null || preexistingIP.isStale() ) {
                        try {
                            InetAddress ipOnly = InetAddress.getByName(ipAddr); // actually it is just a number sequence match
                            String canonFQN = ipOnly.getCanonicalHostName().toLowerCase();
                            if(! isHostIpPattern(canonFQN) && ! isLocalHost(canonFQN)) {
                                hostFQN = canonFQN;
                            }
                        }
                        catch (UnknownHostException ex) { //NOPMD
                            //if we can't find this ip address, just keep hostFQN
                        }
                        // The IP entry holds the IP's own reverse name when that is a real name.
                        // Otherwise it holds the FQN found for the host.
                        hostToIpEntry.put(ipAddr, new IpCacheEntry(ipAddr, ipAddr, hostFQN));
                    }
                }
            }
        }
        return ipEnt;
    }


    /** Sets a fixed mapping in the host => ipAddr, hostFQN lookup so that this
     * IP address is always mapped to itself. */
    public static void doNotCanonicalize( final String ipAddr) {
        // This entry gets the same freshness deadline as looked-up entries. It is also removed by
        // flushIpAddrCache and by initLocalHostAddreses.
        IpCacheEntry ipEnt = new IpCacheEntry(ipAddr, ipAddr, ipAddr);
        synchronized(hostToIpEntry) {
            hostToIpEntry.put(ipAddr, ipEnt);
        }
    }


    /** Sets a fixed mapping in the host => ipAddr, hostFQN lookup so that this
     * host is always mapped to this ipAddress and keeps its own name as FQN. */
    public static void doNotCanonicalize( final String host, final String ipAddr ) {
        IpCacheEntry ipEnt = new IpCacheEntry(host, ipAddr, host);
        synchronized(hostToIpEntry) {
            hostToIpEntry.put(host, ipEnt);
        }
    }


    static class IpCacheEntry {
        String host, ipAddr, hostFQN;
        long freshUntil;

        IpCacheEntry (String host, String ipAddr, String fqn) {
            this.host = host;
            this.ipAddr = ipAddr;
            this.hostFQN = fqn;
            // FRESHNESS_PERIOD is 600 * 1000 = 600000 ms, so an entry is reused for ten minutes
            // and then looked up again.
            this.freshUntil = System.currentTimeMillis() + FRESHNESS_PERIOD;
        }

        boolean isStale() {
            return ( freshUntil < System.currentTimeMillis() );
        }
    }


    public static class PassthroughCanonicalizer implements ProtocolCanonicalizer {
		public UriBuilder canonicalize(UriBuilder ub,
							boolean lcScheme,
							boolean useHostIp,
							boolean useHostFQN,
							boolean incPort,
							boolean lcWSDL){
            return ub;
        }
    }

    /** usage: java com.raldevik.util.UriCanonicalizer [hostToIP | hostToFQN] hostname-or-IP...
      */
    public static void main(String[] args) {
        final String usage =
"usage: com.raldevik.util.UriCanonicalizer [hostToIP | hostToFQN] hostname-or-IP";

        // When there are more than two arguments and the second is "sleep", the program pauses ten
        // seconds before the lookups. "sleep" arguments are skipped as hosts.
        if (args.length > 2 && args[1].equals("sleep")) {
            try { Thread.sleep(10*1000); } catch (Exception e) { }
        }
        if (args.length > 1) {
            if (args[0].equals("hostToIP")) {
                for( int i=1; i<args.length; i++ ) {
                    if (!args[i].equals("sleep")) {
                        System.out.println(hostToIp(args[i]));
                    }
                }
            }
            else if (args[0].equals("hostToFQN")) {
                for(int i=1; i<args.length; i++) {
                    if (!args[i].equals("sleep")) {
                        System.out.println(hostToFQN(args[i]));
                    }
                }
            }
            else {
                System.out.println(usage);
            }
        }
        else {
            System.out.println(usage);
        }
    }


    /** Only static methods, so construction is not allowed
     */
    private UriCanonicalizer() { }

}
