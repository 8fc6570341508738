/*
 * Unpacks a WSDL collection document and serves its parts with their import locations rewritten.
 * Such a document has a wsdlCollection root in the amf namespace, then a wsdl element holding the
 * base WSDL as text, then a files element whose file children each carry a url attribute and a
 * document as text. getRuntimeWsdlPart parses a response and takes either the base WSDL or the
 * file matching an import URL. justInTimeReplacement then copies that document and points each
 * import location back at the serving URL with a search parameter, which a later call's import URL
 * can match. Every public accessor first runs the structural check and returns null, or does
 * nothing, when it fails.
 */
package com.raldevik.util.wsdlutils;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceMap;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

public final class WSDLCollectionHelper {
  /**
   * TextManager for exception messages and log messages.
   */
  protected static final TextManager txtMgr =
    com.raldevik.util.wsdlutils.Package.errors;
    
  public static final String NAMESPACE_QUERY_PARAM = "Namespace";
  
  private static final Logger s_logger = 
      APLogManager.getLogger(Package.NAME + ".WSDLReader");
      
  /**
   * Unqualified attribute on the collection root; getDigestValue reads it and storeDigest writes
   * it.
   */
  private static final String DIGEST_ATTR = "OriginalDigestValue";
  
  /**
   * Selects the import, include and redefine elements of a WSDL document; the wsdl and xsd
   * prefixes must be bound in the NamespaceMap used to compile it.
   */
  public static final String defImportsXPaths = 
      "/wsdl:definitions/wsdl:import | "
    + "/wsdl:definitions/wsdl:types/xsd:schema/xsd:import | "
    + "/wsdl:definitions/wsdl:types/xsd:schema/xsd:include | "
    + "/wsdl:definitions/wsdl:types/xsd:schema/xsd:redefine";
    
  public static final String schemaImportsXPath = "/xsd:schema/xsd:import | "
    + "/xsd:schema/xsd:include | "
    + "/xsd:schema/xsd:redefine";
  
  /**
   * Selects the location attributes themselves rather than their elements, so modifyImportLocation
   * can overwrite the values in place.
   */
  public static final String defImportsLocationXPaths = 
      "/wsdl:definitions/wsdl:import/@location | "
    + "/wsdl:definitions/wsdl:types/xsd:schema/xsd:import/@schemaLocation | "
    + "/wsdl:definitions/wsdl:types/xsd:schema/xsd:include/@schemaLocation | "
    + "/wsdl:definitions/wsdl:types/xsd:schema/xsd:redefine/@schemaLocation";
    
  public static final String schemaImportsSchemaLocationXPath =
      "/xsd:schema/xsd:import/@schemaLocation | " 
    + "/xsd:schema/xsd:include/@schemaLocation | " 
    + "/xsd:schema/xsd:redefine/@schemaLocation";
  
  public static final String SCHEMA_QUERY_PARAM = "Schema";
  
  public static final String DEF_QUERY_PARAM = "Definition";
  
  public static final String FRAGMENT_TYPE_QUERY_PARAM = "FragmentType";

  public static final String IMPORT_URL_PARAM = "search";
  
  private WSDLCollectionHelper() {
  }
  
