package com.raldevik.util.soap;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.ThrowableWithCause;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides DOM-based helper methods for the SOAP envelope, including header,
 * body, and fault elements. The version of SOAP being used (1.1 or 1.2) changes
 * how some of this turns out. Use of this class for a specific application
 * generally revolves around selecting the SOAP version to use (not a base
 * class!) as the first step in constructing or interpreting a SOAP envelope.
 *
 * <P><B>Note: </B>This code currently does not support any attempt to change the
 *        prefix names, or to otherwise "mix and match" within individual
 *        SOAP versions (1.1 or 1.2). It is assumed that the standard names
 *        and prefixes should be employed in all cases.
 */
public abstract class SOAPDom {


  //
  // Static fields


  public static final String ENVELOPE_LNAME = "Envelope";
  public static final String BODY_LNAME     = "Body";
  public static final String FAULT_LNAME    = "Fault";
  public static final String HEADER_LNAME   = "Header"; // AKA 'SOAP Header'...

  // The single *instances* of the version-specific representations. This is it...
  public static final SOAPDom SOAP1_1 = new SOAPDom1_1();
  /**
   * These are the only instances. getSoapDom returns them by reference, which lets callers compare
   * versions with ==.
   */
  public static final SOAPDom SOAP1_2 = new SOAPDom1_2();


  //
  // Instance


  // Parent URI of envelope itself... varies by version 1.1 vs 1.2
  protected final String m_envelopeNS;


  /**
   * Every element and attribute this instance creates in the envelope namespace uses envNS.
   */
  protected SOAPDom(String envNS) {
    m_envelopeNS = envNS;
  }


  /**
   * Given a node (typically an Element), return the appropriate instance based
   * on the namespace of its associated document. Fetches the document element,
   * and then calls <code>getSoapDom(String ns)</code>.
   */
  public static SOAPDom getSoapDom(Node node) {
    if (node == null) {
      throw new IllegalArgumentException("Illegal null node value for SOAP.getSoapDom.");
    }

    // The version is taken from the namespace of the document element, whichever node of the
    // document is passed in.
    Element elm = DOM.getDocumentElement(node);
    SOAPDom rval = getSoapDom(elm.getNamespaceURI());

    return rval;
  }


  /**
   * Given a name space string, such as <code>http://schemas.xmlsoap.org/soap/envelope/</code>
   * or <code>http://www.w3.org/2003/05/soap-envelope</code>, return a suitable
   * helper instance, or null if the namespace is not a known SOAP envelope one.
   */
  public static SOAPDom getSoapDom(String ns) {
    // The constant is on the left so a null namespace gives null instead of a
    // NullPointerException.
    if ("http://schemas.xmlsoap.org/soap/envelope/".equals(ns)) {
      return SOAP1_1;
    }
    if ("http://www.w3.org/2003/05/soap-envelope".equals(ns)) {
      return SOAP1_2;
    }
    return null;
  }


  public String getEnvelopeNS() {
    return m_envelopeNS;
  }


  /**
   * Creates a SOAP envelope within the given document. Will remove any existing
   * content, and then create a new document element.
   */
  public Element createEnvelope(Document doc) {
    // Save the next sibling before removing the child, because a removed node no longer has
    // siblings. This clears every top-level node, including comments, processing instructions and
    // any doctype.
    for (Node child = doc.getFirstChild(), nextSibling; child != null; child = nextSibling) {
      nextSibling = child.getNextSibling();
      doc.removeChild(child);
    }

    // createElementNS records the namespace but adds no xmlns attribute, so the declaration is
    // added explicitly on the next line. Serializers that don't fix up namespaces would otherwise
    // emit an undeclared prefix.
    Element env = doc.createElementNS(m_envelopeNS, prefixedName(ENVELOPE_LNAME));
    DOM.addNamespaceAttr(env, standardPrefix(), m_envelopeNS);
    doc.appendChild(env);

    return env;
  }


  /**
   * Creates a SOAP envelope within the given document. This one uses
   * an XMLCreator, instead of a more direct DOM usage.
   */
  public void createEnvelope(XMLCreator creator) {
    // The XMLCreator path uses plain strings. The element name is the prefixed QName and the
    // declaration is an ordinary attribute, e.g. soapenv:Envelope with xmlns:soapenv.
    creator.beginElement(prefixedName(ENVELOPE_LNAME));
    creator.addAttr("xmlns:" + standardPrefix(), m_envelopeNS);
  }


  /**
   * Creates a SOAP envelope within the FastInfosetSerializer.
   * This one uses a FastInfosetSerializer.
   */
  public void createEnvelope(FastInfosetSerializer fiss) throws IOException {
    // The element must be started before its namespace declaration can be attached to it.
    fiss.beginElement(standardPrefix(), m_envelopeNS, ENVELOPE_LNAME);
    fiss.addNamespaceAttribute(standardPrefix(), m_envelopeNS);
  }


  /**
   * Adds "xsd" and "xsi" namespace declaration attributes to the given element.
   */
  public Element addSchemaNamespaces(Element env) {
    DOM.addNamespaceAttr(env, "xsd", "http://www.w3.org/2001/XMLSchema");
    DOM.addNamespaceAttr(env, "xsi", "http://www.w3.org/2001/XMLSchema-instance");

    return env;
  }


