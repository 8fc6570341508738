package com.raldevik.util.datastore;

/** This class holds static definitions shared by the datastore code */
public final class SharedDefinitions
{
  /**
   * These are bit flags, and keyInfo may return several of them combined with |.
   */
  public static final int KEYINFO_NONE = 0;
  public static final int KEYINFO_KEY = 1;
  public static final int KEYINFO_OID = 2;
  public static final int KEYINFO_REF = 4;
  public static final int KEYINFO_PROXY = 16;
  public static final int KEYINFO_LOCAL = 32;
  public static final int KEYINFO_NONUNIQUE = 64;
 
  public static final String KEY_ATTR_VALUE_OID     = "oid";
  public static final String KEY_ATTR_VALUE_REF     = "ref";
  public static final String KEY_ATTR_VALUE_PROXY   = "proxy";
  public static final String KEY_ATTR_DEFAULT_KEY   = "1";
  /**
   * "1.oid" ends with "oid", so keyInfo gives KEYINFO_KEY|KEYINFO_OID for it.
   */
  public static final String KEY_ATTR_DEFAULT_OID   = "1."+KEY_ATTR_VALUE_OID;
  public static final String KEY_ATTR_VALUE_LOCAL   = "local";
  public static final String KEY_ATTR_TYPE_ID       = "typeId";
  public static final String KEY_ATTR_NONUNIQUE    = "nonunique";

  public static final String CARD_01    = "01"; // zero-or-one
  public static final String CARD_1     = "1";  // must be one
  public static final String CARD_1N    = "1N"; // one to many (must be 1+)
  public static final String CARD_0N    = "0N"; // zero to many

  public static final String CLASS_LIST_SEPARATOR = "|";

  // identifier for auto-generated key
  public static final String DEFAULT_GENERATED_KEY_NAME = "dbPK";
  public static final String DEFAULT_GENERATED_KEY_REF_NAME = "dbPKRef";
  public static final String DEFAULT_GENERATED_TYPE_ID_NAME = "dbTypeId";

  // table and column lengths allowed in a database
  public static final int MAX_TABLE_NAME_SIZE = 30;
  public static final int MAX_COLUMN_NAME_SIZE = 30;
  public static final int MAX_INDEX_NAME_SIZE = 18;
  
  public static final String AP_TABLE_PREFIX = "AmbPt_";

  // Environment Variables for connection URL
  public static final String DBCONFIG_ENV_DOTNET_VAR = "DATASTORE_DOTNET_URL";
  public static final String DBCONFIG_ENV_JAVA_VAR = "DATASTORE_JAVA_URL";
  
  private SharedDefinitions() {} // hide constructor

  /* Where we have a key/pk, we may have something that looks like:
              key = "attr('todd').this.oid"
  *    or it may look like   key = "attr('todd')"
  *   or it may be            key = "1.oid"  (default when no key defined)
  * pick it apart and see which of the flags we have.
  * return value in the previous examples would be KEYINFO_KEY|KEYINFO_OID
  *   or KEYINFO_KEY  */
  public static int keyInfo(String key)
  {
    // A null key returns KEYINFO_NONE, so isKey and isKeyRef are false for null.
    int ret = 0;
    if ( key != null )
    {
      // Order matters here. The "oid" suffix test runs first, then the exact matches, then the
      // "nonunique" suffix. Anything unmatched falls to the default KEYINFO_KEY.
      if (key.endsWith(KEY_ATTR_VALUE_OID))
        ret = KEYINFO_KEY|KEYINFO_OID;
      else if (key.equals(KEY_ATTR_VALUE_REF))
        ret = KEYINFO_REF;
      else if (key.equals(KEY_ATTR_VALUE_PROXY))
        ret = KEYINFO_PROXY;
      else if (key.equals(KEY_ATTR_DEFAULT_KEY))
        ret = KEYINFO_KEY;
      else if (key.equals(KEY_ATTR_VALUE_LOCAL))
        ret = KEYINFO_LOCAL;
      else if (key.endsWith(KEY_ATTR_NONUNIQUE))
        ret = KEYINFO_NONUNIQUE|KEYINFO_KEY;

      // default is it is a key, if no other flags are set.
      if (ret==0)
        ret = KEYINFO_KEY;
    }
    
    return ret;
  }

  /** return true if this key is one main key */
  public static boolean isKey(String key)
  {
    // True for every non-null key except exactly "ref", "proxy" or "local".
    return  ((keyInfo(key) & KEYINFO_KEY ) == KEYINFO_KEY );
  }

  /** return true if this key is value is a reference */
  public static boolean isKeyRef(String key)
  {
    // Only an exact "ref" sets KEYINFO_REF. "x.ref" matches nothing and becomes a plain key.
    return  ((keyInfo(key) & KEYINFO_REF ) == KEYINFO_REF );
  }


}
