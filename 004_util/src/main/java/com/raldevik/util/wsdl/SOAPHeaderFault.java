/*
 * Represents a headerfault element inside a SOAP header, keeping a reference to that header
 * alongside what its superclass constructor reads from the element.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class SOAPHeaderFault extends SOAPHeaderFaultImpl {
  SOAPHeader owningSOAPHeader;

  SOAPHeaderFault(WSDLReader reader, SOAPPhase phase, SOAPHeader header, Element elm) {
    super(reader, phase, elm);
    owningSOAPHeader = header;
  }

  public SOAPHeader getSOAPHeader() {
    return owningSOAPHeader;
  }
}
