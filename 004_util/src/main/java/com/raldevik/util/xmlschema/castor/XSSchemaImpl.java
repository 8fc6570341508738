/*
 * Wraps a Castor Schema object model behind the XSSchema interface. The model is built by parsing
 * a stream, a DOM schema element or a built-in empty schema, with a resolver that locates included
 * and imported documents. The bulk getters walk the schema and its imports depth-first, visiting
 * each imported schema once, and wrap every Castor declaration in a facade object owned by this
 * instance. Single-name lookups mostly query the root schema only; element lookups by a foreign
 * namespace and the deep complex-type search also reach imports. Type lookups that fail locally
 * fall back to implicit imports registered by callers, which are searched without their own
 * fallback. Schema-level annotations are exposed as joined documentation text and as appinfo
 * properties.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAttributeDeclaration;
import com.raldevik.util.xmlschema.XSAttributeGroup;
import com.raldevik.util.xmlschema.XSComplexType;
import com.raldevik.util.xmlschema.XSElementDeclaration;
import com.raldevik.util.xmlschema.XSGroup;
import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSSimpleType;
import com.raldevik.util.xmlschema.XSType;
import com.raldevik.util.xmlschema.XSUriFinder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.AttributeGroup;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.Documentation;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Form;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XSSchemaImpl extends XSObjectImpl implements XSSchema
{
  /**
   * The Castor model that the queries read; each constructor sets it once, and wrappers reach it
   * through the XSSchemaImpl passed to them.
   */
  private Schema _schema = null;
  /**
   * Other schema wrappers that resolveType consults, in the order they were added; duplicates are
   * kept and only this instance itself is refused.
   */
  private Collection _implicitImports = new LinkedList();
  
  /**
   * Wraps an already parsed Castor schema by reference, so later changes to that Schema show
   * through.
   */
  public XSSchemaImpl(Schema schema) 
  {
    _schema = schema;
  }

  /**
   * Ignores this instance's state and wraps the given object, which must be a Castor Schema or the
   * cast throws ClassCastException.
   */
  public XSSchema createFromNative(Object nativeSchema)
  {
    Schema schema = (Schema) nativeSchema;
    XSSchemaImpl xss = new XSSchemaImpl(schema);
    return xss;
  }

  /**
   * An empty XML Schema document with no target namespace, parsed by the no-argument constructor.
   */
  private static final String DEFAULT_SCHEMA = 
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    "<schema xmlns=\"http://www.w3.org/2001/XMLSchema\"></schema>";
  
  /**
   * Builds an empty schema by parsing the constant above with no resolver; an IOException becomes
   * an unchecked RuntimeException carrying only its message.
   */
  public XSSchemaImpl()
  {
    try {
      SchemaReader reader = 
        new SchemaReader(new StringReader(DEFAULT_SCHEMA), null);
      _schema = (org.exolab.castor.xml.schema.Schema) reader.read();
    }
    catch (java.io.IOException ioex)
    {
      throw new RuntimeException(ioex.getMessage());
    }
  }
  
  /**
   * Construct a new instance of XSSchema with the specified input source.
   */

  public XSSchemaImpl(InputSource input)
    throws IOException
  {
    // The input passes through XSUnhandledAttributes.carry before reading, and the resolver has
    // neither finder nor default base, so relative references resolve against the document base
    // Castor supplies.
    SchemaReader reader = new SchemaReader(XSUnhandledAttributes.carry(input));
    reader.setURIResolver(new XSSchemaURIResolver());
    _schema = (org.exolab.castor.xml.schema.Schema) reader.read();
  }

  public XSSchemaImpl(InputSource input, String schemaURI, XSUriFinder finder)
    throws IOException
  {
    SchemaReader reader = new SchemaReader(XSUnhandledAttributes.carry(input));
    // The resolver gets the finder and this schema's own URI, which it trims to the folder that
    // holds it and uses as the base for relative includes and imports.
    reader.setURIResolver(new XSSchemaURIResolver(finder, schemaURI));
    _schema = (org.exolab.castor.xml.schema.Schema) reader.read();    
  }
  
  /**
   * Construct a new instance of XSSchema with the specified input
   * schema Element.
   */
  public XSSchemaImpl(Element el, String schemaURI, XSUriFinder finder)
  {
    // Set when any namespace-related attribute on the element or its ancestors names the SOAP
    // encoding namespace.
    boolean includeSoapEncoding = false;
    
    Node parent = el;
    try {

      // Walks from the element itself up through every ancestor to the document, copying each
      // xmlns, xmlns:prefix and targetNamespace attribute the element lacks, so the element still
      // carries its namespace bindings once it is serialized on its own; the caller's element is
      // changed in place.
      while (parent != null)
      {
        NamedNodeMap attrs = parent.getAttributes();
        
        if (attrs != null)
        {
          for (int i = 0; i < attrs.getLength(); i++)
          {
            Attr attr = (Attr) attrs.item(i);

            if (attr.getName().equals("xmlns") ||
                attr.getName().startsWith("xmlns:") ||
                attr.getName().equals("targetNamespace"))
            {
              // Only a missing attribute is copied, so the element's own value wins, then the
              // nearest ancestor's; xmlns:tns declared on both parent and grandparent is taken
              // from the parent.
              if (el.getAttributeNode(attr.getName()) == null)
              {
                el.setAttribute(attr.getName(), attr.getValue());
              }

              // Checked even when the attribute was already present, so a binding on the element
              // itself also triggers the import.
              if ("http://schemas.xmlsoap.org/soap/encoding/".equals(attr.getValue()))
              {
                includeSoapEncoding = true;
              }
            }
          }
        }
        parent = parent.getParentNode();
      }

      if (includeSoapEncoding)
      {
        // Add an import of the soap-encoding namespace
        // to the root of the local schema.

        Document doc = el.getOwnerDocument();
        String prefix = el.getPrefix();
        
        // For an element written as xsd:schema this yields xsd:import; an unprefixed schema
        // element gets a plain import.
        String fullName = prefix != null ?  prefix + ":" + "import" : "import";
        
        Element soapEncImp = doc.createElement(fullName);
        soapEncImp.setAttribute("namespace", "http://schemas.xmlsoap.org/soap/encoding/");

        // Inserted as the first child so it precedes all other content; for an element with no
        // children, insertBefore with a null reference appends it.
        el.insertBefore(soapEncImp, el.getFirstChild());
      }

      // The changed element is printed to text and parsed again, so Castor sees the copied
      // namespace attributes and the added import as if they had been in the source.
      DocumentPrettyPrinter dpp = new DocumentPrettyPrinter(el);
      StringReader sr = new StringReader(dpp.toString());
      SchemaReader reader = new SchemaReader(XSUnhandledAttributes.carry(new InputSource(sr)));
      reader.setURIResolver(new XSSchemaURIResolver(finder, schemaURI));
      _schema = (org.exolab.castor.xml.schema.Schema) reader.read();
    }
    catch (IOException ex)
    {
      // Only the message of the IOException is kept in the unchecked exception.
      throw new RuntimeException(ex.getMessage());
    }
  }

  /**
   * Equal only to the same object or to another wrapper of the identical Castor Schema instance;
   * anything that is not an XSSchemaImpl, null included, is unequal.
   */
  public boolean equals(Object other)
  {
    if (other instanceof XSSchemaImpl)
    {
      XSSchemaImpl value = (XSSchemaImpl) other;

      if (this == value)
      {
        return true;
      }
      
      if (_schema == value._schema)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns null when no schema is held, otherwise Castor's import lookup by target namespace.
   */
  public Object getImportedSchema(String tns)
  {
    if (_schema == null)
    {
      return null;
    }
    
    return _schema.getImportedSchema(tns);
  }
  
  protected Schema getSchema()
  {
    return _schema;
  }

  public String getTargetNamespace()
  {
    return getSchema().getTargetNamespace();
  }

  public String getVersion()
  {
    return getSchema().getVersion();
  }

  /**
   * A schema without elementFormDefault reports unqualified, the XML Schema default;
   * attributeFormDefault below follows the same rule.
   */
  public String getElementFormDefault()
  {
    Form form = getSchema().getElementFormDefault();
    if (form == null) 
    {
      return "unqualified";
    }
    return form.getValue();
  }

  public String getAttributeFormDefault()
  {
    Form form = getSchema().getAttributeFormDefault();
    if (form == null)
    {
      return "unqualified";
    }
    return form.getValue();
  }

  /**
   * Appends wrappers for the top-level element declarations of s, then recurses depth-first into
   * each import of s not yet in schemaList. For a root A importing B and C, where B also imports
   * C, the order is A's declarations, B's, then C's reached through B; when A's loop reaches C it
   * is already listed and skipped. Every wrapper is owned by this instance, even for declarations
   * of imported schemas. The same walk repeats below for simple types, complex types, groups,
   * attribute declarations and attribute groups.
   */
  private List addElementDeclarations(List elements, Schema s, List schemaList)
  {
    for (Enumeration e = s.getElementDecls(); e.hasMoreElements();)
    {
      ElementDecl ed = (ElementDecl) e.nextElement();
      
      elements.add(new XSElementDeclarationImpl(this, ed));
    }

    for (Enumeration importedSchemas = s.getImportedSchema();
         importedSchemas.hasMoreElements();)
    {
      Schema importedSchema = (Schema) importedSchemas.nextElement();

      if (schemaList.contains(importedSchema))
      {
        continue;                         // already done
      }
      // Recorded before recursing, so a cycle leading back to this import stops at the contains
      // check.
      schemaList.add(importedSchema);
      
      addElementDeclarations(elements, importedSchema, schemaList);
    }
    return elements;
  }

  /**
   * Seeds the visited list with the root schema so an import chain that leads back to it does not
   * walk it twice.
   */
  private List visitedRoot()
  {
    List schemaList = new ArrayList();
    schemaList.add(getSchema());
    return schemaList;
  }

  public Collection getElementDeclarations()
  {
    Collection elements = 
      addElementDeclarations(new LinkedList(), getSchema(), visitedRoot());
    
    return elements;
  }

  /**
   * A name with no namespace, or with this schema's target namespace, is looked up locally; any
   * other namespace goes to the direct import with that target namespace, and the result is null
   * when that import or the element is absent. When the target namespace is null, every non-null
   * name namespace goes to the imports.
   */
  public XSElementDeclaration getElementDeclaration(QName name)
  {
    ElementDecl ed = null;
    
    String ns = name.getNamespace();
    if (ns != null && !ns.equals(getTargetNamespace())) {
      // look in imported schemas
      Schema imp = getSchema().getImportedSchema(ns);
      if (imp != null) {
        ed = imp.getElementDecl(name.getLocalname());
      }
    }
    else {
      ed = getSchema().getElementDecl(name.getLocalname());
    }
    if (ed != null) {
      return new XSElementDeclarationImpl(this, ed);
    }
    else {
      return null;
    }
  }

  /**
   * Simple types come first, then complex types, each gathered across the whole import graph.
   */
  public Collection getSchemaTypes()
  {
    List types = new LinkedList();

    types.addAll(getSimpleTypes());

    types.addAll(getComplexTypes());

    return types;
  }

  public XSType getSchemaType(QName name) 
  {
    return getSchemaType(name, true);
  }
  
  /**
   * Tries a simple type, then a complex type, then the implicit imports when resolve is set; an
   * IllegalArgumentException from the simple-type lookup counts as not found.
   */
  protected XSType getSchemaType(QName name, boolean resolve)
  {
    XSType type = null;

    try {
      type = getSimpleType(name);
    } catch (java.lang.IllegalArgumentException ex) {
      // Ignore and try a complex type.
    }
    
    if (type == null)
    {
      type = getComplexType(name);
    }

    if (type == null && resolve)
    {
      type = resolveType(name);
    }
    
    return type;
  }
  
  private List addSimpleTypes(List elements, Schema s, List schemaList)
  {
    for (Enumeration e = s.getSimpleTypes(); e.hasMoreElements();)
    {
      SimpleType st = (SimpleType) e.nextElement();
      
      elements.add(new XSSimpleTypeImpl(this, st));
    }

    for (Enumeration importedSchemas = s.getImportedSchema();
         importedSchemas.hasMoreElements();)
    {
      Schema importedSchema = (Schema) importedSchemas.nextElement();

      if (schemaList.contains(importedSchema))
      {
        continue;                         // already done
      }
      schemaList.add(importedSchema);
      
      addSimpleTypes(elements, importedSchema, schemaList);
    }
    return elements;
  }

  public Collection getSimpleTypes()
  {
    Collection elements = 
      addSimpleTypes(new LinkedList(), getSchema(), visitedRoot());
    
    return elements;
  }
  
  /**
   * Castor's lookup receives both the local name and the namespace, so namespace matching here is
   * Castor's.
   */
  public XSSimpleType getSimpleType(QName name) 
  {
    SimpleType st = getSchema().getSimpleType(name.getLocalname(), name.getNamespace());
    if (st != null)
    {
      return new XSSimpleTypeImpl(this, st);
    }
    else
    {
      return null;
    }
  }

  private List addComplexTypes(List elements, Schema s, List schemaList)
  {
    for (Enumeration e = s.getComplexTypes(); e.hasMoreElements();)
    {
      ComplexType ct = (ComplexType) e.nextElement();
      
      elements.add(new XSComplexTypeImpl(this, ct));
    }

    for (Enumeration importedSchemas = s.getImportedSchema();
         importedSchemas.hasMoreElements();)
    {
      Schema importedSchema = (Schema) importedSchemas.nextElement();

      if (schemaList.contains(importedSchema))
      {
        continue;                         // already done
      }
      schemaList.add(importedSchema);
      
      addComplexTypes(elements, importedSchema, schemaList);
    }
    return elements;
  }

  public Collection getComplexTypes()
  {
    Collection elements = 
      addComplexTypes(new LinkedList(), getSchema(), visitedRoot());
    
    return elements;
  }

  /**
   * Complex types, like groups, attribute declarations and attribute groups below, are found only
   * among the root schema's top-level definitions and only when inSchema accepts the name;
   * otherwise the result is null.
   */
  public XSComplexType getComplexType(QName name)
  {
    ComplexType ct = inSchema(getSchema(), name) ? getSchema().getComplexType(name.getLocalname()) : null;

    if (ct != null)
    {
      return new XSComplexTypeImpl(this, ct);
    }
    else
    {
      return null;
    }
  }

  /**
   * If s has the wanted target namespace, the local name is looked up there and only there;
   * otherwise each import of s is searched in turn and the first hit returns. A hit is wrapped
   * with a new XSSchemaImpl around the defining schema, not with this instance. tns must not be
   * null.
   */
  private static XSComplexType getInnerComplexType(Schema s, String tns,
    String localname)
  {
    if (tns.equals(s.getTargetNamespace()))
    {
      ComplexType ct = 
        s.getComplexType(localname);
      
      if (ct != null)
      {
        XSSchemaImpl xss = new XSSchemaImpl(s);
        return new XSComplexTypeImpl(xss, ct);
      }
    }
    else
    {
      for (Enumeration e = s.getImportedSchema(); e.hasMoreElements();)
      {
        Schema importedSchema = (Schema) e.nextElement();
        XSComplexType xct = getInnerComplexType(importedSchema, tns, localname);
        if (xct != null)
        {
          return xct;
        }
      }
    }
    return null;
  }
  
  public XSComplexType getDeepComplexType(QName name)
  {
    // When the requested name is a namespaced inner type of the schema,
    // the plain lookup does not find it, so the imported schemas are
    // searched manually for the right type.

    String localname = name.getLocalname();
    String tns = name.getNamespace();

    // 1st, check top level complex types
    XSComplexType xct = getComplexType(name);
    // The deep search runs only for a namespaced name, which also keeps getInnerComplexType's
    // non-null precondition.
    if (xct == null && tns != null)
    {
      // search the inner types
      xct = getInnerComplexType(_schema, tns, localname);
    }
    return xct;
  }
  
  private List addGroups(List elements, Schema s, List schemaList)
  {
    for (Enumeration e = s.getModelGroups(); e.hasMoreElements();)
    {
      Group g = (Group) e.nextElement();
      
      elements.add(new XSGroupImpl(this, g, null));
    }

    for (Enumeration importedSchemas = s.getImportedSchema();
         importedSchemas.hasMoreElements();)
    {
      Schema importedSchema = (Schema) importedSchemas.nextElement();

      if (schemaList.contains(importedSchema))
      {
        continue;                         // already done
      }
      schemaList.add(importedSchema);
      
      addGroups(elements, importedSchema, schemaList);
    }
    return elements;
  }

  public Collection getGroups()
  {
    Collection elements = 
      addGroups(new LinkedList(), getSchema(), visitedRoot());
    
    return elements;
  }

  public XSGroup getGroup(QName name) 
  {
    Group group = 
      inSchema(getSchema(), name) ? getSchema().getModelGroup(name.getLocalname()) : null;
    if (group != null)
    {
      return new XSGroupImpl(this, group, null);
    }
    else
    {
      return null;
    }
  }
    
  private List addAttributeDeclarations(List elements, Schema s, List schemaList)
  {
    for (Enumeration e = s.getAttributes(); e.hasMoreElements();)
    {
      AttributeDecl ad = (AttributeDecl) e.nextElement();
      
      elements.add(new XSAttributeDeclarationImpl(this, ad));
    }

    for (Enumeration importedSchemas = s.getImportedSchema();
         importedSchemas.hasMoreElements();)
    {
      Schema importedSchema = (Schema) importedSchemas.nextElement();

      if (schemaList.contains(importedSchema))
      {
        continue;                         // already done
      }
      schemaList.add(importedSchema);
      
      addAttributeDeclarations(elements, importedSchema, schemaList);
    }
    return elements;
  }

  public Collection getAttributeDeclarations()
  {
    Collection elements = 
      addAttributeDeclarations(new LinkedList(), getSchema(), visitedRoot());
    
    return elements;
  }

  public XSAttributeDeclaration getAttributeDeclaration(QName name) 
  {
    AttributeDecl ad = 
      inSchema(getSchema(), name) ? getSchema().getAttribute(name.getLocalname()) : null;
    
    if (ad != null)
    {
      return new XSAttributeDeclarationImpl(this, ad);
    }
    else
    {
      return null;
    }
  }

  private List addAttributeGroups(List elements, Schema s, List schemaList)
  {
    for (Enumeration e = s.getAttributeGroups(); e.hasMoreElements();)
    {
      AttributeGroup ag = (AttributeGroup) e.nextElement();
      
      elements.add(new XSAttributeGroupImpl(this, ag));
    }

    for (Enumeration importedSchemas = s.getImportedSchema();
         importedSchemas.hasMoreElements();)
    {
      Schema importedSchema = (Schema) importedSchemas.nextElement();
      
      if (schemaList.contains(importedSchema))
      {
        continue;                         // already done
      }
      schemaList.add(importedSchema);
      
      addAttributeGroups(elements, importedSchema, schemaList);
    }
    return elements;
  }

  public Collection getAttributeGroups()
  {
    Collection elements = 
      addAttributeGroups(new LinkedList(), getSchema(), visitedRoot());
    
    return elements;
  }

  public XSAttributeGroup getAttributeGroup(QName name) 
  {
    AttributeGroup ag = 
      inSchema(getSchema(), name) ? getSchema().getAttributeGroup(name.getLocalname()) : null;
    
    if (ag != null)
    {
      return new XSAttributeGroupImpl(this, ag);
    }
    else
    {
      return null;
    }
  }

  /**
   * After a header showing target namespace and version when present, lists groups, simple types,
   * complex types, attribute groups, attribute declarations and element declarations, each
   * category sorted. Every entry is indented two spaces and followed by a newline, except the
   * final element declaration.
   */
  public String toString(String indent)
  {
    StringBuffer sb = new StringBuffer();

    try {
      sb.append("[SCHEMA:");
      if (getTargetNamespace() != null)
      {
        sb.append(" TargetNS=\"").append(getTargetNamespace()).append('"');
      }
      if (getVersion() != null)
      {
        sb.append(" Version=\"").append(getVersion()).append('"');
      }
      sb.append("]\n");
  
      Iterator it = null;

      it = sort(getGroups()).iterator();
      while (it.hasNext())
      {
        XSGroup g = (XSGroup) it.next();

         sb.append(g.toString("  "));
         sb.append('\n');
      }

      it = sort(getSimpleTypes()).iterator();

      while (it.hasNext())
      {
        XSSimpleType st = (XSSimpleType) it.next();

        sb.append(st.toString("  "));
        sb.append('\n');
      }

      it = sort(getComplexTypes()).iterator();
      while (it.hasNext())
      {
        XSComplexType ct = (XSComplexType) it.next();

        sb.append(ct.toString("  "));
        sb.append('\n');
      }

      it = sort(getAttributeGroups()).iterator();
      while (it.hasNext())
      {
        XSAttributeGroup ag = (XSAttributeGroup) it.next();

        sb.append(ag.toString("  "));
        sb.append('\n');
      }

      it = sort(getAttributeDeclarations()).iterator();
      while (it.hasNext())
      {
        XSAttributeDeclaration ad = (XSAttributeDeclaration) it.next();

        sb.append(ad.toString("  "));
        sb.append('\n');
      }

      it = sort(getElementDeclarations()).iterator();
      while (it.hasNext())
      {
        XSElementDeclaration ed = (XSElementDeclaration) it.next();

        sb.append(ed.toString("  "));

        if (it.hasNext())
        {
          sb.append('\n');
        }
      }
    }
    catch (IllegalStateException iii)
    {
      // An IllegalStateException from any lookup or child toString ends the listing; the text
      // built so far is kept and this marker is appended.
      sb.append("***HIT IllegalStateException: "+iii+"***");      
    }

    return sb.toString();
  }

  public void addImplicitSchemaImport(XSSchemaImpl schema)
  {
    if (schema != this)                 // don't import ourself
    {
      _implicitImports.add(schema);
    }
  }
  
  /**
   * Each element must be an XSSchemaImpl or the cast throws; this instance itself, if present, is
   * skipped by addImplicitSchemaImport.
   */
  public void addImplicitSchemaImports(Collection schemas)
  {
    Iterator it = schemas.iterator();
    while (it.hasNext())
    {
      XSSchemaImpl schema = (XSSchemaImpl) it.next();
      
      addImplicitSchemaImport(schema);
    }      
  }
  
  /**
   * Searches the implicit imports in the order added and returns the first simple or complex type
   * found, or null.
   */
  public XSType resolveType(QName qname)
  {
    Iterator it = _implicitImports.iterator();
    while (it.hasNext())
    {
      XSSchemaImpl implicitImport = (XSSchemaImpl) it.next();
      // Called with resolve false, so an implicit import's own implicit imports are not searched,
      // and two schemas that list each other cannot recurse without end.
      XSType type = implicitImport.getSchemaType(qname, false);
      if (type != null)
      {
        return type;
      }
    }
    return null;
  }

  /**
   * Only the root's direct imports are read, not imports of imports; a HashSet accepts null, so an
   * import without a target namespace adds null.
   */
  public Set getImportedSchemaNamespaces()
  {
    Set ns = new HashSet();

    for (Enumeration e = _schema.getImportedSchema(); 
         e.hasMoreElements();)
    {
      Schema importedSchema = (Schema) e.nextElement();
      ns.add(importedSchema.getTargetNamespace());
    }      

    return ns;
  }
  
  public void dumpSchema()
  {
  }

  /**
   * Joins the non-null content of every documentation entry in every schema-level annotation; when
   * there is none, nothing is appended.
   */
  public String getDocumentation()
  {
    StringBuffer buffer = new StringBuffer();

    for (Enumeration annotations = _schema.getAnnotations();
         annotations.hasMoreElements();)
    {
      Annotation ann = (Annotation) annotations.nextElement();
      for (Enumeration docs = ann.getDocumentation();
           docs.hasMoreElements();)
      {
        String content = ((Documentation) docs.nextElement()).getContent();
        if (content != null)
        {
          // The newline goes only between entries, so entries A and B give A, a newline, then B.
          if (buffer.length() > 0)
          {
            buffer.append('\n');
          }
          buffer.append(content);
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Turns schema-level appinfo into properties, keyed by each element child's local name, with its
   * first non-blank text child, trimmed, as the value. Appinfo holding <timeout> 30 </timeout>
   * maps timeout to 30. A later element with the same local name replaces the earlier value.
   */
  public Properties getAppInfoAsProperties()
  {
    Properties props = new Properties();

    for (Enumeration annotations = _schema.getAnnotations();
         annotations.hasMoreElements();)
    {
      Annotation ann = (Annotation) annotations.nextElement();

      for (Enumeration ai = (Enumeration) ann.getAppInfo();
           ai.hasMoreElements();)
      {
        AppInfo appInf = (AppInfo) ai.nextElement();

        for (Enumeration enm = appInf.getObjects();
             enm.hasMoreElements();)
        {
          AnyNode aNode = (AnyNode) enm.nextElement();

          if (aNode.getNodeType() == 1)        // element node
          {
            for (AnyNode child = aNode.getFirstChild();
                 child != null; 
                 child = child.getNextSibling())
            {
              if (child.getNodeType() == 6)    // text node
              {
                String name = aNode.getLocalName();
                String value = child.getStringValue().trim();

                if (value.length() > 0) // ignore empty tags.
                {
                  props.setProperty(name, value);
                  // Stops at the first non-blank text child, so later text children of the same
                  // element are ignored.
                  break;
                }
              }
            }
          }
        }
      }
    }
    return props;
  }
}
