package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Enumeration of EnumServiceStatus
 * 
 * Represents the status of a service as returned during management operations. 
 * 
 */
public class EnumServiceStatus {
    
    // Internal index of all enumerations
    private static final Map elements = new HashMap();
    
    // 
    // Enumeration set
    //
    private boolean _predefined;
    
    /**
     * The elements map must stay declared above these constants. Static fields initialize in
     * textual order and each constructor puts itself into that map, so reordering them would throw
     * a NullPointerException when the class loads.
     */
    public static final EnumServiceStatus RUNNING = new EnumServiceStatus("RUNNING",true);
    public static final EnumServiceStatus SETUP_REQUIRED = new EnumServiceStatus("SETUP_REQUIRED",true);
    public static final EnumServiceStatus INITIALIZING = new EnumServiceStatus("INITIALIZING",true);
    public static final EnumServiceStatus FAULTED = new EnumServiceStatus("FAULTED",true);
    public static final EnumServiceStatus DEGRADED = new EnumServiceStatus("DEGRADED",true);
    public static final EnumServiceStatus UPDATING_MODEL = new EnumServiceStatus("UPDATING_MODEL",true);
    
    //
    // Internal string value of this enumeration.
    //
    private final String stringValue;

    /**
     * An enumeration of EnumServiceStatus.
     * 
     *
     */
    private EnumServiceStatus(String value, boolean predefined) {
        stringValue = value;
        _predefined = predefined;
        // The key is the lower-cased value, which makes lookups case-insensitive: "running" finds
        // RUNNING. The original spelling is kept for toString.
        String lookupKey = value.toLowerCase();
        elements.put(lookupKey, this);
    }
    
    /**
     * String representation of enumeration.
     *
     * @return string value
     */
    public String toString() {
        return stringValue;
    }
    
    /**
     * Determine whether or not this is a predefined enumeration
     * or a server-defined enumeration.
     *
     * @return true if this enumeration is predefined
     */
    public boolean isPredefined() {
        return _predefined;
    }
    
    /**
     * Determine whether or not this string is a predefined enumeration
     * or a server-defined enumeration.
     *
     * @return true if this enumeration is predefined
     */
    public static boolean isPredefined(String string) {
        boolean result = false;
        
        synchronized(elements) {
            // This is a read-only check: a string never seen before returns false and is not
            // registered. A null argument throws a NullPointerException.
            String lookupKey = string.toLowerCase();
            EnumServiceStatus sinstance = (EnumServiceStatus)elements.get(lookupKey);
            if (sinstance != null)
                result = sinstance._predefined;
        }
        return result;
    }
    /**
     * Get the enumeration, given its string value. If enum value is empty string then return null
     *
     * @param value string value
     * @return enumeration instance, if found.
     * @throws DeserializationException
     */
    public static EnumServiceStatus getInstance(String value)
            throws DeserializationException {
        EnumServiceStatus retVal = null;
        
        synchronized(elements) {
            String lookupKey = value.toLowerCase();
            retVal = (EnumServiceStatus)elements.get(lookupKey);
            // A miss on a non-empty value creates and registers a non-predefined instance, which
            // later lookups in any case return. For example, "Paused" then "paused" yield one
            // instance whose toString is "Paused". The empty string returns null and is not
            // stored, and null throws at toLowerCase.
            if (retVal == null) {
                if ("".equals(value)) {
                    return null;
                } else {
                    retVal = new EnumServiceStatus(value, false);
                }
            }
        }
        return retVal;
    }
    
    /**
     * Get all predefined enumeration values.
     * 
     * @return set of strings representing predefined enumeration values
     */
    public static Set getStringValues() {
         return getStringValues(true);
    }
        
    /**
     * Get all or predefined enumeration values.
     * 
     * @param predefinedOnly return predefined enumeration values only?
     * @return set of strings representing enumeration values
     */
    public static Set getStringValues(boolean predefinedOnly) {
         Set keys;
         
         synchronized(elements) {
             // A fresh set is filled while the lock is held, so the result is a snapshot that
             // callers may modify. Its iteration order is unspecified.
             keys = new HashSet();
             Iterator iter = elements.values().iterator();
             while (iter.hasNext()) {
                 EnumServiceStatus sinstance = (EnumServiceStatus)iter.next();
                 if (predefinedOnly && !sinstance._predefined) {
                     continue;
                 }
                 keys.add(sinstance.stringValue);
             }
         }
         return keys;
    }
    
    /**
     * SchemaType Qualified Name
     */
    public static final QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "EnumServiceStatus");

    public QName getSchemaType() {
        return s_schemaType;
    }

}
