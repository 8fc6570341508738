/*
 * Loads two related schemas into the XSSchema model and checks the result. writeSchemas runs once
 * per class and writes base.xsd and order.xsd into a temporary directory. order.xsd imports
 * base.xsd and declares a restricted simple type, an attribute group, an order element, a note
 * element in head's substitution group, and a broken element whose type cannot be resolved. load()
 * reads order.xsd through XSSchemaFactory. The tests cover the two command-line dumps, lookups
 * across the import, the built-in catalog entry for SOAP encoding, and strict type resolution.
 */
package com.raldevik.util.xmlschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.main.SchemaParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/** Loading schemas with an import into the model, through the programs and the factory. */
public class SchemaTest
{
  /**
   * These two constants must equal the targetNamespace of order.xsd and base.xsd respectively.
   */
  static final String O = "urn:ex:order", B = "urn:base";
  static Path dir;

  @BeforeClass
  public static void writeSchemas() throws Exception
  {
    dir = Files.createTempDirectory("xsd");
    Files.writeString(dir.resolve("base.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:base'"
        + " elementFormDefault='qualified'><xs:complexType name='Address'><xs:sequence><xs:element name='city' type='xs:string'/>"
        + "</xs:sequence></xs:complexType><xs:element name='head' type='xs:string'/></xs:schema>");
    Files.writeString(dir.resolve("order.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:ex:order'"
        + " xmlns:o='urn:ex:order' xmlns:b='urn:base' elementFormDefault='qualified'>"
        + "<xs:import namespace='urn:base' schemaLocation='base.xsd'/>"
        + "<xs:simpleType name='Qty'><xs:restriction base='xs:int'><xs:minInclusive value='1'/><xs:maxInclusive value='99'/></xs:restriction></xs:simpleType>"
        + "<xs:attributeGroup name='ids'><xs:attribute name='id' type='xs:int'/></xs:attributeGroup>"
        + "<xs:element name='order'><xs:complexType><xs:sequence>"
        + "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:attribute name='qty' type='o:Qty'/></xs:complexType></xs:element>"
        + "<xs:element name='ship' type='b:Address'/></xs:sequence><xs:attributeGroup ref='o:ids'/></xs:complexType></xs:element>"
        + "<xs:element name='note' type='xs:string' substitutionGroup='b:head'/>"
        + "<xs:element name='broken' type='b:Missing'/></xs:schema>");
  }

  static XSSchema load() throws Exception
  {
    String uri = dir.resolve("order.xsd").toUri().toString();
    // The file URI serves as both the source's system id and the base location, so the relative
    // schemaLocation base.xsd resolves to the file beside it.
    return XSSchemaFactory.load(new InputSource(uri), uri);
  }

  @Test
  public void theProgramsDumpASchemaAndItsImport() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Standard output is redirected so the text both programs print can be searched. Autoflush
    // pushes each println into buf.
    System.setOut(new PrintStream(buf, true));
    try
    {
      // SchemaParser takes a plain file path, while XSSchemaFactory.main takes a URI.
      SchemaParser.main(new String[] { dir.resolve("order.xsd").toString() });
      XSSchemaFactory.main(new String[] { dir.resolve("base.xsd").toUri().toString() });
    }
    finally
    {
      // The original stream is restored even if either program throws.
      System.setOut(out);
    }
    String dump = buf.toString();
    // The dump writes names as namespace and local name joined by a colon, so the element ship in
    // urn:ex:order appears as "urn:ex:order:ship".
    assertTrue(dump, dump.contains("[ELEMENT: Name=\"urn:ex:order:ship\"") && dump.contains("Type=\"urn:base:Address\""));
    assertTrue(dump, dump.contains("[COMPLEXTYPE: Name=\"urn:base:Address\""));
  }

  @Test
  public void theModelAnswersLookUps() throws Exception
  {
    XSSchema schema = load();
    XSElementDeclaration order = schema.getElementDeclaration(new QName(O, "order"));
    assertEquals(new QName(O, "order"), order.getName());
    assertNotNull(schema.getElementDeclaration(new QName(B, "head")));
    assertNull(schema.getElementDeclaration(new QName(O, "none")));
    // The element note names b:head as its substitution group, and the lookup returns that name
    // resolved to urn:base.
    assertEquals(new QName(B, "head"), schema.getElementDeclaration(new QName(O, "note")).getSubstitutionGroup());
    assertEquals(new QName(O, "Qty"), schema.getSimpleType(new QName(O, "Qty")).getName());
    // The assertions expect Address from the imported schema to be found by getDeepComplexType but
    // not by getComplexType. Element lookups, by contrast, reach head in urn:base.
    assertNotNull(schema.getDeepComplexType(new QName(B, "Address")));
    assertNotNull(schema.getAttributeGroup(new QName(O, "ids")));
    assertNull(schema.getComplexType(new QName(B, "Address")));
  }

  @Test
  public void theCatalogServesTheShippedSoapEncodingSchema() throws Exception
  {
    // The catalog is searched by namespace and file name. The result is a URL string, or null when
    // there is no match, as shown further down for urn:nowhere.
    String url = XSSchemaFactory.findSchemaInCatalog("http://schemas.xmlsoap.org/soap/encoding/", "encoding.xsd");
    XSSchema encoding = XSSchemaFactory.load(new InputSource(url), url);
    assertEquals("http://schemas.xmlsoap.org/soap/encoding/", encoding.getTargetNamespace());
    assertNotNull(encoding.getComplexType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array")));
    // Every built-in simple type has its encoded type and element.
    for (String type : new String[] { "float", "gYear", "hexBinary", "NMTOKENS", "unsignedByte", "QName" })
    {
      // Each name must exist in the encoding schema both as a complex type and as an element
      // declaration.
      assertNotNull(type, encoding.getComplexType(new QName("http://schemas.xmlsoap.org/soap/encoding/", type)));
      assertNotNull(type, encoding.getElementDeclaration(new QName("http://schemas.xmlsoap.org/soap/encoding/", type)));
    }
    assertNull(XSSchemaFactory.findSchemaInCatalog("urn:nowhere", "nowhere.xsd"));
  }

  @Test(expected = IllegalStateException.class)
  public void anUnresolvableTypeIsAnErrorWhenStrict() throws Exception
  {
    // The type b:Missing exists nowhere. With the argument true, resolving it must raise
    // IllegalStateException, which this test expects.
    load().getElementDeclaration(new QName(O, "broken")).getElementType(true);
  }
}
