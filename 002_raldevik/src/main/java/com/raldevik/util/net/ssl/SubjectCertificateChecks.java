/*
 * Checks that a peer certificate's key usage and extended key usage allow its TLS role.
 * doServerChecks maps the negotiated authType to the key usage bit it needs: key encipherment for
 * "RSA", or the signature bit for the listed signing types. It then requires the TLS server
 * purpose. doClientChecks requires the signature bit and the TLS client purpose. Both rely on
 * lenient helpers: a missing key usage, a non-critical extended key usage or an empty purpose list
 * all pass.
 */
package com.raldevik.util.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class SubjectCertificateChecks {

    private static boolean _apDoNotTranslate;
    private static final String EXTENDED_KEY_USAGE_OID          = "2.5.29.37";
    private static final String EKEYUSAGE_TLS_SERVER_OID        = "1.3.6.1.5.5.7.3.1";
    private static final String EKU_TLS_CLIENT_OID              = "1.3.6.1.5.5.7.3.2";
    private static final String EKU_ANY_USAGE_OID               = "2.5.29.37.0";

    /**
     * These are bit positions in the boolean array from getKeyUsage: index 0 is digitalSignature
     * and index 2 is keyEncipherment.
     */
    private static final int KEYUSAGE_SIGNATURE                 = 0;
    private static final int KEYUSAGE_KEY_ENCIPHERMENT          = 2;

    /**
     * authType is matched exactly. A string in neither list, such as "DH_anon", is rejected with
     * CertificateException.
     */
    private static final Collection KEYUSAGE_SERVER_SIGNATURE = Arrays.asList(
            new String[] {
                    "DHE_DSS",
                    "DHE_RSA",
                    "ECDHE_ECDSA",
                    "ECDHE_RSA",
                    "RSA_EXPORT",
                    "UNKNOWN"
            }
    );

    private static final Collection KEYUSAGE_SERVER_ENCRYPTION = Arrays.asList(
            new String[] {
                    "RSA"
            }
    );

	public void doServerChecks(X509Certificate subjectCert, String authType) throws CertificateException {
        Set critExtensions = getCriticalExtensions(subjectCert);

        if (KEYUSAGE_SERVER_ENCRYPTION.contains(authType)) {
            // We are using a method of key agreement based on our public encryption key.
            if (!checkKeyUsage(subjectCert, KEYUSAGE_KEY_ENCIPHERMENT))
                throw new RuntimeException ("KeyUsage does not allow key encipherment for certificate " + subjectCert.getSubjectDN());
        } else if (KEYUSAGE_SERVER_SIGNATURE.contains(authType)) {
            // We are using a method of key agreement based on a digital signature.
            if (!checkKeyUsage(subjectCert, KEYUSAGE_SIGNATURE))
                throw new RuntimeException ("KeyUsage does not allow digital signatures for certificate " + subjectCert.getSubjectDN());
        } else {
            // The String ID obtained after successful negotiation
            // between two entities is not valid.
            throw new CertificateException ("Unknown authType: " + authType);
        }

        // This runs only after the key usage check has passed, so at most one failure is reported
        // per call.
        if (!checkEKU(subjectCert, critExtensions, EKEYUSAGE_TLS_SERVER_OID)) {
            throw new RuntimeException ("Extended key usage does not permit use for TLS server authentication for certificate " +
                subjectCert.getSubjectDN());
        }
	}

    private boolean checkKeyUsage (X509Certificate subjectCert, int usageBit) {
        boolean[] usages = subjectCert.getKeyUsage();

        // If unspecified, all uses are allowed.
        if (usages == null)
            return true;

        // A shorter array fails. For example, an array of length 2 fails the bit-2 check, while
        // [true,false,true] passes both bit 0 and bit 2.
        return usages.length > usageBit && usages[usageBit];
    }

    private Set getCriticalExtensions (X509Certificate subjectCert) {
        Set critExtensions = subjectCert.getCriticalExtensionOIDs();
        if (critExtensions == null) {
            // Null becomes the empty set so that checkEKU can call contains without a null check.
            critExtensions = Collections.EMPTY_SET;
        }
        return critExtensions;
    }

    private boolean checkEKU (X509Certificate subjectCert, Set critExtensions, String expectedEKU) throws CertificateException {
        // If the Extended Key Usage extension is not marked critical, then it can be ignored.
        if (!critExtensions.contains(EXTENDED_KEY_USAGE_OID))
            return true;

        List ekuOIDs = subjectCert.getExtendedKeyUsage();

        // If this extension is marked as critical but there are no uses listed.
        if (ekuOIDs == null)
            return true;

        // A list that holds only the client purpose fails a server check, but the any-purpose OID
        // satisfies either role.
        return ekuOIDs.contains(expectedEKU) || ekuOIDs.contains(EKU_ANY_USAGE_OID);
    }

	public void doClientChecks(X509Certificate subjectCert) throws CertificateException {
        Set critExtensions = getCriticalExtensions(subjectCert);

        // Client certificates always need the signature bit, whatever key exchange was negotiated.
        if (!checkKeyUsage(subjectCert, KEYUSAGE_SIGNATURE)) {
            throw new RuntimeException("KeyUsage does not allow digital signatures for certificate " + subjectCert.getSubjectDN());
        }

        if (!checkEKU(subjectCert, critExtensions, EKU_TLS_CLIENT_OID)) {
            throw new RuntimeException ("Extended key usage does not permit use for TLS client authentication for certificate " +
                subjectCert.getSubjectDN());
        }
	}
}
