package com.raldevik.util.xmlschema;

import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.utils.XMLUtils;
import com.raldevik.util.xmlschema.castor.XSSchemaImpl;
import com.raldevik.util.xmlschema.castor.XSSchemaURIResolver;
import com.raldevik.util.xmlschema.castor.XSUriFinderImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.reader.SchemaLocation;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Creates XSSchema instances from schema sources or DOM roots.
 * 
 * @see com.raldevik.util.xmlschema.castor.XSSchemaImpl
 */

public class XSSchemaFactory
{
  private static Logger lgr = 
    APLogManager.getLogger("com.raldevik.util.xmlschema.XSSchemaFactory");
  
  /**
   * Target namespace of the generated wrapper schema. It is also the base URI used when no map
   * entry carries a URI.
   */
  final static String superSchemaTNS = "urn://com.raldevik.superschema.temp/";
  final static String superSchemaURI = "http://com.raldevik.superschema.temp/";
  
  
  public static void main(String[] args) throws Exception
  {
    InputSource src = new InputSource(args[0]);
    XSSchema schema = load(src);
    System.out.println(schema);
  }
  
  public static XSSchema load(InputSource schemaSource) throws IOException
  {
    return new XSSchemaImpl(schemaSource);
  }
  
  public static XSSchema load(InputSource schemaSource, 
      String schemaUri) throws IOException
  {
    return new XSSchemaImpl(schemaSource, schemaUri, null);
  }
  
  public static XSSchema load(InputSource schemaSource, 
      String schemaUri, XSUriFinder finder) throws IOException
  {
    return new XSSchemaImpl(schemaSource, schemaUri, finder);
  }
  
  public static XSSchema load(Element schemaRoot, 
      String schemaURI, XSUriFinder finder)
  {
    return new XSSchemaImpl(schemaRoot, schemaURI, finder);
  }
  
  /**
   * Loads all Schemas into an XSSchemaHash instance.
   * 
   * @param schemaRootsAndURIs A Map with keys that are Elements (Schema roots),
   *                           and with values which contain a URIs that were used to load the Schema.
   *                           This is used to resolve relative Schema imports.
   *                           (protocol://host:port/directory/resource.extension).
   * @param finder             A URI finder to use for remote locations.
   */
  public static XSSchemaHash load(Map schemaRootsAndURIs, XSUriFinder finder) throws IOException
  {
    // Builds one wrapper schema that imports every given root and parses it once, so imports
    // between the roots resolve against each other. The parsed schemas are then split by
    // namespace.
    XSSchemaHash result = new XSSchemaHash();
    
    Map tnsImportMap = new HashMap();
    // The set is sorted and deduplicated, so each namespace is visited once. A schema with no
    // target namespace is held as "", and later passes map "" back to null.
    Set schemaNamespaces = new TreeSet();
    // Ends as the URI of the last entry with a non-null URI, and the wrapper is parsed against
    // that base.
    String docBase = superSchemaTNS;
    
    Iterator iter = schemaRootsAndURIs.entrySet().iterator();
    
    StringBuffer superSchemaSB = new StringBuffer(1024);
    StringBuffer importSB = new StringBuffer(256);
    
    superSchemaSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    superSchemaSB.append("<schema xmlns='http://www.w3.org/2001/XMLSchema' ");
    superSchemaSB.append("targetNamespace='" + superSchemaTNS + "'\n");
    
    int pn = 1;
    int docCnt = 0;
    int nNoTarget = 0;
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry) iter.next();
      Element schemaRoot = (Element) entry.getKey();
      URI uri = (URI) entry.getValue();
      String schemaURI = schemaRoot.getAttribute("targetNamespace");
      schemaNamespaces.add(schemaURI);
      // Only the first schema without a target namespace is keyed by null. Later ones keep "" and
      // are logged.
      if (schemaURI.length() == 0)
      {
        nNoTarget++;
        if (nNoTarget > 1)
          lgr.severe("More than one unnamed namespace found! (ignored)");
        else
          schemaURI = null;
      }
         
      // we need to get a string representation of this Schema
      
