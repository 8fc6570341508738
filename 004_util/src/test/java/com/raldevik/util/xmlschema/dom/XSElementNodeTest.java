/*
 * Parses a small schema from a string, types an instance document against it, and walks the
 * resulting node tree. Each node is checked for its declaration, its parsed legal value or illegal
 * flag, and its XPath expression under two option settings.
 */
package com.raldevik.util.xmlschema.dom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSSchemaFactory;
import java.io.StringReader;
import java.util.Date;
import org.junit.Test;
import org.xml.sax.InputSource;

/** An instance document typed against its schema. */
public class XSElementNodeTest
{
  /**
   * Because when may occur twice, the instance can hold one valid and one invalid occurrence side
   * by side.
   */
  static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t' xmlns:t='urn:t'"
      + " elementFormDefault='qualified'><xs:element name='doc'><xs:complexType><xs:sequence>"
      + "<xs:element name='when' type='xs:date' maxOccurs='2'/><xs:element name='wait' type='xs:duration'/>"
      + "<xs:element name='data' type='xs:base64Binary'/></xs:sequence><xs:attribute name='n' type='xs:int'/>"
      + "</xs:complexType></xs:element></xs:schema>";

  @Test
  public void nodesCarryTheirDeclarationsTypesAndLegalValues() throws Exception
  {
    XSSchema schema = XSSchemaFactory.load(new InputSource(new StringReader(XSD)));
    XSElementNode doc = XSElementNode.getDocumentElementNode(schema, DocumentInstanceFactory.create(
        "<t:doc xmlns:t='urn:t' n='3'><t:when>2014-03-24</t:when><t:when>2014-02-30x</t:when><t:wait>P1DT2H</t:wait>"
        + "<t:data>aGk=</t:data></t:doc>", false).getDOM(), null);
    assertEquals(new QName("urn:t", "doc"), doc.getDeclaration().getName());
    // No attributeFormDefault is set, so n stays unqualified and is looked up with a null
    // namespace.
    assertEquals(Integer.valueOf(3), doc.getAttribute(new QName(null, "n")).getLegalValue());

    XSElementNode when = doc.getFirstChild();
    assertTrue(when.getLegalValue() instanceof Date);
    // The test expects the second when text to fail date typing, so the node is flagged illegal.
    assertTrue(when.getNextSibling().isIllegalValue());
    // Two sibling steps pass both when occurrences to reach wait.
    XSElementNode wait = when.getNextSibling().getNextSibling();
    assertFalse(wait.isIllegalValue());
    assertTrue(wait.getLegalValue() instanceof XSDuration);
    XSDurationParser fraction = new XSDurationParser("PT1.5S");
    fraction.parse();
    // From 1.5 seconds, the fraction 0.5 is expected as a 500 millisecond offset.
    assertEquals(500, fraction.getDuration().getMillisecondOffset());
    // A base64Binary element's legal value is a byte array.
    assertArrayEquals("hi".getBytes(), (byte[]) wait.getNextSibling().getLegalValue());

    XPathExpressionOptions options = new XPathExpressionOptions();
    // With default options each step carries a caret prefix; with SOAP encoding support off, the
    // path has none.
    assertEquals("/^t:doc/^t:when", when.getXPathExpression(options));
    options.setSoapEncodingSupported(false);
    assertEquals("/t:doc/t:data", wait.getNextSibling().getXPathExpression(options));
  }
}
