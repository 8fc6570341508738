/*
 * Stands for an http:urlEncoded child of an HTTP phase; no data is read from it, and ownerPhaseSet
 * does nothing.
 */
package com.raldevik.util.wsdl;

import org.w3c.dom.Element;

/**
 * Handle http:urlEncoded elements.
 */
public class HTTPURLEncoded implements HTTPPhaseContent {
  HTTPURLEncoded(WSDLReader reader, HTTPPhase phase, Element elm) {
  }

  public String getElementName() {
    return "http:urlEncoded";
  }

  public void ownerPhaseSet(WSDLReader reader, Phase phase) {
  }
}