  /**
   * Adds the standard SOAP Encoding namespaces to the Envelope. These are an
   * extension of the basic SOAP prefix definitions, and get used when
   * actually describing how to encode the text. This includes
   * {@link #addSchemaNamespaces} to facilitate those prefixes as well.
   */
  public Element addSOAPEncoding(Element env) {
    DOM.addNamespaceAttr(env, "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
    addSchemaNamespaces(env);

    // The default encoding style is declared on the Envelope
    addEncodingStyleAttr(env, getDefaultEncodingStyle());

    return env;
  }


  /**
   * Returns the encoding style to use by default for this version.
   */
  public abstract String getDefaultEncodingStyle();


  /**
   * adds an encodingStyle attribute, using this SOAP version,
   * to the given element. Returns the element for convenience.
   *
   * @param el the element to be added to
   * @param style the value of the encodingStyle attribute
   */
  public Element addEncodingStyleAttr(Element el, String style) {
    // Declaring the prefix on the element itself lets the prefixed attribute resolve even when the
    // element is detached or lies outside the Envelope.
    DOM.addNamespaceAttr(el, standardPrefix(), m_envelopeNS);
    el.setAttributeNS(m_envelopeNS, prefixedName(ENCODING_STYLE_LNAME), style);

    return el;
  }


  /**
   * Creates a new Header node within the specified SOAP Envelope. Adds the
   * element before the first child element of the envelope if any exists, and
   * simply appends otherwise. Either way, the result is in line with the SOAP
   * specification.
   */
  public Element createHeader(Element env) {
    Document doc = env.getOwnerDocument();
    Element header = doc.createElementNS(m_envelopeNS, prefixedName(HEADER_LNAME));

    // Only a declaration written on env itself counts. One inherited from an ancestor is not seen,
    // so the header then gets its own.
    if (!elementHasNamespaceAttr(env, standardPrefix(), m_envelopeNS)) {
      DOM.addNamespaceAttr(header, standardPrefix(), m_envelopeNS);
    }

    // The Header must precede the Body and any other child element. Text nodes in front of the
    // first child element stay in front. For an envelope holding only a Body, the result is
    // Header, newline, Body.
    Node existingChild = DOM.getFirstChildElement(env);
    if (existingChild == null) {
      env.appendChild(header);
      env.appendChild(doc.createTextNode("\n"));
    } else {
      env.insertBefore(header, existingChild);
      env.insertBefore( doc.createTextNode("\n"), existingChild);
    }

    return header;
  }


  private boolean elementHasNamespaceAttr(Element e, String pfx, String ns) {
    // Only the exact attribute "xmlns:" + pfx on e is read. The ns argument must be non-null.
    String ens = e.getAttribute("xmlns:" + pfx);
    return ns.equals(ens);
  }


  /**
   * Prepends the <code>standardPrefix()</code> to the requested local name,
   * generally to get a value suitable for using as a <code>prefix:LNAME</code>
   * QName string for the current SOAP Version.
   */
  public String prefixedName(String lname) {
    // For SOAP 1.1, "Body" becomes "soapenv:Body".
    return standardPrefix() + ":" + lname;
  }


  /**
   * Every version has a "standard" prefix, and this method returns it. For
   * example, the prefix used for SOAP 1.1 is "soapenv".
   */
  public abstract String standardPrefix();


  /**
   * Creates a new application header element within the given namespace and
   * appends it to the given SOAP Header element. Note that this method will
   * add a namespace declaration attribute for the namespace as well, but that
   * there is no (implied) child value other than the header element itself.
   *
   * @return The new header element.
   */
  public Element createAppHeader(Element head, String ns, String prefix,
                                 String name,
                                 String actor, boolean mustUnderstand,
                                 String encodingStyle)
  {
    Document doc = head.getOwnerDocument();

    // The header element carries its own namespace declaration. It goes after any existing header
    // children and is followed by a newline.
    Element e = DOM.createElementWithNamespaceDecl(doc, ns, prefix, name);
    addHeaderInfo(e, actor, mustUnderstand, encodingStyle);
    head.appendChild(e);
    head.appendChild(doc.createTextNode("\n"));

    return e;
  }


  /**
   * Adds some very typical header parameters, given an existing child element
   * of a SOAP Header. The actor, mustUnderstand, and encodingStyle values are
   * added if provided, otherwise not. (mustUnderstand is added only if true).
   * This method also uses {@link #addEncodingStyleAttr} internally to insure
   * all namespaces are correctly declared.
   */
  public Element addHeaderInfo(Element appHeader,
                               String actor, boolean mustUnderstand,
                               String encodingStyle)
  {
    // Only this step declares the envelope prefix on the element. When encodingStyle is null, the
    // prefix used by the actor and mustUnderstand attributes must be declared by an ancestor or by
    // the caller, as addAPChildTextHeader does.
    if (encodingStyle != null) {
      addEncodingStyleAttr(appHeader, encodingStyle);
    }

    if (actor != null) {
      // The tag is already prefixed, e.g. "soapenv:actor" for SOAP 1.1.
      appHeader.setAttributeNS(m_envelopeNS, getActorAttrTag(), actor);
    }

    // A false value omits the attribute entirely rather than writing the false form. Here
    // getMustUnderstandValue is only ever asked for true.
    if (mustUnderstand) {
      appHeader.setAttributeNS(m_envelopeNS, prefixedName(MUST_UNDERSTAND_LNAME),
                               getMustUnderstandValue(mustUnderstand));
    }

    return appHeader;
  }


  /**
   * Returns the "actor" attribute tag expected for the current SOAP version.
   *
   * @return something like "soapenv:actor".
   */
  protected abstract String getActorAttrTag();


  /**
   * Returns the version's lexical form of the mustUnderstand flag. SOAP 1.1 uses "1" and "0".
   */
  protected abstract String getMustUnderstandValue(boolean value);


  /**
   * Adds a SOAP Body element to the specified envelope, followed by a newline.
   * The added Body element is returned.
   */
  public Element createBody(Element env) {
    Document doc = env.getOwnerDocument();
    Element body = doc.createElementNS(m_envelopeNS, prefixedName(BODY_LNAME));

    // The Body starts with a newline text node, and content is appended after it. The Body is
    // appended after any existing envelope children, so it lands last.
    body.appendChild(doc.createTextNode("\n"));
    env.appendChild(body);
    env.appendChild(doc.createTextNode("\n"));

    return body;
  }


  /**
   * Begins a SOAP Body element. This one uses an XMLCreator, instead of a
   * more direct DOM usage.
   */
  public void createBody(XMLCreator creator) {
    creator.beginElement(prefixedName(BODY_LNAME));
  }


  /**
   * Begins a SOAP Body element. This one uses a FastInfosetSerializer,
   * instead of a more direct DOM usage.
   */
  public void createBody(FastInfosetSerializer fiss) throws IOException {
    fiss.beginElement(standardPrefix(), m_envelopeNS, BODY_LNAME);
  }


  /**
   * Utility to add a policy hash element into the Header of the supplied
   * Envelope. The Header element is created if necessary.
   *
   * @param env The SOAP Envelope Element to add the id to. This method will
   *        only add the hash into a proper Envelope element (of the correct
   *        version and namespace, of course).
   * @param curHash The id to add.
   * @return The element that was created for the id. Returns null if the env
   *         isn't really a SOAP Envelope element, and also if the id is null.
   */
  public Element addPolicyHashToHeader(Element env, String curHash) {
    // A null hash creates nothing, not even a Header.
    if (curHash == null) {
      return null;
    }

    // if we get a non-env, no action.
    if (!DOM.isNodeNamed(env, m_envelopeNS, ENVELOPE_LNAME)) {
      return null;
    }

    Element headerNode = null;
    // There is no break, so with several Header elements the last one is used.
    for (Node nd = env.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
      if (nd.getNodeType() == Node.ELEMENT_NODE && DOM.isNodeNamed(nd, m_envelopeNS, HEADER_LNAME)) {
        headerNode = (Element) nd;
      }
    }

    if (headerNode == null) {
      headerNode = createHeader(env);
      // createHeader declares the prefix only when the envelope lacks it. Here the new header
      // always gets it; a duplicate declaration is harmless.
      DOM.addNamespaceAttr(headerNode, standardPrefix(), m_envelopeNS);
    }

    Element elt = addAPChildTextHeader(headerNode, CSA_POLICY_HASH_TAG, curHash);

    return elt;
  }


  /**
   * Adds a simple header Element, which also contains a text child (value).
   *
   * @param soapHeader The SOAP header to add the child to.
   */
  public Element addAPChildTextHeader(Element soapHeader, String headerName, String textValue) {
    // The "ap" element is made self-contained. It declares both its own prefix and the envelope
    // prefix, because addHeaderInfo below gets a null encodingStyle and so declares nothing, yet
    // writes the prefixed actor attribute.
    Element elt = DOM.createChildTextElement(soapHeader, "http://namespace.vendor.example/amf", "ap", headerName, textValue);
    DOM.addNamespaceAttr(elt, "ap", "http://namespace.vendor.example/amf");
    DOM.addNamespaceAttr(elt, standardPrefix(), m_envelopeNS);

    // The actor is fixed to the agent URI. With mustUnderstand false, no mustUnderstand attribute
    // is written.
    addHeaderInfo(elt, "http://namespace.vendor.example/actor/agent", false, null);

    return elt;
  }


  /**
   * Creates a SOAP Fault within the given SOAP Body element, specifying all
   * parameters, including optional ones.
   *
   * @param body The SOAP Body element that becomes the parent of the Fault.
   * @param code The fault code.
   * @param string The Fault String, a natural language string to associate with
   *        this fault.
   * @param actor Optional, it can be null, which means to skip its inclusion.
   * @param detail Optional, it can be null, which means to skip it. If it is
   *        given, the node is inserted into the detail element, after being
   *        imported if the owner documents are different.
   * @return The Fault element... to which the creator can then add additional
   *         faultcode-specific and user-defined subelements...
   */
  public Element createFault(Element body, QName code, String string,
                             String actor, Node detail)
  {
    // The Fault is attached to the Body first and its children are appended in order: code,
    // string, optional actor, optional detail. Each is followed by a newline text node.
    Document doc = body.getOwnerDocument();
    Element fault = doc.createElementNS(m_envelopeNS, prefixedName(FAULT_LNAME));
    fault.appendChild(doc.createTextNode("\n"));
    body.appendChild(fault);
    body.appendChild(doc.createTextNode("\n"));

    createFaultCodeElement(fault, code);
    fault.appendChild(doc.createTextNode("\n"));

    createFaultStringElement(fault, string);
    fault.appendChild(doc.createTextNode("\n"));

    if (actor != null) {
      Element faultactor = createFaultActorElement(doc);
      // Actor text is filtered through removeNonPrintables before being written.
      faultactor.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(actor)));
      fault.appendChild(faultactor);
      fault.appendChild(doc.createTextNode("\n"));
    }

