/*
 * Tests WSDLReader, WSDLUpdater and collection reading on the documents from WsdlFixtures. write()
 * puts types.xsd and a WSDL file into a fresh temporary folder so that the WSDL's relative schema
 * import resolves. read() sets strict mode and digest computation before reading. fragment()
 * builds a small fragment WSDL that is merged into the base document. The tests cover model
 * navigation and digest stability, a custom URI scheme, errors versus warnings and strict mode,
 * rewriting addresses and adding a service or port, merging a fragment, a wsdlCollection document
 * and HTTP Basic authentication.
 */
package com.raldevik.util.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.protocol.UserPasswordCredentials;
import com.raldevik.util.readers.ProtocolFinder;
import com.raldevik.util.readers.WSDocumentReader;
import com.raldevik.util.wsdlutils.WSDLCollectionHelper;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlschema.XSUriResource;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WSDLReaderTest
{
  /**
   * JUnit gives each test its own folder and deletes it afterwards, so files never carry over
   * between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The file name contains the binding name, so different variants can sit side by side. Calls
   * with the same argument write the same path with the same text. types.xsd is rewritten with
   * identical content on every call.
   */
  private URI write(String bindingOfThirdPort) throws Exception
  {
    Path dir = tmp.getRoot().toPath();
    Files.writeString(dir.resolve("types.xsd"), WsdlFixtures.TYPES);
    Path wsdl = dir.resolve("quotes-" + bindingOfThirdPort + ".wsdl");
    Files.writeString(wsdl, WsdlFixtures.wsdl(bindingOfThirdPort));
    return wsdl.toUri();
  }

  private static WSDLReader read(URI uri, boolean strict) throws Exception
  {
    WSDLReader reader = new WSDLReader();
    reader.setStrict(strict);
    // Both settings are made before read(uri), which is the order the helper always uses.
    reader.computeDigest();
    reader.read(uri);
    return reader;
  }

  @Test
  public void aWsdlIsReadIntoItsModel() throws Exception
  {
    WSDLReader reader = read(write("Http"), false);
    String digest = reader.getDigestValue();
    // The second read rewrites the same file with the same text, so equal digests show that the
    // digest depends only on the content.
    assertEquals(digest, read(write("Http"), false).getDigestValue());
    assertFalse(reader.getErrors().toString(), reader.hasErrors());
    Service service = reader.getService(new QName(WsdlFixtures.TNS, "QuoteService"));
    // The fixture service declares exactly three ports: P11, P12 and PH.
    assertEquals(3, service.getPorts().size());
    Port p11 = service.getPort("P11"), p12 = service.getPort("P12"), ph = service.getPort("PH");
    assertTrue(p11.getBinding().getExtension() instanceof SOAPBinding1_1);
    assertTrue(p12.getBinding().getExtension() instanceof SOAPBinding1_2);
    assertTrue(ph.getBinding().getExtension() instanceof HTTPBinding);
    assertEquals("http://example.invalid/q12", p12.getAddress().getLocation());

    // getOperations returns an untyped collection, hence the cast. The fixture port type has a
    // single operation, getQuote.
    Operation op = (Operation) p11.getBinding().getPortType().getOperations().iterator().next();
    assertEquals("getQuote", op.getName());
    Part part = op.getInput().getMessage().getPart("body");
    assertEquals(new QName(WsdlFixtures.TNS, "getQuote"), part.getElement());
    // The element tns:getQuote has type q:Request, which is defined only in types.xsd. Resolving
    // it proves that the imported schema was loaded.
    assertEquals(new QName("urn:quote-types", "Request"), part.getElementDeclaration().getElementType().getName());
    // There are three bindings: Soap11, Soap12 and Http.
    assertEquals(3, reader.getBindings().size());
    assertNotNull(digest);

    // Through a handler for a scheme java.net.URL does not know, the schemas are read as well.
    Map store = new HashMap();
    store.put("acmemem://store/quotes.wsdl", WsdlFixtures.wsdl("Http"));
    store.put("acmemem://store/types.xsd", WsdlFixtures.TYPES);
    // The handler serves "acmemem" URIs from the map and throws FileNotFoundException for an
    // unknown key. Its getResource always throws, so content for this scheme comes only through
    // getInputStream.
    WSDocumentReader.registerProtocolHandler("acmemem", new ProtocolFinder()
    {
      public InputStream getInputStream(String uri) throws IOException
      {
        if (!store.containsKey(uri))
          throw new FileNotFoundException(uri);
        return new ByteArrayInputStream(((String) store.get(uri)).getBytes(StandardCharsets.UTF_8));
      }

      public XSUriResource getResource(String uri)
      {
        throw new UnsupportedOperationException();
      }
    });
    WSDLReader mem = read(URI.create("acmemem://store/quotes.wsdl"), false);
    assertFalse(mem.getErrors().toString(), mem.hasErrors());
    part = ((Operation) mem.getService(new QName(WsdlFixtures.TNS, "QuoteService")).getPort("P11").getBinding()
        .getPortType().getOperations().iterator().next()).getInput().getMessage().getPart("body");
    assertEquals(new QName("urn:quote-types", "Request"), part.getElementDeclaration().getElementType().getName());
  }

  @Test
  public void aDanglingBindingIsAnErrorAndStrictModeWantsABindingExtension() throws Exception
  {
    // Passing "Missing" makes port PH refer to tns:Missing, and no binding has that name.
    WSDLReader reader = read(write("Missing"), false);
    assertTrue(reader.hasErrors());
    // The dangling reference yields exactly one error.
    assertEquals(1, reader.getErrors().getErrorCount());
    // The entry carries its message, with the binding and port named.
    String message = ((ErrorList.UnitError) reader.getErrors().getErrors().iterator().next()).getErrorMessage();
    assertTrue(message, message.startsWith("Binding ") && message.contains("Missing") && message.contains("port PH"));
    // A wsdl:import that cannot be read is a warning, not an error.
    Path importing = tmp.getRoot().toPath().resolve("importing.wsdl");
    // replaceFirst puts a wsdl:import of an unreadable nowhere.wsdl just before the types section.
    // The pattern "<types>" has no regex metacharacters, so it matches literally.
    Files.writeString(importing, WsdlFixtures.wsdl("Http").replaceFirst("<types>", "<import namespace='urn:other' location='nowhere.wsdl'/><types>"));
    WSDLReader withImport = read(importing.toUri(), false);
    assertFalse(withImport.getErrors().toString(), withImport.hasErrors());
    // The failed import is counted as exactly one warning.
    assertEquals(1, withImport.getErrors().getWarningCount());

    // The returned URI is not used. The call only makes sure types.xsd sits beside odd.wsdl.
    write("Http");
    Path odd = tmp.getRoot().toPath().resolve("odd.wsdl");
    // The regex deletes the self-closing soap12:binding element, which leaves the Soap12 binding
    // with no extension element.
    Files.writeString(odd, WsdlFixtures.wsdl("Http").replaceFirst("<soap12:binding [^>]*/>", ""));
    // A lenient read accepts the binding without an extension, while a strict read reports an
    // error.
    assertFalse(read(odd.toUri(), false).hasErrors());
    assertTrue(read(odd.toUri(), true).hasErrors());

    // A schema import that cannot be read fails the schema load instead of giving no schemas.
    Path noTypes = tmp.getRoot().toPath().resolve("noTypes.wsdl");
    // types.xsd occurs only in the schemaLocation, so every reference now points to a file that
    // does not exist.
    Files.writeString(noTypes, WsdlFixtures.wsdl("Http").replace("types.xsd", "absent.xsd"));
    try
    {
      read(noTypes.toUri(), false).getSchemas();
      fail("the schemas of a missing import were loaded");
    }
    catch (WSDocumentReader.WSDocumentFileException expected)
    {
    }
  }

  @Test
  public void theUpdaterChangesAddressesAndAddsAService() throws Exception
  {
    URI uri = write("Http");
    // The updater is given the WSDL location and the name of the service whose ports it works on.
    WSDLUpdater updater = new WSDLUpdater(uri, "QuoteService");
    updater.read(uri);
    // The new endpoint becomes P11's address, as the read-back at the end of this test confirms.
    updater.update("http://new.invalid/endpoint");
    updater.addService("Extra");
    String text = updater.getText();
    assertTrue(updater.isWsdlUpdated());
    assertTrue(updater.isEndpointUpdated());
    // The HTTP address of port PH is not a SOAP address and is not checked.
    assertTrue(updater.portsDereferenceable());
    // Only the SOAP address that names no location (urn:) is replaced.
    assertFalse(text, text.contains("urn:quotes:p11"));
    // The HTTP address of P12 must survive unchanged, and the added service must appear with the
    // name Extra.
    assertTrue(text, text.contains("http://example.invalid/q12") && text.contains("name=\"Extra\""));

    WSDLReader again = new WSDLReader();
    // The updated text is parsed with a freshly written WSDL URI as its base, so types.xsd
    // resolves next to it.
    again.read(text, write("Http"));
    assertEquals("http://new.invalid/endpoint",
        again.getService(new QName(WsdlFixtures.TNS, "QuoteService")).getPort("P11").getAddress().getLocation());
  }

  /**
   * The fragment declares one message and one operation, alert, under the port type name it is
   * given. The ext:fragmentList element marks the document as a fragment. Its target namespace is
   * urn:quotes, the same as the base WSDL.
   */
  private WSDLReader fragment(String portType) throws Exception
  {
    Path frag = tmp.getRoot().toPath().resolve("frag-" + portType + ".wsdl");
    Files.writeString(frag, "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:quotes'"
        + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:ext='http://namespace.raldevik.com/wsdlExtensions' targetNamespace='urn:quotes'>"
        + "<message name='QuoteAlert'><part name='text' type='xs:string'/></message>"
        + "<portType name='" + portType + "'><operation name='alert'><input message='tns:QuoteAlert'/></operation></portType>"
        + "<ext:fragmentList><ext:fragment name='alerts'/></ext:fragmentList></definitions>");
    WSDLReader fragment = new WSDLReader();
    // This option is set before read, the only place the fragment helper calls it.
    fragment.setCollectIncludes(true);
    fragment.read(frag.toUri());
    return fragment;
  }

  @Test
  public void aFragmentIsMergedAndAPortAdded() throws Exception
  {
    URI uri = write("Http");
    WSDLReader fragment = fragment("QuotePort");
    WSDLUpdater updater = new WSDLUpdater(uri, "QuoteService");
    // The fragment is attached before updater.read(uri). The merge check runs after the read.
    updater.setMergeFragment(fragment);
    updater.read(uri);
    updater.checkMergeErrors(fragment);
    // The arguments are the service name, the new port name, the binding to use, the QName of the
    // address element to create and its location.
    updater.addPort("QuoteService", "P2", new QName(WsdlFixtures.TNS, "Soap11"),
        new QName("http://schemas.xmlsoap.org/wsdl/soap/", "address"), "urn:quotes:p2");

    WSDLReader merged = new WSDLReader();
    merged.read(updater.getText(), uri);
    assertFalse(merged.getErrors().toString(), merged.hasErrors());
    // QuotePort now has two operations: getQuote from the base and alert from the fragment.
    assertEquals(2, merged.getPortType(new QName(WsdlFixtures.TNS, "QuotePort")).getOperations().size());
    Port p2 = merged.getService(new QName(WsdlFixtures.TNS, "QuoteService")).getPort("P2");
    assertTrue(p2.getBinding().getExtension() instanceof SOAPBinding1_1);
    assertEquals("urn:quotes:p2", p2.getAddress().getLocation());

    // OtherPort does not exist in the base WSDL, so checkMergeErrors must reject this fragment.
    WSDLReader stranger = fragment("OtherPort");
    WSDLUpdater other = new WSDLUpdater(uri, "QuoteService");
    other.setMergeFragment(stranger);
    other.read(uri);
    try
    {
      other.checkMergeErrors(stranger);
      fail("a fragment for an unknown port type was accepted");
    }
    catch (WSDLUpdater.WSDLMergeException expected)
    {
    }
  }

  @Test
  public void aCollectionHoldsTheBaseWsdlAndItsImport() throws Exception
  {
    String collection = "<amf:wsdlCollection xmlns:amf='http://namespace.raldevik.com/amf'>"
        + "<amf:wsdl url='http://docs.invalid/q/quotes.wsdl'>" + escape(WsdlFixtures.wsdl("Http")) + "</amf:wsdl>"
        + "<amf:files><amf:file url='http://docs.invalid/q/types.xsd'>" + escape(WsdlFixtures.TYPES) + "</amf:file></amf:files>"
        + "</amf:wsdlCollection>";
    DocumentInstance di = DocumentInstanceFactory.create(collection, false);
    assertTrue(WSDLCollectionHelper.isWSDLCollectionDoc(di));
    assertEquals("definitions", WSDLCollectionHelper.getBaseDocumentInstance(di).getDOM().getDocumentElement().getLocalName());
    // The finder is built from the amf:file entries and returns a stream for a URL those entries
    // contain.
    assertNotNull(new WSDLCollectionFinder(WSDLCollectionHelper.getFiles(di)).getInputStream("http://docs.invalid/q/types.xsd"));

    WSDLReader reader = new WSDLReader();
    // The reader is given the collection's root element and the name "quotes".
    reader.readCollection(di.getDOM().getDocumentElement(), "quotes");
    assertFalse(reader.getErrors().toString(), reader.hasErrors());
    assertEquals(new QName("urn:quote-types", "Request"), inputPart(reader).getElementDeclaration().getElementType().getName());
  }

  private static Part inputPart(WSDLReader reader)
  {
    Operation op = (Operation) reader.getPortType(new QName(WsdlFixtures.TNS, "QuotePort")).getOperations().iterator().next();
    return op.getInput().getMessage().getPart("body");
  }

  private static String escape(String xml)
  {
    // "&" must be replaced first. Otherwise the "&" inside each new "&lt;" would become
    // "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c". A lone ">" is allowed in element
    // text.
    return xml.replace("&", "&amp;").replace("<", "&lt;");
  }

  @Test
  public void aProtectedWsdlIsReadOverHttpWithCredentials() throws Exception
  {
    // This server belongs to this test only and is stopped in the finally block.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    String auth = "Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes(StandardCharsets.UTF_8));
    // Each request adds "path status", for example "/q/types.xsd 200", so the test can check which
    // fetches were authorised.
    Set paths = new HashSet();
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      // Any path ending in .xsd gets TYPES, and every other path gets the WSDL, so both documents
      // can be reached from any directory.
      byte[] body = (path.endsWith(".xsd") ? WsdlFixtures.TYPES : WsdlFixtures.wsdl("Http")).getBytes(StandardCharsets.UTF_8);
      int status = auth.equals(ex.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
      paths.add(path + " " + status);
      ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
      // The body is sent whatever the status, so only the 401 status tells the reader that it was
      // refused.
      ex.sendResponseHeaders(status, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try
    {
      // The WSDL sits under /q/, so its relative import resolves to /q/types.xsd on the same
      // server.
      URI uri = new URI("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/q/quotes.wsdl");
      try
      {
        new WSDLReader().read(uri);
        fail("read without credentials");
      }
      catch (WSDocumentReader.WSDocumentAuthException expected)
      {
      }
      WSDLReader reader = new WSDLReader();
      reader.setCredentials(new UserPasswordCredentials("ann", "pw"));
      reader.read(uri);
      assertFalse(reader.getErrors().toString(), reader.hasErrors());
      assertEquals(new QName("urn:quote-types", "Request"), inputPart(reader).getElementDeclaration().getElementType().getName());
      // This shows that the imported schema was also fetched with the credentials, not just the
      // WSDL.
      assertTrue(paths.toString(), paths.contains("/q/types.xsd 200"));
    }
    finally
    {
      server.stop(0);
    }
  }
}
