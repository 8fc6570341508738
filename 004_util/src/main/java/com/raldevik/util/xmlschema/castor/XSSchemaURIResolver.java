package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xmlschema.XSUriFinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.exolab.castor.net.URIException;
import org.exolab.castor.net.URILocation;
import org.exolab.castor.net.URIResolver;
import org.exolab.castor.net.util.URILocationImpl;
import org.exolab.castor.net.util.URIResolverImpl;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.reader.SchemaLocation;
import org.exolab.castor.xml.schema.reader.SchemaReader;

/**
 * Delegates to Castor's resolver, adding a default base, preloaded schemas for known namespaces,
 * and wrapping each result with the finder.
 */
public class XSSchemaURIResolver implements URIResolver
{
  private static Logger lgr = APLogManager.getLogger("com.raldevik.util.xmlschema.castor.XSSchemaURIResolver");
  
  private URIResolverImpl  _delegate = new URIResolverImpl();
  
  private static final Map LOOKUP_TO_URL = new HashMap();

  /**
   * Shared by every resolver and keyed by the loaded schema's target namespace, not by href.
   */
  public static final Map LOOKUP_TO_SCHEMA = new HashMap();

  private XSUriFinder m_finder;
  private String m_defaultBase;
  
  /**
   * If this load fails, the RuntimeException aborts class initialization and the class becomes
   * unusable.
   */
  static
  {
    // Automatically populate the LOOKUP_TO_SCHEMA collection with soap encoding.
    loadCachedSchema("http://schemas.xmlsoap.org/soap/encoding/",
                     "schemas/schemas.xmlsoap.org/soap/encoding");
  }
  
  /**
   * The resource is looked up from the classpath root. href becomes the location reported for the
   * cached schema.
   */
  public static void loadCachedSchema(String href, String resource)
  {
    InputStream input = null;

    try
    {
      input = XSSchemaURIResolver.class.getResourceAsStream("/" + resource);
            
      SchemaReader reader = new SchemaReader(new InputStreamReader(input),
                                             href);
            
      Schema schema = (Schema) reader.read();

      LOOKUP_TO_SCHEMA.put(schema.getTargetNamespace(),
                           new SchemaLocation(schema, href));
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
          
      throw new RuntimeException(ex.getMessage());
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
  }

  public XSSchemaURIResolver()
  {
  }

  public XSSchemaURIResolver(XSUriFinder finder, String base)
  {
    m_finder = finder;
    // The base is the schema's own URI; Castor resolves against the folder that holds it.
    m_defaultBase = (base == null) ? null : base.substring(0, base.lastIndexOf('/') + 1);
  }
  
  public URILocation resolve(String href, String documentBase)
    throws URIException
  {
    URILocation location = null;

    // An absolute href (one with a scheme) is used as it is: Castor's resolver takes one of a
    // scheme it does not know for relative. A file: default base is tried first when the document
    // base is absent or not file:. A failure is ignored, and the normal resolution below runs
    // instead.
    if (href.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
    {
      location = new URILocationImpl(href);
    }
    else if (m_defaultBase != null
        && m_defaultBase.startsWith("file:")
        && (documentBase == null
            || !documentBase.startsWith("file:")))
    {
      try {
        // try the file: default base first.
        location = _delegate.resolve(href, m_defaultBase);
      }
      catch (URIException ex) {}
    }

    if (location == null)
    {
      if (documentBase == null || documentBase.equals("http://"))
      {
        documentBase = m_defaultBase;
      }

      if (documentBase != null)
      {
        documentBase = documentBase.replace('\\', '/'); // replace Windows pathsep
      }
      location = _delegate.resolve(href, documentBase);
    }
    
    location = new ResolverLocation(location, m_finder);

    return location;
  }

  public URILocation resolveURN(String urn)
    throws URIException
  {
    // Lookup order is Castor's resolver, then cached schemas, then the URL map, then the URN
    // itself wrapped with the finder.
    URILocation loc = _delegate.resolveURN(urn);
    if (loc != null)
    {
      return loc;
    }

    SchemaLocation sl = 
      (SchemaLocation) LOOKUP_TO_SCHEMA.get(urn);

    if (sl != null)
    {
      // A new location is returned each time, but it shares the cached Schema object.
      return new SchemaLocation(sl.getSchema(), sl.getAbsoluteURI());
    }

    String locStr =
      (String) LOOKUP_TO_URL.get(urn);

    if (locStr != null)
    {
      return new URILocationImpl(locStr);
    }

    try 
    {
      return new ResolverLocation(new URILocationImpl(urn), m_finder);
    }
    catch (RuntimeException ex)
    {
      // A failure building the location is reported as a URIException that keeps the cause.
      throw new URIException(ex.getMessage(), ex);
    }
  }

}
