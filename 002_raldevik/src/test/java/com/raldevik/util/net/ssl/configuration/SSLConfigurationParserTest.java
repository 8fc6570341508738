/*
 * Builds SSLParameters from an sslConfiguration XML element with SSLConfigurationParser and proves
 * them with a TLS round trip. A server socket and a client socket from the Jsse factories share
 * the parameters, and the client sends a line that the server echoes back. The keys come from a
 * fresh keystore made with the JDK keytool, and the trust store holding the server's certificate
 * is carried inside the XML as radix-64 text. A second test checks that an unknown child element
 * or a missing protocol attribute is rejected.
 */
package com.raldevik.util.net.ssl.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldevik.util.Radix64;
import com.raldevik.util.net.ssl.JsseSecureServerSocketFactory;
import com.raldevik.util.net.ssl.JsseSecureSocketFactory;
import com.raldevik.util.net.ssl.SSLParameters;
import com.raldevik.util.xml.deser.DeserializationException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SSLConfigurationParserTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Namespace awareness is on, so the prefixed element names carry the AP_NS namespace URI.
   */
  private static Element parse(String xml) throws Exception
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  @Test
  public void configuredServerAndClientExchangeALine() throws Exception
  {
    File keys = new File(tmp.getRoot(), "keys.jks");
    // Runs keytool to create an RSA key pair under alias server with subject CN=localhost, valid
    // for two days; stderr is merged into stdout.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-keystore", keys.getPath(), "-storetype", "jks", "-storepass", "secret",
        "-keypass", "secret", "-alias", "server", "-dname", "CN=localhost", "-keyalg", "RSA",
        "-validity", "2").redirectErrorStream(true).start();
    // Exit code 0 means the keystore was written.
    assertEquals(0, p.waitFor());
    KeyStore ks = KeyStore.getInstance("jks");
    ks.load(new FileInputStream(keys), "secret".toCharArray());
    KeyStore trust = KeyStore.getInstance("jks");
    // Loading with nulls creates an empty keystore, which then holds the server's certificate
    // alone.
    trust.load(null, null);
    trust.setCertificateEntry("server", ks.getCertificate("server"));
    ByteArrayOutputStream trustBytes = new ByteArrayOutputStream();
    // The trust store is saved with its own password, which the XML repeats.
    trust.store(trustBytes, "trustpw".toCharArray());

    String ns = SSLConfigurationConstants.AP_NS;
    // The key manager reads the keystore file by path and picks the server alias, while the trust
    // manager gets its store from the TrustStoreContent attribute.
    Element config = parse("<amf:sslConfiguration xmlns:amf='" + ns + "' protocol='TLS'>"
        + "<amf:keyManagerConfiguration location='" + keys.getPath() + "' password='secret' type='jks'"
        + " keyAlias='server' keyAliasPassword='secret'/>"
        + "<amf:JavaTrustManagerConfiguration location='AP-EMBEDDED' password='trustpw' type='jks'"
        + " TrustStoreContent='" + Radix64.bytesToRadix64(trustBytes.toByteArray()) + "'/>"
        + "</amf:sslConfiguration>");
    final SSLParameters params = new SSLConfigurationParser().configure(config);

    // Port 0 lets the system pick a free port, which getLocalPort reads back.
    final ServerSocket server = new JsseSecureServerSocketFactory().createServerSocket(0, params);
    // Accepts one connection, answers with "echo " plus the line it read, then closes. Errors are
    // only printed, so a server failure shows up as the client's assertion failing.
    Thread echo = new Thread() {
      public void run() {
        try {
          Socket s = server.accept();
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
          PrintWriter out = new PrintWriter(s.getOutputStream(), true);
          out.println("echo " + in.readLine());
          s.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    echo.start();
    // The client uses the same parameters, so the trust store embedded in the XML has to accept
    // the server's certificate for the handshake to succeed.
    Socket client = new JsseSecureSocketFactory().createSocket("localhost", server.getLocalPort(), params);
    // A 10-second read timeout stops the test from hanging if the handshake or the echo never
    // completes.
    client.setSoTimeout(10000);
    PrintWriter out = new PrintWriter(client.getOutputStream(), true);
    out.println("hello");
    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
    assertEquals("echo hello", in.readLine());
    client.close();
    // Waits up to 10 seconds for the echo thread before closing the listening socket.
    echo.join(10000);
    server.close();
  }

  @Test
  public void unknownChildAndMissingProtocolFail() throws Exception
  {
    String ns = SSLConfigurationConstants.AP_NS;
    try {
      // amf:other is not a known child element.
      new SSLConfigurationParser().configure(parse("<amf:sslConfiguration xmlns:amf='" + ns + "' protocol='TLS'><amf:other/></amf:sslConfiguration>"));
      fail();
    } catch (DeserializationException expected) {
    }
    try {
      // No protocol attribute is given.
      new SSLConfigurationParser().configure(parse("<amf:sslConfiguration xmlns:amf='" + ns + "'/>"));
      fail();
    } catch (DeserializationException expected) {
    }
  }
}
