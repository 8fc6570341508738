/*
 * Runs the Parse, XPath and XSLT command-line programs against files that writeFiles puts into a
 * temporary directory once, before any test. run points System.out and System.err at one buffer
 * around a call and restores them in finally, so the output of both streams comes back as one
 * string in the order it was written. file turns a name into a path in that directory, which is
 * why dir must be set before any test calls it.
 */
package com.raldevik.util.xmlaccess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Parse, XPath and XSLT programs on files the test writes. */
public class ProgramsTest
{
  /**
   * Lets a lambda that throws checked exceptions be passed to run, which Runnable would not allow.
   */
  interface Main { void run() throws Exception; }

  /**
   * Shared by all tests and set once by writeFiles.
   */
  static Path dir;

  @BeforeClass
  public static void writeFiles() throws Exception
  {
    dir = Files.createTempDirectory("xmlmain");
    Files.writeString(dir.resolve("order.xml"), "<o:order xmlns:o=\"urn:ex:order\" id=\"1\"><o:item sku=\"A1\" qty=\"2\"/><o:item sku=\"B7\" qty=\"1\"/></o:order>");
    // Binds the prefix o to the order namespace for the XPath runs.
    Files.writeString(dir.resolve("ns.txt"), "o:urn:ex:order\n");
    // The schema has no target namespace and types n as xs:int, so good.xml is valid and bad.xml,
    // whose n is "x", is not.
    Files.writeString(dir.resolve("note.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"note\"><xs:complexType><xs:attribute name=\"n\" type=\"xs:int\"/></xs:complexType></xs:element></xs:schema>");
    Files.writeString(dir.resolve("good.xml"), "<note n=\"1\"/>");
    Files.writeString(dir.resolve("bad.xml"), "<note n=\"x\"/>");
    // The stylesheet takes a string parameter and a node-set parameter, and calls
    // ap:substring-after-last to show the ap functions work inside XSLT.
    Files.writeString(dir.resolve("sheet.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
        + " xmlns:o=\"urn:ex:order\" xmlns:ap=\"http://namespace.raldevik.com/amf\" exclude-result-prefixes=\"o ap\"><xsl:param name=\"title\"/><xsl:param name=\"items\"/>"
        + "<xsl:template match=\"/\"><h1><xsl:value-of select=\"$title\"/>: <xsl:value-of select=\"count($items)\"/>"
        + "|<xsl:value-of select=\"$items[2]/@sku\"/>|<xsl:value-of select=\"ap:substring-after-last('a.b.c', '.')\"/></h1></xsl:template></xsl:stylesheet>");
  }

  static String run(Main main) throws Exception
  {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Both streams write to the same buffer with autoflush on, so their lines stay in the order
    // the program printed them.
    System.setOut(new PrintStream(buf, true));
    System.setErr(new PrintStream(buf, true));
    try
    {
      main.run();
    }
    finally
    {
      // Restoring in finally means a program that throws still leaves the console streams in place
      // for later tests.
      System.setOut(out);
      System.setErr(err);
    }
    return buf.toString();
  }

  static String file(String name)
  {
    return dir.resolve(name).toString();
  }

  @Test
  public void parseValidatesAgainstANoNamespaceSchema() throws Exception
  {
    // The schema is passed as a file URI, while the documents are passed as plain paths.
    String schema = new File(file("note.xsd")).toURI().toString();
    String good = run(() -> Parse.main(new String[] { "-validate", "-associateNoNS", schema, file("good.xml") }));
    // A valid document produces no error text after its closing fileName line.
    assertTrue(good, good.endsWith("fileName - " + file("good.xml") + System.lineSeparator()));
    String bad = run(() -> Parse.main(new String[] { "-validate", "-associateNoNS", schema, file("bad.xml") }));
    // The value "x" fails the xs:int type, and the program prints the SAXParseException rather
    // than throwing it.
    assertTrue(bad, bad.contains("SAXParseException") && bad.contains("'x' is not a valid value"));
  }

  @Test
  public void xpathPrintsEachKindOfResult() throws Exception
  {
    String order = file("order.xml"), ns = file("ns.txt");
    // Each result is printed as type:value; the two items give number:2.
    assertEquals("number:2", run(() -> XPath.main(new String[] { "count(/o:order/o:item)", order, ns })).trim());
    // -Dmax=2 binds $max, so only the item with qty 1 is below it, and its sku is B7.
    assertEquals("string:B7", run(() -> XPath.main(new String[] { "-Dmax=2", "string(/o:order/o:item[@qty < $max]/@sku)", order, ns })).trim());
    // The first item's qty 2 meets the bound $min of 2, so the result is true.
    assertEquals("boolean:true", run(() -> XPath.main(new String[] { "-Dmin=2", "/o:order/o:item/@qty >= $min", order, ns })).trim());
    String nodes = run(() -> XPath.main(new String[] { "/o:order/o:item[2]", order, ns }));
    // A node-set is printed inside a node-set wrapper, with qty before sku and the o namespace
    // declared on the element itself.
    assertTrue(nodes, nodes.startsWith("<node-set>") && nodes.contains("<o:item qty=\"1\" sku=\"B7\" xmlns:o=\"urn:ex:order\"/>"));
    String error = run(() -> XPath.main(new String[] { "/o:order[", order, ns }));
    // An unclosed predicate is reported as printed text, not thrown to the caller.
    assertTrue(error, error.contains("TransformerException"));
  }

  @Test
  public void xsltTakesStringAndXPathParametersAndWritesTheFile() throws Exception
  {
    String out = file("out.html");
    // title=Orders passes plain text, while the leading $ makes items an XPath evaluated on the
    // input; worked, this gives a count of 2, a second sku of B7, and c after the last dot.
    run(() -> XSLT.main(new String[] { "title=Orders", "items=$/o:order/o:item", file("order.xml"), file("sheet.xsl"), out }));
    // The XML declaration is removed so that only the result element is compared.
    assertEquals("<h1>Orders: 2|B7|c</h1>", Files.readString(Path.of(out)).replaceFirst("<\\?xml[^>]*>", "").trim());

    // -indent puts each child element on a line of its own.
    Files.writeString(dir.resolve("copy.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/\"><xsl:copy-of select=\".\"/></xsl:template></xsl:stylesheet>");
    run(() -> XSLT.main(new String[] { "-indent", file("order.xml"), file("copy.xsl"), out }));
    // A newline after the first item's "/>" shows that the next child starts on its own line.
    assertTrue(Files.readString(Path.of(out)).contains("/>\n<o:item"));
  }
}
