/*
 * Checks DOMCreator over XMLScanner. The complete and the incremental DOM must both serialise
 * exactly as a namespace-aware Xerces DOM of the same bytes. The incremental DOM reads only as far
 * as navigation goes and reports a truncation only when it is reached. The scanner can drop text
 * that is only white space, and PullParser over the scanner merges adjacent text and skips
 * comments. bytes encodes as ISO-8859-1 to match the declaration, and serialize uses the default
 * JAXP identity transformer so that every DOM is compared as text.
 */
package com.raldevik.util.xmlaccess.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.util.xmlaccess.intrinsics.PullParser;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.xerces.parsers.DOMParser;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class DOMCreatorTest
{
  /**
   * Adds a processing instruction, an escaped attribute value and a comment after the root to the
   * constructs being compared.
   */
  static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<!-- prolog --><?pi data?>\n"
      + "<a xmlns=\"urn:d\" xmlns:p=\"urn:p\" p:x=\"1\" y=\"&lt;2\"><p:b>t&amp;\u00e9xt<![CDATA[<raw>]]></p:b><!--c-->"
      + "<c/>tail</a><!-- end -->";

  static InputSource bytes(String xml)
  {
    return new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
  }

  static String serialize(Node doc) throws Exception
  {
    StringWriter out = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }

  @Test
  public void completeAndIncrementalDomsSerialiseAsXercesDoes() throws Exception
  {
    DOMParser parser = new DOMParser();
    // The namespaces feature makes the reference DOM namespace-aware like the scanner's, so the
    // prefixed names serialise alike.
    parser.setFeature("http://xml.org/sax/features/namespaces", true);
    parser.parse(bytes(XML));
    String expected = serialize(parser.getDocument());

    InputSource src = bytes(XML);
    Document complete = new DOMCreator(new XMLScanner(src)).getCompleteDOM();
    // After scanning, the InputSource reports the encoding read from the declaration.
    assertEquals("ISO-8859-1", src.getEncoding());
    assertEquals(expected, serialize(complete));
    // The nodes are the scanner's own NodeImpl, so the equal text above came from the scanner's
    // DOM and not from Xerces.
    assertTrue(complete.getDocumentElement().getFirstChild() instanceof NodeImpl);

    Document incremental = new DOMCreator(new XMLScanner(bytes(XML))).getIncrementalDOM();
    assertEquals(expected, serialize(incremental));

    String external = "<!DOCTYPE a SYSTEM \"none.dtd\"><a>x</a>";
    // A DOCTYPE with a system identifier does not stop the complete DOM from being built; the
    // root's text is still x.
    assertEquals("x", new DOMCreator(new XMLScanner(new InputSource(new StringReader(external)))).getCompleteDOM()
        .getDocumentElement().getTextContent());
  }

  @Test
  public void incrementalDomReadsOnlyWhatNavigationReachesAndReportsLateErrors() throws Exception
  {
    String xml = "<a><b>one</b><c>two</c><d>";
    Document doc = new DOMCreator(new XMLScanner(new InputSource(new StringReader(xml)))).getIncrementalDOM();
    Element root = doc.getDocumentElement();
    // b and c are complete before the input breaks off, so reaching them succeeds.
    assertEquals("one", root.getFirstChild().getTextContent());
    assertEquals("c", root.getFirstChild().getNextSibling().getNodeName());
    try
    {
      // Counting the children needs the end of a, which the input lacks, so the scan reaches the
      // end of input and throws.
      root.getChildNodes().getLength();
      fail("no error for the truncated document");
    }
    catch (IncrementalDOMException e)
    {
      SAXParseException cause = (SAXParseException) e.getCause();
      assertEquals(1, cause.getLineNumber());
      assertTrue(cause.getColumnNumber() > 0);
    }
    // After the error a second count returns the three children already read, b, c and d, instead
    // of throwing again.
    assertEquals(3, root.getChildNodes().getLength());
  }

  @Test
  public void withoutMixedContentWhiteSpaceTextIsDropped() throws Exception
  {
    XMLScanner scanner = new XMLScanner(new InputSource(new StringReader("<a>\n <b> x </b>\n <c>  </c>\n</a>")));
    // The setting is made before DOMCreator reads, so it applies to the whole document.
    scanner.setMixedContent(false);
    // The newline-and-space text between elements and the spaces in c are dropped, while " x " in
    // b is kept because it holds other characters.
    assertEquals("<a><b> x </b><c/></a>", serialize(new DOMCreator(scanner).getCompleteDOM()).replaceFirst("<\\?xml[^>]*>", ""));
  }

  @Test
  public void pullParserMergesTextAndSkipsComments() throws Exception
  {
    PullParser pp = new PullParser(new XMLScanner(bytes(XML)));
    StringBuilder events = new StringBuilder();
    // Event codes are appended with no separators; a start element adds its name, its attribute
    // count and the binding of p.
    for (int e; (e = pp.getNextEvent()) != PullParser.XML_END_DOCUMENT;)
    {
      events.append(e);
      if (e == PullParser.XML_START_ELEMENT)
        events.append('(').append(pp.getName()).append(' ').append(pp.getAllAttrs().getLength())
            .append(' ').append(pp.getNamespace("p")).append(')');
      if (e == PullParser.XML_CHARACTERS)
        events.append('[').append(pp.getValue()).append(']');
    }
    // Worked: a counts 4 attributes, two namespace declarations plus p:x and y; t&éxt and the
    // CDATA arrive as one text event, and the prolog comment, the PI and both other comments give
    // no event.
    assertEquals("12(a 4 urn:p)2(p:b 0 urn:p)3[t&\u00e9xt<raw>]42(c 0 urn:p)43[tail]4", events.toString());
  }
}
