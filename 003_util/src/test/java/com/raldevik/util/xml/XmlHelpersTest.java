/*
 * Parses small documents with DocumentInstanceFactory and checks helpers against them. One test
 * covers DOM lookups, QName prefix resolution against an element, XMLUtils namespace lookup, and a
 * node XPath that DOM.getNodeIterator follows back to the same node. The others check XMLCreator
 * text and SerialNumberHelper fingerprints.
 */
package com.raldevik.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceMap;
import com.raldevik.util.xmlaccess.utils.XMLUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** DOM, QName and namespace helpers, XMLCreator and message fingerprints. */
public class XmlHelpersTest
{
  private static Element parse(String xml) throws Exception
  {
    return DocumentInstanceFactory.create(xml, false).getDOM().getDocumentElement();
  }

  @Test
  public void domLooksUpElementsAttributesAndNames() throws Exception
  {
    // Two p:x children around a y give the index, sibling and count checks something to tell
    // apart.
    Element root = parse("<r xmlns:p='urn:p' a='1'><p:x n='5'>t</p:x><y/><p:x/></r>");
    // getChild returns the first p:x, the one with n='5'.
    Element x = (Element) DOM.getChild(root, "urn:p", "x");
    assertEquals("5", DOM.getAttr(x, null, "n"));
    assertEquals(5, DOM.getIntAttr(x, null, "n"));
    // A missing attribute gives null, not an empty string.
    assertNull(DOM.getAttr(root, null, "missing"));
    assertEquals(2, DOM.getChildElements(root, "urn:p").size());
    // getNextElement moves to the following sibling element, the y.
    assertEquals("y", DOM.getNextElement(x).getNodeName());

    // The prefix p is resolved through the bindings in scope at root, and equality compares only
    // namespace and local name.
    QName name = new QName("p:x", root);
    assertEquals("urn:p", name.getNamespace());
    assertEquals("x", name.getLocalname());
    assertEquals(new QName("urn:p", "x"), name);
    try
    {
      // An unbound prefix throws UnknownNamespaceException carrying that prefix.
      new QName("q:x", root);
      throw new AssertionError("unbound prefix accepted");
    }
    catch (QName.UnknownNamespaceException e)
    {
      assertEquals("q", e.getPrefix());
    }

    assertEquals("urn:p", XMLUtils.getNamespaceForNode(x, "p"));
    assertNull(XMLUtils.getNamespaceForNode(x, "q"));
    Element second = (Element) DOM.getChildElements(root, "urn:p").get(1);
    String path = XMLUtils.getXPathForNode(second);
    // The second p:x gets the positional predicate [2]; evaluating the path with p bound gives
    // that same element back.
    assertTrue(path, path.endsWith("[2]"));
    NamespaceMap ns = new NamespaceMap();
    ns.add("p", "urn:p");
    assertEquals(second, DOM.getNodeIterator(root.getOwnerDocument(), path, ns).nextNode());
  }

  @Test
  public void xmlCreatorWritesNestedElementsWithEscapedText()
  {
    XMLCreator out = new XMLCreator(false, false);
    out.beginElement("a", "urn:a");
    out.addAttr("k", "x\"<y");
    out.beginElementWithPrefix("p", "b");
    out.addNamespaceAttr("p", "urn:p");
    out.writeText("1 < 2 & 3");
    out.endElement();
    out.writeElement("c", "d");
    out.endAllElements();
    // The replacements remove spaces before > and whitespace between tags so only the markup is
    // compared; a value containing a double quote is written in single quotes, and < and & in text
    // are escaped.
    assertEquals("<a xmlns=\"urn:a\" k='x\"&lt;y'><p:b xmlns:p=\"urn:p\">1 &lt; 2 &amp; 3</p:b><c>d</c></a>",
        out.toString().replaceAll(" +>", ">").replaceAll("\\s+", " ").replace("> <", "><").trim());
  }

  @Test
  public void fingerprintsIgnoreOrderButNotChanges() throws Exception
  {
    String fp = SerialNumberHelper.generateFingerprint(parse("<m><a>1</a><b x='1' y='2'>2</b></m>"));
    // Swapping children and attributes keeps the fingerprint; changing a text from 2 to 3 gives a
    // different one.
    assertEquals(fp, SerialNumberHelper.generateFingerprint(parse("<m><b y='2' x='1'>2</b><a>1</a></m>")));
    assertFalse(fp.equals(SerialNumberHelper.generateFingerprint(parse("<m><a>1</a><b x='1' y='2'>3</b></m>"))));

    Element message = parse("<m><a>1</a></m>");
    // setSerialNumber adds the AP_SERIAL_NUMBER attribute; isSerialNumberSame holds until the text
    // changes from 1 to 2.
    SerialNumberHelper.setSerialNumber(message);
    assertTrue(message.hasAttribute(SerialNumberHelper.AP_SERIAL_NUMBER));
    assertTrue(SerialNumberHelper.isSerialNumberSame(message));
    message.getFirstChild().setTextContent("2");
    assertFalse(SerialNumberHelper.isSerialNumberSame(message));
  }
}
