package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.Radix64;
import com.raldevik.util.xml.QName;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * This abstract class represents a node in the XML Schema DOM.
 */
public abstract class XSInstanceNode
{
   /**
    * The cached schema defs
    */
   private Map _schemaMap = null;
   /**
    * The DOM node for this XML node
    */
   private Node _domNode = null;
   /**
    * True if we've figured out that we have an illegal value
    */
   private boolean _illegalValue = false;
   /**
    * The legal value
    */
   private Object _legalValue = null;
   /**
    * True if we've attempted to extract the value from the DOM
    */
   private boolean _valueExtracted = false;


   /**
    * Creates a XSD node for a DOM node
    *
    * @param schemaMap The cached schemas
    * @param domNode   The DOM node
    */
   protected XSInstanceNode(Map schemaMap, Node domNode)
   {
      _schemaMap = schemaMap;
      _domNode = domNode;
   }


   /**
    * Gets the DOM node for this XML node
    *
    * @return The DOM node for this XML node
    */
   public Node getDomNode()
   {
      return _domNode;
   }


   /**
    * Accessor for the schemaMap
    *
    * @return The schemaMap
    */
   protected Map getSchemaMap()
   {
      return _schemaMap;
   }


   /**
    * Gets the XPath expression to the element.
    *
    * @param options
    *
    * @return The XPath expression to the element
    */
   public abstract String getXPathExpression(XPathExpressionOptions options);


   /**
    * Determines if the type is available for this XMLNode.
    *
    * @return True if schema and xsi:type is available
    */
   public abstract boolean isTypeAvailable();


   /**
    * Searches the schema to determine if this element is defined as having
    * simple content.
    *
    * @return True if this element is defined as having simple content
    */
   public abstract boolean isSimpleContent();


   /**
    * Gets the fully- qualified name of the node.
    *
    * @return The fully- qualified name
    */
   public abstract QName getName();


   /**
    * Gets the base type of the element.
    *
    * @return The base type of the element
    */
   public abstract XSBaseTypeName getBaseTypeName();


   /**
    * Gets a string summary of the node, suitable to display to a user.
    *
    * @param isLValue True if this is space for an LValue.  Otherwise it is a
    * data portion
    *
    * @return A string summary of the node
    */
   public abstract String toString(boolean isLValue);


   /**
    * Returns the typed value of the node.  The return type is a Java object
    * representing the legal type in the schema.
    */
   public Object getLegalValue()
   {
      extractLegalValue();
      return _legalValue;
   }


   /**
    * Gets the raw string value of the node.
    */
   public abstract String getRawValue();


   /**
    * Returns true if the value of the node is illegal according to the schema
    */
   public boolean isIllegalValue()
   {
      extractLegalValue();
      return _illegalValue;
   }


   /**
    * Parses the raw value once and caches the result; any parse failure
    * marks the value as illegal.
    */
   private void extractLegalValue()
   {
      // The first call parses and caches, and later calls reuse that result, even after a failure,
      // so changes to the DOM after the first read are not seen.
      if ( !_valueExtracted )
      {
         try
         {
            // Any exception thrown while parsing, including one from a single list token, is
            // caught here and turns the whole value into null plus the illegal flag.
            _legalValue = parseLegalValue(getRawValue());
         }
         catch( Exception ex )
         {
            ex.printStackTrace();
            _legalValue = null;
            _illegalValue = true;
         }
         _valueExtracted = true;
      }
   }


   /**
    * Parses the raw value against the node's base type, if type information
    * is available.
    */
   private Object parseLegalValue(String rawValue)
   {
      Object result = null;

      // A missing raw value yields null without setting the illegal flag.
      if ( rawValue == null )
         return null;

      // parse using the base type only when type information is available
      if ( isTypeAvailable() )
         result = parseLegalValue(getBaseTypeName(), rawValue);

      return result;
   }


   /**
    * Parses the raw value for a union, list or simple base type.  For a
    * union, the first member type that parses without an exception wins.
    */
   private Object parseLegalValue(XSBaseTypeName typeName, String rawValue)
   {
      Object result = null;
      if ( typeName == null )
         return null;

      // The first member type that returns without throwing or setting the illegal flag ends the
      // search, even if it returns null because the member type is not a built-in one.
      if ( typeName.isUnion() )
      {
         Iterator it = typeName.getUnionBaseTypeNames().iterator();
         while ( it.hasNext() )
         {
            try
            {
               XSBaseTypeName unionMemberType = ( XSBaseTypeName )it.next();
               Object memberValue = parseLegalValue(unionMemberType, rawValue);
               if ( !_illegalValue )
                  return memberValue;
               _illegalValue = false;
            }
            catch( Exception ex )
            {
               // A member that threw clears the flag before the next member is tried.
               _illegalValue = false;
            }
         }
         // Reached when every member failed, or when the union has no members.
         _illegalValue = true;
         return null;
      }
      else
      {
         // A list value is split on whitespace and each token is parsed by the item type, so "1 2
         // 3" as int gives [1, 2, 3]. A blank value gives an empty list.
         if ( typeName.isList() )
         {
            List values = new ArrayList();
            StringTokenizer st = new StringTokenizer(rawValue);
            while ( st.hasMoreTokens() )
               values.add(parseLegalValue(typeName.getBaseName(), st.nextToken()));
            result = values;
         }
         else
            result = parseLegalValue(typeName.getBaseName(), rawValue);
      }

      return result;
   }

