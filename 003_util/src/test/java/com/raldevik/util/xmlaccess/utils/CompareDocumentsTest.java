/*
 * Tests CompareDocuments and DocumentPrettyPrinter. CompareDocuments has a main that prints a
 * report for two files and a compare method that returns the differences between two DOMs as text,
 * empty when they are equal. DocumentPrettyPrinter is used both through its main, writing to a
 * file, and through its string form. write puts XML into a new temporary file, and runCompare
 * captures System.out around main and restores it in finally.
 */
package com.raldevik.util.xmlaccess.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.w3c.dom.Document;

/** The compare and pretty-print programs. */
public class CompareDocumentsTest
{
  private static Path write(String xml) throws Exception
  {
    Path file = Files.createTempFile("doc", ".xml");
    Files.writeString(file, xml);
    return file;
  }

  private static String runCompare(String... args) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      CompareDocuments.main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return buf.toString();
  }

  @Test
  public void theProgramReportsEqualAndDifferentDocuments() throws Exception
  {
    String a = write("<o a=\"1\"><i>x</i><i>y</i></o>").toString();
    // A file compared with itself yields only the equality message.
    assertEquals("documents are equal", runCompare(a, a).trim());
    String report = runCompare(a, write("<o a=\"1\"><i>x</i><i>z</i><i>w</i></o>").toString());
    // The report marks the first file with a "<<<<<<<" header and names the extra third i as
    // additional node 3.
    assertTrue(report, report.contains("<<<<<<< " + a) && report.contains("Additional node 3"));
    // An attribute difference names the attribute and both values.
    String attr = runCompare(a, write("<o a=\"2\"><i>x</i><i>y</i></o>").toString());
    // An attribute difference is reported by its path, /o/@a, with both quoted values.
    assertTrue(attr, attr.contains("/o/@a") && attr.contains("\"1\"") && attr.contains("\"2\""));
  }

  @Test
  public void eachKindOfDifferenceIsReported() throws Exception
  {
    Document a = DocumentInstanceFactory.create("<o a=\"1\"><i>x</i></o>", false).getDOM();
    // Equal documents give an empty string; the names "a" and "b" only label the two sides.
    assertEquals("", CompareDocuments.compare(a, "a", DocumentInstanceFactory.create("<o a=\"1\"><i>x</i></o>", false).getDOM(), "b"));
    // An attribute value, a text value and an extra child each produce a non-empty report.
    for (String other : new String[] { "<o a=\"2\"><i>x</i></o>", "<o a=\"1\"><i>y</i></o>", "<o a=\"1\"><i>x</i><i/></o>" })
      assertTrue(other, CompareDocuments.compare(a, "a", DocumentInstanceFactory.create(other, false).getDOM(), "b").length() > 0);
    Document spaced = DocumentInstanceFactory.create("<o a=\"1\">\n  <i>x</i>\n</o>", false).getDOM();
    // With false, the indentation text counts as content and the documents differ; with true, it
    // is ignored and they compare equal.
    assertTrue(CompareDocuments.compare(a, "a", spaced, "b", false).length() > 0);
    assertEquals("", CompareDocuments.compare(a, "a", spaced, "b", true));
  }

  @Test
  public void prettyPrintIndentsToStdoutAndToAFile() throws Exception
  {
    Path in = write("<e:Envelope xmlns:e=\"urn:e\"><e:Body b=\"2\" a=\"1\"><sym>RVK</sym></e:Body></e:Envelope>");
    Path out = Files.createTempFile("pretty", ".xml");
    // With an output path, main writes the indented document to that file.
    DocumentPrettyPrinter.main(new String[] { in.toString(), out.toString() });
    String printed = Files.readString(out);
    // Each level is indented by four spaces, and the attributes come out as a before b although
    // the input had b first.
    assertTrue(printed, printed.contains("\n    <e:Body a=\"1\" b=\"2\">\n        <sym>RVK</sym>\n    </e:Body>\n"));

    DocumentPrettyPrinter pp = new DocumentPrettyPrinter("<a><b>t</b></a>");
    // Two spaces per level and no declaration make the output exact enough to compare in full.
    pp.setLevelSpacing(2);
    pp.setXMLDeclaration(false);
    assertEquals("<a>\n  <b>t</b>\n</a>", pp.toString().trim());
    // A CDATA section before an empty element still lets b print as <b/>.
    assertTrue(new DocumentPrettyPrinter("<a><![CDATA[x]]><b/></a>").toString().contains("<b/>"));
  }
}
