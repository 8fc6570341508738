/*
 * Iterates the element children of an in-memory DOM element, skipping text, comments and other
 * non-element nodes. nextNode always points at the sibling after the current child, so findNext
 * picks up from there. consume and the skip methods set current to null so the next lookup moves
 * forward. Because the tree is already in memory, complete does nothing and createChild simply
 * wraps the current child.
 */
package com.raldevik.util.soa.utils;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DomProvider;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DOMChildIterator extends ChildIterator implements PrefixResolver {

  private Element top;
  /**
   * Null means no child is selected, either because none has been read yet or because it was
   * consumed or none remain.
   */
  private Element current;
  private Node nextNode;

  private PrefixResolver parentResolver;

  DOMChildIterator(Element elm) {
    // topElement is always an element, so super ctor ok in any case

    super(DomProvider.getAttributes(elm));

    this.top = elm;
    this.nextNode = elm.getFirstChild();
  }

  private void getCurrentChild()
    throws IOException, SAXException
  {
    if(this.current == null) {
      this.findNext();
    }
  }

  // ChildIterator's
  public void complete()
    throws IOException, SAXException
  {
  }

  public ChildIterator createChild() {
    this.checkElement();
    // Nothing has to be drained first, since DOM siblings stay reachable however the child is
    // used.
    return new DOMChildIterator(this.current);
  }

  // ElementContext interface
  public Element getElement(Document owner) {
    this.checkElement();
    Element retval = this.current;
    // The live node is returned when the owner document matches; otherwise it is imported into
    // owner.
    if (this.current.getOwnerDocument() != owner) {
      retval = (Element) XMLUtils.importNode(retval, owner);
    }
    return retval;
  }

  public Document getDefaultDocument() {
    return this.top.getOwnerDocument();
  }

  public QName getChild()
    throws IOException, SAXException
  {
    this.getCurrentChild();
    // Returns null once no element children remain.
    return this.current == null ? null : Utilities.createQName(this.current);
  }

  public String getText() {
    this.checkElement();
    return XMLUtils.getNodeString(this.current);
  }

  public Object getData(SOAPropertyDescriptor desc, PropertyDataHolder dh)
          throws IOException, SAXException {

    // Reads the text of the current child and resolves it through the QName resolver.
    return dh.setFromStringRepresentation(desc, this.getText(),
      this.getQNameResolver(desc.isAttr()));
  }

  public String getAttrValue(String ns, String local) {
    this.checkElement();
    Attr attr = this.current.getAttributeNodeNS(ns, local);
    // Gives null for a missing attribute.
    return attr == null ? null : attr.getValue();
  }

  public void consume() {
    this.current = null;
  }

  /**
   * Moves to next element node; if there is none, current stays null.
   */
  private void findNext() {
    // Example: for the children text, a, comment, b, the first call selects a and leaves nextNode
    // on the comment; after consume, the next call skips the comment and selects b, leaving
    // nextNode null.
    while(this.nextNode != null) {
      if(this.nextNode.getNodeType() == Node.ELEMENT_NODE) {
        this.current = (Element) this.nextNode;
        this.nextNode = this.current.getNextSibling();
        break;
      }

      this.nextNode = this.nextNode.getNextSibling();
    }
  }

  // ElementContext interface
  public QName getParent() {
    return Utilities.createQName(this.top);
  }

  /**
   * Drops dbPKRef children until it reaches another element or runs out, in which case current
   * stays null.
   */
  public void skipSDIFields() {
    while (true) {
      if (this.current == null) {
        this.findNext();
      }

      if ((this.current != null) && (this.isSDIfield(this.current))) {
        this.current = null;
      }
      else {
        break;
      }
    }
  }

  public void skipPersistenceFields() {
    while (true) {
      if (this.current == null) {
        this.findNext();
      }

      // Drops both dbPK and dbPKRef children.
      if ((this.current != null) && (this.isPersistenceField(this.current))) {
        this.current = null;
      }
      else {
        break;
      }
    }
  }


  public String getNamespaceForPrefix(String prefix) {
    this.checkElement();
    return XMLUtils.getNamespaceForNode(this.current, prefix);
  }

  public String getNamespaceForPrefixForParent(String prefix) {
    return  XMLUtils.getNamespaceForNode(this.top, prefix);
  }

  public Iterator getMappings() {
    this.checkElement();
    return XMLUtils.getNamespacesForElement(this.current).getMappings();
  }

  protected Element getCurrent() {
    // Wraps the checked exceptions from getCurrentChild in the unchecked DeserializationException.
    try {
      this.getCurrentChild();
    }
    catch (Exception ex) {
      // shouldn't happen
      throw new DeserializationException(ex.getMessage(), ex);
    }

    return this.current;
  }

  private boolean isSDIfield(Element elm) {
    String name = elm.getLocalName();
    if (name == null) {
      // getLocalName is null for nodes created without namespace support, so the node name is used
      // instead.
      name = elm.getNodeName();
    }

    return "dbPKRef".equals(name);
  }

  private boolean isPersistenceField(Element elm) {
    String name = elm.getLocalName();

    if (name == null) {
      name = elm.getNodeName();
    }

    if ("dbPKRef".equals(name)) {
      return true;
    }

    return "dbPK".equals(name);
  }

  private void checkElement() {
    if (this.current == null) {
      throw new IllegalStateException("No current element");
    }
  }

}
