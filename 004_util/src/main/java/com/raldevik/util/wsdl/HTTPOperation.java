package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * HTTP extension for WSDL operations.  Subclass of OperationExtension.
 */
public class HTTPOperation extends OperationExtension {
  /**
   * Stays null when there is no http:operation child or it has no location attribute.
   */
  private String location; // resource location
  private String m_verb; // HTTP verb of this operation

  /** From the original xml */
  HTTPOperation(WSDLReader reader, HTTPBinding owningHttpBinding, Node elm) {
    super(owningHttpBinding);
    read(reader, (Element)elm);
  }

  // Create a new, "blank" HTTPOperation, i.e. one that does not exist in XML.
  HTTPOperation(WSDLReader reader, HTTPBinding owningHttpBinding, Operation op) {
    super(owningHttpBinding, op);
    // Blank operations take the binding default; without one the error is reported and the
    // placeholder UNKNOWN is used, so the verb is never null here.
    m_verb = ((HTTPBinding)owningBindingExt).getVerbDefault();
    if (m_verb == null) {
      reader.reportErrorWithID(ErrorList.ERROR, null, null, "no-verb-attribute", new Object[]{name,getBinding().getName()});
      m_verb = "UNKNOWN";
    }
  }

  protected PhaseExtension newPhaseExt(Phase p) {
    return new HTTPPhase(this, p);
  }

  /** 
   * From the original xml.
   * @param elm the DOM phase element.
   */
  protected PhaseExtension newPhaseExt(WSDLReader reader, Element elm) {
    return new HTTPPhase(reader, this, elm);
  }

  /*
      from xml
  */
  protected void read(WSDLReader reader, Element elm) {
    super.read(reader, elm);
    // check for and read the http:operation extension
    for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling()) {
      String uri = child.getNamespaceURI();
      // Only http:operation children are read; if several are present, the last one's attributes
      // win.
      if (uri != null && uri.equals("http://schemas.xmlsoap.org/wsdl/http/")) {
        if (child.getLocalName().equals("operation")) {
          // so we found it
          Element httpOpElm = (Element)child;
          location = XMLUtil.getTextAttr(httpOpElm, "location");
          if (location == null) {
            reader.reportErrorWithID(ErrorList.ERROR, elm, null, "no-http-op-location", new Object[]{name,getBinding().getName()});
          }
          // Verb precedence: the operation's own verb, then the binding's verbDefault (or its
          // verb), then UNKNOWN.
          m_verb = XMLUtil.getTextAttr(httpOpElm, "verb");
          if (m_verb == null) {
            m_verb = ((HTTPBinding)owningBindingExt).getVerbDefault();
          }
          if (m_verb == null) {
            reader.reportErrorWithID(ErrorList.ERROR, elm, null, "no-verb-attribute", new Object[]{name,getBinding().getName()});
            m_verb = "UNKNOWN";
          }
        }
      }
    }
    // read the phases
    readPhases(reader, elm);
  }

  /** 
   * Get the HTTP Binding for this HTTPOperation.
   * @return containing HTTPBinding.
   */
  public HTTPBinding getHTTPBinding() {
    return (HTTPBinding)owningBindingExt;
  }

  public String getLocation() {
    return location;
  }

  /**
   * Null only for an operation read from XML with no http:operation child.
   */
  public String getVerb() {
    return m_verb;
  }

  /**
   * Allow HTTP operations to modify the location.  HTTP operations have the <code>location</code> attribute that is
   * to be added to the location provided by the HTTP port.
   */
  public String modifyLocation(String baseLocation) {
    return location == null ? baseLocation : baseLocation+location;
  }

  /** 
   * Get the HTTP input phase.
   */
  public HTTPPhase getInputPhase() {
    // Returns the first INPUT phase, or null if there is none; getOutputPhase works the same way
    // for OUTPUT.
    for (int i = 0; i < phases.size(); i++) {
      HTTPPhase phase = (HTTPPhase)phases.get(i);
      if (phase.getPhase().getType() == Phase.Type.INPUT)
        return phase;
    }
    return null;
  }

  /** 
   * Get the HTTP output phase.
   */
  public HTTPPhase getOutputPhase() {
    for (int i = 0; i < phases.size(); i++) {
      HTTPPhase phase = (HTTPPhase)phases.get(i);
      if (phase.getPhase().getType() == Phase.Type.OUTPUT)
        return phase;
    }
    return null;
  }
}
