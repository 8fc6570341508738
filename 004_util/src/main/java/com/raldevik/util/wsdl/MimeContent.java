/*
 * Stores the part and type attributes of a mime:content element as the strings XMLUtil.getTextAttr
 * returns. They are never resolved against the message, so ownerPhaseSet has nothing to do.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.readers.XMLUtil;

import org.w3c.dom.Element;

/**
 * Handle MIME content elements -- mime:content.
 */
public class MimeContent implements HTTPPhaseContent {
  private String part; // part attr
  private String type; // type attr
  
  MimeContent(WSDLReader reader, Element elm) {
    part = XMLUtil.getTextAttr(elm, "part");
    type = XMLUtil.getTextAttr(elm, "type");
  }

  public String getPart() {
    return part;
  }

  public String getType() {
    return type;
  }

  public String getElementName() {
    return "mime:content";
  }
  
  public void ownerPhaseSet(WSDLReader reader, Phase phase) {
  }
}
