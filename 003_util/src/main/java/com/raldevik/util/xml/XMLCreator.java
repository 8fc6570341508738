/*
 * Builds XML as text in a StringBuffer, one element at a time. A begun element waits in m_current
 * so attributes can still be added to it. The next begin, write, end or buffer read flushes its
 * start tag and pushes it on the open-element stack. endElement pops the innermost element and
 * writes its end tag, or turns a start tag with nothing inside into an empty-element tag. Three
 * flags record what was last written, so newlines and indentation go only around markup and never
 * into text. The offset just past the first flushed tag name is kept so that attribute text can be
 * inserted into the root tag later.
 */
package com.raldevik.util.xml;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Used to create chunks of XML, and patch them together.  Encoded as UTF-8.
 *
 * @project com.raldevik.util
 */
public class XMLCreator {
  /**
   * Spaces per nesting level; this is applied only when makePretty is set.
   */
  private static final int INDENT_SIZE = 2;

  /**
   * Looks up exception messages by key.
   */
  private static TextManager errors = com.raldevik.util.xml.Package.errors;

  /**
   * Holder class for an XML element.
   */
  public static class XMLElm {
    /**
     * A null prefix writes the bare name.
     */
    final String m_prefix;
    final String m_name;
    /**
     * Holds XMLAttr and XMLNamespace objects in the order they are written. It stays null until
     * the first attribute, and flush skips a null list.
     */
    List m_attrs;

    public XMLElm(String name) {
      m_prefix = null;
      m_name = name;
      m_attrs = null;
    }

    public XMLElm(String name, String defaultNamespace) {
      this(null, name, defaultNamespace);
    }

    /**
     * A non-null defaultNamespace becomes an xmlns attribute written first in the tag. With null,
     * m_attrs stays null.
     */
    public XMLElm(String prefix, String name, String defaultNamespace) {
      m_prefix = prefix;
      m_name = name;
      if(defaultNamespace != null) {
        XMLNamespace def = new XMLNamespace(defaultNamespace);
        m_attrs = new ArrayList();
        m_attrs.add(def);
      }
    }

    public XMLElm(String name, XMLAttr[] attrs) {
      this(null, name, null);
      // The array is copied into an ArrayList because the fixed-size Arrays.asList view would
      // throw on a later addAttr.
      m_attrs = new ArrayList(Arrays.asList(attrs));
    }

    public void addAttr(XMLAttr attr) {
      if(m_attrs == null) {
        m_attrs = new ArrayList();
      }
      m_attrs.add(attr);
    }

    public void addAttr(String name, String value) {
      addAttr(new XMLAttr(name, value));
    }

    public void addAttr(String prefix, String name, String value) {
      addAttr(new XMLAttr(prefix, name, value, false));
    }

    public void addAttrRaw(String name, String value) {
      addAttr(new XMLAttr(name, value, true));
    }

    public void addAttrRaw(String prefix, String name, String value) {
      addAttr(new XMLAttr(prefix, name, value, true));
    }

    public String getName() {
      return m_name;
    }

    public java.util.Iterator getAttrIterator() {
      return m_attrs.iterator();
    }
  }


  /**
   * Holder class for an XML attribute
   */
  public static class XMLAttr {
    final String m_prefix;
    final String m_name;
    final String m_value;
    /**
     * When true, the value is written verbatim between double quotes and escaping is skipped.
     */
    final boolean m_noEscape;

    /**
     * A null name is rejected here. A null value is accepted, but append then writes nothing for
     * it.
     */
    public XMLAttr(String prefix, String name, String value, boolean noesc) {
      if(name == null) {
        throw new IllegalArgumentException(errors.getText("XMLCreator-Runtime-Exception4"));
      }
      m_name = name;
      m_value = value;
      m_prefix = prefix;
      m_noEscape = noesc;
    }

    public XMLAttr(String name, String value) {
      this(null, name, value, false);
    }

    public XMLAttr(String name, String value, boolean noEscape) {
      this(null, name, value, noEscape);
    }

