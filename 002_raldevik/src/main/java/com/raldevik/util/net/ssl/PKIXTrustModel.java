package com.raldevik.util.net.ssl;

import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * PKIX trust model over a fixed set of trusted X.509 certificates. A chain is accepted in one of
 * three ways: up to the first trusted certificate it contains, by direct validation when its last
 * certificate's issuer is a trusted subject, or by building a path from its certificates to one of
 * the trust anchors.
 */
public final class PKIXTrustModel extends BaseTrustModel {

	private static boolean _apDoNotTranslate;
	private static final Logger logger            = APLogManager.getLogger(PKIXTrustModel.class.getName());
	private static final String CRL_DISTRIBUTION_POINTS_EXTN_OID = "2.5.29.31";
	private Set trustedCerts;
	private boolean revocationEnabled;
    private boolean doNotValidateCertsIfTrusted;
	private PKIXBuilderParameters pkixParamsTemplate;
	private Set trustedSubjects;
	private CertificateFactory factory;

	public PKIXTrustModel (Map a_params) {
		super(a_params);
	}

	/**
	 * TRUSTED_CERTIFICATES is required and must be a Set of X509Certificate. A missing value
	 * throws NullPointerException, a non-Set throws IllegalArgumentException, and any element of
	 * another type fails with ClassCastException in the loop below. ENABLE_CRL_CHECKS and
	 * DO_NOT_VALIDATE_CERTS_IF_TRUSTED default to false when absent.
	 */
	protected final void init () {
		trustedCerts = new HashSet();
		trustedSubjects = new HashSet();

		Object obj = params.get(TrustModelConstants.TRUSTED_CERTIFICATES);
		if (null == obj)
			throwNullException(TrustModelConstants.TRUSTED_CERTIFICATES);
		if (obj instanceof Set == false) {
			throw new IllegalArgumentException(Package.errors.getText("trusted-certs-not-a-set", obj.getClass()));
		}
		// The caller's set is copied into a new set, so later additions to or removals from it do
		// not change what is trusted.
		trustedCerts.addAll((Set)obj);

		Set trustAnchors = new HashSet();
		Iterator it = trustedCerts.iterator();
		while (it.hasNext()) {
			X509Certificate cert = (X509Certificate) it.next();
			/* TODO : We are creating the Trust Anchor without the Name constraints.
			   Should we ?
			*/
			trustAnchors.add(new TrustAnchor(cert, null));
		}

		try {
			// PKIXBuilderParameters rejects an empty anchor set with
			// InvalidAlgorithmParameterException, so an empty TRUSTED_CERTIFICATES set fails here
			// as a TrustModelException.
			pkixParamsTemplate = new PKIXBuilderParameters(trustAnchors, null);
		} catch (InvalidAlgorithmParameterException e) {
			throw new TrustModelException (Package.errors.getText("pkix-builder-params-fail",  e.getLocalizedMessage()), e);
		}

		Boolean enableCRLChecks = (Boolean) params.get(TrustModelConstants.ENABLE_CRL_CHECKS);
		this.revocationEnabled = enableCRLChecks == null ? false : enableCRLChecks.booleanValue();
		// This template is shared by every call. _build and _validate clone it and set the date
		// and cert stores only on the clone.
		pkixParamsTemplate.setRevocationEnabled(revocationEnabled);

		// Initialize the crl cache regardless of whether the supplied
		// certs have the crl DPs or not.
		if (revocationEnabled) {
			Set knownCRLLocations = (Set) params.get(TrustModelConstants.KNOWN_CRL_LOCATIONS);
			CRLCache.addCRLs(knownCRLLocations);
		}

        Boolean doNotvalidateCertsParam = (Boolean) params.get(TrustModelConstants.DO_NOT_VALIDATE_CERTS_IF_TRUSTED);
        this.doNotValidateCertsIfTrusted = doNotvalidateCertsParam == null ? false : doNotvalidateCertsParam.booleanValue();

		Iterator iter = trustedCerts.iterator();
		while (iter.hasNext()) {
			X509Certificate cert = (X509Certificate) iter.next();
			// Subjects are indexed by name so validate can recognise a trusted issuer even when
			// the issuer's certificate is not part of the supplied chain.
			trustedSubjects.add(cert.getSubjectX500Principal());
		}

		try {
			factory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException ce) {
			throw new TrustModelException(Package.errors.getText("error-creat-certfactory", ce.getLocalizedMessage()), ce);
		}
	}

