/*
 * Converts one typed property value between Java values, strings and FastInfoset output, with the
 * type chosen by the descriptor's numeric code (1 byte through 11 date). Primitive values live in
 * the public typed fields, and object values are passed in, returned, or kept in objectValue. The
 * descriptor's object-valued, boxed and array flags decide which one applies. Encrypted
 * descriptors go through EncryptionEngine: values are encrypted as text on output and decrypted
 * before parsing on input. Owner gives subclasses such as NamespaceGenerator one lazily created
 * holder to reuse.
 */
package com.raldevik.util.soa.utils;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.DataHolder;

import java.io.IOException;
import java.util.Date;

/**
 * Used to fetch property data in typed form. Also handles the translation of those values to and from
 * string and FastInfoset representations.
 */
public class PropertyDataHolder {

  /**
   * Scratch slots, one per primitive type: the parsers write the slot that matches the type code,
   * and the writers read it when the descriptor is not object-valued.
   */
  public byte       byteValue;
  public short      shortValue;
  public int        intValue;
  public long       longValue;
  public boolean    booleanValue;
  public float      floatValue;
  public double     doubleValue;
  /**
   * The object result of setFromDataHolder and setEnumFromString; setFromDataHolder resets it to
   * null at the start of each call.
   */
  public Object     objectValue;

  /**
   * For object-valued descriptors the value comes from the objectValue parameter, which shadows
   * the field; otherwise it comes from the primitive slot. A null object value returns null before
   * any encryption. For example, code 3, not object-valued, with intValue 42 gives "42".
   */
  public String getStringRepresentation(SOAPropertyDescriptor desc, DataClass object, NamespaceGenerator namespaces, Object objectValue) throws SerializationException {
      String result;

      boolean objectValued = desc.isObjectValued();
      if(objectValued && (objectValue == null))
        return null;
      
      switch(desc.getDataType()) {
      case 1: // byte
        byte bVal = (objectValued) ?((Byte)objectValue).byteValue() : byteValue;
        result = Byte.toString(bVal); break;
      case 2: // short
        result = Short.toString((objectValued) ?((Short)objectValue).shortValue() : shortValue); break;
      case 3: // int
        result = Integer.toString((objectValued) ?((Integer)objectValue).intValue() : intValue); break;
      case 4: // long
        result = Long.toString((objectValued) ?((Long)objectValue).longValue() : longValue); break;
      case 5: // float
        result = Float.toString((objectValued) ?((Float)objectValue).floatValue() : floatValue); break;
      case 6: // double
        result = Double.toString((objectValued) ?((Double)objectValue).doubleValue() : doubleValue); break;
      case 7: // boolean
        result = Utilities.toString((objectValued) ? ((Boolean)objectValue).booleanValue() : booleanValue); break;
      case 8: // string
      case 9: // enum
        result = objectValue.toString(); break;
      case 10: // QName
        // Getting the prefix from namespaces can generate and register a new prefix, which must
        // then be declared in the output.
        result = Utilities.getQNameString((QName)objectValue, namespaces); break;
      case 11: // date
        result = Utilities.getDateString((Date)objectValue); break;

      default:
        throw new IllegalArgumentException("Unexpected data type" + desc.getDataType());
    }

    // The isEncrypted check stops a value that is already encrypted from being encrypted a second
    // time.
    if(desc.isEncrypted() && !EncryptionEngine.isEncrypted(result)) {
      result = EncryptionEngine.encrypt(result);
    }

    return result;
  }

