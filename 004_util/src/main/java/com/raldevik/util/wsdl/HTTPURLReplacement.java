/*
 * Stands for an http:urlReplacement child of an HTTP phase; no data is read from it, and
 * ownerPhaseSet has nothing to resolve.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

/**
 * Handle http:urlReplacement elements.
 */
public class HTTPURLReplacement implements HTTPPhaseContent {
  HTTPURLReplacement(WSDLReader reader, HTTPPhase phase, Element elm) {
  }

  public String getElementName() {
    return "http:urlReplacement";
  }

  public void ownerPhaseSet(WSDLReader reader, Phase phase) {
  }
}
