/*
 * Provides ten XPath extension functions in the package namespace for evaluating a named
 * expression, matching SOAP fault codes against templates, random numbers, qualified-name building
 * and comparison, last-occurrence substrings, element fingerprints, unique identifiers and URL
 * resolution. Each is a subclass of Function, which carries the name and description and whose
 * getQName helpers turn QName construction failures into TransformerException, so XPath sees one
 * error type. loadFunctions registers every instance once, guarded by a synchronized flag.
 */
package com.raldevik.util.xmlaccess.functions;

import com.raldevik.util.UUID;
import com.raldevik.util.soap.SOAPDom;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.SerialNumberHelper;
import com.raldevik.util.xmlaccess.XPathExpressionManager;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.FunctionDescriptor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionExecutor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionManager;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public final class MiscFunctions {

  private static TextManager errors = Package.errors;

  /**
   * Flipped only after all installs run, so repeated loadFunctions calls register nothing further.
   */
  private static boolean functionsLoaded = false;

  private MiscFunctions() {
    // no instances
  }

  public synchronized static void loadFunctions() {
    if (!functionsLoaded) {
      install(new Evaluate());
      install(new FaultMatches());
      install(new RandomNumber());
      install(new QualifiedName());
      install(new QualifiedNameEquals());
      install(new SubstringBeforeLast());
      install(new SubstringAfterLast());
      install(new FingerPrint());
      install(new Uuid());
      install(new RebaseURL());
      functionsLoaded = true;
    }
  }

  private static void install(Function func) {
    FunctionManager.installFunction(func, func);
  }

  static class Evaluate extends Function {
    Evaluate() {
      super("evaluate", "evaluate XPath function");
    }
    public int getMinArgs() { return 1; }
    public int getMaxArgs() { return 1; }
    public int getReturnType() {
      return -1;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      // The argument is read as a qualified name, with prefixes resolved through the finder, and
      // names the expression to run.
      QName expr = getQName(args[0], finder);
      // Only a finder that is also an XPathExpressionManager can evaluate named expressions; with
      // any other finder the call fails with a message naming the expression.
      if (!(finder instanceof XPathExpressionManager)) {
        throw new TransformerException(errors.getText("MiscFunctions-Transformer-Exception", new Object[] { expr }));
      }
      XPathExpressionManager xem = (XPathExpressionManager)finder;
      return xem.evaluate(expr);
    }
  }

  static class SubstringBeforeLast extends Function {
    SubstringBeforeLast() {
      super("substring-before-last", "substring before last occurrence");
    }
    public int getMinArgs() { return 2; }
    public int getMaxArgs() { return 2; }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      String s1 = args[0].asString();
      String s2 = args[1].asString();
      // Example: s1 "a.b.c" and s2 "." give i = 3 and result "a.b". When s2 does not occur the
      // result is empty, and an empty s2 matches at s1.length(), returning all of s1.
      int i = s1.lastIndexOf(s2);
      String result;
      if (i < 0) {
        result = "";
      } else {
        result = s1.substring(0, i);
      }
      return XPathObjectFactory.create(result);
    }
  }

  static class SubstringAfterLast extends Function {
    SubstringAfterLast() {
      super("substring-after-last", "substring after last occurrence");
    }
    public int getMinArgs() { return 2; }
    public int getMaxArgs() { return 2; }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      String s1 = args[0].asString();
      String s2 = args[1].asString();
      int i = s1.lastIndexOf(s2);
      String result;
      if (i < 0) {
        result = "";
      } else {
        // Skips past the matched text: "a.b.c" with "." gives i = 3 and substring(4) = "c"; an
        // empty s2 yields the empty string.
        result = s1.substring(i + s2.length());
      }
      return XPathObjectFactory.create(result);
    }
  }

  static class FaultMatches extends Function {
    FaultMatches() {
      super("faultMatches", "check if fault matches");
    }
    public int getMinArgs() { return 2; }
    public int getMaxArgs() { return 2; }
    public int getReturnType() {
      return 1;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      boolean retval = false;
      QName fault = null;
      QName soapElt1_1Fault = null;

      XPathObject faultObj = args[0];

      // Type codes above 9 take the node-set path, as marked below; any other first argument is
      // read as a qualified name.
      if (faultObj.getTypeCode() > 9) {
        // operate on nodeset
        NodeIterator iter = faultObj.asNodeSet();
        Node faultNode = iter.nextNode(); // use first element of non-empty set
        if (faultNode != null) {
          try {
            // SOAPDom first extracts a fault code from the node; when it returns null the node's
            // own QName is used and no SOAP 1.1 form is built.
            fault = SOAPDom.extractFaultCodeString(faultNode);
            if (fault == null) {
              fault = getQName(faultNode);
            } else {
              // also build the SOAP 1.1 form of the fault code
              soapElt1_1Fault = SOAPDom.generateFaultCodeString1_1(fault);
            }
          } catch (QName.UnknownNamespaceException une) {
              throw new TransformerException(une);
          }
        }
      } else {
        fault = getQName(faultObj, finder);
      }
      
      // An empty first node set leaves fault null, so the function returns false.
      if (fault != null) {
        XPathObject temp1 = args[1];
        if (temp1.getTypeCode() > 9) {
          // operate on nodeset
          NodeIterator iter = temp1.asNodeSet();
          // Each template node is tried in order, first against the fault code and then against
          // its SOAP 1.1 form; the first hit returns true.
          for(Node next = iter.nextNode(); next != null; next = iter.nextNode()) {
            QName match = getQName(next);
            if (faultMatchesTemplate(fault, match)) {
              retval = true;
              return XPathObjectFactory.create(retval);
            } else {
              if (null != soapElt1_1Fault) {
                if (faultMatchesTemplate(soapElt1_1Fault, match)) {
                  retval = true;
                  return XPathObjectFactory.create(retval);
                }
              }
            }
          }
          return XPathObjectFactory.create(retval);
        } else {
          // A single template is also tried against both forms, the SOAP 1.1 form only when the
          // first comparison fails.
          retval = faultMatchesTemplate(fault, getQName(args[1], finder));
          if ((false == retval) && (null != soapElt1_1Fault))  {
            retval = faultMatchesTemplate(soapElt1_1Fault, getQName(args[1], finder));
          }
        }
      }
      return XPathObjectFactory.create(retval);
    }

    /**
     * Matches hierarchically: a template without a namespace matches any namespace, and the
     * template local name must equal the fault's or be a prefix ending at a dot. Example: fault
     * Server.Timeout against Server gives len 6 and charAt(6) '.', so true; against Serv,
     * charAt(4) is 'e', so false.
     */
    private boolean faultMatchesTemplate(QName fault, QName match) {
      // check namespace
      String matchNS = match.getNamespace();
      if (matchNS != null && !matchNS.equals(fault.getNamespace()))
        return false;
      // check prefix
      String localName = fault.getLocalname();
      String matchLocal = match.getLocalname();
      if (!localName.startsWith(matchLocal))
        return false;
      int len = matchLocal.length();
      if (localName.length() > len && localName.charAt(len) != '.')
        return false;
      return true;
    }
  }

  public static class RandomNumber extends Function {
    /**
     * Shared by all instances; every read and the replacement in setSeed go through lock, because
     * setSeed swaps the object itself.
     */
    private static Random rand = new Random();
    private static Object lock = new Object();

    public RandomNumber() {
      super("random", "random number between 0 and 1");
    }
    public int getMinArgs() { return 0; }
    public int getMaxArgs() { return 0; }
    public int getReturnType() {
      return 2;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      double d;
      synchronized (lock) {
        // nextDouble gives a value in [0, 1).
        d = rand.nextDouble();
      }
      return XPathObjectFactory.create(d);
    }
    
    /**
     * Replacing the generator makes the following random() results a repeatable sequence for that
     * seed.
     */
    public static void setSeed(long seed) {
      synchronized (lock) {
        rand = new Random(seed);
      }
    }
  }

  static class QualifiedName extends Function {
    QualifiedName() {
      super("qname", "create a qualified name");
    }
    public int getMinArgs() { return 1; }
    public int getMaxArgs() { return 2; }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      XPathObject first = args[0];
      // Non-node-set arguments: one argument is a prefixed name resolved through the finder, two
      // arguments are a namespace URI and a local name taken literally.
      if (first.getTypeCode() <= 9) {
        if (args.length == 1) {
          // qname("prefix:name")
          QName q = getQName(first, finder);
          return formatQName(q.getNamespace(), q.getLocalname());
        }
        // qname("ns-uri1","name")
        return formatQName(first.asString(), args[1].asString());
      }
      NodeIterator iter = first.asNodeSet();
      // With a node set only the first node matters; it supplies the name when there is one
      // argument and the in-scope namespaces for resolving a prefix in both cases.
      Node node = iter.nextNode(); // default: only check first
      String name;
      if (args.length == 1) {
        // qname(qnameStr)
        name = XMLUtils.getNodeString(node);
      }
      else {
        // qname(nodeOfQnameStr, "")
        name = args[1].asString();
      }
      int colon = name.indexOf(':');
      // A name without a colon gets no namespace, so the bare local name is returned.
      if (colon < 0) {
        return formatQName(null, name);
      }
      String prefix = name.substring(0, colon);
      String namespace = null;
      if (node != null) {
        namespace = XMLUtils.getNamespaceForNode(node, prefix);
      }
      // A prefix that the node cannot resolve, or a prefixed name with an empty node set, is an
      // error rather than an unqualified result.
      if (namespace == null) {
        throw new TransformerException("Cannot resolve prefix " + prefix);
      }
      return formatQName(namespace, name.substring(colon + 1));
    }

    /**
     * Builds the {uri}local form, e.g. uri urn:a and local b give {urn:a}b; a null or empty uri
     * gives just the local name.
     */
    private XPathObject formatQName(String uri, String local) {
      String result;
      if (uri == null || uri.equals("")) {
        result = local;
      }
      else {
        StringBuffer buff = new StringBuffer();
        buff.append('{');
        buff.append(uri);
        buff.append('}');
        buff.append(local);
        result = buff.toString();
      }
      return XPathObjectFactory.create(result);
    }
  }

  static class QualifiedNameEquals extends Function {
    QualifiedNameEquals() {
      super("qnameEquals", "are qualified names equal?");
    }
    public int getMinArgs() { return 2; }
    public int getMaxArgs() { return 2; }
    public int getReturnType() {
      return 1;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      QName qname1 = getQName(args[0], finder);
      QName qname2 = getQName(args[1], finder);
      // Both arguments go through the same QName conversion, so a prefixed name and an equivalent
      // name from a node compare by QName.equals rather than by text.
      boolean result = qname2.equals(qname1);
      return XPathObjectFactory.create(result);
    }
  }

  static class FingerPrint extends Function {
    FingerPrint() {
      super("fingerprint", "Generate radix-64 encoded SHA message digest of an element");
    }
    public int getMinArgs() { return 1; }
    public int getMaxArgs() { return 1; }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      NodeIterator ni = args[0].asNodeSet();
      // The first node must be an Element for this cast to succeed.
      Element element = (Element)ni.nextNode();
      return XPathObjectFactory.create(SerialNumberHelper.generateFingerprint(element));
    }
  }

  public static class Uuid extends Function {
    private static Object lock = new Object();

    public Uuid() {
      super("uuid", "unique identifier");
    }
    public int getMinArgs() { return 0; }
    public int getMaxArgs() { return 0; }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      String uuid;
      // UUID creation is serialised across threads through a lock shared by all Uuid instances.
      synchronized (lock) {
        uuid = new UUID().toString();
      }
      return XPathObjectFactory.create(uuid);
    }
  }

  static class RebaseURL extends Function {
    RebaseURL() {
      super("rebase-url", "create URL from base and suffix");
    }
    public int getMinArgs() { return 2; }
    public int getMaxArgs() { return 2; }
    public int getReturnType() {
      return 3;
    }
    public XPathObject execute(XPathObject[] args, DocumentFinder finder) throws TransformerException {
      String base = args[0].asString();
      String suffix = args[1].asString();
      try {
        URL baseUrl = new URL(base);
        // Resolves suffix relative to base with java.net.URL rules: a relative path replaces the
        // last path segment of base, and an absolute URL suffix replaces base entirely.
        URL newUrl = new URL(baseUrl, suffix);
        return XPathObjectFactory.create(newUrl.toString());
      }
      catch (MalformedURLException mue) {
        throw new TransformerException("base URL invalid: " + base);
      }
    }
  }

  public static abstract class Function implements FunctionExecutor, FunctionDescriptor {
    private String m_name;
    private String m_description;
    protected Function(String name, String description) {
      m_name = name;
      m_description = description;
    }
    public String getName() {
      return m_name;
    }
    public String getDescription() {
      return m_description;
    }
    /**
     * Every subclass has to declare its own argument bounds.
     */
    public abstract int getMinArgs();
    public abstract int getMaxArgs();
    public boolean currentNodeIsDefaultArg() {
      return false;
    }
    public abstract int getReturnType();
    public String getURI() {
      return "http://namespace.raldevik.com/amf";
    }
    public abstract XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException;

    /**
     * Builds a QName from an XPath value, resolving any prefix through the finder; both
     * construction failures become a TransformerException carrying the original message.
     */
    protected QName getQName(XPathObject obj, DocumentFinder docFinder) throws TransformerException {
      Exception badEx;
      try {
        return new QName(obj, docFinder);
      }
      catch(IllegalArgumentException iae) {
        badEx = iae;
      }
      catch(QName.UnknownNamespaceException une) {
        badEx = une;
      }
      throw new TransformerException(badEx.getMessage());
    }
    /**
     * Same conversion for a name string paired with a node, as passed to the QName constructor.
     */
    protected QName getQName(String qName, Node nsNode) throws TransformerException {
      Exception badEx;
      try {
        return new QName(qName, nsNode);
      }
      catch(IllegalArgumentException iae) {
        badEx = iae;
      }
      catch(QName.UnknownNamespaceException une) {
        badEx = une;
      }
      throw new TransformerException(badEx.getMessage());
    }
    /**
     * Takes the QName from the node itself; an unknown namespace becomes a TransformerException.
     */
    protected QName getQName(Node nsNode) throws TransformerException {
      try {
        return new QName(nsNode);
      }
      catch (QName.UnknownNamespaceException une) {
        throw new TransformerException(une.getMessage());
      }
    }
  }
  
}
