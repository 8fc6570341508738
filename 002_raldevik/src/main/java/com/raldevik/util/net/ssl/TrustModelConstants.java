package com.raldevik.util.net.ssl;

/**
 * A sort of enumeration of constant parameters.
 */
public final class TrustModelConstants {
	/**
	 * Required by PKIXTrustModel and must be a Set of X509Certificate. ENABLE_CRL_CHECKS and
	 * DO_NOT_VALIDATE_CERTS_IF_TRUSTED take Boolean values; KNOWN_CRL_LOCATIONS takes a Set.
	 */
	public static final String TRUSTED_CERTIFICATES = "TRUSTED_CERTIFICATES";
	/** Only applicable for PKIX Model. */
	public static final String KNOWN_CRL_LOCATIONS = "KNOWN_CRL_LOCATIONS";
	/** Only applicable for PKIX Model. */
	public static final String ENABLE_CRL_CHECKS = "ENABLE_CRL_CHECKS";
    /** Only applicable for PKIX Model */
    public static final String DO_NOT_VALIDATE_CERTS_IF_TRUSTED = "DO_NOT_VALIDATE_CERTS_IF_TRUSTED";

    private TrustModelConstants () { }
}
