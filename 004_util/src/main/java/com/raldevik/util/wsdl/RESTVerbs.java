/*
 * Maps HTTP verb names, ignoring case, to a canonical upper-case constant and to a fixed index
 * from 0 to 5, so callers can keep per-verb data in arrays of NUM_VERBS entries.
 */
package com.raldevik.util.wsdl;

import java.util.HashMap;
import java.util.Map;

public final class RESTVerbs {
  private RESTVerbs() {
  }

  public static final String DELETE  = "DELETE";  
  public static final String GET     = "GET";
  public static final String HEAD    = "HEAD";
  public static final String OPTIONS = "OPTIONS";
  public static final String POST    = "POST";
  public static final String PUT     = "PUT"; 
  public static final int DELETE_INDEX  = 0;
  public static final int GET_INDEX     = 1;
  public static final int HEAD_INDEX    = 2;
  public static final int OPTIONS_INDEX = 3;
  public static final int POST_INDEX    = 4;
  public static final int PUT_INDEX     = 5;
  public static final int NUM_VERBS     = 6;

  /**
   * Filled once in the static block and only read afterwards.
   */
  private static Map verbs = new HashMap();
  static {
    verbs.put(DELETE,  new Integer(DELETE_INDEX));
    verbs.put(GET,     new Integer(GET_INDEX));
    verbs.put(HEAD,    new Integer(HEAD_INDEX));
    verbs.put(OPTIONS, new Integer(OPTIONS_INDEX));
    verbs.put(POST,    new Integer(POST_INDEX));
    verbs.put(PUT,     new Integer(PUT_INDEX));
  }

  /**
   * Returns the canonical name for this REST verb The return value will be one
   * of the constants in this class, i.e. DELETE, GET, HEAD, etc.
   */
  public static String getCanonicalName(String name) {
    // Uppercasing makes get and Get both return GET; a name outside the six, such as PATCH, gives
    // null, and a null name throws.
    String s = name.toUpperCase();

    return verbs.keySet().contains(s) ? s : null;
  }

  public static int getIndex(String name) {
    // Example: post maps to 4; unknown names give -1, so callers must check for it before indexing
    // an array.
    String s = name.toUpperCase();
    Integer index = (Integer) verbs.get(s);
    return index == null ? -1 : index.intValue();
  }
}