  /**
   * Writes the value as a typed FastInfoset item rather than as text, except when encrypted; a
   * null object-valued value writes nothing.
   */
  public void serializeValueToFastInfoset(FastInfosetSerializer fiss, DataClass object, SOAPropertyDescriptor desc, NamespaceGenerator namespaces, Object objectValue) throws IOException, SerializationException
  {
    boolean objectValued = desc.isObjectValued();
    if(objectValued && (objectValue == null))
      return;

    // encrypted values are always written as text
    if(desc.isEncrypted()) {
      // getStringRepresentation encrypts the value, so the ciphertext is what gets written as
      // text.
      String _s = getStringRepresentation(desc, object, namespaces, objectValue);
      fiss.writeText(_s);
      return;
    }

    String _s;

    switch(desc.getDataType()) {
    case 1: // byte
      // Bytes are widened and written with writeShort, so a byte of -5 goes out as the short -5.
      if(objectValued) fiss.writeShort( (short)((Byte)objectValue).byteValue() );
      else fiss.writeShort((short) byteValue);
      break;
    case 2: // short
      if(objectValued) fiss.writeShort( ((Short)objectValue).shortValue() );
      else fiss.writeShort(shortValue); break;
    case 3: // int
      if(objectValued) fiss.writeInt( ((Integer)objectValue).intValue() );
      else fiss.writeInt(intValue); break;
    case 4: // long
      if(objectValued) fiss.writeLong( ((Long)objectValue).longValue() );
      else fiss.writeLong(longValue); break;
    case 5: // float
      if(objectValued) fiss.writeFloat( ((Float)objectValue).floatValue() );
      else fiss.writeFloat(floatValue); break;
    case 6: // double
      if(objectValued) fiss.writeDouble( ((Double)objectValue).doubleValue() );
      else fiss.writeDouble(doubleValue); break;
    case 7: // boolean
      if(objectValued) fiss.writeBoolean( ((Boolean)objectValue).booleanValue() );
      else fiss.writeBoolean(booleanValue); break;
    case 8: // string
    case 9: // enum
      _s = objectValue.toString(); fiss.writeText(_s); break;
    case 10: // QName
      _s = Utilities.getQNameString((QName)objectValue, namespaces); fiss.writeText(_s); break;
    case 11: // date
      _s = Utilities.getDateString((Date)objectValue); fiss.writeText(_s); break;
    default:
      throw new IllegalArgumentException("Unexpected data type" + desc.getDataType());
    }


  }

  /**
   * Decrypts first if needed, then parses by type code. Primitive types store the parsed value in
   * their slot and return it boxed: code 3 with "42" sets intValue to 42 and returns Integer 42.
   * Only NumberFormatException is wrapped, into a DeserializationException that names the property
   * and its Java type. Codes not listed here, including 9, raise IllegalArgumentException.
   */
  public Object setFromStringRepresentation(SOAPropertyDescriptor desc, String stringRep, PrefixResolver resolver)
      throws DeserializationException {

    if(desc.isEncrypted()) {
      stringRep = EncryptionEngine.decrypt(stringRep);
    }

    Object result;

    try {
    switch(desc.getDataType()) {
      case 1: // byte
        byteValue = Byte.parseByte(stringRep);
        result = new Byte(byteValue);
        break;
      case 2: // short
        shortValue = Short.parseShort(stringRep);
        result = new Short(shortValue);
        break;
      case 3: // int
        intValue = Integer.parseInt(stringRep);
        result = new Integer(intValue);
        break;
      case 4: // long
        longValue = Long.parseLong(stringRep);
        result = new Long(longValue);
        break;
      case 5: // float
        floatValue = Float.parseFloat(stringRep);
        result = new Float(floatValue);
        break;
      case 6: // double
        doubleValue = Double.parseDouble(stringRep);
        result = new Double(doubleValue);
        break;
      case 7: // boolean
        booleanValue = Utilities.parseBoolean(stringRep);
        result = new Boolean(booleanValue);
        break;
      case 8: // string
        result = stringRep;
        break;
      case 10: // QName
        result = Utilities.makeQName(stringRep, resolver);
        break;
      case 11: // date
        result = Utilities.makeDate(stringRep);
        break;

      default:
        throw new IllegalArgumentException("Unexpected data type" + desc.getDataType());
    }
    } catch(NumberFormatException e) {
      throw new DeserializationException(
              "Error deserializing value for field " + desc.getPropertyName() +
                      " of type " + desc.getJavaType().getName(),
              e
      );
    }

    return result;
  }

  public Object setEnumFromString(int propertyIndex, Class returnClass, DataClass object, String stringValue)
  {
    // The index is passed to setSOAProperty as -propertyIndex - 1 along with this holder, and the
    // method returns whatever objectValue holds after that call.
    object.setSOAProperty(-propertyIndex - 1, returnClass, this, stringValue, false);
    return objectValue;
  }

