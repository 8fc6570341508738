/*
 * Round-trips the standard SOA types through the default deserializer from SOAManager, which every
 * test shares as DESER. list() and status() build sample objects. text() and dom() write any
 * DataClass as element "value" in namespace urn:t, and each deserialize call reads that element
 * back. Comparing the text of an original with the text of its copy checks a whole round trip at
 * once. The tests also cover the FastInfoset header, refusal of a wrong element, schema-type
 * lookup, manager cleanup and the conversion between a typed fault and a SOAP fault.
 */
package com.raldevik.util.soa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.types.BaseTypesCreator;
import com.raldevik.util.soa.types.EnumResourceStatus;
import com.raldevik.util.soa.types.EnumServiceStatus;
import com.raldevik.util.soa.types.IResourceStatus;
import com.raldevik.util.soa.types.INVSet;
import com.raldevik.util.soa.types.IServiceStatus;
import com.raldevik.util.soa.types.IStringType;
import com.raldevik.util.soa.types.IStringTypeList;
import com.raldevik.util.soa.types.ServiceFaultedException;
import com.raldevik.util.soa.types.manager.SOAManager;
import com.raldevik.util.soap.SOAPFaultGrok;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XmlCursor;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Date;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Standard SOA types serialised to DOM, text and FastInfoset, and read back. */
public class SerializationTest
{
  static final Deserializer DESER = SOAManager.getDefaultDeserializer();

  /**
   * Wraps each value in its own IStringType and keeps them in argument order in one TypedList.
   */
  private static IStringTypeList list(String... values) throws Exception
  {
    IStringTypeList list = BaseTypesCreator.newStringTypeList(DESER);
    TypedList strings = new TypedList(IStringType.class);
    for (String value : values)
    {
      IStringType s = BaseTypesCreator.newStringType(DESER);
      s.setTheString(value);
      strings.add(s);
    }
    list.setStrings(strings);
    return list;
  }

  private static IServiceStatus status(EnumServiceStatus value) throws Exception
  {
    IServiceStatus status = BaseTypesCreator.newServiceStatus(DESER);
    status.setId("s1");
    status.setServiceType("quotes");
    status.setUrl("http://example.invalid/q");
    status.setStatus(value);
    return status;
  }

  /**
   * Each call uses its own NamespaceGenerator, and the first test compares two such outputs as
   * plain strings.
   */
  private static String text(DataClass object) throws Exception
  {
    XMLCreator out = new XMLCreator(false, false);
    Utilities.serializeToString(object, out, new NamespaceGenerator(), "urn:t", "value");
    return out.toString();
  }

  private static Document dom(DataClass object) throws Exception
  {
    Document doc = DocumentInstanceFactory.newDocument();
    Utilities.serialize(object, doc, new NamespaceGenerator(), "urn:t", "value");
    return doc;
  }

  @Test
  public void aListAndAPairRoundTripThroughDomTextAndCursor() throws Exception
  {
    IStringTypeList list = list("a", "b<c");
    String text = text(list);
    // The "<" in "b<c" must be escaped as &lt; in the text, and the type name StringTypeList must
    // appear in the output.
    assertTrue(text, text.contains("b&lt;c") && text.contains("StringTypeList"));

    IStringTypeList fromDom = BaseTypesCreator.newStringTypeList(DESER);
    fromDom.deserialize(DESER, dom(list).getDocumentElement(), null);
    // Equal text from the original and from the DOM copy shows that the copy holds the same
    // strings in the same order.
    assertEquals(text, text(fromDom));

    XmlCursor cursor = DocumentInstanceFactory.createXmlCursor(new InputSource(new StringReader(text)), ParserFeatures.DEFAULT);
    // The cursor is primed before deserialize reads from it.
    cursor.prime();
    IStringTypeList fromCursor = BaseTypesCreator.newStringTypeList(DESER);
    fromCursor.deserialize(DESER, cursor, null);
    // Index 1 is the second string, which must come back unescaped as "b<c".
    assertEquals("b<c", ((IStringType) fromCursor.getStrings().get(1)).getTheString());

    INVSet pair = BaseTypesCreator.newNVSet(DESER);
    pair.setName("colour");
    pair.setValue("blue");
    INVSet pairBack = BaseTypesCreator.newNVSet(DESER);
    pairBack.deserialize(DESER, dom(pair).getDocumentElement(), null);
    // Name and value are joined so that one assertion checks both fields.
    assertEquals("colour=blue", pairBack.getName() + "=" + pairBack.getValue());
  }