    /**
     * Writes name="value" followed by one space; the whitespace before it comes from flush. A null
     * value drops the attribute entirely, name included.
     */
    void append(StringBuffer buffer) {
      if(m_value == null) {
        return;
      }

      // Raw values keep this default double quote.
      char quote = '\"';
      char[] toQuote = null;
      if(!m_noEscape) {
        // If the value contains no double quote, it is delimited by double quotes and <, >, & and
        // " are escaped. Otherwise single quotes are used and ' is escaped instead. For example,
        // say "hi" is written as 'say "hi"' with its double quotes left as they are.
        if(m_value.indexOf('\"') < 0) {
          quote = '\"';
          toQuote = ESCAPE_DOUBLE_QUOTE;
        }
        else {
          quote = '\'';
          toQuote = ESCAPE_SINGLE_QUOTE;
        }
      }

      if(m_prefix != null) {
        buffer.append(m_prefix);
        buffer.append(':');
      }
      buffer.append(m_name);
      buffer.append('=');
      buffer.append(quote);
      if(m_noEscape) {
        //bypass any quoting (use this with care!)
        buffer.append(m_value);
      }
      else {
        appendString(buffer, m_value, toQuote);
      }

      buffer.append(quote);
      buffer.append(" ");
    }
  }

  /**
   * Holder class for an xmlns attribute
   */
  public static class XMLNamespace extends XMLAttr {

    public XMLNamespace(String uri) {
      super("xmlns", uri, true);
    }

    /**
     * A null or empty prefix gives a default-namespace declaration. Otherwise the prefix goes into
     * the name itself, so "ap" gives xmlns:ap and m_prefix stays null.
     */
    public XMLNamespace(String prefix, String uri) {
      super(prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, uri, true);
    }
  }


  private StringBuffer m_buffer;
  //used for deferred insertion of namespaces
  private int rootElementIndex = -1;
  /**
   * Holds the elements whose start tags are written and whose end tags are not; its size is the
   * current depth.
   */
  Stack m_openElements = new Stack();
  /**
   * Holds an element that was begun but whose start tag is not written yet; attributes can only be
   * added while it is set.
   */
  XMLElm m_current;

  boolean makePretty;
  /**
   * wroteNL means no newline should be forced before the next start tag. wroteText means character
   * data came last, so no newline or indentation may follow. wroteEndElement means the last output
   * was an end or empty tag that already ended its line.
   */
  boolean wroteNL, wroteText, wroteEndElement;


  public XMLCreator() {
    this(true, false);
  }

  public XMLCreator(boolean writeHeader) {
    this(writeHeader, false);
  }

  public XMLCreator(boolean writeHeader, boolean makePretty) {
    m_buffer = new StringBuffer(1024);
    if(writeHeader) {
      m_buffer.append("<?xml version='1.0' encoding='UTF-8'?>");
      m_buffer.append(StringUtil.NEWLINE);
    }
    wroteText = false;
    wroteEndElement = false;
    // The buffer is either empty or ends with the header's newline, so the first start tag needs
    // no leading newline.
    wroteNL = true;
    this.makePretty = makePretty;
  }

  public void flush() {
    flush(false);
  }

