/*
 * Walks the direct children of the element the cursor is on by moving a shared streaming cursor
 * forward one event at a time. It exposes each child's name, attributes, text value and namespace
 * mappings. The constructor primes the cursor and records its depth and serial. getNextChild then
 * checks that the cursor is still inside that element before findNext scans ahead to the next
 * start element. atElement stays true only while the cursor is still on the child's start tag,
 * because reading a value or building a DOM element moves past it; haveElement marks that the
 * child's name and attributes are cached.
 */
package com.raldevik.util.soa.utils;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.XmlCursor;
import com.raldevik.util.xmlaccess.utils.DataHolder;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CursorChildIterator extends ChildIterator implements PrefixResolver {

  /**
   * Shared with every nested iterator from createChild, so a nested iterator must finish before
   * this one moves on.
   */
  private XmlCursor cursor;
  private boolean atElement;
  /**
   * Set by findNext when a child is found; consume clears it so the next getChild call moves
   * forward.
   */
  private boolean haveElement;

  /** Always relative to initial depth, so 0 means in first level child */
  private int depth;

  /** Depth of the initial element */
  private int initCursorDepth;

  /** Serial number of the initial element */
  private int initCursorSerial;

  /**
   * Name of the parent element, taken at construction and returned by getParent.
   */
  private QName topname;
  private Map parentNamespaces;
  /**
   * curElement, curText, curValue and curAttrs cache the current child and are cleared on every
   * findNext.
   */
  private QName curElement;
  private String curText;
  private Object curValue;
  private Attributes curAttrs;

  CursorChildIterator(XmlCursor cursor)
    throws IOException, SAXException
  {
    // The super call has to come first, so a static helper primes the cursor before the parent's
    // attributes are read.
    super(getAttrs(cursor));

    this.cursor = cursor;
    this.initCursorDepth = cursor.getDepth();
    // Used by getNextChild to tell whether the cursor has moved on to a different element at the
    // same depth.
    this.initCursorSerial = cursor.getSerial(initCursorDepth);

    this.depth = 0;
    topname = new QName(cursor.getNamespaceUri(), cursor.getLocalName());
  }

  private static Attributes getAttrs(XmlCursor cursor)
    throws IOException, SAXException
  {
    cursor.prime();
    return cursor.getAllAttrs();
  }

  /**
   * Moves forward only when nothing is cached, so repeated getChild calls return the same child.
   */
  private void getCurrentChild()
    throws IOException, SAXException
  {
    if (!this.haveElement) {
      this.getNextChild();
    }
  }

  // ChildIterator's
  public void complete()
    throws IOException, SAXException
  {
    // Reads events until the depth drops below the parent's, which leaves the cursor just past the
    // parent's end tag.
    while (this.cursor.getDepth() >= this.initCursorDepth) {
      this.cursor.getNextEvent();
    }

    this.haveElement = false;
    this.atElement = false;
  }

  public ChildIterator createChild()
    throws IOException, SAXException
  {
    // The nested iterator takes its depth and serial from where the cursor is now, so the cursor
    // must still be on this child's start tag.
    this.checkAtElement();
    return new CursorChildIterator(this.cursor);
  }

  // implementation of ElementContext
  public String getNamespaceUri() {
    this.checkHaveElement();
    return this.curElement.getNamespace();
  }

  private void checkAtElement() {
    // have to be at element in sync with cursor
    if (!this.atElement) {
      throw new IllegalStateException("No current element");
    }
  }

  private void checkHaveElement() {
    // cursor may point inside an element
    if (!this.haveElement) {
      throw new IllegalStateException("No current element");
    }
  }

  public String getLocalName() {
    this.checkHaveElement();
    return this.curElement.getLocalname();
  }

  public QName getChild()
    throws IOException, SAXException
  {
    this.getCurrentChild();
    return this.curElement;
  }

  public String getAttrValue(String ns, String local) {
    this.checkHaveElement();
    // Note the null -> "" conversion here:
    return this.curAttrs.getValue(ns == null ? "" : ns, local);
  }

  // Both from ElementContext and ChildIterator...
  public Attributes getAllAttrs() {
    this.checkHaveElement();
    return this.curAttrs;
  }

  // ElementContext interface
  public Element getElement(Document doc)
    throws IOException, SAXException
  {
    // Rebuilds the current child as DOM by replaying events until its end tag. Example: for
    // <a><b/>t</a>, the end of b brings the depth back to startDepth and moves up to a, t is added
    // to a, and the end of a drops the depth below startDepth, which returns a.
    this.checkAtElement();

    Element top = this.createOneElement(doc);

    // add all inscope ns maps
    Map prefixes = this.cursor.getAllNamespaces(this.initCursorDepth + 1);
    // Mappings in scope at the child's depth become declaration attributes so that prefixes still
    // resolve in the copy.
    Iterator iter = prefixes.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      DOM.addNamespaceAttr(top, (String) entry.getKey(), (String) entry.getValue());
    }

    Element cur = top;
    int startDepth = this.cursor.getDepth();

    // The replay moves past the start tag, but haveElement stays set, so the name and attributes
    // are still readable.
    this.atElement = false;

    while (true) {

      switch (cursor.getNextEvent()){

      case 2: // start element
        Element elm = this.createOneElement(doc);
        cur.appendChild(elm);
        cur = elm;
        break;

      case 4: // end element
        if (this.cursor.getDepth() < startDepth) {
          return top;
        }
        cur = (Element) cur.getParentNode();
        break;

      case 3: // text
        cur.appendChild(doc.createTextNode(this.cursor.getValue().toString()));
        break;
      }
    }
  }

  public Document getDefaultDocument() {
    // cursors don't have native documents:
    return null;
  }

  /**
   * Copies the element the cursor is on now, with its attributes.
   */
  private Element createOneElement(Document doc) {
    Element elm = doc.createElementNS(this.cursor.getNamespaceUri(),
                                      this.cursor.getName());

    Attributes map = this.cursor.getAllAttrs();
    for (int i=0; i < map.getLength(); i++) {
      String uri = map.getURI(i);
      // DOM uses null, not the empty string, to mean no namespace.
      if ("".equals(uri)) {
        uri = null;
      }

      elm.setAttributeNS(uri, map.getQName(i), map.getValue(i));
    }
    return elm;
  }

  /**
   * Reads the one event after the start tag: text becomes the cached value, an end tag means an
   * empty element and gives "", and anything else throws. A cached value is returned without
   * moving the cursor.
   */
  public Object getElementValue()
    throws IOException, SAXException
  {
    this.checkHaveElement();

    if (this.curValue != null) {
      return this.curValue;
    }

    int event = cursor.getNextEvent();
    this.atElement = false;

    switch (event) {
    case 3: // text
      this.curValue = this.cursor.getValue();
      return this.curValue;

    case 4: // end element
      return "";

    default:
      this.atElement = false;
      throw new IllegalStateException("Unexpected event: " + event);
    }
  }

  public String getText()
    throws IOException, SAXException
  {
    this.checkHaveElement();

    if (this.curText != null) {
      return this.curText;
    }

    // Caches the string form so that later calls don't read from the cursor again.
    this.curText = this.getElementValue().toString();
    return this.curText;
  }

  public Object getData(SOAPropertyDescriptor desc, PropertyDataHolder pdh)
          throws IOException, SAXException {
    PrefixResolver resolver = null; 
    // only resolve if QNAME
    if (desc.getDataType() == 10)
      resolver = this.getQNameResolver(desc.isAttr());
    // Values that arrive as a DataHolder are passed on as they are; any other value goes through
    // its string form.
    Object value = this.getElementValue();
    if (value instanceof DataHolder ) {
      DataHolder dh = (DataHolder)value;
      return pdh.setFromDataHolder(desc,dh,resolver);
    }
    return pdh.setFromStringRepresentation(
      desc, value.toString(), resolver);
  }

  // ElementContext interface
  public QName getParent() {
    return this.topname;
  }

  /**
   * Depth initCursorDepth-1 means the parent's end tag has already been read. A lower depth, or a
   * different serial at the parent's depth, means something else moved the shared cursor too far.
   */
  private boolean getNextChild() throws IOException, SAXException {
    // BTW, we can only be called once, since we're at END_ELEMENT when
    // we're done.

    if (this.cursor.getDepth() == this.initCursorDepth - 1) {
      // XXX: is it safe to assume no WS at the end of document?
      // XXX: yes, depth is lower now (we're at end of document)
      return false;
    }
    else if (this.cursor.getDepth() < this.initCursorDepth) {
      throw new IllegalStateException("Cursor depth is " +
                                      this.cursor.getDepth() +
                                      ", should be " + this.initCursorDepth);
    }
    else if (this.initCursorSerial != this.cursor.getSerial(this.initCursorDepth)) {
      throw new IllegalStateException("Cursor serial is " +
                                      this.cursor.getSerial() +
                                      ", should be " + this.initCursorSerial);
    }

    // don't bother to check for depth.
    return this.findNext(); // throws IOException
  }

  /**
   * Clears every cache first so that no stale child data survives. It then skips text, tracks
   * depth on end tags, and returns false once the depth falls below the parent's.
   */
  private boolean findNext()
    throws IOException, SAXException
  {
    this.atElement = false;
    this.haveElement = false;
    this.curElement = null;
    this.curAttrs = null;
    this.curText = null;
    this.curValue = null;

    while (true) {
      int event = this.cursor.getNextEvent();

      // in order to detect end of children
      int curDepth = this.cursor.getDepth();
      if(curDepth < this.initCursorDepth) {
        // we've seen END_ELEMENT that ends the children
        // cursor is pointing at END_ELEMENT of parent
        return false;
      }

      switch (event) {
      case 4: // end element
        this.depth--;
        break;

      case 2: // start element
        this.haveElement = true;
        this.atElement = true;

        this.curElement =
          new QName(this.cursor.getNamespaceUri(), this.cursor.getLocalName());

        this.curAttrs = this.cursor.getAllAttrs();
        this.depth++;
        return true;

      case 3: // text
        break;

      default:
        throw new IllegalStateException("Unexpected event: " + event);
      }
    }
  }

  /**
   * Drops children named dbPKRef until it reaches another child or runs out. When it runs out,
   * atElement stays false and the loop breaks.
   */
  public void skipSDIFields()
    throws IOException, SAXException
  {
    while (true) {
      if (!this.atElement) {
        this.getNextChild();
      }

      if (this.atElement && this.isSDIfield()) {
        this.atElement = false;
      }
      else {
        break;
      }
    }
  }

  /**
   * Same loop as skipSDIFields, but it drops both dbPK and dbPKRef.
   */
  public void skipPersistenceFields()
    throws IOException, SAXException
  {
    while (true) {
      if (!this.atElement) {
        this.getNextChild();
      }

      if (this.atElement && this.isPersistenceField()) {
        this.atElement = false;
      }
      else {
        break;
      }
    }
  }

  public String getNamespaceForPrefix(String prefix) {
    this.checkHaveElement();
    // Resolved at the cursor's current position, which may already be past the child's start tag.
    return this.cursor.getNamespace(prefix);
  }

  public String getNamespaceForPrefixForParent(String prefix) {
    if (this.parentNamespaces == null) {
      // Mappings at the parent's depth are fetched once and then reused.
      this.parentNamespaces = this.cursor.getAllNamespaces(this.initCursorDepth);
    }
    return (String) this.parentNamespaces.get(prefix);
  }

  public Iterator getMappings() {
    this.checkHaveElement();
    return this.cursor.getAllNamespaces(this.initCursorDepth+1).entrySet().iterator();
  }

  private boolean isSDIfield() {
    // The local name is read from the cursor, so it belongs to the child only while the cursor is
    // still on its start tag.
    if (!this.atElement) {
      return false;
    }

    return "dbPKRef".equals(this.cursor.getLocalName());
  }

  /**
   * Clears both flags so that the next getChild call scans for a new child.
   */
  public void consume() {
    this.atElement = false;
    this.haveElement = false;
  }

  private boolean isPersistenceField() {
    if (!this.atElement) {
      return false;
    }

    String name = this.cursor.getLocalName();

    if ("dbPKRef".equals(name)) {
      return true;
    }

    return "dbPK".equals(name);
  }

}