    if (detail != null) {
      // DOM refuses to append a node owned by another document (WRONG_DOCUMENT_ERR), so foreign
      // nodes go through importNode. A node already in doc is moved from its current parent by the
      // append below.
      if (detail.getOwnerDocument() != doc) {
        detail = XMLUtils.importNode(detail, doc);

      }
      Element faultdetail = createFaultDetailElement(doc);
      faultdetail.appendChild(doc.createTextNode("\n"));
      faultdetail.appendChild(detail);
      faultdetail.appendChild(doc.createTextNode("\n"));
      fault.appendChild(faultdetail);
      fault.appendChild(doc.createTextNode("\n"));
    }

    return fault;
  }


  /**
   * Creates the version-specific fault actor element (not yet attached).
   */
  protected abstract Element createFaultActorElement(Document doc);


  /**
   * Creates the version-specific fault detail element (not yet attached).
   */
  protected abstract Element createFaultDetailElement(Document doc);


  /**
   * Appends the version-specific fault string element to the given fault.
   */
  protected abstract void createFaultStringElement(Element fault, String string);


  /**
   * Appends the version-specific fault code element to the given fault.
   */
  protected abstract void createFaultCodeElement(Element fault, QName code);


  /**
   * Creates a SOAP Fault within the given SOAP Body element, converting the
   * String fault code to a QName and calling
   * {@link #createFault(Element, QName, String, String, Node)}.
   *
   * @param body The SOAP Body element that becomes the parent of the Fault.
   * @param code The fault code.
   * @param string The Fault String, a natural language string to associate with
   *        this fault.
   * @param actor Optional, it can be null, which means to skip its inclusion.
   * @param detail Optional, it can be null, which means to skip it.
   * @return The Fault element.
   */
  public Element createFault(Element body, String code, String string,
                             String actor, Node detail)
  {
    return createFault(body, QName.soapFaultQName(code), string, actor, detail);
  }


  /**
   * Returns field value for the current version.
   */
  public String getEnvelopeLName() {
    return ENVELOPE_LNAME;
  }


  /**
   * Returns field value for the current version.
   */
  public String getBodyLName() {
    return BODY_LNAME;
  }


  /**
   * Returns field value for the current version.
   */
  public String getHeaderLName() {
    return HEADER_LNAME;
  }


  /**
   * Returns the namespace of the Fault child elements, based on SOAP version.
   * For 1.1 these elements are unqualified, and so this method returns null.
   */
  public abstract String getFaultElementNS();


  /**
   * Returns field value for the current version.
   */
  public abstract String getFaultCodeLName();


  /**
   * Returns field value for the current version.
   */
  public abstract String getFaultStringLName();


  /**
   * Returns field value for the current version.
   */
  public abstract String getFaultActorLName();


  /**
   * Returns field value for the current version.
   */
  public abstract String getFaultDetailLName();


  /**
   * Handles SOAP version-specific details for converting the faultcode value
   * into a QName value.
   *
   * @exception QName.UnknownNamespaceException which shouldn't occur for
   *            appropriate usage.
   */
  public abstract QName getFaultCodeString(Element codeElm) throws QName.UnknownNamespaceException;


  /**
   * Generates a version 1.1-style fault code, given an already-established
   * dotted reference.
   */
  public abstract QName getFaultCodeString1_1(QName dottedName) throws QName.UnknownNamespaceException;


  /**
   * Returns the Fault string value from the SOAP Fault in the given element. If
   * the element is not a SOAP Fault, this method will look for the Fault in the
   * Body of the document's envelope instead.
   *
   * @return Null typically means no Fault was found in the element.
   */
  public String getFaultString(Element elm) {
    Element fault = getFaultElm(elm);

    if (fault != null) {
      // For SOAP 1.1 the namespace is null, so the faultstring child is looked up unqualified.
      // The 1.2 Reason holds the string in Text children, one per language: the first is read.
      Element string = DOM.getChildElement(fault, getFaultElementNS(), getFaultStringLName());
      if (string != null) {
        Element text = DOM.getChildElement(string, getFaultElementNS(), SOAPDom1_2.TEXT_L);
        return XMLUtils.getNodeString(text != null ? text : string);
      }
    }

    return null;
  }


  /**
   * Returns the Fault actor value from the SOAP Fault in the given element. If
   * the element is not a SOAP Fault, this method will look for the Fault in the
   * Body of the document's envelope instead.
   *
   * @return Null typically means no Fault was found in the element.
   */
  public String getFaultActor(Element elm) {
    Element fault = getFaultElm(elm);

    if (fault != null) {
      Element actor = DOM.getChildElement(fault, getFaultElementNS(), getFaultActorLName());
      if (actor != null) {
        return DOM.getText(actor);
      }
    }

    return null;
  }


  /**
   * Returns the Fault code element from the SOAP Fault in the given element. If
   * the element is not a SOAP Fault, this method will look for the Fault in the
   * Body of the document's envelope instead.
   *
   * @return Null typically means no Fault element was found in the element.
   */
  public Element getFaultCodeElement(Element elm) {
    Element fault = getFaultElm(elm);

    if (fault != null) {
      Element code = DOM.getChildElement(fault, getFaultElementNS(), getFaultCodeLName());

      return code;
    }

    return null;
  }


  /**
   * Returns the QName parsed from the Fault code content from the SOAP Fault in
   * the given element. Calls {@link #getFaultCodeElement} internally, and then
   * parses the result to retrieve the content as a QName.
   *
   * @return Null typically means no Fault code was found in the element.
   */
  public QName getFaultCodeQName(Element elm) throws QName.UnknownNamespaceException {
    Element code = getFaultCodeElement(elm);
    if (code == null) {
      return null;
    }

    return extractFaultCodeString(code);
  }


  /**
   * Returns the Fault detail Element from the SOAP Fault in the given element.
   * If the element is not a SOAP Fault, this method will look for the Fault in
   * the Body of the document's envelope instead.
   *
   * @return Null typically means no Fault element was found - or the element
   *         didn't include a Detail child.
   */
  public Element getFaultDetailElement(Element elm) {
    Element fault = getFaultElm(elm);

    if (fault != null) {
      Element detail = DOM.getChildElement(fault, getFaultElementNS(), getFaultDetailLName());

      return detail;
    }
    return null;
  }


  /**
   * Returns the given element if it is a SOAP Fault; otherwise returns the
   * Fault child of the Body of the document's envelope.
   *
   * @return Null typically means no Fault was found in the element.
   */
  private Element getFaultElm(Element elm) {
    // Any element that is not itself a Fault leads to the Fault of the whole document. The search
    // starts at the document element, not at elm's ancestors.
    if (DOM.isNodeNamed(elm, getEnvelopeNS(), FAULT_LNAME)) {
      return elm;
    }

    elm = elm.getOwnerDocument().getDocumentElement();
    // getSOAPBody does not check that the document element is an Envelope. Only a Body child in
    // the envelope namespace is found.
    elm = getSOAPBody(elm);
    elm = DOM.getChildElement(elm, getEnvelopeNS(), FAULT_LNAME);
    return elm;
  }


  /**
   * Extract the Fault code from the given SOAP code element node. Depending on
   * the SOAP version, it must choose the proper extractor. Basic algorithm:
   * <ol>
   * <li>figure out the SOAP version of the given element from it's ownerDocument.</li>
   * <li>let the matching helper parse the code.</li>
   * <li>returns the QName of the code.
   * </ol>
   *
   * @return The code as a QName, or null if the element does not appear to be
   *         in a SOAP document.
   */
  public static QName extractFaultCodeString(Node codeElm) throws QName.UnknownNamespaceException {
    if (codeElm == null) {
      return null;
    }

    // The version comes from the document element of the code's document, not from any particular
    // helper instance. This is why the method can be static.
    Document doc = codeElm.getOwnerDocument();
    Element env = doc.getDocumentElement();

    SOAPDom soapHelper = SOAPDom.getSoapDom(env.getNamespaceURI());
    if (soapHelper == null) { // huh? bad SOAP namespace
      return null;
    }

    // codeElm must be an Element, or the cast throws ClassCastException.
    return soapHelper.getFaultCodeString( (Element) codeElm);
  }


  /**
   * Returns a 1.1-style fault code for the given dottedName, as produced by the
   * helper for the namespace of the name. Returns null if the name is null, its
   * namespace is not a known SOAP namespace, or it is already SOAP 1.1.
   */
  public static QName generateFaultCodeString1_1(QName dottedName) throws QName.UnknownNamespaceException {
    if (dottedName == null) {
      return null;
    }

    SOAPDom soapHelper = SOAPDom.getSoapDom(dottedName.getNamespace());
    if (soapHelper == null) { // huh? bad SOAP namespace
      return null;
    }

    // SOAP 1.1 values will be dotted already...
    if (soapHelper == SOAP1_1) {
      return null;
    }

    return soapHelper.getFaultCodeString1_1(dottedName);
  }


  /**
   * Creates a SOAP Fault within the given SOAP Body element, specifying all
   * parameters, including optional ones. Differs from
   * {@link #createFault} simply in that a Throwable is given, which
   * leads immediately to creation of a SOAP Detail element, and enclosed
   * exception information, including preservation of the cause where it
   * appears.
   *
   * @param body The SOAP Body element that becomes the parent of the Fault.
   * @param code The fault code.
   * @param string The Fault String, a natural language string to associate with
   *        this fault.
   * @param actor The Fault Actor, a URI-ish value that associates responsibility
   *        for the fault. This may be null, if none is associated.
   * @param throwable Optional, this can be null, which means to skip the detail.
   * @return The Fault element... to which the creator can then add additional
   *         faultcode-specific and user-defined subelements...
   */
  public Element createFaultFromThrowable(Element body, QName code, String string,
                                          String actor, Throwable throwable)
  {
    // Same layout as createFault, but the detail content is built from the throwable. The detail
    // element is filled while still detached and attached afterwards.
    Document doc = body.getOwnerDocument();
    Element fault = doc.createElementNS(m_envelopeNS, prefixedName(FAULT_LNAME));
    fault.appendChild(doc.createTextNode("\n"));
    body.appendChild(fault);
    body.appendChild(doc.createTextNode("\n"));

    createFaultCodeElement(fault, code);
    fault.appendChild(doc.createTextNode("\n"));

    createFaultStringElement(fault, string);
    fault.appendChild(doc.createTextNode("\n"));

    if (actor != null) {
      Element faultactor = createFaultActorElement(doc);
      faultactor.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(actor)));
      fault.appendChild(faultactor);
      fault.appendChild(doc.createTextNode("\n"));
    }

    if (throwable != null) {
      Element faultdetail = createFaultDetailElement(doc);
      faultdetail.appendChild(doc.createTextNode("\n"));
      // The two-argument overload passes addTopLevelInfo true, so a FaultConvertable throwable
      // also gets its code and string inside faultException.
      addThrowableDetail(faultdetail, throwable);
      fault.appendChild(faultdetail);
      fault.appendChild(doc.createTextNode("\n"));
    }

    return fault;
  }


  /**
   * Creates a SOAP Fault within the given SOAP Body element, converting the
   * String fault code to a QName and calling
   * {@link #createFaultFromThrowable(Element, QName, String, String, Throwable)}.
   *
   * @param body The SOAP Body element that becomes the parent of the Fault.
   * @param code The fault code.
   * @param string The Fault String, a natural language string to associate with
   *        this fault.
   * @param actor The Fault Actor, a URI-ish value that associates responsibility
   *        for the fault. This may be null, if none is associated.
   * @param throwable Optional, this can be null, which means to skip the detail.
   * @return The Fault element.
   */
  public Element createFaultFromThrowable(Element body, String code, String string,
                                          String actor, Throwable throwable)
  {
    return createFaultFromThrowable(body, QName.soapFaultQName(code), string, actor,
                                    throwable);
  }


  /**
   * Creates a SOAP Fault within the given SOAP Body element, taking the fault
   * code and string from the given FaultConvertable. The FaultConvertable
   * must also be a Throwable; its exception information is written into the
   * Detail element.
   *
   * @param body The SOAP Body element that becomes the parent of the Fault.
   * @param actor The Fault Actor, a URI-ish value that associates responsibility
   *        for the fault. This may be null, if none is associated.
   * @param faultConvertable The source of the fault code, string and details.
   */
  public Element createFaultFromFaultConvertable(Element body, String actor,
                                                 FaultConvertable faultConvertable)
  {
    Document doc = body.getOwnerDocument();
    Element fault = doc.createElementNS(m_envelopeNS, prefixedName(FAULT_LNAME));
    fault.appendChild(doc.createTextNode("\n"));
    body.appendChild(fault);
    body.appendChild(doc.createTextNode("\n"));

    createFaultCodeElement(fault, faultConvertable.getFaultCode());
    fault.appendChild(doc.createTextNode("\n"));

    createFaultStringElement(fault, faultConvertable.getFaultString());
    fault.appendChild(doc.createTextNode("\n"));

    if (actor != null) {
      Element faultactor = createFaultActorElement(doc);
      faultactor.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(actor)));
      fault.appendChild(faultactor);
      fault.appendChild(doc.createTextNode("\n"));
    }

    Element faultdetail = createFaultDetailElement(doc);
    faultdetail.appendChild(doc.createTextNode("\n"));
    // The argument must also be a Throwable, or this cast throws ClassCastException. Top-level
    // info is skipped because the fault code and string were already written into the Fault
    // itself.
    addThrowableDetail(faultdetail, (Throwable) faultConvertable, false);
    fault.appendChild(faultdetail);
    fault.appendChild(doc.createTextNode("\n"));

    return fault;
  }


  /**
   * Creates an empty Detail element (containing only a newline) within the
   * given Fault. {@link #addThrowableDetail(Element, Throwable)} can then be
   * used to add exception details to it.
   *
   * @return The new Detail element.
   */
  public Element createFaultDetail(Element fault) {
    return createFaultDetail(fault, "\n");
  }


  /**
   * Creates a Detail element with the given text within the given Fault.
   */
  public Element createFaultDetail(Element fault, String text) {
    Document doc = fault.getOwnerDocument();
    Element faultdetail = createFaultDetailElement(doc);
    // The default text is a single newline. Any text given passes through removeNonPrintables.
    faultdetail.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(text)));
    fault.appendChild(faultdetail);
    fault.appendChild(doc.createTextNode("\n"));

    return faultdetail;
  }


  /**
   * writes the given throwable data into the Detail element, as a child
   * <code>faultException</code> element. The throwable info is captured
   * in a way that is subject to change... so no one should count on the
   * information being present from one version to another. Use of throwable
   * Detail content is strictly for informational/diagnostic purposes!
   * This version merely calls {@link #addThrowableDetail(Element, Throwable, boolean)}.
   *
   * @see #addThrowableDetail(Element, Throwable, boolean)
   */
  public void addThrowableDetail(Element faultdetail, Throwable throwable) {
    addThrowableDetail(faultdetail, throwable, true);
  }


  /**
   * Writes the given throwable data into the given Detail element, as a child
   * <code>faultException</code> element. The throwable info is captured
   * in a way that is subject to change... so no one should count on the
   * information being present from one version to another. Use of throwable
   * Detail content is strictly for informational/diagnostic purposes!
   *
   * @param addTopLevelInfo Typically is true, meaning the fault code and string
   *        details about the given throwable are included. If false, they
   *        are omitted.
   */
  private void addThrowableDetail(Element faultdetail, Throwable throwable,
                                  boolean addTopLevelInfo)
  {
    // A null throwable adds nothing at all, not even an empty faultException element.
    if (throwable == null) {
      return;
    }

    Document doc = faultdetail.getOwnerDocument();
    // A null prefix makes the vendor namespace the default namespace of this element. Each child
    // element below redeclares it on itself.
    Element faultException = DOM.createElementWithNamespaceDecl(doc, "http://namespace.vendor.example/amf", null, FAULTEXCEPTION);
    faultdetail.appendChild(faultException);
    faultdetail.appendChild(doc.createTextNode("\n"));
    faultException.appendChild(doc.createTextNode("\n"));

    // Code and string are written only for FaultConvertable throwables, and only when top-level
    // info is requested.
    if (addTopLevelInfo && throwable instanceof FaultConvertable) {
      FaultConvertable f = (FaultConvertable) throwable;
      Element elm = DOM.createChildQNameElement(faultException, "http://namespace.vendor.example/amf", null, FAULTCODE, f.getFaultCode());

      // The QName element also gets an explicit default-namespace declaration for the vendor
      // namespace.
      DOM.addNamespaceAttr(elm, null, "http://namespace.vendor.example/amf");
      faultException.appendChild(doc.createTextNode("\n"));

      elm = DOM.createElementWithNamespaceDecl(doc, "http://namespace.vendor.example/amf", null, FAULTSTRING);

      elm.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(f.getFaultString())));
      faultException.appendChild(elm);
      faultException.appendChild(doc.createTextNode("\n"));
    }

    // The exception string and the stack trace are always written, whatever addTopLevelInfo says.
    Element elm = DOM.createElementWithNamespaceDecl(doc, "http://namespace.vendor.example/amf", null, EXCSTRING);

    elm.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(ObjectUtil.excToString(throwable))));
    faultException.appendChild(elm);
    faultException.appendChild(doc.createTextNode("\n"));
    elm = DOM.createElementWithNamespaceDecl(doc, "http://namespace.vendor.example/amf", null, EXCSTACKTRACE);
    elm.appendChild(doc.createTextNode(StackTrace.getStackTrace(throwable)));
    faultException.appendChild(elm);
    faultException.appendChild(doc.createTextNode("\n"));

    // Nested causes are written recursively into a "cause" element
    if (throwable instanceof ThrowableWithCause) {
      ThrowableWithCause twc = (ThrowableWithCause) throwable;
      Throwable nested = twc.getCause();
      if (nested != null) {
        elm = DOM.createElementWithNamespaceDecl(doc, "http://namespace.vendor.example/amf", null, EXCCAUSE);

        faultException.appendChild(elm);
        faultException.appendChild(doc.createTextNode("\n"));
        elm.appendChild(doc.createTextNode("\n"));

        // In the recursive call, the cause element plays the role of faultdetail. A nested
        // FaultConvertable therefore adds its detail info inside that cause element.
        addThrowableDetail(elm, nested, true);
      }
    }

    if (throwable instanceof FaultConvertable) {
      FaultConvertable f = (FaultConvertable) throwable;
      // This runs even when addTopLevelInfo is false, so FaultConvertable detail info is always
      // added.
      f.addFaultDetailInfo(faultdetail);
    }
  }


  //
  // Utility methods here, with the general idea of add/remove Elements come in
  // here.


  /**
   * Creates an xsd:string Element, by adding a child element of some specific name
   * into the given parent. If the uri is non-null, the namespace URI and prefix
   * are used to form the child element with <code>createElementNS</code>. If it
   * is null, a simple unqualified name is used.
   *
   * @param parent The parent that will contain the new child.
   * @param name The local name of the child to be created.
   * @param value The value of the xsd:string.
   * @param prefix The namespace prefix for the URI namespace.
   * @param uri The namespace URI of the child. This may be null.
   * @return The new child.
   */
  public Element createString(Element parent, String name, String value,
                              String prefix, String uri)
  {
    Document doc = parent.getOwnerDocument();
    Element child;
    if (uri != null) {
      // With a non-null uri, prefix forms the qualified name, e.g. prefix "ns" and name "item"
      // give "ns:item".
      child = doc.createElementNS(uri, prefix + ":" + name);
    } else {
      child = doc.createElement(name);
    }
    // The xsi prefix in the type value must be declared by an ancestor, e.g. via
    // addSchemaNamespaces.
    addTypeAttr(child, XSD_STRING);
    child.appendChild(doc.createTextNode(ObjectUtil.removeNonPrintables(value)));
    parent.appendChild(child);

    return child;
  }


  /**
   * Creates an xsd:string Element with simpler/common parameters specified.
   * Calls {@link #createString(Element, String, String, String, String)}
   * with null namespaces values.
   */
  public Element createString(Element parent, String name, String value) {
    return createString(parent, name, value, null, null);
  }


  /**
   * Adds a "xsi:type" attribute to the specified node, with the given value
   * (which is expected to be something like "xsd:string", or the like).
   * Note that the xsi namespace declaration must also be added
   * ({@link #addSchemaNamespaces}) for the prefix to be meaningful.
   *
   * @param node The node to modify.
   * @param typeName The name of the type, using either a prefix:type string, or
   *        a full namespace reference.
   */
  public void addTypeAttr(Element node, String typeName) {
    Document doc = node.getOwnerDocument();
    // setAttributeNodeNS replaces any existing xsi:type on the node instead of adding a second
    // one.
    Attr attr = doc.createAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                      XSI_TYPE);

    attr.setValue(typeName);
    node.setAttributeNodeNS(attr);
  }


  /**
   * Given an Envelope Element, retrieves its Header child element.
   * Returns null if the first argument is not actually a SOAP Envelope,
   * or if it does not contain a Header.
   */
  public Element getSOAPHeader(Element envelope) {
    // Unlike getSOAPBody, this first checks that the argument is an Envelope of this version.
    if (DOM.isNodeNamed(envelope, m_envelopeNS, ENVELOPE_LNAME)) {
      return DOM.getChildElement(envelope, m_envelopeNS, HEADER_LNAME);
    }

    return null;
  }


  /**
   * Given an Envelope Element, retrieves its Body child element, and then returns
   * the *first child* element of the body. Returns null if the first argument
   * is not actually a SOAP Envelope, or if it does not contain a Body.
   */
  public Element getSOAPBodyChild(Element envelope) {
    if (DOM.isNodeNamed(envelope, m_envelopeNS, ENVELOPE_LNAME)) {
      Element body = DOM.getChildElement(envelope,  m_envelopeNS, BODY_LNAME);
      if (body != null) {
        // Whitespace text nodes in the Body are skipped; only the first child element is returned.
        return DOM.getFirstChildElement(body);
      }
    }
    return null;
  }


  /**
   * Given an Envelope Element, retrieves its Body child element. Returns null
   * if it does not contain a Body.
   */
  public Element getSOAPBody(Element envelope) {
    // No Envelope check is made here; any element with a Body child in this namespace works.
    return DOM.getChildElement(envelope, m_envelopeNS, BODY_LNAME);
  }


  //
  //   Constants used by this class, and by callers...


  public static final String CSA_POLICY_HASH_TAG = "CSAPolicyID";

  public static final String ENCODING_STYLE_LNAME = "encodingStyle";
  public static final String MUST_UNDERSTAND_LNAME = "mustUnderstand";
  public static final String ACTOR_NEXT = "http://schemas.xmlsoap.org/soap/actor/next";
  public static final String ACTOR_NONE = "http://schemas.xmlsoap.org/soap/actor/none";

  // Fault element names.
  public static final String FAULTCODE = "faultcode";
  public static final String FAULTSTRING = "faultstring";
  public static final String RUNCODE = "runcode";
  public static final String FAULTACTOR = "faultactor";
  public static final String FAULTDETAIL = "detail";
  public static final String FAULTEXCEPTION = "faultException";
  public static final String EXCSTRING = "exceptionString";
  public static final String EXCSTACKTRACE = "stackTrace";
  public static final String EXCCAUSE = "cause";
  public static final String EXCDETAILCODE = FAULTCODE;
  public static final String EXCDETAILSTRING = FAULTSTRING;

  // Standard XML Schema data types.

  public static final String XSI_TYPE = "xsi:type";
  public static final String XSD_STRING = "xsd:string";
  public static final String XSD_BOOLEAN = "xsd:boolean";
  public static final String XSD_DECIMAL = "xsd:decimal";
  public static final String XSD_FLOAT = "xsd:float";
  public static final String XSD_DOUBLE = "xsd:double";
  public static final String XSD_DURATION = "xsd:duration";
  public static final String XSD_DATE_TIME = "xsd:dateTime";
  public static final String XSD_TIME = "xsd:time";
  public static final String XSD_DATE = "xsd:date";
  public static final String XSD_HEX_BINARY = "xsd:hexBinary";
  public static final String XSD_BASE64_BINARY = "xsd:base64Binary";
  public static final String XSD_ANY_URI = "xsd:anyURI";
  public static final String XSD_QNAME = "xsd:QName";
}