      IdentityTransformer it = XSLTFactory.newIdentityTransformer();
      DocumentInstance di = null;
      try
      {
        di = it.transformToDocument(schemaRoot);
      }
      catch (TransformerException ex)
      {
        ex.printStackTrace();
        continue;
      }
      DocumentPrettyPrinter dpp = new DocumentPrettyPrinter(di.getDOM());
      dpp.setXMLDeclaration(false);
      String prettyXml = dpp.toString();
      
      String generatedDocUri;
      if (uri != null)
      {
        docBase = uri.toString();
        // docCnt makes every generated location distinct, even when several entries share the same
        // URI.
        generatedDocUri = uri.resolve("?docNumber=" + docCnt++).toString();
      }
      else
        generatedDocUri = superSchemaURI + "?docNumber=" + docCnt++;
      
      // The text is stored under both the namespace and the generated location, so
      // SuperSchemaFinder can answer a lookup by either key. A later schema with the same
      // namespace replaces the namespace entry.
      tnsImportMap.put(schemaURI, prettyXml);
      tnsImportMap.put(generatedDocUri, prettyXml);
      if (schemaURI != null)
      {
        // Prefixes tns1, tns2 and so on are numbered in the map's iteration order.
        superSchemaSB.append("xmlns:tns" + pn++ + "='" + schemaURI + "'\n");
        importSB.append("<import namespace='" + schemaURI + 
          "' schemaLocation='" + generatedDocUri + "'/>\n");
      }
      else
      {
        pn++;
        importSB.append("<import schemaLocation='" + generatedDocUri + "'/>\n");
      }
    }
    // The start tag is closed only after every xmlns declaration has been written. The imports
    // were buffered separately because they must follow it.
    superSchemaSB.append(">\n");
    superSchemaSB.append(importSB);
    superSchemaSB.append("</schema>\n");
    
    String superSchemaString = superSchemaSB.toString();
    
    StringReader sr = new StringReader(superSchemaString);
    InputSource superSchemaInput = new InputSource(sr);
    // Lookups are served first from the in-memory schema texts, then from the caller's finder.
    SuperSchemaFinder ssFinder = new SuperSchemaFinder(finder, tnsImportMap);
    
    XSSchema superSchema = null;
    try
    {
      superSchema = new XSSchemaImpl(superSchemaInput, docBase, ssFinder);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      throw ex;
    }
    
    if (superSchema != null)
    {
      iter = schemaNamespaces.iterator();
      while (iter.hasNext())
      {
        String schemaURI = (String) iter.next();
        Schema schema = (Schema) superSchema.getImportedSchema(schemaURI);
        // The lookup used "", but the result is stored under null.
        if (schemaURI.length() == 0)
          schemaURI = null;
        if (schema == null)
        {
          lgr.severe("Unable to find imported schema for " + schemaURI);
          continue;
        }
        
        // add the SOAP encoding schema to the import list when the schema
        // does not already import it
        if (schema.getImportedSchema("http://schemas.xmlsoap.org/soap/encoding/") == null)
        {
          SchemaLocation soapencLoc = (SchemaLocation) XSSchemaURIResolver.LOOKUP_TO_SCHEMA.get("http://schemas.xmlsoap.org/soap/encoding/");
          if (soapencLoc != null)
          {
            Schema soapencSchema = soapencLoc.getSchema();
          
            if (soapencSchema != null)
            {
              try
              {
                schema.addImportedSchema(soapencSchema);
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
              }
            }
          }
        }
        
        XSSchema xss = new XSSchemaImpl(schema);
        result.addSchema(schemaURI, xss);
      }
      
      // This runs only after every schema has been added, so each schema sees the complete list
      // when adding implicit imports.
      iter = schemaNamespaces.iterator();
      ArrayList schemas = result.getAsList();
      while (iter.hasNext())
      {
        String schemaURI = (String) iter.next();
        if (schemaURI.length() == 0)
          schemaURI = null;
        ArrayList schemasForNs = result.getSchemas(schemaURI);
        int count = schemasForNs.size();
        for (int i = 0; i < count; i++)
        {
          XSSchemaImpl schema = (XSSchemaImpl) schemasForNs.get(i);
          schema.addImplicitSchemaImports(schemas);
        }
      }
    }
    
    // iterate over a copy, since addImportedSchemas adds to the result list
    ArrayList copy = (ArrayList) result.getAsList().clone();
    
    Iterator copyIter = copy.iterator();
    while (copyIter.hasNext())
    {
      XSSchema xss = (XSSchema) copyIter.next();
      addImportedSchemas(xss, result); 
    }
    
    return result;
  }
  
  // add the imported Schemas to the list
  private static void addImportedSchemas(XSSchema xss, XSSchemaHash result)
  {
    // Recursion stops when addSchema finds an equal schema already under that namespace, which
    // also ends import cycles. The SOAP encoding schema is never added to the result.
    Set imported = xss.getImportedSchemaNamespaces();
    Iterator importIter = imported.iterator();
    while (importIter.hasNext())
    {
      String ins = (String) importIter.next();

      // skip the SOAP encoding schema
      if ("http://schemas.xmlsoap.org/soap/encoding/".equals(ins))
        continue;
      XSSchema nxss = new XSSchemaImpl( (Schema) xss.getImportedSchema(ins));
      if (result.addSchema(ins, nxss))
      {
        // this recurses into that Schema's import list if this is a new Schema
        lgr.fine("Found imported Schema ns=" + ins);
        addImportedSchemas(nxss, result);
      }
    } 
  }
  
  public static XSSchema getDefault()
  {
    return new XSSchemaImpl();
  }
  
  public static XSUriFinder getDefaultUriFinder()
  {
    return new XSUriFinderImpl();
  }
  
  /**
   * Does a lookup of the namespace and the location in the SchemaCatalog: the schemas shipped on
   * the class path under /schemas/, each named by its namespace or location without the scheme
   * and a trailing "/".
   * @param namespace    the target namespace to use as the key for the lookup. This could be null.
   * @param location     the actual file name (or similiar pointer to the real resource),
   *                     that this import maps into
   * @return             the URI that could be used to retrieve this Schema
   */
  public static String findSchemaInCatalog(String namespace, String location) {
    for (String key : new String[] { namespace, location }) {
      if (key == null)
        continue;
      java.net.URL url = XSSchemaFactory.class.getResource(
        "/schemas/" + key.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*:/*", "").replaceFirst("/+$", ""));
      if (url != null)
        return url.toString();
    }
    return null;
  }
  
  /**
   * Serves schema texts held in memory by exact key, which is either a namespace or a generated
   * location. It returns null when neither the map nor an original finder supplies the location.
   */
  public static class SuperSchemaFinder implements XSUriFinder
  {
    XSUriFinder originalFinder;
    Map tnsImportMap; // namespaces and generated document URIs to schema text
    
    SuperSchemaFinder(XSUriFinder originalFinder, Map tnsImportMap)
    {
      this.originalFinder = originalFinder;
      this.tnsImportMap = tnsImportMap;
    }
    
    public InputStream getInputStream(String schemaLoc) throws IOException
    {
      String s = (String) tnsImportMap.get(schemaLoc);
      if (s != null)
      {
        return new ByteArrayInputStream(XMLUtils.xmlStringToBytes(s));
      }
      else if (originalFinder != null)
      {
        return originalFinder.getInputStream(schemaLoc);
      }
      else
      {
        // there is not a schemaloc specified for this namespace in the schema
        return null;
      }
    }
    
    public XSUriResource getResource(String schemaLoc) throws IOException
    {
      String s = (String) tnsImportMap.get(schemaLoc);
      if (s != null)
      {
        // The declared encoding matches the UTF-8 bytes produced on the next line.
        return new XSUriResourceSimple
          (schemaLoc, 
           "UTF-8", 
           new ByteArrayInputStream(s.getBytes("UTF-8")));
      }
      else if (originalFinder != null)
      {
        return originalFinder.getResource(schemaLoc);
      }
      else
      {
        // there is not a schemaloc specified for this namespace in the schema
        return null;
      }
    }
  }
}
