package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Provides access to user-configurable properties.
 *
 *
 * Properties are key/value pairs identified by a component name and a key.
 * The full property name is component_name.key.
 * <p>
 * The ways that a property can be specified, in order of precedence, are as
 * follows:
 * <ol>
 * <li>Call <a href="#setProperty">setProperty</a>, which will explicitly set a property
 * value. Setting a null value removes the explicit setting.
 * <li>Set a Java System property with the full property name, using the -D
 * argument when launching the JVM, or by calling System.setProperty.
 * <li>If the com.raldevik.util.Extension.dir property is set (as a system
 * property or via setProperty) then the file component_name.properties in
 * that directory is consulted for the key.
 * <li>If a Java environment is detected, i.e. not .NET, then the file
 * component_name.properties in java.home/lib is consulted for the key.
 * <li>The services resource named by the full property name is consulted;
 * its first line is the value.
 * <li>Otherwise the supplied default value is returned.
 * </ol>
 * Values found in files or resources, and the absence of such values, are
 * cached until one of the clearCache methods is called.
 * <p>
 * Getting and setting properties is thread-safe.
 */
public final class Extension {

    /**
     * Resource bundle from which error messages are retrieved.
     */
    private static TextManager errors = Package.errors;

    /**
     * String constant for property with name of directory containing
     * configuration files with key/value extension properties.
     */
    public static final String PROPERTY_FILE_DIR =
                               "com.raldevik.util.Extension.dir";

    /**
     * Map for holding explicitly set component.name/property.value key/value pairs.
     */
    private static Map properties = new HashMap();

    /**
     * Map for holding cached resource component.name/property.value key/value pairs.
     */
    private static Map cachedProperties = new HashMap();

    private Extension() {
    }

    /**
     * Gets the value for a particular property and component.
     * @param component    the name of the component whose resources are to be used,
     *                     can be component.name
     * @param key          logical name for property
     * @param defaultValue default value to return if resource does not exist
     * @param cls          class from which to load resources
     * @return         property string.
     */
    public static synchronized String getProperty(String component, 
                                                  String key, 
                                                  String defaultValue,
                                                  Class cls) {
        // Full property name, e.g. component "foo" and key "timeout" give "foo.timeout". It is the
        // key in both maps and the system property name.
        String property = component + "." + key;

        // Lookup in manually specified properties table, those set
        // programmatically by the caller.
        String value = null; 
		// Explicit settings win over every other source, including system properties, and are
		// never cached.
		value = (String) properties.get(property);
        if (value != null) {
            return value; 
        }

        // Lookup system property. Note, this may throw a SecurityException.
        try { 
            // A SecurityException is ignored, so a restricted environment just falls through to
            // the remaining sources.
            value = System.getProperty(property); 
            if (value != null) {
                return value;
            }
        } catch (SecurityException ex) {
        }

        // Lookup in cached properties table. If it exists use that value.
        if (cachedProperties.containsKey(property)) {
            // A key present with a null value records an earlier lookup that found nothing. The
            // default passed to this call is returned, not one from the earlier call.
            value = (String)cachedProperties.get(property);
            if (value == null) {
                // Not defined explicitly for this component.
                return defaultValue;
            } else {
                return value;
            }
        }

        // Look up component.properties in the configured properties directory.
        if (!property.equals(PROPERTY_FILE_DIR)) {
            // The directory property itself is never looked for in a file inside the directory it
            // names.
            try {
                // Try a properties file read.
                String apPropsDir = System.getProperty(PROPERTY_FILE_DIR);
                // For the directory setting, a system property wins over setProperty. This is the
                // reverse of the order used for ordinary properties.
                if (apPropsDir == null) {
					apPropsDir = (String)properties.get(PROPERTY_FILE_DIR); 
				}    
                if (apPropsDir != null) {
                    // E.g. directory /etc/ap and component foo give /etc/ap/foo.properties on
                    // Unix.
                    String filename = apPropsDir + File.separator + 
			                          component + ".properties";
                    Properties props = new Properties();
                    FileInputStream fis = new FileInputStream(filename);
                    try {
                        props.load(fis);
                        value = props.getProperty(key);
                        if (value != null) {
                            // Only found values are cached here. A missing file or key falls
                            // through to the later sources.
                            cachedProperties.put(property, value);
                            return value;
                        }
                    } finally {
                        fis.close();
                    }
                }
            } catch (ThreadDeath t) {
                // ThreadDeath is rethrown so the thread can still be stopped. Any other failure,
                // such as a missing or unreadable file, moves on to the next source.
                throw t;
            } catch (Throwable t) { 
			}        
        }   		

        // Look up a properties file in the java\lib folder.
        try {
            // The java.home/lib file is consulted only when not running under .NET.
            if (! ObjectUtil.isDotNet()) {
                String filename = System.getProperty("java.home") + 
		                      File.separator + "lib" + File.separator + 
			                  component + ".properties";
                Properties props = new Properties();
                FileInputStream fis = new FileInputStream(filename);
                try {
                    props.load(fis);
                    value = props.getProperty(key);
                    if (value != null) {
                        cachedProperties.put(property, value);
                        return value;
                    }
                } finally {
                    fis.close();
                }
            }
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) { 
		}    

        // Lookup in resources.
        InputStream is = null;
        BufferedReader rd = null;
        try {
			// Lookup component specific resources.
			is = Resources.getServicesResourceAsStream(property, cls);  
			
			// System resources are the fallback only under Java, and only when the lookup through
			// cls found nothing.
			if (is == null && !ObjectUtil.isDotNet()) {
				// Check if running under Java and lookup system resources. 
				is = Resources.getServicesSystemResourceAsStream(property, cls);  
			} 	
            if (is != null) {
                try {
                    rd = new BufferedReader(new InputStreamReader(is));
                    // Only the first line is the value. An empty first line yields "", which is
                    // cached and returned rather than the default.
                    value = rd.readLine();
                    if (value != null) {
                        cachedProperties.put(property, value);
                    }
                } catch (Throwable e) {
                    // Closing the reader also closes the underlying stream. The rethrown error is
                    // then swallowed by the outer catch, and absence is cached below.
                    if (rd != null) {
                        rd.close();
                    } else {
                        is.close();
                    }    
		            throw e;
		        }	
                if (rd != null) {
                    rd.close();
                } else {
                    is.close();
                }   	
                if (value != null) {
                    return value;
                }
            }    
        } catch (ThreadDeath t) {
            throw t;
		} catch (Throwable t) { 
		}
        // Reached when no source had a value or a lookup failed. Caching null makes later calls
        // skip the file and resource reads until a clearCache call.
        cachedProperties.put(property, null);
        return defaultValue;
    }

