/*
 * Represents a mime:multipartRelated element as an ordered list of MimePart children, read from
 * mime:part elements. The constructor that takes a SOAPPhase records it so MimePart can build a
 * SOAPBody from a soap:body child. getSOAPBody takes the body from the first part only, and
 * ownerPhaseSet passes phase resolution down to every part in order.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * MIME multipart/related parts are represented with this class.
 */
public class MimeMultiRelated implements HTTPPhaseContent {
  /**
   * Null when the phase-less constructor is used, as for nesting inside a MimePart or an HTTP
   * phase.
   */
  private SOAPPhase soapPhase;  // The SOAP phase that contains this MimeMultiRelated item.
  private ArrayList parts = new ArrayList();  // The list of MimeParts

  MimeMultiRelated(WSDLReader reader, SOAPPhase phase, Element elm) {
    soapPhase = phase;
    readXML(reader, elm);
  }

  MimeMultiRelated(WSDLReader reader, Element elm) {
    readXML(reader, elm);
  }

  /**
   * Only mime:part children in the MIME namespace are kept; other children are skipped.
   */
  private void readXML(WSDLReader reader, Element elm) {
    for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling()) {
      String uri = child.getNamespaceURI();
      if (uri != null && uri.equals("http://schemas.xmlsoap.org/wsdl/mime/")) {
        if (child.getLocalName().equals("part")) {
          parts.add(new MimePart(reader, this, (Element)child));
        }
      }
    }
  }

  public SOAPPhase getSOAPPhase() {
    return soapPhase;
  }
  
  public Collection getMimeParts() {
    return parts;
  }

  /**
   * Get the SOAP Body of this element.
   */
  public SOAPBody getSOAPBody(WSDLReader reader) {
    SOAPBody rval = null;
    if (parts.size() <= 0) {
      // The error messages read soapPhase, so this method expects an object built with the
      // SOAPPhase constructor.
      reader.reportErrorWithID(ErrorList.ERROR, null, null, "no-mime-parts", new Object[]{soapPhase.type.toString(), soapPhase.getSOAPOperation().getOverloadName(), soapPhase.getSOAPOperation().getBinding().getName()});
    } else {
      // Get the first part, which should be a SOAP body.
      MimePart firstPart = (MimePart)parts.get(0);
      // Only the first part is checked; a soap:body in a later part is not used.
      rval = firstPart.getSOAPBody();
      if (rval == null) {
        reader.reportErrorWithID(ErrorList.ERROR, null, null, "no-mime-soapbody", new Object[]{soapPhase.type.toString(), soapPhase.getSOAPOperation().getOverloadName(), soapPhase.getSOAPOperation().getBinding().getName()});
      }
    }
    return rval;
  }
  
  public String getElementName() {
    return "mime:multipartRelated";
  }
  
  /**
   * Runs once the phase's message is known, letting nested contents such as MimeXML resolve their
   * parts.
   */
  public void ownerPhaseSet(WSDLReader reader, Phase phase) {
    for (int i = 0; i < parts.size(); i++) {
      MimePart part = (MimePart)parts.get(i);
      part.ownerPhaseSet(reader, phase);
    }
  }
}
