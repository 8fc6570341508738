/*
 * Keeps schema attributes from other namespaces through a Castor read. carry parses the schema
 * with external entities, external DTD loading and XInclude turned off. It then rewrites the DOM
 * recursively, adding carrier elements, and serialises the result into a new InputSource that
 * keeps the input's system id. After Castor has built its schema objects, find walks every
 * annotation, appinfo and appinfo object of a component, and read turns each carrier back into an
 * attribute of this set or a namespace binding.
 */
package com.raldevik.util.xmlschema.castor;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.Namespaces;
import org.exolab.castor.xml.schema.Annotated;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.util.AttributeSetImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The attributes of other namespaces on the components of a schema, such as UI hints, with the
 * namespaces in scope where they stand. Castor drops such attributes when it reads a schema, so
 * carry() first copies them into an appinfo of their component, which Castor keeps, and find()
 * reads them back from there.
 */
public class XSUnhandledAttributes extends AttributeSetImpl
{
  /**
   * read ignores any appinfo content outside this namespace, which keeps carriers apart from any
   * other appinfo a schema may hold.
   */
  private static final String CARRIER_NS = "http://namespace.raldevik.com/amf/xmlschema/unhandled";
  private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
  private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

  /**
   * Filled by read from namespace carriers; each find result has its own instance.
   */
  private final Namespaces namespaces = new Namespaces();

  public Namespaces getNamespaces()
  {
    return namespaces;
  }

