/*
 * Defines two XPath extension functions and registers them with FunctionManager: to-node parses a
 * string argument into a document node set through ConversionSupport, and to-string serialises the
 * first node of a node set with an identity transformer. loadFunctions is synchronized and guarded
 * by a flag, so calling it repeatedly registers each function once. Both functions inherit their
 * name, description, namespace URI and default argument counts from BaseFunction.
 */
package com.raldevik.util.xmlaccess.functions;

import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.NodeArrayFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.FunctionDescriptor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionExecutor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionManager;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public final class Conversions {

  private static boolean functionsLoaded = false;
  private Conversions() {
    // no instances
  }

  public synchronized static void loadFunctions() {
    if (!functionsLoaded) {
      install(new CvtToNode());
      install(new CvtToString());
      functionsLoaded = true;
    }
  }

  private static void install(BaseFunction func) {
    // The same object is registered as both executor and descriptor, since each function class
    // implements both interfaces.
    FunctionManager.installFunction(func, func);
  }

  static class CvtToNode extends BaseFunction implements FunctionExecutor, FunctionDescriptor {
    CvtToNode() {
      super("to-node", "Parse a string into an XML document");
    }
    /**
     * Raises the base maximum so to-node takes one or two arguments.
     */
    public int getMaxArgs() {
      return 2;
    }
    public int getReturnType() {
      return 10;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException {
      String xmlText = args[0].asString();
      // Without a second argument a parse failure is rethrown; passing false instead returns the
      // node set NodeArrayFactory builds for the finder.
      boolean parentRequired = true;
      if (args.length >= 2) {
        parentRequired = args[1].asBoolean();
      }
      try {
        return XPathObjectFactory.create(ConversionSupport.makeDocument(xmlText, docFinder));
      }
      catch(TransformerException te) {
        if (!parentRequired) {
          return NodeArrayFactory.create(docFinder).asNodeSet();
        }
        else {
          throw te;
        }
      }
    }
  }

  static class CvtToString extends BaseFunction implements FunctionExecutor, FunctionDescriptor {
    CvtToString() {
      super("to-string", "convert a subtree of an XML document into a string");
    }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException {
      // Only the first node is serialised; an empty node set yields the empty string without
      // building a transformer.
      NodeIterator ni = args[0].asNodeSet();
      Node n = ni.nextNode();
      String result = "";
      if (n != null) {
        IdentityTransformer it = XSLTFactory.newIdentityTransformer();
        result = it.transformToString(n);
      }
      return XPathObjectFactory.create(result);
    }
  }



  /**
   * Shared base: exactly one argument by default, no implicit current-node argument, and the
   * package's namespace URI; subclasses supply the return type and execute.
   */
  static abstract class BaseFunction implements FunctionExecutor, FunctionDescriptor {
    private String m_name;
    private String m_description;
    BaseFunction(String name, String description) {
      m_name = name;
      m_description = description;
    }
    public String getName() {
      return m_name;
    }
    public String getDescription() {
      return m_description;
    }
    public int getMinArgs() {
      return 1;
    }
    public int getMaxArgs() {
      return 1;
    }
    public boolean currentNodeIsDefaultArg() {
      return false;
    }
    public abstract int getReturnType();
    public String getURI() {
      return "http://namespace.raldevik.com/amf";
    }
    public abstract XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException;
  }

}