	private void throwNullException (String a_property) {
		throw new NullPointerException (Package.errors.getText("null-argument", "PKIX Trust Model :: " + a_property));
	}

	/**
	 * Returns the checked path with its anchor certificate last. A null or empty chain and every
	 * validation failure surface as TrustModelException.
	 */
	public X509Certificate[] validate (X509Certificate[] a_chain) throws TrustModelException {
		int chainLen = a_chain == null ? 0 : a_chain.length;

		if (chainLen == 0) throw new TrustModelException (Package.errors.getText("zero-len-chain"));

		// Walk through the supplied chain and see if any of the
		// certs in the chain is one of the trusted certs.
		// If so, then we validate the chain upto this point. ( The user
		// might have provided a chain but chose to override the verification
		// by making one of the intermediate certs (perhaps the root) as a
		// trusted cert.
		for (int i=0; i < chainLen; i++) {
			// If it is a trusted cert, try to the validate the chain below
			// this point if any.
			if (trustedCerts.contains(a_chain[i])) {
				// When DO_NOT_VALIDATE_CERTS_IF_TRUSTED is set, a trusted leaf is returned as a
				// one-element array without PKIX validation, so no date or revocation check is run
				// on it.
				if (i == 0) {
					// subject cert is itself trusted
					X509Certificate[] ch = {a_chain[0]};
                    if (!doNotValidateCertsIfTrusted)
					    ch = _validate(ch);
					return ch;
				}

				// A cert further up the chain is trusted; validate only
				// the certs below it.
				X509Certificate[] certs = new X509Certificate[i];
				// Example: for [leaf, intermediate, trustedRoot], i is 2. Only leaf and
				// intermediate are validated, and _toArray appends the anchor certificate, so
				// three entries come back.
				System.arraycopy(a_chain, 0, certs, 0, i);
				certs = _validate(certs);
				return certs;
			}
		}

		// If we leave the above loop without returning, none of the certs of the
		// supplied chain is trusted.

		// If the issuer of the last cert in the chain is already trusted, then
		//    try to validate this cert with the trusted cert from issuer.
		// otherwise
		//   try to build a cert path.

		X509Certificate rootCert = a_chain[chainLen-1];
		X500Principal rootCertIssuer = rootCert.getIssuerX500Principal();
		X500Principal rootCertSubject = rootCert.getSubjectX500Principal();

		// A self-issued last certificate is not sent to direct validation even when its name is a
		// trusted subject, because the loop above showed it is not itself trusted. Path building
		// is tried instead.
		if (trustedSubjects.contains (rootCertIssuer) && !rootCertIssuer.equals (rootCertSubject)) {
			X509Certificate[] certs = _validate (a_chain);
			return certs;
		}

		// Path building does not rely on the chain's order or completeness. The certificates are
		// offered only as a store, and the path must end at a_chain[0].
		return _build (a_chain);
	}

	private X509Certificate[] _build (X509Certificate[] a_chain) throws TrustModelException {
		try {
			// Validity is checked at the current system time.
			PKIXBuilderParameters params = (PKIXBuilderParameters)pkixParamsTemplate.clone();

			// TODO : We are using the System date. Is it ok ?
			params.setDate(new Date());

			if (revocationEnabled) {
				// Fetch the crls known from the certs.
				try {
					// A CRL fetch failure is only logged. The revocation check then works with
					// whatever CRLCache already holds.
					updateCRLCache(a_chain);
				} catch (CRLException e) {
					if (logger.isLoggable(Level.FINE))
						logger.fine(e.getLocalizedMessage());
				}

				CertStoreParameters certStoreParams = new CollectionCertStoreParameters(CRLCache.getCRLs());
				CertStore crlStore = CertStore.getInstance ("Collection", certStoreParams);
				params.addCertStore(crlStore);
			}

			X509CertSelector certSelector = new X509CertSelector();
			// a_chain[0] is always taken as the end-entity certificate the built path must end at.
			certSelector.setCertificate (a_chain[0]);
			params.setTargetCertConstraints(certSelector);

			List certList = new ArrayList();
			certList.addAll (Arrays.asList(a_chain));
			CertStore store = CertStore.getInstance ("Collection", new CollectionCertStoreParameters(certList));
			params.addCertStore (store);

			CertPathBuilder builder = CertPathBuilder.getInstance ("PKIX");
			PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build (params);
			return _toArray (result.getCertPath(), result.getTrustAnchor());
		} catch (Exception e) {
			throw new TrustModelException (Package.errors.getText("pkix-build-path-error", e.getLocalizedMessage()), e);
		}
	}