    /**
     * Gets the boolean value for a particular property and component.
     * @param component    the name of the component whose resources are to be used,
     *                     can be component.name
     * @param key          logical name for property
     * @param defaultValue default value to return if resource does not exist
     * @param cls          class from which to load resources
     * @return          property boolean.
     */
    public static boolean getBooleanProperty(String component, 
                                             String key, 
                                             boolean defaultValue,
                                             Class cls) {
        String defValueStr = null;
        // A false default is passed as null so absence can be detected below; a true default comes
        // back as the string "true".
        if (defaultValue) {
            defValueStr = "true";
        }
        String val = getProperty(component, key, defValueStr, cls);
        if (val == null) {
            return defaultValue;
        } else {
            return StringUtil.toBoolean(val);
        }
    }

    /**
     * Gets the integer value for a particular property and component.
     * @param component    the name of the component whose resources are to be used,
     *                     can be component.name
     * @param key          logical name for property
     * @param minVal       min value for integer
     * @param maxVal       max value for integer
     * @param defaultValue default value to return if resource does not exist
     * @param description  description to use in exception, if an error occurs
     * @param cls          class from which to load resources
     * @return             property integer.
     */
    public static int getIntegerProperty(String component, 
                                         String key,
                                         int minVal,
                                         int maxVal,
                                         int defaultValue,
                                         String description,
                                         Class cls) {
        // A null default lets absence reach the parser as null. The default is then returned
        // without being checked against minVal..maxVal.
        String val = getProperty(component, key, null, cls);
        return parseIntegerProperty(key, val, minVal, maxVal, defaultValue, 
                                    description);            
    }

    /**
     * Parse an integer property value, returning the default value if it is
     * null and throwing an IllegalArgumentException if it is not an integer
     * in the range minVal..maxVal.
     */
    private static int parseIntegerProperty(String  key, 
                                            String  val, 
                                            int     minVal, 
                                            int     maxVal,
                                            int     defaultValue,
                                            String  description) {

        if (val == null) {
            return defaultValue;
        } else {
            try {
                int ival = Integer.parseInt(val);
                // Bounds are inclusive: with 1..10, "10" passes while "11", "abc" and " 5"
                // (parseInt does not trim) all throw.
                if ((ival >= minVal) && (ival <= maxVal)) {
                    return ival;
                }
            } catch (NumberFormatException ex) { }
            // Both unparsable and out-of-range values end here; the message carries the key, the
            // raw value and the description.
            throw new IllegalArgumentException(
                           errors.getText("InvalidExtensionPropertyValue",
                                          new Object[] { key, val, description }));
        }
    }

    /**
     * Sets the value for a particular property and component. The property
     * value will not change from this value.
     * @param component the name of the component
     * @param key       logical name for property
     * @param value     the value to set
     */
    public static void setProperty(String component, String key, String value) {
        setProperty(component + "." + key, value);
    }

    /**
     * Sets the value for a particular property and component. The property
     * value will not change from this value.
     * @param property the name of the property to set
     * @param value    the value to set
     */
    public static synchronized void setProperty(String property, String value) {
        // A null value removes the explicit setting, so later lookups fall back to system
        // properties, then files and resources.
        if (value == null) {
			properties.remove(property); 
        } else {
			properties.put(property, value); 
        } 
    }

    /**
     * Clears the resource cache for all components. 
     */
    public static synchronized void clearCache() {
        // Subsequent getProperty calls consult all sources again.
        cachedProperties.clear();
    }

    /**
     * Clears the resource cache for a particular component. 
     */
    public static synchronized void clearCache(String component) {
        // Subsequent getProperty calls for this component consult all sources again.
        String propertyStart = component + ".";
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // key set.
        Iterator iter = cachedProperties.keySet().iterator();
        while (iter.hasNext()) {
            String property = (String)iter.next();
            // The trailing "." keeps component "foo" from clearing entries of component "foobar".
            if (property.startsWith(propertyStart)) {
                iter.remove();
            }
        }
    }

    /**
     * Clears the resource cache for a particular property in a component. 
     */
    public static synchronized void clearCache(String component, String key) {
        // Subsequent getProperty calls for this property consult all sources again.
        String property = component + "." + key;
        cachedProperties.remove(property);
    }
	
}