  /**
   * Throws when the cursor event's type code differs from the descriptor's code; the message names
   * the expected Java type, the tag and the event's encoding name.
   */
  private void checkDataType(SOAPropertyDescriptor desc, int actualDataType) throws DeserializationException {
    if(actualDataType != desc.getDataType()) {
      throw new DeserializationException(
              "Expected type " + desc.getJavaType().getName() +
                      " for field " + desc.getTagName() +
                      " but incoming XML cursor event had type " +
                      DataHolder.getEncodingName(actualDataType)

      );
    }
  }

  /**
   * Set the value of a object into the data holder from a XMLCursor representation.
   * Will do error checking based on the type, and will throw an exception if the data
   * types don't match.
   *
   * @param desc data descriptor for the field
   * @param xmlCursor data holder from the XMLReader
   * @throws com.raldevik.util.soa.utils.DeserializationException
   *          if error parsing field based on its expected
   *          java type
   */
  public Object setFromDataHolder(SOAPropertyDescriptor desc,
                                  DataHolder xmlCursor,
                                  PrefixResolver resolver
  ) throws DeserializationException {

    // The reset means that a primitive, unboxed field returns null; its value is read from the
    // matching slot instead.
    objectValue = null;

    // Cursor event codes differ from descriptor codes: event 4 (int) checks against 3, event 5
    // against 4, event 7 (float) against 5, event 8 against 6 and event 6 (boolean) against 7.
    // Boxed or array fields get a new object in objectValue; other fields fill the primitive slot.
    switch (xmlCursor.type) {

      case 0: // string value
        // String events take the text path, including decryption and number parsing.
        objectValue = setFromStringRepresentation(desc, xmlCursor.stringValue, resolver);
        break;

      case 3: // short value, used for byte and short fields
        // Short events also serve byte fields, which skip the type check and narrow the value: 300
        // becomes (byte)300 = 44. Any other field must have code 2.
        if(desc.getDataType() == 1) {
          if(desc.isBoxed() || desc.isArray()) {
            objectValue = new Byte((byte)xmlCursor.shortValue);
          } else {
            byteValue = (byte)xmlCursor.shortValue;
          }
        } else {
          checkDataType(desc, 2);
          if(desc.isBoxed() || desc.isArray()) {
            objectValue = new Short(xmlCursor.shortValue);
          } else {
            shortValue = xmlCursor.shortValue;
          }
        }
        break;

      case 4: // int value
        checkDataType(desc, 3);
        if (desc.isBoxed() || desc.isArray())
          objectValue = new Integer(xmlCursor.intValue);
        else
          intValue = xmlCursor.intValue;
        break;

      case 5: // long value
        checkDataType(desc, 4);

        if (desc.isBoxed() || desc.isArray())
          objectValue = new Long(xmlCursor.longValue);
        else
          longValue = xmlCursor.longValue;

        break;

      case 7: // float value
        checkDataType(desc, 5);

        if (desc.isBoxed() || desc.isArray())
          objectValue = new Float(xmlCursor.floatValue);
        else
          floatValue = xmlCursor.floatValue;

        break;

      case 8: // double value
        checkDataType(desc, 6);

        if (desc.isBoxed() || desc.isArray())
          objectValue = new Double(xmlCursor.doubleValue);
        else
          doubleValue = xmlCursor.doubleValue;

        break;

      case 6: // boolean value
        checkDataType(desc, 7);

        if (desc.isBoxed() || desc.isArray())
          objectValue = Boolean.valueOf(xmlCursor.booleanValue);
        else
          booleanValue = xmlCursor.booleanValue;
        break;

      default:
        // Any other cursor event type is rejected.
        throw new IllegalArgumentException(
                "Unexpected XMLCursor data type " + xmlCursor.type
        );
    }

    return objectValue;
  }

  /**
   * Base for classes that own a lazily created PropertyDataHolder.
   */
  public static abstract class Owner {
    /**
     * Created on the first getDataHolder call, after which the same instance is returned each
     * time; the creation is not synchronized.
     */
    private PropertyDataHolder dataHolder;

    public PropertyDataHolder getDataHolder() {
      if(dataHolder == null) {
        dataHolder = new PropertyDataHolder();
      }
      return dataHolder;
    }
  }


}