  /**
   * Writes the pending start tag and returns true only when closeNow wrote it as an empty tag. A
   * newline precedes the tag whenever the last output neither ended a line nor was text, even
   * without makePretty; only the indentation depends on the flag. Each attribute goes on its own
   * line, indented five spaces plus the depth indent. For example, in pretty mode at depth 1 with
   * a="1", the output is a newline, then two spaces and <child, then a newline, seven spaces and
   * a="1" followed by a space, then >.
   */
  public boolean flush(boolean closeNow) {
    boolean closed = false;

    if(m_current != null) {
      int indent = makePretty ? m_openElements.size() * INDENT_SIZE : 0;
      if(!wroteNL && !wroteText) {

        m_buffer.append(StringUtil.NEWLINE);
      }
      for(int i = 0; i < indent && !wroteText; i++) {
        m_buffer.append(' ');
      }
      m_buffer.append('<');
      if(m_current.m_prefix != null) {
        m_buffer.append(m_current.m_prefix);
        m_buffer.append(':');
      }
      m_buffer.append(m_current.m_name);
      // Records the offset only at the first flush after construction, reset or forgetRootElement.
      // The offset falls between the name and the first attribute.
      if(rootElementIndex == -1) {
        rootElementIndex = m_buffer.length();
      }

      if(m_current.m_attrs != null) {
        int numAttrs = m_current.m_attrs.size();
        for(int i = 0; i < numAttrs; i++) {
          m_buffer.append(StringUtil.NEWLINE);
          m_buffer.append("     ");
          for(int j = 0; j < indent; j++) {
            m_buffer.append(' ');
          }

          ((XMLAttr) m_current.m_attrs.get(i)).append(m_buffer);
        }
      }
      // endElement passes true. If nothing was written since beginElement, the element becomes
      // <name/> followed by a newline.
      if(closeNow) {
        m_buffer.append("/>");
        m_buffer.append(StringUtil.NEWLINE);
        closed = true;
        wroteEndElement = true;
      }
      else {
        m_buffer.append('>');
        wroteEndElement = false;
      }
      // The element is pushed even when already closed, so that endElement's pop stays balanced.
      m_openElements.push(m_current);
      m_current = null;
      wroteText = false;
      wroteNL = false;
    }
    return closed;
  }


  /**
   * Flushes a pending start tag but leaves open elements unclosed; call endAllElements first to
   * get a complete document.
   */
  public String toString() {
    flush();
    return m_buffer.toString();
  }

  public byte[] toBytes() {
    return StringUtil.getUTF8Bytes(toString());
  }

  /**
   * Returns the live buffer itself. Editing text before the root tag would shift the offset used
   * by insertDeferredAttributes.
   */
  public StringBuffer getBuffer() {
    flush();
    return m_buffer;
  }

  public void reset() {
    reset(true);
  }

  public void reset(boolean writeXMLHeader) {
    // Reuses the same buffer; makePretty is kept.
    m_buffer.setLength(0);
    rootElementIndex = -1;
    if(writeXMLHeader) {
      m_buffer.append("<?xml version='1.0' encoding='UTF-8'?>");
      m_buffer.append(StringUtil.NEWLINE);
    }
    m_openElements.clear();
    m_current = null;
    wroteText = false;
    wroteNL = true;
    wroteEndElement = false;
  }

  /**
   * Flushes any pending element first, so that element becomes the parent. Returns the depth the
   * new element will have: with two elements open, the result is 3, and passing it to
   * endElement(int) closes the new element and everything inside it.
   */
  public int beginElement(XMLElm elm) {
    flush();
    m_current = elm;
    return m_openElements.size() + 1;
  }

  public int beginElement(String elmName) {
    return beginElement(new XMLElm(elmName));
  }

  public int beginElement(String elmName, String defaultNamespace) {
    return beginElement(new XMLElm(elmName, defaultNamespace));
  }

  public int beginElementWithPrefix(String prefix, String localName) {
    XMLElm newElm = new XMLElm(prefix, localName, null);
    return beginElement(newElm);
  }

  /**
   * If the current element is still pending, flush(true) writes it as an empty tag and pushes it,
   * and the pop below simply removes it. Otherwise the innermost open element gets an end tag,
   * placed right after text or, in pretty mode, on a new line indented to its parent's depth.
   * Throws when nothing is open.
   */
  public void endElement() {
    boolean closed = flush(true);
    if(m_openElements.isEmpty()) {
      throw new RuntimeException(errors.getText("XMLCreator-Runtime-Exception"));
    }
    XMLElm elm = (XMLElm) m_openElements.pop();
    if(!closed) {
      if(!wroteText && makePretty) {
        if(!wroteEndElement) {
          m_buffer.append(StringUtil.NEWLINE);
        }
        int indent = m_openElements.size() * INDENT_SIZE;
        for(int i = 0; i < indent; i++) {
          m_buffer.append(' ');
        }
      }
      m_buffer.append("</");
      if(elm.m_prefix != null) {
        m_buffer.append(elm.m_prefix);
        m_buffer.append(':');
      }
      m_buffer.append(elm.m_name);
      m_buffer.append(">");
      m_buffer.append(StringUtil.NEWLINE);
    }
    // Setting wroteNL keeps the next start tag from getting another newline.
    wroteText = false;
    wroteNL = true;
    wroteEndElement = true;
  }

