package com.raldevik.util.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import org.junit.Test;

/** The virtual map of a SOAP message. */
public class VNodeTest
{
  @Test
  public void aSoapMessageMapsToPathsAndBackToXml() throws Exception
  {
    String message = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
        + "<m:getQuote xmlns:m='urn:q'><m:sym kind='ticker'>RVK</m:sym></m:getQuote></soapenv:Body></soapenv:Envelope>";
    VNode envelope = new VNode();
    envelope.buildFromXML(null, DocumentInstanceFactory.create(message, false).getDOM().getDocumentElement());
    VNode sym = envelope.getChildByName("Body").getChildByName("getQuote").getChildByName("sym");
    assertEquals("RVK", sym.getValue());
    assertEquals("/soapenv:Envelope/soapenv:Body/*[local-name(.)='getQuote']/^m:sym", sym.getXPath(null));
    assertEquals("urn:q", sym.getParent().getNamespaceByPrefix("m"));

    StringBuffer xml = new StringBuffer();
    envelope.emitXML("", xml);
    String text = xml.toString();
    assertTrue(text, text.contains("<m:sym") && text.contains("kind=\"ticker\"") && text.contains(">RVK</m:sym>"));
  }
}
