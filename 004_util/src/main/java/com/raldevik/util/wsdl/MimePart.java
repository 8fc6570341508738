package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A MIME part represents a <mime:part> element.  MimePart is used only to store elements and provide accessors
 * to other parts within the class framework.
 */
public class MimePart {
  private MimeMultiRelated multiRelated; // The containing multiRelated object.
  private ArrayList contents = new ArrayList(); // The list of phase contents (usually MIME objects)
  private SOAPBody soapBody; // The soapBody object (for the <soap:body> element).
  
  MimePart(WSDLReader reader, MimeMultiRelated multi, Element elm) {
    multiRelated = multi;
    // Children without a namespace are skipped, and unknown MIME elements are ignored.
    for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling()) {
      String uri = child.getNamespaceURI();
      if (uri != null) {
        if (uri.equals("http://schemas.xmlsoap.org/wsdl/mime/")) {
          if (child.getLocalName().equals("content")) {
            contents.add(new MimeContent(reader, (Element)child));
          } else if (child.getLocalName().equals("mimeXml")) {
            contents.add(new MimeXML(reader, (Element)child));
          } else if (child.getLocalName().equals("multipartRelated")) { // mime:multipartRelated
            // A nested multipartRelated has no SOAP phase, so a soap:body inside it is reported as
            // not-in-soap-phase.
            contents.add(new MimeMultiRelated(reader, (Element)child));
          }
        } else if (SOAPBinding.isSOAPBinding(uri) && child.getLocalName().equals("body")) {
          SOAPPhase soapPhase = multi.getSOAPPhase(); 
          if (soapPhase == null) {
            reader.reportErrorWithID(ErrorList.ERROR, child, null, "not-in-soap-phase", null);
          } else {
            soapBody = new SOAPBody(reader, multi.getSOAPPhase(), (Element)child);
          }
        }
      }
    }
  }

  public MimeMultiRelated getMimeMultiRelated() {
    return multiRelated;
  }

 /**
  * Get the list of HTTPPhaseContent instances included in this part.
  */
  public Collection getContents() {
    return contents;
  }

 /**
  * Get the SOAP Body of this element.
  */
  public SOAPBody getSOAPBody() {
    return soapBody;
  }

  /**
   * After the Phase (and therefore our Message and contents) are known, let the contents interpret themselves.
   */
  public void ownerPhaseSet(WSDLReader reader, Phase phase) {
    // Now it's safe to call ownerPhaseSet();
    for (int i = 0; i < contents.size(); i++) {
      // Only contents are notified; soapBody is not handed the phase here.
      HTTPPhaseContent item = (HTTPPhaseContent)contents.get(i);
      item.ownerPhaseSet(reader, phase);
    }
  }
}
