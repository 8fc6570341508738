package com.raldevik.util.wsdl;

/**
 * Interface that defines the behavior for a phase content item.  These items represent HTTP and MIME elements
 * which are not SOAP-specific.
 * For example: mime:content, mime:mimeXml, mime:multipartRelated.
 */
public interface HTTPPhaseContent {
  /**
   * Get the element name of this WSDL extension.
   */
  public String getElementName();
  /**
   * Indication that the owner phase is known, and can be used to resolve references
   * to parts.
   */
  public void ownerPhaseSet(WSDLReader reader, Phase phase);
}