  @Test
  public void fastInfosetOutputIsADocument() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    FastInfosetSerializer fi = new FastInfosetSerializer(bytes);
    Utilities.serializeToFI(list("a"), fi, new NamespaceGenerator(), "urn:t", "value");
    // The serializer is closed before the bytes are taken from the stream.
    fi.close();
    byte[] out = bytes.toByteArray();
    // Fast Infoset documents begin with the bytes 0xE0 0x00.
    assertEquals((byte) 0xE0, out[0]);
    assertEquals(0, out[1]);
    // ISO-8859-1 maps each byte to one character, so a type name stored as literal text inside the
    // binary output is found by contains.
    assertTrue(new String(out, "ISO-8859-1").contains("StringTypeList"));
  }

  @Test
  public void anUnexpectedElementIsRefused() throws Exception
  {
    try
    {
      // The expected element is "value" in urn:t, so a document whose root is <other/> must raise
      // DeserializationException.
      DeserializationUtilities.deserializeElement(IStringTypeList.class, "urn:t", "value", DESER,
          DocumentInstanceFactory.create("<other/>", false));
      fail("unexpected element accepted");
    }
    catch (DeserializationException expected)
    {
    }
  }

  @Test
  public void theManagerMapsSchemaTypesAndStatusesRoundTrip() throws Exception
  {
    assertSame(IStringTypeList.class, DESER.getInterfaceForSchemaType(IStringTypeList.s_schemaType));
    // An unknown schema type gives null rather than an exception.
    assertEquals(null, DESER.getInterfaceForSchemaType(new QName("urn:none", "Nothing")));

    IServiceStatus status = status(EnumServiceStatus.DEGRADED);
    IServiceStatus back = BaseTypesCreator.newServiceStatus(DESER);
    back.deserialize(DESER, dom(status).getDocumentElement(), null);
    // The enum constant comes back as the same instance, so assertSame holds.
    assertSame(EnumServiceStatus.DEGRADED, back.getStatus());

    IResourceStatus resource = BaseTypesCreator.newResourceStatus(DESER);
    resource.setName("db");
    resource.setDescription("database");
    resource.setStatus(EnumResourceStatus.SETUP_REQUIRED);
    resource.setLastAccessTime(new Date(0));
    resource.setLastSuccessTime(new Date(0));
    resource.setLastError("none");
    resource.setFacet(new TypedList(INVSet.class));
    IResourceStatus resourceBack = BaseTypesCreator.newResourceStatus(DESER);
    resourceBack.deserialize(DESER, dom(resource).getDocumentElement(), null);
    assertSame(EnumResourceStatus.SETUP_REQUIRED, resourceBack.getStatus());
    assertEquals(new Date(0), resourceBack.getLastAccessTime());

    // The standard types declare no global elements.
    String ns = IStringTypeList.s_schemaType.getNamespace();
    // With a last argument of false, an undeclared global element gives null; with true, the same
    // call throws DeserializationException.
    assertNull(DESER.isExpectedGlobal(null, IStringTypeList.s_schemaType, ns, "StringTypeList", false));
    try
    {
      DESER.isExpectedGlobal(null, IStringTypeList.s_schemaType, ns, "StringTypeList", true);
      fail("an undeclared global element was accepted");
    }
    catch (DeserializationException expected)
    {
    }

    // A one-element array lets the anonymous manager set a flag, because a captured local variable
    // cannot be reassigned.
    boolean[] cleaned = new boolean[1];
    SOAManagerBase.registerManager(new SOAManager() {
      public void cleanup() { cleaned[0] = true; }
    });
    // Cleaning up the active managers must call cleanup on the manager registered just above.
    SOAManagerBase.cleanupActiveManagers();
    assertTrue(cleaned[0]);
  }

  @Test
  public void aTypedFaultBecomesASoapFaultAndComesBack() throws Exception
  {
    IServiceStatus status = status(EnumServiceStatus.FAULTED);
    // The fault carries the code "Server", the fault string, the actor and a FAULTED status as its
    // typed detail.
    ServiceFaultedException fault = new ServiceFaultedException("Server", "it broke", "urn:actor", status);
    Document doc = Utilities.createFaultFromThrowable(fault);
    SOAPFaultGrok grok = SOAPFaultGrok.createIfFault(doc);
    assertEquals("it broke", grok.getString());
    // getDetailedException rebuilds the typed exception from the parsed fault, including the
    // status detail and the actor.
    SOAPFaultException back = DESER.getDetailedException(grok, null);
    assertTrue(back.getClass().getName(), back instanceof ServiceFaultedException);
    assertSame(EnumServiceStatus.FAULTED, ((ServiceFaultedException) back).getStatus().getStatus());
    assertEquals("urn:actor", back.getFaultactor());
  }
}
