package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Handle MIME XML elements -- mime:mimeXml.
 */
public class MimeXML implements HTTPPhaseContent {
  private Part part; // part 
  private String partName; // part name
  private Element elm; // element representing the mimeXml element
  
  MimeXML(WSDLReader reader, Element elm) {
    // Get the part name.  If no name is present, we'll know we need to get this part later, and we'll check
    // the message to see if there is one part.
    partName = XMLUtil.getTextAttr(elm, "part");
    this.elm = elm;
  }

  public void ownerPhaseSet(WSDLReader reader, Phase phase) {
    Message msg = phase.getMessage();
    // An empty part attribute counts as absent.
    if (partName == null || partName.length() == 0) {
      // Part name was not specified.  If the message has exactly one part, use it.  If not, this is an error.
      Collection parts = msg.getParts();
      // Zero parts or several parts is an error and leaves part null.
      if (parts.size() != 1) {
        reader.reportErrorWithID(ErrorList.ERROR, elm, null, "mimeXml-not-one-part", new Object[]{msg.getName()});
      } else {
        part = (Part)parts.iterator().next(); // Get the single element in the set
      }
    } else {
      part = msg.getPart(partName);
      if (part == null) {
        reader.reportErrorWithID(ErrorList.ERROR, elm, null, "mimeXml-unknown-part", new Object[]{partName, msg.getName() });
      }
    }
    // Cleared even when resolution failed; a later call would resolve again but report errors
    // without an element.
    elm = null; // After we're done resolving these parts, we can release our reference to the document.
  }
  
  /**
   * Null until ownerPhaseSet resolves it, and after a failed resolution.
   */
  public Part getPart() {
    return part;
  }

  public String getElementName() {
    return "mime:mimeXml";
  }
}
