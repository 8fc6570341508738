/*
 * Checks SOAP fault handling in both versions: SOAPDom builds envelope, header, body and fault as
 * DOM, SOAPCreator writes them as text, and SOAPFaultGrok reads a fault back. Text is parsed again
 * through DocumentInstanceFactory before reading, so each fault is checked as a fresh document.
 * The assertions also show how fault codes map between the two versions.
 */
package com.raldevik.util.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.utils.XMLUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPTest
{
  @Test
  public void faultsAreWrittenAndReadBackInBothVersions() throws Exception
  {
    for (SOAPDom soap : new SOAPDom[] { SOAPDom.SOAP1_1, SOAPDom.SOAP1_2 })
    {
      Document doc = DocumentInstanceFactory.newDocument();
      Element env = soap.createEnvelope(doc);
      soap.createHeader(env);
      Element body = soap.createBody(env);
      // The arguments are code, fault string, actor and a null last argument; SOAP 1.2 reads the
      // code Server back as Receiver, and the code's namespace is always the envelope namespace of
      // the version used.
      soap.createFault(body, "Server", "it broke", "urn:actor", null);
      assertTrue(SOAPFaultGrok.isSOAPFault(doc));
      SOAPFaultGrok fault = SOAPFaultGrok.createIfFault(doc);
      assertEquals("it broke", fault.getString());
      assertEquals("urn:actor", fault.getActor());
      assertEquals(soap == SOAPDom.SOAP1_1 ? "Server" : "Receiver", fault.getCode().getLocalname());
      assertEquals(soap.getEnvelopeNS(), fault.getCode().getNamespace());
      assertEquals(soap.getEnvelopeNS(), doc.getDocumentElement().getNamespaceURI());
    }
  }

  @Test
  public void aThrowableBecomesAFaultWithDetail() throws Exception
  {
    Document doc = DocumentInstanceFactory.newDocument();
    Element body = SOAPDom.SOAP1_1.createBody(SOAPDom.SOAP1_1.createEnvelope(doc));
    // The throwable's message ends up in the fault detail, while the fault string stays the given
    // text.
    SOAPDom.SOAP1_1.createFaultFromThrowable(body, "Client", "bad input", null, new IllegalStateException("boom"));
    SOAPFaultGrok fault = SOAPFaultGrok.createIfFault(doc);
    assertEquals("bad input", fault.getString());
    assertTrue(XMLUtils.getNodeString(fault.getDetail()).contains("boom"));
    // A document without a fault gives null instead of a reader.
    assertNull(SOAPFaultGrok.createIfFault(DocumentInstanceFactory.create("<a/>", false).getDOM()));
  }

  @Test
  public void theCreatorWritesTheEnvelopeAsText() throws Exception
  {
    SOAPCreator out = new SOAPCreator(SOAPCreator.SOAP1_1, false);
    out.beginEnvelope();
    out.beginBody();
    // The code has no namespace; endAllElements then closes body and envelope so the text parses.
    out.soapFault(new QName(null, "Server"), "it broke", null);
    out.endAllElements();
    Document doc = DocumentInstanceFactory.create(out.toString(), false).getDOM();
    assertEquals("it broke", SOAPFaultGrok.createIfFault(doc).getString());

    // A fault with an application code and a detail survives a text round trip, in both versions.
    for (SOAPCreator.Version version : new SOAPCreator.Version[] { SOAPCreator.SOAP1_1, SOAPCreator.SOAP1_2 })
    {
      SOAPCreator creator = new SOAPCreator(version, false);
      creator.beginEnvelope();
      creator.beginBody();
      // The detail stays open, so the d element written next lands inside it; the application code
      // urn:app Bad reads back as Bad in 1.1 and as Receiver.Bad in 1.2.
      creator.beginSoapFaultDetail(new QName("urn:app", "Bad"), "it broke", null);
      creator.beginElement("d", "urn:d");
      creator.writeText("x");
      creator.endAllElements();
      SOAPFaultGrok fault = SOAPFaultGrok.createIfFault(DocumentInstanceFactory.create(creator.toString(), false).getDOM());
      // The reader's toString is XML that parses again into a fault with the same string and
      // detail.
      SOAPFaultGrok again = SOAPFaultGrok.createIfFault(DocumentInstanceFactory.create(fault.toString(), false).getDOM());
      assertEquals("it broke", again.getString());
      assertEquals("x", again.getDetail().getElementsByTagNameNS("urn:d", "d").item(0).getTextContent());
      assertEquals(version == SOAPCreator.SOAP1_1 ? "Bad" : "Receiver.Bad", fault.getCode().getLocalname());
    }
  }
}
