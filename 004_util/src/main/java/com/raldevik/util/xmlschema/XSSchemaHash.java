package com.raldevik.util.xmlschema;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds schemas grouped by namespace, together with a flat list of all
 * added schemas in the order they were added.
 * 
 * @see XSSchema
 * @see XSSchemaFactory
 */

public class XSSchemaHash
{
  private static Logger lgr = 
    APLogManager.getLogger("com.raldevik.util.xmlschema.XSSchemaHash");
  
  /**
   * Maps a namespace (null allowed) to its schemas. The list holds every added schema once, in
   * order of addition.
   */
  private Map hash = new HashMap();
  private ArrayList list = new ArrayList();
  
  /**
   * The live list is returned, so later adds show up in it.
   */
  public ArrayList getAsList()
  {
    return list;
  }
  
  public Map getAsHash()
  {
    return hash;
  }
  
  public ArrayList getSchemas(String ns)
  {
    // Returns null for a namespace never added.
    return (ArrayList) hash.get(ns);
  }
  
  /**
   * @return true if this Schema has been added to the hashmap (by namespace),
   * false if an equal Schema is already stored under this namespace.
   */
  public boolean addSchema(String ns, XSSchema xss)
  {
    boolean added = false;
    ArrayList bucket = (ArrayList) hash.get(ns);
    if (bucket != null)
    {
      boolean alreadyInHash = false;
      int count = bucket.size();
      for (int i = 0; i < count; i++)
      {
        XSSchema existing = (XSSchema) bucket.get(i);
        // Duplicates are detected with XSSchema.equals within one namespace only. An equal schema
        // under a different namespace is still added.
        if (existing.equals(xss))
        {
          alreadyInHash = true;
          break;
        }
      }
      if (!alreadyInHash)
      {
        bucket.add(xss);
        list.add(xss);
        added = true;
      }
      return added;
    }
    else
    {
      bucket = new ArrayList();
      bucket.add(xss);
      list.add(xss);
      hash.put(ns, bucket);
      added = true;
    }
    return added;
  }
}
