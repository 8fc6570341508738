/*
 * Checks CRLCache, which loads CRLs from URLs, keeps one per URL and returns the cached object
 * when the same URL is added again. When asked to update for an issuer, it refetches that issuer's
 * CRLs whose next-update time has passed. The test builds its CRLs with Bouncy Castle, signs them
 * with a class-wide RSA key and writes them DER-encoded to temporary files.
 */
package com.raldevik.util.net.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509CRL;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class CRLCacheTest
{
  /**
   * One key pair signs every CRL written here.
   */
  private static final KeyPair KEYS = keys();

  private static KeyPair keys()
  {
    try
    {
      return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }
    catch (Exception e)
    {
      // A static initializer cannot throw checked exceptions, so failures are wrapped.
      throw new IllegalStateException(e);
    }
  }

  /** Writes a CRL signed by the test's own key, revoking serial, to file and returns its URL. */
  private static String writeCRL(File file, long serial, Date nextUpdate) throws Exception
  {
    // The issue and revocation times are set a minute back, so the CRL is already in effect when
    // it is read.
    Date now = new Date(System.currentTimeMillis() - 60000);
    X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Test CA"), now);
    builder.setNextUpdate(nextUpdate);
    builder.addCRLEntry(BigInteger.valueOf(serial), now, 0);
    X509CRL crl = new JcaX509CRLConverter().getCRL(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate())));
    Files.write(file.toPath(), crl.getEncoded());
    return file.toURI().toString();
  }

  @Test
  public void fetchesCachesAndRefreshesWhenNextUpdateHasPassed() throws Exception
  {
    File file = File.createTempFile("test", ".crl");
    String url = writeCRL(file, 7, new Date(System.currentTimeMillis() + 3600000));
    CRLCache.addCRL(url);
    X509CRL first = CRLCache.getCRL(url);
    assertTrue(first.getRevokedCertificate(BigInteger.valueOf(7)) != null);
    assertTrue(CRLCache.getCRLs().contains(first));

    // The file now revokes 8, yet adding the URL again returns the cached object, whose next
    // update is still an hour away.
    writeCRL(file, 8, new Date(System.currentTimeMillis() + 3600000));
    CRLCache.addCRL(url);
    assertSame(first, CRLCache.getCRL(url));

    // The next update is a second in the past, so this CRL is stale from the start.
    String stale = writeCRL(File.createTempFile("stale", ".crl"), 9, new Date(System.currentTimeMillis() - 1000));
    CRLCache.addCRL(stale);
    X509CRL old = CRLCache.getCRL(stale);
    writeCRL(new File(new java.net.URI(stale)), 10, new Date(System.currentTimeMillis() + 3600000));
    // Both CRLs share the issuer CN=Test CA, but only the stale one is refetched; the CRL at url
    // keeps its old content although its file now revokes 8.
    CRLCache.updateCRLsIfRequired(old.getIssuerX500Principal());
    X509CRL fresh = CRLCache.getCRL(stale);
    assertNotSame(old, fresh);
    assertTrue(fresh.getRevokedCertificate(BigInteger.valueOf(10)) != null);
    assertEquals(first, CRLCache.getCRL(url));
  }

  @Test(expected = CRLException.class)
  public void aMissingCRLFails() throws Exception
  {
    // A file URL that does not exist throws CRLException.
    CRLCache.addCRL(new File("/no/such.crl").toURI().toString());
  }
}
