package com.raldevik.util;

import org.w3c.dom.Element;

/**
 * A <code>HostMapperFactory</code> can be used to build a HostMapper
 * out of an XML element. By default it understands the following generic
 * host mapping algorithms:
 *
 * <p><code>asSent</code>: No mapping to resolve differences.
 * <p><code>useIpAddr</code>: Map all hosts to IP address.
 * <p><code>useFQN</code>: Map all hosts to fully qualified name.
 * <p><code>useAlternate</code>: Map all hostst to given alternate.
 *
 */
public final class HostMapperFactory {

    public static final String ALGORITHM_ATTR   = "algorithm";
    public static final String ALTERNATE_ATTR   = "alternate";

    private HostMapperFactory () { /* private: only static methods */ }

    /**
     * Builds a new HostMapper out of an XML element.
     *
     * @param hostMapperElem The element from which a HostMapper will be built.
     *
     * @return HostMapper
     *
     */
    public static HostMapper newHostMapper(Element hostMapperElem) {
        String algorithm = null;
        String alternate = null;

        // A null element gives the default algorithm. A missing attribute is read as an empty
        // string, which the constructor also maps to the default.
        if (hostMapperElem != null) {
            algorithm = hostMapperElem.getAttribute(ALGORITHM_ATTR);
            alternate = hostMapperElem.getAttribute(ALTERNATE_ATTR);
        }

        return new BuiltinHostMapper(algorithm, alternate);
    }

    /**
     * Holds one fixed algorithm. description() and mapHost() must list the same cases.
     */
    public static class BuiltinHostMapper implements HostMapper {

        private static final int HOST_MAP_NONE     = 0;
        private static final int HOST_MAP_IP       = 1;
        private static final int HOST_MAP_ALT      = 2;
        private static final int HOST_MAP_FQN      = 3;
        private static final int HOST_USE_HOSTNAME = 4;

        private static final String ALG_AS_SENT      = "asSent";
        private static final String ALG_USE_IP       = "useIpAddr";
        private static final String ALG_USE_ALT      = "useAlternate";
        private static final String ALG_USE_FQN      = "useFQN";
        private static final String ALG_USE_HOSTNAME = "useHostname";

        private static final String DEFAULT_ALG      = ALG_AS_SENT;

        private int alg = HOST_MAP_NONE;
        private String alt = null;

        /**
         * alternate specifies which host to translate to 
         * if the algorithm is "useAlternate"
         */
        public BuiltinHostMapper(String algStr, String alternate) {
            // An unknown algorithm name is not rejected. alg stays HOST_MAP_NONE, so it behaves
            // like asSent.
            if (algStr == null || "".equals(algStr)) {
                algStr = DEFAULT_ALG;
            }

            if (ALG_AS_SENT.equals(algStr)) {
                alg = HOST_MAP_NONE;
                alt = null;
            } else if (ALG_USE_IP.equals(algStr)) {
                alg = HOST_MAP_IP;
            } else if (ALG_USE_FQN.equals(algStr)) {
                alg = HOST_MAP_FQN;
            } else if (ALG_USE_ALT.equals(algStr)) {
                alg = HOST_MAP_ALT;
                // alternate is kept only for useAlternate and is returned as given, null or empty
                // included.
                alt = alternate;
            } else if (ALG_USE_HOSTNAME.equals(algStr)) {
                alg = HOST_USE_HOSTNAME;
            }
        }

        private static final String LOCALHOST = "localhost";

        public String mapHost(String host) {
            switch (alg) {
                case HOST_MAP_IP:
                    return UriCanonicalizer.hostToIp(host);
                case HOST_MAP_ALT:
                    return alt;
                case HOST_MAP_FQN:
                    return UriCanonicalizer.hostToFQN(host);
                case HOST_USE_HOSTNAME:
                    // The input host is ignored. Every host maps to the local host's name.
                    return UriCanonicalizer.hostToFQN(LOCALHOST);
                case HOST_MAP_NONE:
                default:
                    // Lower-casing only. Here host must be non-null, or toLowerCase throws.
                    return host.toLowerCase();
            }
        }

        /**
         * When an algorithm is added, keep this switch in step with mapHost().
         */
        public String description() {
            switch (alg) {
                case HOST_MAP_IP:
                    return "Map host names to numerical IP addresses.";
                case HOST_MAP_ALT:
                    return "Map all hosts to \"" + alt + "\".";
                case HOST_MAP_FQN:
                    return "Map host names to fully qualified name.";
                case HOST_USE_HOSTNAME:
                    return "Return the hostname of the current host";
                case HOST_MAP_NONE:
                default:
                    return "Do no host mapping other than lower-casing.";
            }
        }

    } // class BuiltinHostMapper

} // class HostMapperFactory