  /**
   * Ends elements until the element at the given depth is closed, along with all of its children
   */
  public void endElement(int depth) {
    flush();
    if(m_openElements.size() < depth) {
      throw new RuntimeException(errors.getText("XMLCreator-Runtime-Exception2", new Object[] { new Integer(depth) }));
    }
    // Closes from the innermost element outward while the depth is at least the target. With three
    // open and depth 2, two end tags are written.
    while(m_openElements.size() >= depth) {
      endElement();
    }
  }

  public void endAllElements() {
    // The flush pushes a pending element, so it is closed too.
    flush();
    if(m_openElements.size() > 0) {
      endElement(1);
    }
  }


  /**
   * Nothing is written between begin and end, so this always yields an empty tag.
   */
  public void writeElement(XMLElm elm) {
    beginElement(elm);
    endElement();
  }

  public void writeElement(String elmName, String s) {
    beginElement(elmName);
    // A null s gives <name/>. An empty string still calls writeText, which flushes the start tag,
    // so the result is <name></name>.
    if(s != null) {
      writeText(s);
    }
    endElement();
  }

  public void writeElementCDATA(String elmName, String s) {
    beginElement(elmName);
    if(s != null) {
      writeCDATA(s);
    }
    endElement();
  }

  public void writeElement(String prefix, String elmName, String s) {
    beginElementWithPrefix(prefix, elmName);
    if(s != null) {
      writeText(s);
    }
    endElement();
  }


  public void writeElementCDATA(String prefix, String elmName, String s) {
    beginElementWithPrefix(prefix, elmName);
    if(s != null) {
      writeCDATA(s);
    }
    endElement();
  }

  public void writeElementRaw(String elmName, String s) {
    beginElement(elmName);
    if(s != null) {
      writeRaw(s);
    }
    endElement();
  }

  public void writeElementRaw(String prefix, String elmName, String s) {
    beginElementWithPrefix(prefix, elmName);
    if(s != null) {
      writeRaw(s);
    }
    endElement();
  }

  /**
   * Serializes the node without an XML declaration and appends it verbatim, so it is not
   * re-indented. TransformerException propagates to the caller.
   */
  public void writeNode(Node n) throws TransformerException {
    IdentityTransformer xform = XSLTFactory.newIdentityTransformer();
    xform.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
    xform.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
    writeRaw(xform.transformToString(n));
  }

  public void writeText(String s) {
    flush();
    // Quotes need no escaping in element content, so only <, > and & are escaped.
    appendString(m_buffer, s, ESCAPE_NO_QUOTE);
    wroteText = true;
    wroteNL = true;
    wroteEndElement = false;
  }

  public void writeCDATA(String s) {
    flush();
    XMLUtils.createCDATA(s, m_buffer);
    wroteText = true;
    wroteNL = true;
    wroteEndElement = false;
  }

  public void writeRaw(String s) {
    flush();
    m_buffer.append(s);
    // Clearing wroteNL makes the next start tag begin on a new line.
    wroteText = false;
    wroteNL = false;
    wroteEndElement = false;
  }

  /**
   * The addAttr methods work only between beginElement and the next flush; otherwise
   * checkCurrentElement throws.
   */
  public void addAttr(XMLAttr attr) {
    checkCurrentElement();
    m_current.addAttr(attr);
  }

  public void addAttr(String name, String value) {
    checkCurrentElement();
    m_current.addAttr(name, value);
  }

