/*
 * Splits a trailing "{name=value;...}" block off a URL string. Each pair becomes an entry in this
 * map, and the text before the block is kept as the URL. A null URL stays null, and a URL without
 * a closing brace is only trimmed.
 */
package com.raldevik.util.datastore;

import java.util.HashMap;
import java.util.StringTokenizer;

public class PropertiesWithinUrl extends HashMap
{
  public static final String PROP_AS_STRING_OPEN = "{";
  public static final String PROP_AS_STRING_CLOSE = "}";
  public static final String PROP_AS_STRING_DELIMITER = ";";
  private String _url;
  
  public PropertiesWithinUrl(String url)
  {
    
    if (url!=null)
    {
      url = url.trim();
      if (url.endsWith(PROP_AS_STRING_CLOSE))
      {
        // lastIndexOf means only the final block is parsed, so "db{a=1;b=2}" gives URL "db" and
        // the entries a="1" and b="2".
        int p = url.lastIndexOf(PROP_AS_STRING_OPEN);
        if (p!=-1)
        {
          String props = url.substring(
                           p+PROP_AS_STRING_OPEN.length(),url.length()-1);
          url = url.substring(0,p);
          StringTokenizer sToken = 
            new StringTokenizer(props,PROP_AS_STRING_DELIMITER);
          for ( ; sToken.hasMoreTokens(); )
          {
            String value = sToken.nextToken();
            // Tokens without '=' are dropped, and the split is at the first '=', so "k=x=y" maps k
            // to "x=y".
            int eq = value.indexOf('=');
            if (eq!=-1)
              put(value.substring(0,eq),value.substring(eq+1));
          }
        }
      }
    }
    _url = url;
  }

  public String getUrl()
  {
    return _url;
  }

}
