/*
 * Holds a WSDL message as an ordered list of Part objects, built from its wsdl:part children in
 * document order. Parts can be looked up by name, and two messages can be compared part by part.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xml.QName;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Message extends QNamedWSDLElement {
  private ArrayList parts = new ArrayList();

  /*package*/
  Message(WSDLReader reader, Element message) {
    super(reader, message);
    // get the parts
    for (Node child = message.getFirstChild(); child != null; child = child.getNextSibling()) {
      String uri = child.getNamespaceURI();
      if (uri != null && uri.equals("http://schemas.xmlsoap.org/wsdl/")) {
        if (child.getLocalName().equals("part")) {
          Part part = new Part(reader, this, (Element)child);
          parts.add(part);
        }
      }
    }
    // The list is not changed after construction, so spare capacity is released.
    parts.trimToSize();
  }

  /** constructor for message created programmatically */
  /*package*/
  Message(QName name) {
    // A message built this way has no parts until some are added elsewhere.
    super(name);
  }

  public void resolve(WSDLReader reader, Element node) {
  }

  public Collection getParts() {
    return parts;
  }

  public Part getPart(String name) {
    for (int i = 0; i < parts.size(); i++) {
      Part p = (Part)parts.get(i);
      // Returns the first part with this name, so a duplicate name later in the list is never
      // found. A null name throws.
      if (name.equals(p.getName()))
        return p;
    }
    return null; // part not found
  }

  /**
   * Compares parts by position: [a, b] and [b, a] differ even if they hold the same parts.
   */
  boolean sameAs(Message other) {
    if (this.parts.size() != other.parts.size()) {
      return false;
    }
    for (int i = 0; i < this.parts.size(); i++) {
      Part p1 = (Part)this.parts.get(i);
      Part p2 = (Part)other.parts.get(i);
      if (! p1.sameAs(p2)) {
        return false;
      }
    }
    return true;
  }
}
