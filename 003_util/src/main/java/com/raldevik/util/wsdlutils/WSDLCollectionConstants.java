package com.raldevik.util.wsdlutils;

/**
 * Names used when building and reading WSDL collection documents; this class holds only constants.
 */
public final class WSDLCollectionConstants {
  /**
   * specifies the type of xsd:include/xsd:import in the WSDL Collection WSDL
   */
  public static final String SCHEMA_INCLUDE_CONST = "SchemaNS";

  /**
   * specifies the type of wsdl:include/wsdl:import in the WSDL Collection WSDL
   */
  public static final String WSDL_INCLUDE_CONST = "WsdlNS";

  /**
   * the element name for wsdl collections
   */
  public static final String AP_WSDL_COLL_ELEM_NAME = "wsdlCollection";

  public static final String DUMMY_URL = "http://aplocal/raldevik/wsdl";
  
  private WSDLCollectionConstants() {
    // privatized constructor
  }
}