  public void addAttr(String prefix, String name, String value) {
    checkCurrentElement();
    m_current.addAttr(prefix, name, value);
  }

  public void addAttrRaw(String name, String value) {
    checkCurrentElement();
    m_current.addAttrRaw(name, value);
  }

  public void addAttrRaw(String prefix, String name, String value) {
    checkCurrentElement();
    m_current.addAttrRaw(prefix, name, value);
  }

  /**
   * A null or empty prefix declares the default namespace; the URI is written unescaped.
   */
  public void addNamespaceAttr(String prefix, String uri) {
    addAttr(new XMLNamespace(prefix, uri));
  }

  //attributes can only be added to an element that has been begun but not yet flushed
  private void checkCurrentElement() {
    if(m_current == null) {
      throw new RuntimeException(errors.getText("XMLCreator-Runtime-Exception3"));
    }
  }

  //Utility methods for appending escaped strings (may be used with XmlCreator but not necessarily)

  public static void appendText(StringBuffer buffer, String string) {
    appendString(buffer, string, ESCAPE_NO_QUOTE);
  }

  /**
   * A quote of " uses the double-quote escape set; any other character is used as the delimiter
   * with the single-quote escape set.
   */
  public static void appendAttributeValue(StringBuffer buffer, String value, char quote) {
    buffer.append(quote);
    appendString(buffer, value, quote == '\"' ? ESCAPE_DOUBLE_QUOTE : ESCAPE_SINGLE_QUOTE);
    buffer.append(quote);
  }

  /**
   * Delegates to ObjectUtil.xmlEscape with the set of characters to be escaped.
   */
  public static void appendString(StringBuffer buffer, String string, char[] charsToQuote) {
    ObjectUtil.xmlEscape(buffer, string, charsToQuote);
  }

  //meta-chars to encode

  public final static char[] ESCAPE_SINGLE_QUOTE = new char[] { '<', '>', '&', '\'' };
  /**
   * Each attribute set adds its own delimiter, so the value cannot end the attribute early.
   */
  public final static char[] ESCAPE_DOUBLE_QUOTE = new char[] { '<', '>', '&', '\"' };
  public final static char[] ESCAPE_NO_QUOTE = new char[] { '<', '>', '&' };

  //Low-level utility methods for writing QName's as element values
  public void writeQNameElement(String tagName, String uri, QName qname) {
    // Writes tagName, optionally with a default namespace, and sets its text to prefix:localname.
    // A namespace-qualified QName declares its namespace on that element with prefix tns, or ap
    // for one fixed URI. For example, {urn:x}foo gives xmlns:tns="urn:x" and the text tns:foo.
    String ns = qname.getNamespace();
    String name = qname.getLocalname();
    // Determine if we have a namespace for the tagName.
    if(uri != null) {
      beginElement(tagName, uri);
    }
    else {
      beginElement(tagName);
    }
    if(ns != null) {
      // The namespace was resolved, use a prefix.
      String prefix = "tns";
      if("http://namespace.raldevik.com/amf".equals(ns)) {
        prefix = "ap";
      }
      addNamespaceAttr(prefix, ns);
      name = prefix + ":" + name;
    }
    writeText(name);
    endElement();
  }

  /**
   * Adds the attribute and any namespace declaration to the pending element, so an element must
   * have been begun and not yet flushed. The prefix defaults to tns.
   */
  public void writeQNameAttr(String attrName, QName qname, String prefix) {
    String ns = qname.getNamespace();
    String name = qname.getLocalname();
    if(ns != null) {
      // The namespace was resolved, use a prefix.
      if(prefix == null) {
        prefix = "tns";
      }
      addNamespaceAttr(prefix, ns);
      name = prefix + ":" + name;
    }
    addAttr(attrName, name);
  }

  /**
   * The text is inserted directly after the root tag's name, so it must begin with a space and
   * already be escaped. Does nothing until a start tag has been flushed. Repeated calls insert
   * each new text before the earlier ones.
   */
  public void insertDeferredAttributes(String attrs) {
    if(rootElementIndex != -1) {
      m_buffer.insert(rootElementIndex, attrs);
    }
  }

