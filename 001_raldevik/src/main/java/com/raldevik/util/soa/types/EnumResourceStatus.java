package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Enumeration of EnumResourceStatus
 * 
 * Represents the status of a resource as returned by a service. 
 * 
 */
public class EnumResourceStatus {
    
    // Internal index of all enumerations
    private static final Map elements = new HashMap();
    
    // 
    // Enumeration set
    //
    private boolean _predefined;
    
    /**
     * The elements map is declared above these constants because static fields initialize in
     * textual order. Each constructor call registers itself in that map, so moving the map below
     * them would throw a NullPointerException during class loading.
     */
    public static final EnumResourceStatus OK = new EnumResourceStatus("OK",true);
    public static final EnumResourceStatus SETUP_REQUIRED = new EnumResourceStatus("SETUP_REQUIRED",true);
    public static final EnumResourceStatus FAULTED = new EnumResourceStatus("FAULTED",true);
    public static final EnumResourceStatus WARNING = new EnumResourceStatus("WARNING",true);
    public static final EnumResourceStatus INITIAL = new EnumResourceStatus("INITIAL",true);
    
    //
    // Internal string value of this enumeration.
    //
    private final String stringValue;

    /**
     * An enumeration of EnumResourceStatus.
     * 
     *
     */
    private EnumResourceStatus(String value, boolean predefined) {
        stringValue = value;
        _predefined = predefined;
        // Keys are lower-cased, so lookups ignore case: "ok" and "Ok" both find OK. toString keeps
        // the spelling passed in here.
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
            // This only reads the registry; an unknown string yields false and is not added. A
            // null string throws a NullPointerException.
            String lookupKey = string.toLowerCase();
            EnumResourceStatus sinstance = (EnumResourceStatus)elements.get(lookupKey);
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
    public static EnumResourceStatus getInstance(String value)
            throws DeserializationException {
        EnumResourceStatus retVal = null;
        
        synchronized(elements) {
            String lookupKey = value.toLowerCase();
            retVal = (EnumResourceStatus)elements.get(lookupKey);
            // Unknown non-empty values are registered as non-predefined and reused afterwards. For
            // example, getInstance("Custom") then getInstance("CUSTOM") return one instance whose
            // toString is "Custom". The empty string is never registered and maps to null.
            if (retVal == null) {
                if ("".equals(value)) {
                    return null;
                } else {
                    retVal = new EnumResourceStatus(value, false);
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
             // A new set is built under the lock, so callers get a snapshot they can change
             // without touching the registry. Its order is unspecified.
             keys = new HashSet();
             Iterator iter = elements.values().iterator();
             while (iter.hasNext()) {
                 EnumResourceStatus sinstance = (EnumResourceStatus)iter.next();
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
    public static final QName s_schemaType = new QName("http://schemas.raldevik.com/util/soa/types", "EnumResourceStatus");

    public QName getSchemaType() {
        return s_schemaType;
    }

}
