/*
 * Status part of a REST phase; its getName label is the text RESTPhase puts into duplicate-parts
 * errors.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

public class RESTStatusPart extends RESTPart {
  RESTStatusPart(WSDLReader reader, RESTPhase phase, Element elm) {
    super(reader, phase, elm, true);
  }

  public String getName() {
    return "REST status";
  }

  int phasesAllowed() {
    return 2;
  }
}
