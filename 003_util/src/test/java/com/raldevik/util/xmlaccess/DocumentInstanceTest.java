/*
 * Checks that DocumentInstanceFactory builds the same document whichever way it parses, and that
 * its errors carry line and column numbers. The complete scanner mode (DEFAULT) and the
 * incremental mode (AP_INCREMENTAL) are each serialised with one identity transformer and compared
 * against FAST_XERCES. An incremental document reports a parse error only when navigation reaches
 * the broken part. The pull cursor over a stream must give the same event string as a cursor over
 * a Xerces DOM. The parse helper encodes its text as ISO-8859-1, which is the encoding the
 * declaration in XML names.
 */
package com.raldevik.util.xmlaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import com.raldevik.util.xmlaccess.scanner.IncrementalDOMException;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Parsing through the scanner and through Xerces, and the XML cursor. */
public class DocumentInstanceTest
{
  /**
   * Covers a declared encoding, a prolog comment, default and prefixed namespaces, a prefixed
   * attribute, an entity, a non-ASCII character, CDATA and an inner comment, so each construct is
   * compared across the parsers.
   */
  static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<!-- prolog -->\n"
      + "<a xmlns=\"urn:d\" xmlns:p=\"urn:p\" p:x=\"1\"><p:b>t&amp;\u00e9xt<![CDATA[<raw>]]></p:b><!--c--><c>tail</c></a>";

  static DocumentInstance parse(String xml, ParserFeatures features) throws Exception
  {
    // Encoding as ISO-8859-1 turns the accented character into the single byte the declaration
    // promises, so all parsers decode the same text.
    return DocumentInstanceFactory.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), false, features);
  }

  @Test
  public void scannerDocumentsSerialiseAsXercesDocumentsDo() throws Exception
  {
    IdentityTransformer identity = XSLTFactory.newIdentityTransformer();
    DocumentInstance xerces = parse(XML, ParserFeatures.FAST_XERCES);
    // The Xerces serialisation is the reference text that every scanner mode in the loop must
    // match exactly.
    String expected = identity.transformToString(xerces.getDOM());
    for (ParserFeatures features : new ParserFeatures[] { ParserFeatures.DEFAULT, ParserFeatures.AP_INCREMENTAL })
    {
      DocumentInstance doc = parse(XML, features);
      assertEquals("ISO-8859-1", doc.getEncoding());
      assertEquals(expected, identity.transformToString(doc.getDOM()));
    }
    assertEquals("ISO-8859-1", xerces.getEncoding());
  }

  @Test
  public void aTruncatedDocumentGivesItsLineAndColumn() throws Exception
  {
    String truncated = "<a>\n<b>x</b>\n<c>";
    try
    {
      parse(truncated, ParserFeatures.DEFAULT);
      fail("no error");
    }
    catch (SAXException e)
    {
      assertEquals(3, DocumentInstanceFactory.getLineNumber(e));
      assertTrue(DocumentInstanceFactory.getColumnNumber(e) > 0);
    }
    // The incremental document reads up to the error only when navigation gets there.
    Element root = parse(truncated, ParserFeatures.AP_INCREMENTAL).getDOM().getDocumentElement();
    // The root's first child is the newline text, and its next sibling is <b>, whose text is "x";
    // reaching it needs no input past the error.
    assertEquals("x", root.getFirstChild().getNextSibling().getTextContent());
    try
    {
      // Finding the last child needs the end of <a>, which the input never has, so the scan
      // reaches the truncation and throws, with the SAXException as its cause.
      root.getLastChild();
      fail("no error");
    }
    catch (IncrementalDOMException e)
    {
      assertEquals(3, DocumentInstanceFactory.getLineNumber((SAXException) e.getCause()));
    }
  }

  private static String events(XmlCursor cursor) throws Exception
  {
    StringBuilder events = new StringBuilder();
    // Each event becomes "code@depth", followed by the name and namespace bindings for a start
    // element or by the bracketed value for text; the loop stops at XML_END_DOCUMENT.
    for (int event; (event = cursor.getNextEvent()) != XmlCursor.XML_END_DOCUMENT;)
    {
      events.append(event).append('@').append(cursor.getDepth());
      if (event == XmlCursor.XML_START_ELEMENT)
        events.append(cursor.getName()).append(cursor.getAllNamespaces(cursor.getDepth()));
      if (event == XmlCursor.XML_CHARACTERS)
        events.append('[').append(cursor.getValue()).append(']');
      events.append(' ');
    }
    return events.toString();
  }

  @Test
  public void theCursorGivesTheEventsADomProviderGives() throws Exception
  {
    // A comment before the root and one inside the text are skipped by both cursors.
    String xml = "<!--c--><a xmlns=\"urn:d\" xmlns:p=\"urn:p\"><p:b>t&amp;<!--k-->x<![CDATA[<raw>]]></p:b><c>tail</c></a>";
    String pulled = events(DocumentInstanceFactory.createXmlCursor(new InputSource(new StringReader(xml)), ParserFeatures.DEFAULT));
    // Equal strings show that the streaming cursor and the cursor over a Xerces DOM yield the same
    // events, depths and bindings.
    assertEquals(events(new XmlCursor(new DomProvider(parse(xml, ParserFeatures.FAST_XERCES).getDOM()))), pulled);
    // Worked: start events for a at depth 2 and p:b at depth 3 each show both bindings, and then
    // one text event at depth 3 holds t&x<raw>, with the entity expanded, the comment dropped and
    // the CDATA merged in.
    assertTrue(pulled, pulled.startsWith("1@1 2@2a{null=urn:d, p=urn:p} 2@3p:b{null=urn:d, p=urn:p} 3@3[t&x<raw>]"));
  }
}
