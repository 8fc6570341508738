/*
 * Tagged holder for a single value of one of seven types. Each setter stores into its own field
 * and records the matching type code, and toString formats only the field that the code selects.
 * Fields for other types keep whatever they held before. A new holder has code 0, the string type,
 * with a null string.
 */
package com.raldevik.util.xmlaccess.utils;

/**
 * Holds one value.
 */
public class DataHolder {

   public boolean booleanValue;
   public short shortValue;
   public int intValue;
   public long longValue;
   public float floatValue;
   public double doubleValue;
   public String stringValue;
   public int type;

   public static final int STRING_TYPE = 0;
   public static final int SHORT_TYPE = 3;
   public static final int INT_TYPE = 4;
   public static final int LONG_TYPE = 5;
   public static final int BOOLEAN_TYPE = 6;
   public static final int FLOAT_TYPE = 7;
   public static final int DOUBLE_TYPE = 8;
   /**
    * Names are indexed by type code; codes 1 and 2 have no type constant and map to empty strings.
    */
   public static final String[] EncodingNames = { "string", "", "", "short", "int", "long", "boolean", "float", "double" };
 
   public static String getEncodingName(int type)
   {
      // Codes outside the table come back as decimal text; for example 9 gives "9" and -1 gives
      // "-1".
      if ((type >= 0) && (type < EncodingNames.length)) {
         return EncodingNames[type];
      }

      return "" + type;
   }

   public String toString()
   {
      switch (type) {
         // Any code without a case yields null, including 1, 2 or another value written directly
         // into the public type field.
         default:
            return null;
         case STRING_TYPE:
            return stringValue;
         case BOOLEAN_TYPE:
            return Boolean.toString(booleanValue);
         case SHORT_TYPE:
            return Short.toString(shortValue);
         case INT_TYPE:
            return Integer.toString(intValue);
         case LONG_TYPE:
            return Long.toString(longValue);
         case FLOAT_TYPE:
            return Float.toString(floatValue);
         case DOUBLE_TYPE:
            return Double.toString(doubleValue);
      }
   }

   public void setBooleanValue(boolean data)
   {
      booleanValue = data;
      type = BOOLEAN_TYPE;
   }

   public void setShortValue(short data)
   {
      shortValue = data;
      type = SHORT_TYPE;
   }

   public void setIntValue(int data)
   {
      intValue = data;
      type = INT_TYPE;
   }

   public void setLongValue(long data)
   {
      longValue = data;
      type = LONG_TYPE;
   }

   public void setFloatValue(float data)
   {
      floatValue = data;
      type = FLOAT_TYPE;
   }

   public void setDoubleValue(double data)
   {
      doubleValue = data;
      type = DOUBLE_TYPE;
   }

   public void setStringValue(String data)
   {
      stringValue = data;
      type = STRING_TYPE;
   }
}
