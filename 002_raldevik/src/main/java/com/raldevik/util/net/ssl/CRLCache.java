package com.raldevik.util.net.ssl;

import java.io.InputStream;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A cache of CRLs indexed by the distribution point url
 */
public final class CRLCache {

    private CRLCache() {
    }

    /** Translate flag */
    private static boolean _apDoNotTranslate;

    private static Map urlToCrlMap = Collections.synchronizedMap(new HashMap());
    private static Map crlToUrlMap = Collections.synchronizedMap(new HashMap());
    private static Map issuerToCrlsMap =
            Collections.synchronizedMap(new HashMap());

    /**
     * Gets the crl for the url
     *
     * @param url the url containing the crl
     * @return the crl associated with the url
     */
    public static X509CRL getCRL(final String url) {
        if (url == null) {
            return null;
        }
        return (X509CRL) urlToCrlMap.get(url);
    }

    /**
     * Adds the crl at the specified url to the cache. If the crl already exists
     * in the cache then it checks to see if a later revision is available and
     * updates the cache if a new update is avaialble.
     *
     * @param url the url containing the crl
     * @throws CRLException if there are problems fetching the crl
     */
    public static synchronized void addCRL(final String url)
            throws CRLException {

        if (url == null) {
            return;
        }
        if (getCRL(url) != null) {
            updateCRLIfRequired(url);
        } else {
            final X509CRL crl = fetchCRL(url);
            //update the url to crl map
            urlToCrlMap.put(url, crl);
            //update the crl to url map
            crlToUrlMap.put(crl, url);
            final X500Principal issuer = crl.getIssuerX500Principal();
            //update the issuer to crls map
            Set issuedCRLSet = (Set) issuerToCrlsMap.get(issuer);
            if (issuedCRLSet == null) {
                issuedCRLSet = Collections.synchronizedSet(new HashSet());
                issuerToCrlsMap.put(issuer, issuedCRLSet);
            }
            issuedCRLSet.add(crl);
        }
    }

    /**
     * Checks if an updated version of the specified CRL in cache is available,
     * and if so updates the cache with the latest.
     *
     * @param url the url containing the crl
     * @throws CRLException if there are problems fetching the crl
     */
    public static synchronized void updateCRLIfRequired(final String url)
            throws CRLException {

        if (url == null) {
            return;
        }
        final X509CRL currCRL = getCRL(url);
        if (currCRL == null) {
            return;
        }
        final Date currTime = new Date();
        final Date nextUpdateTime = currCRL.getNextUpdate();
        if (currTime.after(nextUpdateTime)) {
            final X509CRL newCRL = fetchCRL(url);
            replaceCRL(url, newCRL, currCRL);
        }
    }

    /**
     * Replace the existing CRL with the new version of it.
     *
     * @param url     the url containing the crl
     * @param newCRL  the new version of the crl
     * @param currCRL existing cached version of the crl
     */
    private static synchronized void replaceCRL(final String url,
                                                final X509CRL newCRL,
                                                final X509CRL currCRL) {

        //update the url to crl map
        urlToCrlMap.put(url, newCRL);
        //update the crl to url map
        crlToUrlMap.remove(currCRL);
        crlToUrlMap.put(newCRL, url);
        //update the issuer to crls map
        final X500Principal issuer = currCRL.getIssuerX500Principal();
        final Set issuedCRLSet = (Set) issuerToCrlsMap.get(issuer);
        issuedCRLSet.remove(currCRL);
        issuedCRLSet.add(newCRL);
    }

    /**
     * Checks an updated version of all the CRLs of the specified issuer is
     * available, and if so updates the cache with the latest.
     *
     * @param issuer the issuer
     * @throws CRLException if there are problems fetching the crl
     */
    public static synchronized void updateCRLsIfRequired(
            final X500Principal issuer)
            throws CRLException {

        if (issuer == null) {
            return;
        }
        final Set issuedCRLSet = (Set) issuerToCrlsMap.get(issuer);
        if (issuedCRLSet == null) {
            return;
        }
        final Date currTime = new Date();
        // new crls are added after iterating so the iterator stays valid
        final Set newCRLs = new HashSet();
        try {
            for (Iterator it = issuedCRLSet.iterator(); it.hasNext();) {
                final X509CRL currCRL = (X509CRL) it.next();
                final Date nextUpdateTime = currCRL.getNextUpdate();
                if (currTime.after(nextUpdateTime)) {
                    final String url = (String) crlToUrlMap.get(currCRL);
                    final X509CRL newCRL = fetchCRL(url);
                    //update the issued crl set
                    it.remove();
                    newCRLs.add(newCRL);
                    //update the url to crl map
                    urlToCrlMap.put(url, newCRL);
                    //update the crl to url map
                    crlToUrlMap.remove(currCRL);
                    crlToUrlMap.put(newCRL, url);
                }
            }
        } finally {
            issuedCRLSet.addAll(newCRLs);
        }
    }

    /**
     * Download the CRL from the given url.
     *
     * @param url the url pointing to the location of the crl
     * @return the X509CRL object that was downloaded
     * @throws CRLException if the crl could not be fetched
     */
    private static X509CRL fetchCRL(final String url)
            throws CRLException {

        try {
            final URL urlObj = new URL(url);
            final CertificateFactory factory = CertificateFactory.getInstance(
                    "X.509");
            final InputStream in = urlObj.openStream();
            try {
                return (X509CRL) factory.generateCRL(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new CRLException(Package.errors.getText("error-process-known-crls",
                            e.getLocalizedMessage()), e);
        }
    }

    /**
     * Adds the crls at each of the specified urls to the cache.
     *
     * @param urls the urls containing the crls
     * @throws CRLException if there are problems fetching a crl
     */
    public static void addCRLs(final Set urls)throws CRLException  {

        if (urls == null) {
            return;
        }
        for (final Iterator it = urls.iterator(); it.hasNext();) {
            addCRL((String) it.next());
        }
    }

    /**
     * Gets all the CRLs present in the cache.
      *
     * @return collection of all the CRLs in the cache.
     */
    public static Collection getCRLs() {
        synchronized (urlToCrlMap) {
            return new ArrayList(urlToCrlMap.values());
        }
    }
}
