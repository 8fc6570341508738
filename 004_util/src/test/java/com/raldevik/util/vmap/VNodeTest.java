/*
 * Turns one SOAP envelope into VNode trees in two ways. buildFromXML keeps the elements as
 * written. buildMap follows the SOAP-encoded href='#r1' to the multiRef carrying id r1, so the qty
 * leaf gets that element's value. The first tree is then checked for child lookup by local name,
 * its XPath, the parent's prefix bindings, serialisation with emitXML and writing back into a DOM
 * document.
 */
package com.raldevik.util.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import org.junit.Test;
import org.w3c.dom.Document;

/** The virtual map of a SOAP message. */
public class VNodeTest
{
  @Test
  public void aSoapMessageMapsToPathsAndBackToXml() throws Exception
  {
    String message = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
        + "<m:getQuote xmlns:m='urn:q'><m:sym kind='ticker'>RVK</m:sym><m:qty href='#r1'/></m:getQuote>"
        + "<m:multiRef xmlns:m='urn:q' id='r1'>42</m:multiRef></soapenv:Body></soapenv:Envelope>";
    VNode envelope = new VNode();
    // The parent argument is null because the envelope is the root.
    envelope.buildFromXML(null, DocumentInstanceFactory.create(message, false).getDOM().getDocumentElement());
    // Children are found by local name, so the prefixes soapenv and m are not needed here.
    VNode sym = envelope.getChildByName("Body").getChildByName("getQuote").getChildByName("sym");
    assertEquals("RVK", sym.getValue());
    // The expected path uses a different step form at each level: a prefixed name for the envelope
    // parts, a local-name() test for getQuote and the "^" form for the leaf sym.
    assertEquals("/soapenv:Envelope/soapenv:Body/*[local-name(.)='getQuote']/^m:sym", sym.getXPath(null));
    // The prefix m is declared on getQuote, so it is looked up on sym's parent.
    assertEquals("urn:q", sym.getParent().getNamespaceByPrefix("m"));
    // Mapped from the message, a SOAP-encoded reference is followed to the element it names.
    VNode mapped = new VNode();
    mapped.buildMap(null, DocumentInstanceFactory.create(message, false).getDOM().getDocumentElement());
    assertEquals("42", mapped.getChildByName("Body").getChildByName("getQuote").getChildByName("qty").getValue());

    StringBuffer xml = new StringBuffer();
    // The first argument is an empty string. Output is appended to the StringBuffer.
    envelope.emitXML("", xml);
    String text = xml.toString();
    assertTrue(text, text.contains("<m:sym") && text.contains("kind=\"ticker\"") && text.contains(">RVK</m:sym>"));

    // Written back into a document, every leaf keeps its value.
    Document doc = DocumentInstanceFactory.newDocument();
    // The new document is passed both as the owner document and as the node to append to.
    envelope.populateDocument(doc, doc);
    assertEquals("RVK", doc.getElementsByTagNameNS("urn:q", "sym").item(0).getTextContent());
  }
}
