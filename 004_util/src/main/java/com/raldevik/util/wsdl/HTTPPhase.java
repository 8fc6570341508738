package com.raldevik.util.wsdl;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Phase extension */
public class  HTTPPhase extends PhaseExtension {
  // The contents of this message.  All MIME-related items are included here as children.
  ArrayList contents = new ArrayList();
  
  /** from the original xml */
  protected HTTPPhase(WSDLReader reader, HTTPOperation httpOp, Element elm) {
    super(reader, httpOp, elm);
    // check for and read the http: and mime: extensions
    for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Children without a namespace (text, comments, unqualified elements) are skipped, and
      // unrecognised namespaced elements are ignored.
      String uri = child.getNamespaceURI();
      if (uri != null) {
        String childName = child.getLocalName();
        HTTPPhaseContent item = null;
        if (uri.equals("http://schemas.xmlsoap.org/wsdl/http/")) {
          if (childName.equals("urlEncoded")) {
            item = new HTTPURLEncoded(reader, this, (Element)child);
          } else if (childName.equals("urlReplacement")) {
            item = new HTTPURLReplacement(reader, this, (Element)child);
          }
        } else if (uri.equals("http://schemas.xmlsoap.org/wsdl/mime/")) {
          if (childName.equals("content")) {
            // Built without a SOAP phase, so a soap:body inside its parts is reported as
            // not-in-soap-phase.
            item = new MimeContent(reader, (Element)child);
          } else if (childName.equals("multipartRelated")) {
            item = new MimeMultiRelated(reader, (Element)child);
          } else if (childName.equals("mimeXml")) {
            item = new MimeXML(reader, (Element)child);
          }
        }
        if (item != null) {
          // Document order is kept; getRuntimeNS looks only at the first item.
          contents.add(item);
        }
      }
    }
  }

  /**
   * A blank phase has no contents, so setPhase has nothing to notify.
   */
  protected HTTPPhase(HTTPOperation httpOp, Phase p) {
    // create a new, blank Phase
    super(httpOp, p);
  }

  /** 
   * Get the HTTP binding for this phase.
   * @return the HTTPBinding containing this phase.
   */
  public HTTPBinding getHTTPBinding() {
    return getHTTPOperation().getHTTPBinding();
  }

  HTTPOperation getHTTPOperation() {
    return (HTTPOperation)owningOpExt;
  }

 /**
  * Get the list of HTTPPhaseContent instances included in this phase.
  */
  public Collection getContents() {
    // Returns the live list, so changes made by callers show up in this phase.
    return contents;
  }

  /**
   * Get the namespace to use for this phase.  Currently always null.
   */
  public String getRuntimeNS() {
    String rval = null;
    if (contents.size() >= 1) {
      HTTPPhaseContent item = (HTTPPhaseContent)contents.get(0);
      if (item instanceof MimeXML) {
      }
    }
    return rval;
  }

  /**
   * After the Phase (and therefore our Message and contents) are known, let the contents interpret themselves.
   */
  void setPhase(WSDLReader reader, Phase phase) {
    // The superclass records the phase first, so each item's ownerPhaseSet can resolve parts
    // against its message.
    super.setPhase(reader, phase);
    // Now it's safe to call ownerPhaseSet();
    for (int i = 0; i < contents.size(); i++) {
      HTTPPhaseContent item = (HTTPPhaseContent)contents.get(i);
      item.ownerPhaseSet(reader, phase);
    }
  }
}
