/*
 * Reads a SOAP header element and collects its headerfault children in the given namespace as
 * SOAPHeaderFault objects, each pointing back at this header; the superclass constructor runs
 * first on the same element.
 */
package com.raldevik.util.wsdl;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SOAPHeader extends SOAPHeaderFaultImpl {
  private ArrayList headerFaults;
  private SOAPPhase owningSoapPhase;

  SOAPHeader(WSDLReader reader, SOAPPhase phase, Element elm, String ns) {
    super(reader, phase, elm);
    owningSoapPhase = phase;
    for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling()) {
      String uri = child.getNamespaceURI();

      // Text and other nodes without a namespace fail the null check; only direct children are
      // examined.
      if (uri != null && uri.equals(ns) && child.getLocalName().equals("headerfault")) {
        if (headerFaults == null) {
          headerFaults = new ArrayList();
        }
        headerFaults.add(new SOAPHeaderFault(reader, phase, this, (Element) child));
      }
    }
  }

  public SOAPPhase getSOAPPhase() {
    return owningSoapPhase;
  }

  public Collection getSOAPHeaderFaults() {
    // A new empty list is returned when there are no header faults, so additions to it never reach
    // this header.
    return headerFaults == null ? (Collection) new ArrayList() : headerFaults;
  }
}
