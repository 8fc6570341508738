package com.raldevik.util.text;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps a ResourceBundle; getString, getKeys and getLocale delegate to it.
 */
public class ApResourceBundle {
	private static boolean _apDoNotTranslate = false;

	private ResourceBundle theBundle = null;

	ApResourceBundle(ResourceBundle bundle) {
		theBundle=bundle;		
	}
	
	/**
	 * Load the bundle for the given base name and locale, with the standard
	 * ResourceBundle fallback.
	 */
	public static ApResourceBundle getBundle(String baseName,Locale theLocale,Class cls) throws MissingResourceException {
		
		return getBundleInternal(baseName, theLocale);
	} 

	private static ApResourceBundle getBundleInternal(String baseName,Locale theLocale) throws MissingResourceException {
		ResourceBundle bundle=null;
		// A null locale means the JVM default locale, with the standard fallback.
		if(theLocale==null)
			bundle=ResourceBundle.getBundle(baseName);
		else
			bundle=ResourceBundle.getBundle(baseName, theLocale);
		ApResourceBundle ret = new ApResourceBundle(bundle);
		return ret;
	}
	
	
	/**
	 * Returns null when theLocale has no bundle of its own and would only receive the
	 * default-locale bundle through fallback. This relies on ResourceBundle's cache returning the
	 * same instance, which is why the bundles are compared by identity. theLocale must not be
	 * null.
	 */
	public static ApResourceBundle getBundleNoFallback (String bundleName,Locale theLocale,Class cls) throws MissingResourceException {
    	
    	//will query this to see if the locale is not there but the default locale is
        //if it is then the method should return null
        
        ResourceBundle fallbackBundle = null;
        
        // If no default bundle exists, fallbackBundle stays null, so any bundle found below
        // differs from it and is returned.
        try {
            //request a locale which is hopefully not defined so that the lookup
            //falls back to the system's default locale.
            fallbackBundle = ResourceBundle.getBundle(bundleName, new Locale("phony"));
        } catch (MissingResourceException e) {
            //no fallback bundle available; compare against null below
        }
        // Throws MissingResourceException when no bundle at all exists for bundleName.
        ResourceBundle realBundle = ResourceBundle.getBundle(bundleName, theLocale);
        //if the requested locale is missing, ResourceBundle returns the same
        //default-locale bundle as the lookup above.
        
        if ( realBundle != fallbackBundle) {
        	return new ApResourceBundle(realBundle);
        }
        // When the requested language is the default's own language, the default bundle is the
        // right match and is kept.
        if (theLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
        	return new ApResourceBundle(realBundle);
        }
        return null;
    }	
	
	
	/**
	 * Load the bundle for the given base name in the default locale.
	 */
	protected static ApResourceBundle getBundle(String baseName) throws MissingResourceException {
		return getBundleInternal(baseName, null);
	}
	
	public String getString(String msgName) {
		
		return theBundle.getString(msgName);
	}

	
	public Enumeration getKeys() {
		return theBundle.getKeys();
	}
	
	public Locale getLocale() {
		return theBundle.getLocale();
	}
	
}