  /**
   * The next flushed start tag becomes the insertion point for deferred attributes.
   */
  public void forgetRootElement() {
    rootElementIndex = -1;
  }

  public void appendDOMElement(Element el) {
    appendDOMElement(el, true);
  }

  /**
   * Uses the qualified node name as the tag name. For the top element, its own xmlns attributes
   * are skipped; instead, every namespace in scope from XMLUtils is declared on it. Deeper
   * elements re-declare only the xmlns attributes they carry. Only element, text and CDATA
   * children are copied, by recursing with top set to false.
   */
  private void appendDOMElement(Element el, boolean top) {
    beginElement(el.getNodeName());
    NamedNodeMap nm = el.getAttributes();
    NamespaceResolver nsToAdd = null;
    if(top) {
      // Get all of the namespaces in scope to be added here.
      nsToAdd = XMLUtils.getNamespacesForElement(el);
    }
    for(int i = 0; i < nm.getLength(); i++) {
      Attr attr = (Attr) nm.item(i);
      String uri = attr.getNamespaceURI();
      String name = attr.getName();
      String value = attr.getValue();
      // A null or empty namespace URI marks an unqualified attribute, written under its plain
      // name.
      if(uri != null && uri.length() > 0) {
        // This is a qualified attribute.
        String prefix = attr.getPrefix();
        String localName = attr.getLocalName();
        // Attributes in the XMLNS namespace are namespace declarations, not data.
        if(uri.equals("http://www.w3.org/2000/xmlns/")) {
          // This is a namespace declaration.
          if(!top) {
            // We don't want to repeat all of the namespaces everywhere, only at the top.
            if(name.equals("xmlns")) {
              addNamespaceAttr(null, value);
            }
            else {
              addNamespaceAttr(localName, value);
            }
          }
        }
        else {
          addAttr(prefix, localName, value);
        }

      }
      else {
        addAttr(name, value);
      }
    }
    if(top) {
      // Hold all of the ns found in the document
      Iterator iter = nsToAdd.getMappings();
      while(iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String pfx = (String) entry.getKey();
        String ns = (String) entry.getValue();
        // The xml prefix is bound by XML itself, so it is not declared.
        if(!"xml".equals(pfx)) {
          // Add the namespace to the top of the document.
          addNamespaceAttr(pfx, ns);
        }
      }
    }
    for(Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
      appendDOMNode(n, false);
    }
    endElement();
  }

  public void appendDOMNode(Node node) {
    appendDOMNode(node, true);
  }

  private void appendDOMNode(Node node, boolean top) {
    if(node != null) {
      // Node types other than element, text and CDATA, such as comments, are skipped.
      switch(node.getNodeType()) {
        case Node.ELEMENT_NODE:
          appendDOMElement((Element)node, top);
          break;
        case Node.TEXT_NODE :
          writeText(node.getNodeValue());
          break;
        case Node.CDATA_SECTION_NODE :
          writeCDATA(node.getNodeValue());
          break;
      }
    }
  }


  // convenience methods
  public void writeTextElement(String name, String text) {
    // Unlike writeElement, this always calls writeText, so an empty string gives a start and end
    // tag pair instead of an empty tag.
    beginElement(name);
    writeText(text);
    endElement();
  }

  public void writeTextElement(String prefix, String name, String text) {
    beginElementWithPrefix(prefix, name);
    writeText(text);
    endElement();
  }

  public void writeTextElement(String name, int content) {
    writeTextElement(name, Integer.toString(content));
  }

  public void writeTextElement(String prefix, String name, int content) {
    writeTextElement(prefix, name, Integer.toString(content));
  }

  public void writeTextElement(String name, double content) {
    // Double.toString formats 1 as 1.0 and ten million as 1.0E7.
    writeTextElement(name, Double.toString(content));
  }

  public void writeTextElement(String prefix, String name, double content) {
    writeTextElement(prefix, name, Double.toString(content));
  }
}