  /**
   * Checks only the first two child elements: wsdl must be the root's first child element and
   * files must be the element right after it. Anything after files is not examined. Null input or
   * a missing DOM yields false instead of an exception.
   */
  public static boolean isWSDLCollectionDoc(final DocumentInstance di) {
    if (null == di || null == di.getDOM()) {
      return false;
    } else {
      Element rootEl = di.getDOM().getDocumentElement();
      // A root with no namespace is rejected before the name comparison.
      if (null == rootEl || null == rootEl.getNamespaceURI()) {
        return false;
      }
      if (!DOM.isNodeNamed(rootEl, 
           "http://namespace.raldevik.com/amf", 
           WSDLCollectionConstants.AP_WSDL_COLL_ELEM_NAME)) {
        return false;
      }
      Element wsdl = DOM.getFirstChildElement(rootEl); 
      if (wsdl == null) {
        return false;
      }
      if (!DOM.isNodeNamed(wsdl, "http://namespace.raldevik.com/amf", "wsdl")) {
        return false;
      }
      Element files = DOM.getNextElement(wsdl);
      if (files == null) {
        return false;
      }
      if (!DOM.isNodeNamed(files, "http://namespace.raldevik.com/amf", 
          "files")) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Finds the files element by name once the structural check has confirmed its position.
   */
  public static Element getFiles(final DocumentInstance di) {
    if (!isWSDLCollectionDoc(di)) {
      return null;
    }
    Element collection = di.getDOM().getDocumentElement();
    return DOM.getChildElement(collection, "http://namespace.raldevik.com/amf", 
        "files");
  }
  
  /**
   * Parses the text content of the wsdl element as UTF-8 bytes. A parse failure is logged as a
   * warning, so null means either that the input is not a collection or that the embedded WSDL
   * could not be parsed.
   */
  public static DocumentInstance getBaseDocumentInstance(
      final DocumentInstance compDI) {
    if (!isWSDLCollectionDoc(compDI)) {
      return null;
    }
    Element rootEl = compDI.getDOM().getDocumentElement();
    Element wsdl = DOM.getFirstChildElement(rootEl);
    String baseWsdlStr = DOM.getText(wsdl);
    DocumentInstance di = null;
    try {
      di = DocumentInstanceFactory.create(baseWsdlStr.getBytes("UTF-8") , 
          "UTF-8", false, ParserFeatures.AP_COMPLETE);
    } catch (Exception e) {
      if (s_logger.isLoggable(Level.WARNING)) {
        s_logger.warning(txtMgr.getFormatted("composite-wsdl-generic-exception", 
            new Object[] {e}));
      }
    }
    return di;
  }
  
  /**
   * Compiles and evaluates the XPath against the document. On any failure it logs a warning, dumps
   * the source at FINE and returns null.
   */
  private static NodeIterator getLocationIterator(final DocumentInstance di, 
      final NamespaceMap nsMap, final String xPath) {
    try {
      XPathExpression xpathExpr = XPathExpressionFactory.create(
          xPath, nsMap);
      return di.evaluate(xpathExpr, nsMap).asNodeSet();
    } catch (final Exception e) {
      final String msg = txtMgr.getFormatted("error-location-attr-eval",
                                             new Object[] {e});
      s_logger.log(Level.WARNING, msg);
      logDocument(di);
    }
    return null;
  }  
  
  private static void logText(final String text) {
    if (s_logger.isLoggable(Level.FINE)) {
      s_logger.log(Level.FINE, txtMgr.getFormatted("composite-wsdl-info", 
          new Object[] {text}));
    }
  }

  
  private static void logDocument(final DocumentInstance di) {
    if (s_logger.isLoggable(Level.FINE)) {
      s_logger.log(Level.FINE, txtMgr.getFormatted("composite-wsdl-info", 
          new Object[] {new String(di.getSource())}));
    }
  }
  
  /**
   * Walks the file elements in document order and returns the first one whose decoded url ends
   * with the decoded query. For example, a query of types.xsd matches both a/types.xsd and
   * b/types.xsd, and the earlier of the two wins. If that file's text fails to parse, null is
   * returned and later files are not tried.
   */
  private static DocumentInstance getFileMatchingQuery(
      final DocumentInstance compDI, String compareString) {
    if(isWSDLCollectionDoc(compDI) && null != compareString) {
      Element filesEL = getFiles(compDI);
      List fileElList = DOM.getChildElements(filesEL, 
          "http://namespace.raldevik.com/amf", "file");
      try {
        // Decoding both sides lets an encoded query such as a%2Fb.xsd compare equal to a stored
        // url of a/b.xsd.
        compareString = URLDecoder.decode(compareString, "UTF-8");
      } catch (Exception ignore) {
        // if can't decode, just operate with the original value
      }
      Iterator iter = fileElList.iterator();
      while (iter.hasNext()) {
        Element fileEl = (Element) iter.next();
        String urlStr = fileEl.getAttribute("url");
        try {
          urlStr = URLDecoder.decode(urlStr, "UTF-8");
        } catch (Exception ignore) {
          // if can't decode, just operate with the original value
        }
        if (urlStr.endsWith(compareString)) {
          return createDIFromText(DOM.getText(fileEl));
        }
      }
      return null;
    }
    return null;
  }
  
  /**
   * Null text gives null. On a parse failure the exception message is logged as a warning and the
   * full text is logged at FINE before returning null.
   */
  public static DocumentInstance createDIFromText(final String text) {
    if (null == text) {
      return null;
    }
    try {
      return (DocumentInstanceFactory.create(text.getBytes("UTF-8"), 
          "UTF-8", false, ParserFeatures.AP_COMPLETE)); 
    } catch (Exception e) {
      if (s_logger.isLoggable(Level.WARNING)) {
        String msg = txtMgr.getFormatted("composite-wsdl-generic-exception",
            new Object[] { e.getMessage() });
        s_logger.warning(msg);
        if (s_logger.isLoggable(Level.FINE)) {
          logText(text);
        }
      }
      return null;
    }
  }
  
  public static String getDigestValue(final DocumentInstance compDI) {
    if (null != compDI && isWSDLCollectionDoc(compDI)) {
      return DOM.getAttr(compDI.getDOM().getDocumentElement(), null, 
          WSDLCollectionHelper.DIGEST_ATTR);
    }
    return null;
  }
  
  /**
   * Edits the collection's DOM in place. It does nothing if the document is not a collection or
   * the digest is null.
   */
  public static void storeDigest(final DocumentInstance compDI, 
      final String digestValue) {
    if (null != compDI && isWSDLCollectionDoc(compDI) && null != digestValue) {
      compDI.getDOM().getDocumentElement().setAttribute(
          WSDLCollectionHelper.DIGEST_ATTR, digestValue);
    }
  }
  
  /**
   * Chooses the XPath by the root's namespace. A root that is neither WSDL nor XML Schema yields
   * null. A TransformerException from compiling the expression propagates to the caller.
   */
  public static NodeIterator getImportsNodeIterator(final DocumentInstance di,
      final NamespaceMap nsMap) throws TransformerException {
    XPathExpression xpathExpr = null;
    if (null == di || null == di.getDOM() 
        || null == di.getDOM().getDocumentElement()) {
      return null;
    } else if ("http://schemas.xmlsoap.org/wsdl/".equals(
          di.getDOM().getDocumentElement().getNamespaceURI())) {
      xpathExpr = XPathExpressionFactory.create(
          defImportsXPaths, nsMap);
    } else if ("http://www.w3.org/2001/XMLSchema".equals(
          di.getDOM().getDocumentElement().getNamespaceURI())) {
      xpathExpr = XPathExpressionFactory.create(
          schemaImportsXPath, nsMap);
    }  
    if (null == xpathExpr) {
      return null;
    }
    return di.evaluate(xpathExpr, nsMap).asNodeSet();  
  }

  /**
   * Deep-copies the root into a new document, so baseDocInst is never modified. The copy gets its
   * own prefix bindings for the location XPaths. When the root is neither WSDL nor schema, the
   * copy is returned with its locations unchanged.
   */
  public static DocumentInstance justInTimeReplacement(final String wsdlUrl, 
      final DocumentInstance baseDocInst) {
    Document replcedDoc = DocumentInstanceFactory.newDocument();
    // The clone still belongs to the source document, so importNode is needed before it can be
    // appended to the new one.
    Node cpdNd = baseDocInst.getDOM().getDocumentElement().cloneNode(true);
    Node importedNode = replcedDoc.importNode(cpdNd, true);
    replcedDoc.appendChild(importedNode);
    DocumentInstance replcedDI = DocumentInstanceFactory.create(replcedDoc,
        false);
    NamespaceMap nsMap = new NamespaceMap();
    nsMap.add("wsdl", "http://schemas.xmlsoap.org/wsdl/");
    nsMap.add("xsd", "http://www.w3.org/2001/XMLSchema");
    if ("http://schemas.xmlsoap.org/wsdl/".equals(replcedDI.getDOM()
      .getDocumentElement().getNamespaceURI())) {
      NodeIterator attributeIterator = getLocationIterator(replcedDI, nsMap,
          defImportsLocationXPaths);
      modifyImportLocation(attributeIterator, wsdlUrl);
    } else if ("http://www.w3.org/2001/XMLSchema".equals(replcedDI.getDOM()
        .getDocumentElement().getNamespaceURI())) {
      NodeIterator attributeIterator = getLocationIterator(replcedDI, nsMap,
          schemaImportsSchemaLocationXPath);
      modifyImportLocation(attributeIterator, wsdlUrl);
    }  
    // The copy is invalidated after its DOM has been edited directly; callers then read it back
    // through getSource.
    replcedDI.invalidate();
    return replcedDI;
  }  
  
  private static void modifyImportLocation(final NodeIterator attributeIterator, 
      final String wsdlUrl) {
    for (Node nd = attributeIterator.nextNode(); null != nd; 
        nd = attributeIterator.nextNode()) {
      String relUri = nd.getNodeValue();
      try {
        relUri = URLEncoder.encode(relUri, "UTF-8");
      } catch (Exception ignore) {
        // if can't encode, just operate with the original value
      }
      String replacedStr = new StringBuffer()
        .append(wsdlUrl)
        .append("&")
        .append(WSDLCollectionHelper.IMPORT_URL_PARAM)
        .append("=")
        .append(relUri).toString(); 
      nd.setNodeValue(replacedStr);           
    }    
  }
  
  /**
   * Replaces the content of the wsdl element with revisedText written as CDATA, which
   * getBaseDocumentInstance reads back as text.
   */
  public static void updateBaseWsdl(final DocumentInstance compDI, 
      final String revisedText) {
    if (null != compDI && isWSDLCollectionDoc(compDI)) {
      Element wsdlCollElem = compDI.getDOM().getDocumentElement();
      Element baseWSDLEl = DOM
        .getChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", 
          "wsdl");
      DOM.setCDATA(baseWSDLEl, revisedText);
    }
  }
  
  /**
   * Builds a single key=value pair. For example, the XML Schema namespace with urn:x gives
   * SchemaNS=urn:x. A null namespaceURI throws, and any namespace other than WSDL or schema leaves
   * includeType null, which StringBuffer appends as the text null.
   */
  public static String getWSDLCollUriQuery(final String namespaceURI, 
      final String namespace) {
    StringBuffer sb = new StringBuffer();
    String includeType = null;
    if (namespaceURI.equals("http://www.w3.org/2001/XMLSchema")) {
      includeType = WSDLCollectionConstants.SCHEMA_INCLUDE_CONST;
    } else if (namespaceURI.equals("http://schemas.xmlsoap.org/wsdl/")) {
      includeType = WSDLCollectionConstants.WSDL_INCLUDE_CONST;
    }
    sb.append(includeType).append("=").append(namespace);
    return sb.toString();
  }
  
  /**
   * Parses the whole response first, so malformed input throws SAXException or IOException. A null
   * importUrl serves the base WSDL; otherwise the matching embedded file is served. Either one is
   * returned with its imports rewritten against wsdlUrl. Null means the response is not a
   * collection, has no matching file, or its part failed to parse.
   */
  public static String getRuntimeWsdlPart(String responseText, 
      final String importUrl, final String wsdlUrl) 
      throws SAXException, IOException {
    String modifiedResponseText = null;
    DocumentInstance di = DocumentInstanceFactory.create(responseText,
        false, ParserFeatures.AP_COMPLETE);
    if (null == importUrl) {
      DocumentInstance baseDI = 
          WSDLCollectionHelper.getBaseDocumentInstance(di);
      if (null != baseDI) {
        DocumentInstance replacedDI = 
          WSDLCollectionHelper.justInTimeReplacement(wsdlUrl, baseDI);
        modifiedResponseText = new String(replacedDI.getSource());          
      }
    } else if (null != importUrl) {
      DocumentInstance importedDI = 
          WSDLCollectionHelper.getFileMatchingQuery(di, importUrl);
      if (null != importedDI) {
        DocumentInstance replacedDI = 
          WSDLCollectionHelper.justInTimeReplacement(wsdlUrl, 
              importedDI);
        modifiedResponseText = new String(replacedDI.getSource());        
      } 
    }
    return modifiedResponseText;
  } 
}