   /**
    * The codes only need to be distinct, because they are used as switch labels below.
    */
   private static final int TARGET_STRING = 1;
   private static final int TARGET_STRING_ARRAY = 2;
   private static final int TARGET_BOOLEAN = 3;
   private static final int TARGET_BYTE = 4;
   private static final int TARGET_SHORT = 5;
   private static final int TARGET_INTEGER = 6;
   private static final int TARGET_LONG = 7;
   private static final int TARGET_FLOAT = 8;
   private static final int TARGET_DOUBLE = 9;
   private static final int TARGET_BINARY_FROM_HEX = 10;
   private static final int TARGET_BINARY_FROM_BASE64 = 11;
   private static final int TARGET_DURATION = 12;
   private static final int TARGET_DATE = 13;
   private static final int TARGET_GDAY = 14;
   private static final int TARGET_GMONTH = 15;
   private static final int TARGET_UNSIGNED_LONG = 16;

   /**
    * The map is keyed by local name only, and the namespace picks the map. Unsigned types map to
    * the next wider Java type, because their ranges go past the signed type of the same size. For
    * example, unsignedInt reaches 4294967295, which needs a long. Both decimal and double become
    * Double, so decimal keeps only double precision.
    */
   private static final Map XSD_PARSER_LOOKUP = new HashMap();
   static
   {
      // primitive types
      XSD_PARSER_LOOKUP.put("string", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("boolean", new Integer(TARGET_BOOLEAN));
      XSD_PARSER_LOOKUP.put("decimal", new Integer(TARGET_DOUBLE));
      XSD_PARSER_LOOKUP.put("float", new Integer(TARGET_FLOAT));
      XSD_PARSER_LOOKUP.put("double", new Integer(TARGET_DOUBLE));
      XSD_PARSER_LOOKUP.put("duration", new Integer(TARGET_DURATION));
      XSD_PARSER_LOOKUP.put("dateTime", new Integer(TARGET_DATE));
      XSD_PARSER_LOOKUP.put("time", new Integer(TARGET_DATE));
      XSD_PARSER_LOOKUP.put("date", new Integer(TARGET_DATE));
      XSD_PARSER_LOOKUP.put("gYearMonth", new Integer(TARGET_DATE));
      XSD_PARSER_LOOKUP.put("gYear", new Integer(TARGET_INTEGER));
      XSD_PARSER_LOOKUP.put("gMonthDay", new Integer(TARGET_DATE));
      XSD_PARSER_LOOKUP.put("gDay", new Integer(TARGET_GDAY));
      XSD_PARSER_LOOKUP.put("gMonth", new Integer(TARGET_GMONTH));
      XSD_PARSER_LOOKUP.put("hexBinary", new Integer(TARGET_BINARY_FROM_HEX));
      XSD_PARSER_LOOKUP.put("base64Binary", new Integer(TARGET_BINARY_FROM_BASE64));
      XSD_PARSER_LOOKUP.put("anyURI", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("QName", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("NMTOKEN", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("NMTOKENS", new Integer(TARGET_STRING_ARRAY));
      XSD_PARSER_LOOKUP.put("ID", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("IDREF", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("IDREFS", new Integer(TARGET_STRING_ARRAY));
      XSD_PARSER_LOOKUP.put("ENTITY", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("ENTITIES", new Integer(TARGET_STRING_ARRAY));

      // derived types
      XSD_PARSER_LOOKUP.put("normalizedString", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("token", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("language", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("Name", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("NCName", new Integer(TARGET_STRING));
      XSD_PARSER_LOOKUP.put("integer", new Integer(TARGET_LONG));
      XSD_PARSER_LOOKUP.put("nonPositiveInteger", new Integer(TARGET_LONG));
      XSD_PARSER_LOOKUP.put("negativeInteger", new Integer(TARGET_LONG));
      XSD_PARSER_LOOKUP.put("long", new Integer(TARGET_LONG));
      XSD_PARSER_LOOKUP.put("int", new Integer(TARGET_INTEGER));
      XSD_PARSER_LOOKUP.put("short", new Integer(TARGET_SHORT));
      XSD_PARSER_LOOKUP.put("byte", new Integer(TARGET_BYTE));
      XSD_PARSER_LOOKUP.put("nonNegativeInteger", new Integer(TARGET_LONG));
      XSD_PARSER_LOOKUP.put("unsignedLong", new Integer(TARGET_UNSIGNED_LONG));
      XSD_PARSER_LOOKUP.put("unsignedInt", new Integer(TARGET_LONG));
      XSD_PARSER_LOOKUP.put("unsignedShort", new Integer(TARGET_INTEGER));
      XSD_PARSER_LOOKUP.put("unsignedByte", new Integer(TARGET_SHORT));
      XSD_PARSER_LOOKUP.put("positiveInteger", new Integer(TARGET_LONG));
   };

   private static final Map PARSER_LOOKUP_BY_NS = new HashMap();
   static
   {
      PARSER_LOOKUP_BY_NS.put("http://www.w3.org/2001/XMLSchema", XSD_PARSER_LOOKUP);
   }

   /**
    * Converts the raw value to a Java object according to the built-in
    * schema type named by <code>baseType</code>.  Returns null for unknown
    * types.
    */
   private Object parseLegalValue(QName baseType, String rawValue)
   {
      // A namespace or local name that is not in the lookup returns null and does not count as
      // illegal.
      Map lookup = ( Map )PARSER_LOOKUP_BY_NS.get(baseType.getNamespace());
      if ( lookup != null )
      {
         Integer targetIndex = ( Integer )lookup.get(baseType.getLocalname());
         if ( targetIndex != null )
         {
            switch( targetIndex.intValue() )
            {
               case TARGET_BYTE :
                  // The boxed type enforces the range, so "128" as byte throws
                  // NumberFormatException. Numeric text is trimmed first.
                  return Byte.valueOf(rawValue.trim());

               case TARGET_SHORT :
                  return Short.valueOf(rawValue.trim());

               case TARGET_INTEGER :
                  return Integer.valueOf(rawValue.trim());

               case TARGET_LONG :
                  return Long.valueOf(rawValue.trim());

               case TARGET_UNSIGNED_LONG :
               {
                  BigInteger bigValue = new BigInteger(rawValue.trim());
                  if ( bigValue.bitLength() < 64 )
                     return new Long(bigValue.longValue());
                  return bigValue;
               }

               case TARGET_FLOAT :
                  return Float.valueOf(rawValue.trim());

               case TARGET_DOUBLE :
                  return Double.valueOf(rawValue.trim());

               case TARGET_STRING :
                  // String types are returned untrimmed, so surrounding whitespace is kept.
                  return rawValue;

               case TARGET_STRING_ARRAY :
               {
                  rawValue = rawValue.trim();
                  List values = new ArrayList();
                  StringTokenizer st = new StringTokenizer(rawValue);
                  while ( st.hasMoreTokens() )
                     values.add(st.nextToken());
                  // Blank input gives an empty array, not null.
                  return ( String[] )values.toArray(new String[0]);
               }

               case TARGET_BOOLEAN :
               {
                  rawValue = rawValue.trim();
                  // Only "true" and "false", in any case, and "1" and "0" are accepted. Anything
                  // else sets the flag and returns null without throwing.
                  if ( "true".equalsIgnoreCase(rawValue) || "1".equals(rawValue) )
                     return Boolean.TRUE;
                  else if ( "false".equalsIgnoreCase(rawValue) || "0".equals(rawValue) )
                     return Boolean.FALSE;
                  else
                     _illegalValue = true;
                  return null;
               }

               case TARGET_BINARY_FROM_HEX :
               {
                  rawValue = rawValue.trim();
                  return fromHex(rawValue);
               }

               case TARGET_BINARY_FROM_BASE64 :
               {
                  rawValue = rawValue.trim();
                  return Radix64.radix64ToBytes(rawValue);
               }

               case TARGET_DURATION :
               {
                  rawValue = rawValue.trim();
                  XSDurationParser durParser = new XSDurationParser(rawValue);
                  return durParser.getDuration();
               }

               case TARGET_DATE :
               {
                  rawValue = rawValue.trim();
                  XSDateParser dateParser = new XSDateParser(rawValue);
                  return dateParser.getDate();
               }

               case TARGET_GDAY :
               {
                  //Used for integer value of day represented by string
                  rawValue = rawValue.trim();
                  // The day is read through a Calendar in the default time zone.
                  XSDateParser dateParser = new XSDateParser(rawValue);
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTime(dateParser.getDate());
                  return new Integer(calendar.get(Calendar.DAY_OF_MONTH));
               }

               case TARGET_GMONTH :
               {
                  //Used for integer value of month (1 - 12) represented by string
                  rawValue = rawValue.trim();
                  XSDateParser dateParser = new XSDateParser(rawValue);
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTime(dateParser.getDate());
                  return new Integer(calendar.get(Calendar.MONTH) + 1); //month is 0-11 in calendar
               }
            }
         }
      }
      return null;
   }


   /**
    * Decodes a string of hex digit pairs into bytes.
    */
   private byte[] fromHex(String hex)
   {
      // Each pair of hex digits becomes one byte, so "0aFF" gives {10, -1}. With an odd length the
      // last substring call throws, which marks the value illegal.
      int len = hex.length();
      byte[] bytes = new byte[len / 2];
      for ( int i = 0; i < len; i += 2 )
      {
         String hexEntry = hex.substring(i, i + 2);
         // The cast keeps the low 8 bits, so "FF" parses to 255 and is stored as -1.
         bytes[i / 2] = ( byte )Integer.parseInt(hexEntry, 16);
      }
      return bytes;
   }


   /**
    * Gets the index of this node within it's parent
    *
    * @return The index of this node within it's parent
    */
   public abstract int getIndex();


   /**
    * Converts a Java-typed scalar value to a formatted string.  Note that this
    * implementation is somewhat limited and defaults to toString() for
    * non-basic (non-Number, non-Date, non-String) types.
    *
    * @param value The value to format
    *
    * @return The formatted string
    */
   protected String formatValue(Object value)
   {
      if ( value == null )
         return null;

      if ( value instanceof String )
         return ( String )value;

      if ( value instanceof byte[] )
         return new String(( byte[] )value);

      if ( value instanceof String[] )
      {
         String[] aValue = ( String[] )value;
         StringBuffer sb = new StringBuffer();
         // Entries are joined with single spaces, which matches how TARGET_STRING_ARRAY splits
         // them.
         for( int i = 0; i < aValue.length; i++ )
         {
            if ( i > 0 )
               sb.append(' ');
            sb.append(aValue[i]);
         }
         return sb.toString();
      }

      if ( value instanceof Date )
      {
         // Date fields are taken in the default time zone.
         Calendar c = Calendar.getInstance();
         c.setTime(( Date )value);
         StringBuffer sb = new StringBuffer();
         sb.append(c.get(Calendar.YEAR)).append('-');
         sb.append(zeroPad2(c.get(Calendar.MONTH) + 1)).append('-');
         sb.append(zeroPad2(c.get(Calendar.DAY_OF_MONTH))).append(' ');
         sb.append(zeroPad2(c.get(Calendar.HOUR_OF_DAY))).append(':');
         sb.append(zeroPad2(c.get(Calendar.MINUTE))).append(':');
         sb.append(zeroPad2(c.get(Calendar.SECOND))).append('.');
         sb.append(Integer.toString(1000 + c.get(Calendar.MILLISECOND)).substring(1));

         // ZONE_OFFSET and DST_OFFSET are both read, so a daylight-saving shift is included in
         // the printed offset.
         int tzOffset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
         if ( tzOffset == 0 )
            sb.append('Z');
         else
         {
            if ( tzOffset < 0 )
            {
               tzOffset = -tzOffset;
               sb.append('-');
            }
            else
               sb.append('+');
            // The offset is in milliseconds. For example, 19800000 gives 5 hours, and the
            // remaining 1800000 gives 30 minutes, which prints as "+05:30". A value of -18000000
            // prints as "-05:00".
            int hOffset = tzOffset / ( 60 * 60 * 1000 );
            int mOffset = ( tzOffset - hOffset * ( 60 * 60 * 1000 ) ) / ( 60 * 1000 );

            sb.append(zeroPad2(hOffset)).append(':');
            sb.append(zeroPad2(mOffset));
         }

         return sb.toString();
      }

      if ( value instanceof Number )
      {
         Number nValue = ( Number )value;
         if ( nValue instanceof BigInteger )
            return nValue.toString();
         DecimalFormat df;
         // Float and Double values print with two decimals, so 3.14159 becomes "3.14". Other
         // Number types go through longValue, so any fraction is dropped.
         if ( ( nValue instanceof Float ) || ( nValue instanceof Double ) )
         {
            df = new DecimalFormat("0.00");
            return df.format(nValue.doubleValue());
         }
         df = new DecimalFormat("0");
         return df.format(nValue.longValue());
      }

      return value.toString();
   }


   private String zeroPad2(int value)
   {
      if ( value < 10 )
         return "0" + value;
      return Integer.toString(value);
   }
}