	/**
	 * Appends the anchor's certificate to the path. Example: a two-certificate path yields a
	 * three-element array. An anchor holding only a name and key throws IllegalArgumentException;
	 * the anchors built in init always hold a certificate.
	 */
	private static X509Certificate[] _toArray (CertPath a_certPath, TrustAnchor a_trustAnchor) {
			List certList = a_certPath.getCertificates();
			X509Certificate[] certs = new X509Certificate[certList.size() + 1];
			certList.toArray(certs);
			X509Certificate anchorCert = a_trustAnchor.getTrustedCert();
			if (anchorCert == null)
				throw new IllegalArgumentException (Package.errors.getText("trust-anchor-shld-be-cert"));

			certs[certs.length-1] = anchorCert;
			return certs;
	}

	private X509Certificate[] _validate(X509Certificate[] a_chain) throws TrustModelException {
		try {
			PKIXBuilderParameters params = (PKIXBuilderParameters)pkixParamsTemplate.clone();
			// TODO : We are using the System date. Is this ok ?
			params.setDate(new Date());
			if (revocationEnabled) {
				// Fetch the crls known from the certs.
				try {
					updateCRLCache(a_chain);
				} catch (CRLException e) {
					if (logger.isLoggable(Level.FINE))
						logger.fine(e.getLocalizedMessage());
				}
				CertStoreParameters certStoreParams = new CollectionCertStoreParameters(CRLCache.getCRLs());
				CertStore crlStore = CertStore.getInstance("Collection", certStoreParams);
				params.addCertStore(crlStore);
			}
			CertPathValidator validator = CertPathValidator.getInstance("PKIX");
			// Unlike _build, the chain is used as given: leaf first, each certificate issued by
			// the next, and the last one issued by a trust anchor.
			CertPath certPath = factory.generateCertPath(Arrays.asList(a_chain));
			PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)validator.validate(certPath, params);
			return _toArray(certPath, result.getTrustAnchor());
		} catch (Exception e) {
			throw new TrustModelException(Package.errors.getText("pkix-pathvalidation-error", e.getLocalizedMessage()), e);
		}
	}

	private static void updateCRLCache (X509Certificate[] a_chain)
		throws CRLException, IOException {

		// Registers every URI distribution point of each certificate with CRLCache. A certificate
		// without any URI distribution point falls back to a lookup by its issuer name, and
		// non-URI general names are skipped.
		for (int i=0; i  < a_chain.length; i++) {
			X509Certificate cert = a_chain[i];
            boolean containsCrlDPs = false;

			// getExtensionValue returns the DER octet string wrapping the
			// extension value; it has to be unwrapped before parsing.
			byte[] encodedValue = cert.getExtensionValue (CRL_DISTRIBUTION_POINTS_EXTN_OID);
			if (encodedValue != null) {
				// An IOException from a malformed extension is not caught as CRLException is. It
				// reaches the caller's outer handler, so the whole validation fails.
				CRLDistPoint crlDistPointExtn = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(encodedValue));
				DistributionPoint[] distPoints = crlDistPointExtn.getDistributionPoints();

				for (int j=0; j < distPoints.length; j++) {
					DistributionPointName distPointName = distPoints[j].getDistributionPoint();
					if (distPointName != null) {
						ASN1Encodable enocdedGenNames = distPointName.getName();
						if (enocdedGenNames == null) continue;

						GeneralNames generalNames = GeneralNames.getInstance(enocdedGenNames);
						GeneralName[] names = generalNames.getNames();
						for (int k=0; k < names.length; k++) {
							if (names[k].getTagNo() == GeneralName.uniformResourceIdentifier) {
                                containsCrlDPs = true;
								// A URI general name is encoded as an IA5String, so this cast
								// holds for well-formed extensions.
								DERIA5String encodedLoc = (DERIA5String)names[k].getName();
								CRLCache.addCRL (encodedLoc.getString());
							}
						}
					}
				}
			}

            // No CRL distribution points in the cert; look the CRLs up by issuer.
            if (!containsCrlDPs) {
                CRLCache.updateCRLsIfRequired (cert.getIssuerX500Principal());
            }
		}
	}
}
