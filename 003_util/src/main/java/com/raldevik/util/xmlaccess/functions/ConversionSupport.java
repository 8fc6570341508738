/*
 * Parses an XML string into a DOM document and returns it as a one-node XPath node set bound to
 * the caller's XPath context, so later XPath steps can walk the parsed tree; any failure inside
 * the try surfaces as a TransformerException.
 */
package com.raldevik.util.xmlaccess.functions;

import org.apache.xpath.NodeSetDTM;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XNodeSet;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;

import javax.xml.transform.TransformerException;

public final class ConversionSupport {

  private static TextManager errors = Package.errors;

  private static boolean _apDoNotTranslate;

  private ConversionSupport() {
    // no instances
  }
  
  public static XNodeSet makeDocument(String xmlText, DocumentFinder docFinder) throws TransformerException {
    // The finder must be a JavaDocumentFinder; this cast sits before the try, so any other finder
    // raises ClassCastException to the caller.
    JavaDocumentFinder javaDoc = (JavaDocumentFinder)docFinder;
    try {
      DocumentInstance instance;
      try {
        instance = DocumentInstanceFactory.create(xmlText, false);
      }
      catch (Exception e) {
        throw new TransformerException(errors.getText("Conversion-Transformer-Exception", new Object[] { xmlText }));
      }
      XPathContext ctx = javaDoc.getXPathContext();
      // Registering the DOM with the context's DTM manager yields the handle that the node set
      // stores.
      int rtfnode = ctx.getDTMHandleFromNode(instance.getDOM());
      XNodeSet nodeset = new XNodeSet(ctx.getDTMManager());
      NodeSetDTM nsdtm = nodeset.mutableNodeset();
      nsdtm.addElement(rtfnode);
      return nodeset;
    }
    catch(Exception e) {
      TransformerException te;
      // A TransformerException, such as the parse failure above, keeps its own message; anything
      // else is wrapped using its toString text.
      if (e instanceof TransformerException) {
        te = (TransformerException)e;
      }
      else {
        te = new TransformerException(e.toString());
      }
      throw te;
    }
  } 
}
