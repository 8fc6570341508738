/*
 * Checks how WSDocumentCredHelper fetches documents over HTTP, using a JDK HttpServer that listens
 * on the loopback address. The server starts once before all tests and stops after them. It has
 * handlers for an ISO-8859-1 document, a document guarded by Basic authentication and a 302
 * redirect, and a catch-all that answers 404. The field base holds the scheme, address and real
 * port, so it is set only after start, and every test builds its URIs from it.
 */
package com.raldevik.util.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.UserPasswordCredentials;
import com.raldevik.util.FileUtil;
import com.raldevik.util.xmlschema.XSUriResource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Fetching documents over HTTP from a server the test runs on the loopback address. */
public class WSDocumentCredHelperTest
{
  static HttpServer server;
  static String base;

  @BeforeClass
  public static void startServer() throws Exception
  {
    // Port 0 lets the system pick a free port. A backlog of 0 leaves the queue length to the
    // system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/doc.xsd", ex -> reply(ex, 200, "text/xml; charset=\"ISO-8859-1\"",
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><s>\u00e9</s>".getBytes(StandardCharsets.ISO_8859_1)));
    server.createContext("/secret.wsdl", ex -> {
      // The header has to be exactly "Basic " plus the Base64 of "ann:pw". Any other value, or no
      // header at all, gets 401.
      String expected = "Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes(StandardCharsets.UTF_8));
      if (expected.equals(ex.getRequestHeaders().getFirst("Authorization")))
        reply(ex, 200, "text/xml", "<d/>".getBytes());
      else
        reply(ex, 401, "text/plain", "no".getBytes());
    });
    server.createContext("/old.wsdl", ex -> {
      // The redirect target is read from base when a request arrives, not when the handler is
      // registered. This works because base is assigned before any test sends a request.
      ex.getResponseHeaders().add("Location", base + "/doc.xsd");
      reply(ex, 302, "text/plain", new byte[0]);
    });
    server.createContext("/", ex -> reply(ex, 404, "text/plain", "none".getBytes()));
    server.start();
    // The port is read back from the running server because port 0 was requested.
    base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  static void reply(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException
  {
    ex.getResponseHeaders().add("Content-Type", type);
    // For HttpExchange, a length of -1 means no body and 0 means a chunked body. An empty body
    // must therefore become -1, as it does for the 302.
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop(0);
  }

  @Test
  public void aDocumentComesBackWithItsCharsetAsUtf8() throws Exception
  {
    // This call passes no credentials and a timeout of 0.
    XSUriResource res = WSDocumentCredHelper.getResource(new URI(base + "/doc.xsd"), null, 0);
    // The encoding comes from the charset in the Content-Type header. The document is stored with
    // é as the single byte 0xE9.
    assertEquals("ISO-8859-1", res.getEncoding());
    assertEquals(base + "/doc.xsd", res.getFinalURI());
    // Decoding the stream as UTF-8 must give back é. The assertion also expects the XML
    // declaration to be dropped.
    String text = new String(FileUtil.copyToBytes(WSDocumentCredHelper.getDocumentStream(new URI(base + "/doc.xsd"), null)),
        StandardCharsets.UTF_8);
    assertEquals("<s>\u00e9</s>", text);
    assertEquals(60000, WSDocumentReaderConfig.getDefaultConfig().getHttpWebRequest_Timeout());
  }

  @Test
  public void credentialsOpenAProtectedDocument() throws Exception
  {
    URI secret = new URI(base + "/secret.wsdl");
    try
    {
      WSDocumentCredHelper.getResource(secret, null, 0);
      fail("no credentials needed");
    }
    catch (WSDocumentReader.WSDocumentAuthException e)
    {
      // The auth exception carries the status line text "401 Unauthorized".
      assertEquals("401 Unauthorized", e.getMessage());
    }
    // With matching credentials and a timeout of 1000, the same URI returns the body.
    XSUriResource res = WSDocumentCredHelper.getResource(secret, new UserPasswordCredentials("ann", "pw"), 1000);
    assertEquals("<d/>", new String(FileUtil.copyToBytes(res.getInputStream())));
  }

  @Test
  public void aRedirectIsFollowedAndItsTargetReported() throws Exception
  {
    // /old.wsdl answers 302 with a Location pointing to /doc.xsd. getFinalURI reports that target,
    // not the URI that was requested.
    assertEquals(base + "/doc.xsd", WSDocumentCredHelper.getResource(new URI(base + "/old.wsdl"), null, 0).getFinalURI());
  }

  @Test
  public void aMissingDocumentAndARefusedConnectionFail() throws Exception
  {
    try
    {
      // /missing.xsd has no context of its own, so the "/" handler answers it with 404.
      WSDocumentCredHelper.getResource(new URI(base + "/missing.xsd"), null, 0);
      fail("404 accepted");
    }
    catch (WSDocumentReader.WSDocumentFileException e)
    {
      // A 404 must surface as a file exception but not as the auth subclass. The message is passed
      // as the failure text.
      assertTrue(e.getMessage(), !(e instanceof WSDocumentReader.WSDocumentAuthException));
    }
    int closedPort;
    // Binding port 0 reserves a free loopback port. Closing the socket when the try block ends
    // leaves that port with no listener, so the next request is refused.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      closedPort = socket.getLocalPort();
    }
    try
    {
      WSDocumentCredHelper.getResource(new URI("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/x"), null, 0);
      fail("refused connection accepted");
    }
    catch (TransportException expected)
    {
    }
  }
}
