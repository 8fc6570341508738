package com.raldevik.util.xmlschema;

/**
 * Enables programmatic access to a XML Schema simple type definition.
 * <P>
 * 
 * 
 * @see XSSchema
 */
public interface XSSimpleType extends XSType
{
   /**
    * Values of the final attribute. getFinal may return a space-separated list, so a whole-string
    * comparison matches only single values.
    */
   final String FINAL_ALL = "#all";
   final String FINAL_LIST = "list";
   final String FINAL_RESTRICTION = "restriction";
   final String FINAL_UNION = "union";
   
   /**
    * Indicates whether this type is a built-in (primitive) type.
    */
   boolean isBuiltInType();
   
   /**
    * Return the most immediate BuiltInType of which this type is a
    * sub-type.
    */
   XSSimpleType getBuiltInBaseType();
  
   /** 
    * @return the content of this simple type, $null if it's only 
    * about derivation.
    */
   XSSimpleTypeContent getContent();
   
   /**
    * return the value of the final attibute on this schema.
    * 
    * @return This returns one or a space separated list of the images of 
    *         Enumeration(XSConstants.LIST_RESTRICTION,
    *                    XSConstants.UNION_RESTRICTION,
    *                    XSConstants.EXTENSION_RESTRICTION). 
    *         This can also be the empty string or ALL.
    *         See {@link XSSimpleType#FINAL_ALL}, {@link XSSimpleType#FINAL_LIST}, 
    *         {@link XSSimpleType#FINAL_RESTRICTION}, {@link XSSimpleType#FINAL_UNION}
    *         for convenience strings.
    */
   String getFinal();
}