  /**
   * The schema text of input, in which each component with attributes of other namespaces holds
   * them in an appinfo: an xs:annotation/xs:appinfo with one carrier element per attribute and
   * per namespace in scope.
   */
  public static InputSource carry(InputSource input) throws IOException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // With these settings the schema is read from its own text, and no entity, DTD or included
      // file is fetched.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      Document doc = factory.newDocumentBuilder().parse(input);
      // Rewrites doc in place before it is serialised.
      carry(doc.getDocumentElement());
      StringWriter text = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
      InputSource carried = new InputSource(new StringReader(text.toString()));
      // The rewritten text is a new stream, so the system id is copied to keep the same base for
      // anything resolved relative to the input's location.
      carried.setSystemId(input.getSystemId());
      return carried;
    }
    catch (ParserConfigurationException | SAXException | TransformerException e)
    {
      // Parser, configuration and serialiser failures all surface as one IOException that keeps
      // the original as its cause.
      throw new IOException(e.getMessage(), e);
    }
  }

  private static void carry(Element component)
  {
    String name = component.getLocalName();
    // annotation, appinfo and documentation are excluded, so the annotation and appinfo that
    // carry() inserts, and which the recursion later visits, never get carriers of their own.
    if (XSD_NS.equals(component.getNamespaceURI())
        && !("annotation".equals(name) || "appinfo".equals(name) || "documentation".equals(name)))
    {
      Element appinfo = null;
      NamedNodeMap attrs = component.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        Attr attr = (Attr) attrs.item(i);
        String ns = attr.getNamespaceURI();
        // Attributes with no namespace, such as name or type, belong to the schema itself, and
        // xmlns declarations are handled below, so only foreign attributes are carried.
        if (ns == null || XSD_NS.equals(ns) || XMLNS_NS.equals(ns))
          continue;
        // The appinfo is created lazily, so a component with no foreign attributes is left
        // unchanged.
        if (appinfo == null)
          appinfo = newAppinfo(component);
        Element carrier = carrier(appinfo, "attribute");
        carrier.setAttribute("namespace", ns);
        carrier.setAttribute("name", attr.getLocalName());
        carrier.setAttribute("value", attr.getValue());
      }
      Map scope = new HashMap();
      // Runs only when an appinfo was made, walking from the component up to the root; a prefix
      // already found is not overwritten, so the nearest declaration wins. For example, p=urn:a on
      // the component beats p=urn:b on the schema element.
      for (Node n = component; appinfo != null && n instanceof Element; n = n.getParentNode())
      {
        NamedNodeMap decls = n.getAttributes();
        for (int i = 0; i < decls.getLength(); i++)
        {
          Attr decl = (Attr) decls.item(i);
          // A default declaration is named "xmlns" and is stored under the empty prefix.
          String prefix = "xmlns".equals(decl.getName()) ? "" : decl.getLocalName();
          if (XMLNS_NS.equals(decl.getNamespaceURI()) && !scope.containsKey(prefix))
            scope.put(prefix, decl.getValue());
        }
      }
      // scope is a HashMap, so the namespace carriers come out in no set order.
      for (Object entry : scope.entrySet())
      {
        Element carrier = carrier(appinfo, "namespace");
        carrier.setAttribute("prefix", (String) ((Map.Entry) entry).getKey());
        carrier.setAttribute("uri", (String) ((Map.Entry) entry).getValue());
      }
    }
    // Recursion reaches nested components, such as an element inside a complexType, and each one
    // gets its own appinfo.
    for (Node child = component.getFirstChild(); child != null; child = child.getNextSibling())
      if (child instanceof Element)
        carry((Element) child);
  }

  /** A new appinfo in the component's leading annotation, which is added when there is none. */
  private static Element newAppinfo(Element component)
  {
    Document doc = component.getOwnerDocument();
    // The new elements reuse the component's prefix, or none when the component is unprefixed, so
    // they share its binding to the XML Schema namespace.
    String prefix = (component.getPrefix() == null) ? "" : component.getPrefix() + ":";
    Node first = component.getFirstChild();
    // Text and comments are skipped so that only the first element child is tested.
    while (first != null && !(first instanceof Element))
      first = first.getNextSibling();
    Element annotation = (Element) first;
    // XML Schema puts an annotation first in a component, so when the first element child is not
    // xs:annotation, a new one is inserted at the front.
    if (annotation == null || !XSD_NS.equals(annotation.getNamespaceURI()) || !"annotation".equals(annotation.getLocalName()))
    {
      annotation = doc.createElementNS(XSD_NS, prefix + "annotation");
      component.insertBefore(annotation, component.getFirstChild());
    }
    // Each call appends a fresh appinfo, and carry calls this at most once per component.
    return (Element) annotation.appendChild(doc.createElementNS(XSD_NS, prefix + "appinfo"));
  }

  private static Element carrier(Element appinfo, String name)
  {
    // read matches carriers by namespace and local name, not by the ua prefix.
    return (Element) appinfo.appendChild(appinfo.getOwnerDocument().createElementNS(CARRIER_NS, "ua:" + name));
  }

  /** The attributes and namespaces that carry() put into the appinfo of a component. */
  public static XSUnhandledAttributes find(Annotated annotated)
  {
    XSUnhandledAttributes found = new XSUnhandledAttributes();
    // Every annotation, every appinfo in each, and every object in each is visited; objects that
    // are not AnyNode are ignored.
    for (Enumeration annotations = annotated.getAnnotations(); annotations.hasMoreElements();)
      for (Enumeration infos = ((Annotation) annotations.nextElement()).getAppInfo(); infos.hasMoreElements();)
        for (Enumeration objects = ((AppInfo) infos.nextElement()).getObjects(); objects.hasMoreElements();)
        {
          Object object = objects.nextElement();
          if (object instanceof AnyNode)
            found.read((AnyNode) object);
        }
    return found;
  }

  private void read(AnyNode node)
  {
    // Non-element nodes and elements outside the carrier namespace are skipped.
    if (node.getNodeType() != AnyNode.ELEMENT || !CARRIER_NS.equals(node.getNamespaceURI()))
      return;
    Map values = new HashMap();
    // A carrier's attributes are walked as a sibling chain and stored by local name; any that are
    // missing read as null below.
    for (AnyNode attr = node.getFirstAttribute(); attr != null; attr = attr.getNextSibling())
      values.put(attr.getLocalName(), attr.getStringValue());
    if ("attribute".equals(node.getLocalName()))
      setAttribute((String) values.get("name"), (String) values.get("value"), (String) values.get("namespace"));
    else
      namespaces.addNamespace((String) values.get("prefix"), (String) values.get("uri"));
  }
}
