package com.raldevik.util.text;

import com.raldevik.util.IProcessingContext;
import com.raldevik.util.ProcessingContextHolder;
import com.raldevik.util.security.APIdentity;
import com.raldevik.util.tracelogging.APLogManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves localized text by key. It tries this manager's bundle, then each parent in turn, then
 * the shared common bundle. The locales come from acceptHeader if it is set, otherwise from the
 * current identity's preference.
 */
public class TextManager {
	
	private final static String CLASS_NAME="com.raldevik.util.text.TextManager";
	/**
	 * Where to find the Resource Bundles
	 */
	private final static String COMMON_BUNDLE_PATH = "com.raldevik.util";
	
	/**
	 * The name of the common bundle for this type of file.
	 */
	private final static String COMMON_BUNDLE_NAME = "com.raldevik.util.Text"; 

	/**
	 * Created on first use by getCommonTextManager and shared by all managers.
	 */
	private static TextManager commonTextManager = null;

	/**
	 * The TM's Parent
	 */
	private TextManager parent;

	/**
	 * The TM's Logger
	 */
	private static final Logger logger = APLogManager.getLogger(CLASS_NAME);
	
	/**
	 * The TextManager Name
	 */
	private String name;
	
	/**
	 * A TextManager's location
	 */
	private Class location;
	
	/**
	 * Caches bundles per locale string such as "fr_CA". Only exact locale matches are stored,
	 * never the English fallback. Access is guarded by synchronizing on the map itself.
	 */
	private HashMap bundleHash = new HashMap();

	
	/** An accept-language header value */
	private String acceptHeader = null;
	
	/**
	 * Create a Root TextManager
	 * 
	 * @param base The base name of the Bundle to find. Domain is appended to this base name.
	 * @param domain The part to append to the base name to make the bundle name.
	 * @param location The class to associate with the bundle.
	 * @return The newly created Root Text Manager.
	 */
	public static TextManager getRootTextManager(String base, String domain, Class location) {
		return getTextManager(base, domain, null, location);
	}
	
	/**
	 * Create a TextManager
	 * 
	 * @param base The base name of the Bundle to find.
	 * @param parent The parent TextManager to this Bundle.
	 * @param location The class to associate with the bundle.
	 * @return The newly created Text Manager.
	 */
	public static TextManager getTextManager(String base, TextManager parent, Class location) {
		return new TextManager(base, parent, location);
	}
	
	/**
	 * @param acceptHeader The "Accept-Language" header to use with this TextManager.
	 * 
	 * @return a Root TextManager
	 */
	public static TextManager getTextManager (
		String base, 
		String domain,
		String acceptHeader) {
		
		// domain is required; addQualifier throws on null.
		TextManager tm = getTextManager(base, domain, null , null);
		tm.acceptHeader = acceptHeader;
		return tm;
	}
	
	/**
	 * Create a TextManager
	 * 
	 * @param base The base name of the Bundle to find. Domain is appended to this base name.
	 * @param domain The part to append to the base name to make the bundle name.
	 * @param parent The parent TextManager to this Bundle.
	 * @param location The class to associate with the bundle.
	 * @param acceptHeader The "Accept-Language" header to use with this TextManager.
	 * @return The newly created Text Manager.
	 */
	public static TextManager getTextManager(String base, String domain, TextManager parent, Class location, String acceptHeader) {
		
		String name = addQualifier(base, domain);
		TextManager tm = new TextManager(name, parent, location);
		tm.acceptHeader = acceptHeader;
		return tm;
	}

	/**
	 * Create a TextManager
	 * 
	 * @param base The base name of the Bundle to find. Domain is appended to this base name.
	 * @param domain The part to append to the base name to make the bundle name.
	 * @param parent The parent TextManager to this Bundle.
	 * @param location The class to associate with the bundle.
	 * @return The newly created Text Manager.
	 */
	public static TextManager getTextManager(String base, String domain, TextManager parent, Class location) {
		
		String name = addQualifier(base, domain);
		return new TextManager(name, parent, location); 
	}
	
	/**
	 * get the first locale in the chain.
	 * 
	 * @return Locale The first of the locale chain.
	 */
	public Locale getLocale () {
		// The chain always holds at least one locale, so index 0 exists.
		return (Locale) getLocaleChain().get(0);
	}
	
	/**
	 * Uses the accept header if set, otherwise the current identity's locale preference.
	 * @return A chain of locales for use when resolving resources.
	 */
	public List getLocaleChain () {
		
	  String acceptLang = null;
	  
	  // An explicit header overrides the identity's preference.
	  if (acceptHeader == null) {
		  
		IProcessingContext pCtx = ProcessingContextHolder.getProcessingContext();
		if (pCtx != null) {
			APIdentity ident = pCtx.getIdentity();
			if (ident != null) {
				acceptLang = ident.getLocalePreference();
			}
		}
	  }
	  else {
		  acceptLang = acceptHeader;
	  }

	  return getLocaleChain (acceptLang);

	}

	/**
	 * Get the locale chain from the current users preferred locale.
	 * @return List a list of locales.
	 */
	public static List getLocaleChainStatic() {
//		same lookup as getLocaleChain(), without an accept header.
		  String acceptLang = null;
		  
			IProcessingContext pCtx = ProcessingContextHolder.getProcessingContext();
			if (pCtx != null) {
				APIdentity ident = pCtx.getIdentity();
				if (ident != null) {
					acceptLang = ident.getLocalePreference();
				}
			}
		  return getLocaleChain(acceptLang);
	}
	
	/**
	 * Builds the ordered list of locales to try. For example, "fr-CA;q=0.9,de" gives [fr_CA, de,
	 * en_US]. With no preference the result is [default, en_US], with en_US listed once when it is
	 * the default.
	 */
	private static List getLocaleChain(String acceptLang) { 
		
		List localeChain = new ArrayList();
		StringTokenizer langTokenizer;
		if (acceptLang == null) {
			
			localeChain.add(Locale.getDefault());
			if (! Locale.getDefault().equals(Locale.US)) {
				localeChain.add(Locale.US);	
			}
			return localeChain;
		} else {
			langTokenizer = new StringTokenizer(acceptLang, ",");
			while (langTokenizer.hasMoreTokens()) {
				String nextLang = langTokenizer.nextToken().trim();
				Locale nextLocale = parseLocale(nextLang);
				if (nextLocale != null) {
					localeChain.add(nextLocale);
				}
			}
		}
		// Reached with an empty header, which yields no tokens. It gives [default, en_US].
		if (localeChain.size() == 0)
		{
			localeChain.add (Locale.getDefault()); 
		}
		//always make sure we have us english at the end of the list.
		localeChain.add (Locale.US);
		return localeChain;
	}
	 
	/**
	 * 
	 * Parse the given Locale spec into a Locale object.
	 *
	 * @param localeStr -- spec to parse
	 * 
	 * @return the locale
	 */
	public static Locale parseLocale(String localeStr) {
	
		if (localeStr == null)
			return null;
		
		// Drop any extra fields (;q=0.8) at the end of the Locale.
		Locale locale = null;
		// Drops the quality value, e.g. "en-GB;q=0.8" becomes "en-GB". The split happens at the
		// first dash, so "zh-Hant-TW" gives language "zh" and country "Hant-TW".
		int semicolonIndex = localeStr.indexOf(';');
		if (semicolonIndex != -1)
			localeStr = localeStr.substring(0, semicolonIndex);
		
		
		int dash = localeStr.indexOf("-");
		if (dash == -1)
			locale = new Locale(localeStr, "");
		else
			locale = new Locale(localeStr.substring(0, dash),
								localeStr.substring(dash + 1));
		return locale;
	}
	
	/**
	 * Return the user's locale or the server's default locale if that is not available.
	 */
	public static Locale parseLocaleOrDefault(String localeStr) {
	
		Locale locale = parseLocale(localeStr);		
		return locale == null ? Locale.getDefault() : locale;
	
	}
	/**
	 * Return The TM name (fully qualified bundle path)
	 * 
	 * @return The TextManager's bundle path.
	 */
	public String getName() {
		return name;
	}
	
    /**
     * Locate the string associated with the given key.
     *
     * @param fmt the key of the string to get.
     *
     * @return the string associated with the key, or fmt itself if not found.
     */
    public String getFormatted(String fmt) {
        
        return getFormatted(fmt, NO_ARGS);
    }    
	/**
	 * Locate the format string associated with the given key and format
	 * that string using the java.text.MessageFormat class.
	 *
	 * @param fmt the key to get the format string.
	 * @param arg the argument used to format the formatted Object.
	 *
	 * @return the string associated with the key formatted with arg.
	 */
	public String getFormatted(String fmt, Object arg) {
		return getFormatted(fmt, new Object[] {arg});
	}
	
	/**
	 * Locate the format string associated with the given key and format
	 * that string using the java.text.MessageFormat class.
	 *
	 * @param fmt the key to get the format string.
	 * @param args the array of arguments used to format the formatted Object.
	 *
	 * @return the string associated with the key formatted with args.
	 */
	public String getFormatted(String fmt, Object[] args) {
        
		// If no matching resource is found then
		// the fmt String is used as the format string.
         
        if (fmt == null) {
            // Unlike getText, a null key fails immediately.
            throw new NullPointerException("format can't be null");
        }
		try {
            // For a missing key, fmt keeps the key itself, which is then used as the format
            // pattern.
            fmt = getString (fmt);
        } catch (MissingResourceException e){}
		// An identity check: only the shared NO_ARGS skips MessageFormat, so quotes and braces
		// come back verbatim. A caller's own empty array is still formatted.
		if (args == NO_ARGS)
			return fmt;
		return MessageFormat.format(fmt, args);
	}
    
    // shared empty argument list; compared by identity to skip formatting.
    private static final Object[] NO_ARGS = new  Object[]{};    
    
	/**
	 * Return the text for the key. If the key is not found in any
     * bundle, the key itself is returned.
     *
     *@see #getString(key)
	 */
     public String getText(String key) {
        
        return getText(key, NO_ARGS);

     }
	/**
	 * Return the text for the key formatted with arg. If the key is not found
     * in any bundle, the key itself is used as the format string.
     *
     *@see #getString(key)
	 */
	public String getText(String key, Object arg) {
        return getText(key, new Object[]{arg});
    }

    /**
     * Return a value from the resource bundle formatted with args. If the key
     * is not found in any bundle, the key itself is used as the format string.
     * An undeclared exception may be thrown if the format string is invalid.
	 *
     * @see #getString(key)
     * @see #getTextStrict(key, args)
	 */
    public String getText(String key, Object[] args) {
        String fmt = key;
        String text = null;
        try {
            // For a missing key, fmt stays as the key, so the key text is returned or formatted.
            fmt = getString(key);
        } catch (MissingResourceException e){}
        
        if (fmt != null) {

            if (args == NO_ARGS) {
                text = fmt;
            } else {
                text = MessageFormat.format(fmt, args);
            }
        }
		return text;
	}
	
	/**
	 * Return a value from the resource bundle. If the key can not be found
     * a MissingResourceException is thrown.
	 *
     * @see #getString(key)
     * @see #getTextStrict(key, args)
	 */
    public String getTextStrict(String key) {
        
        return getTextStrict( key, NO_ARGS);
    }
	/**
	 * Return a value from the resource bundle formatted with arg. If the key
     * can not be found a MissingResourceException is thrown.
	 *
     * @see #getString(key)
     * @see #getTextStrict(key, args)
	 */
	public String getTextStrict(String key, Object arg) {
        
        return getTextStrict( key, new Object[]{arg});
    }

    /**
     * Return a value from the resource bundle formatted with args. If the key
     * can not be found a MissingResourceException is thrown. An undeclared
     * exception may be thrown if the format string is invalid.
     *
     * @see #getString(key)
     * @see #getTextStrict(key, args) 
     */
    public String getTextStrict(String key, Object[] args) {
        
        // Throws MissingResourceException when no bundle in the chain has the key.
        String fmt = getString(key);
        String text;
        if (args == NO_ARGS) {
            text = fmt;
        } else {
            text = MessageFormat.format(fmt, args);
        }
        return text;
    }

	/**
	 * Get a message back from the resource bundle.
	 *
	 * @param key The key to find the message.
	 *
	 * @return The string referenced by the key.
	 *
	 * @Exception java.util.MissingResourceException will be thrown if the key can not be found.
	 */
	public String getString(String key) {

		String str = getStringOrNull(key);
		if (str == null) {
			throw new MissingResourceException(
				"missing resource in bundle " + getName() + " for key " + key,
				getName(), key
			);
		}
		return str;
		
		
	}
	
	public String getStringOrNull(String key) {
		
		// For each manager, the locale-chain bundle is tried first, then the English bundle if the
		// key is missing, then the parent. If getBundle finds no bundle, the English lookup is
		// skipped.
		TextManager tm = this;
		while (tm != null) {
			ApResourceBundle b = null;
			try {
				b = tm.getBundle();
				if (b != null) {
					return b.getString(key);
				}
			} catch (MissingResourceException e) {
				try {
					b = tm.getEnglishBundle();
					return b.getString(key);
				}
				catch (MissingResourceException e1) {
				
				}
				
			}
			tm = tm.getParent();
		}
		
		// We have the final attempt in the common bundles. If these fail there is probably some
		// missing resources
		if (! getName().equals(COMMON_BUNDLE_NAME)) {
			// The common bundle is the last resort. It is skipped when this manager is itself the
			// common one.
			TextManager commonTM = getCommonTextManager();
			ApResourceBundle b = null;
			try {
				b = commonTM.getBundle();
				if (b != null) {
					return b.getString(key);
				}
			} catch (MissingResourceException e) {
				try {
					b = commonTM.getEnglishBundle();
					return b.getString(key);
				}
				catch (MissingResourceException e1) {
					return null;
				}			
			}
			
		}
		return null;
	}
	
	
	/**
	 * Get the bundle for this object. This will iterate through the locale chain;
	 * if it cannot find a bundle of the appropriate 
	 * locale, it will attempt to retrieve the English bundle and give up.
	 *
	 * @return The ApResourceBundle object, or null if no bundle could be found.
	 */
	public ApResourceBundle getBundle() {
		// The first locale in the chain with an exact bundle wins. Locales without one are not
		// cached and are looked up again on every call.
		List localeChain = getLocaleChain();
		ApResourceBundle bundle = null;
		Iterator localeIter = localeChain.iterator();
		while (localeIter.hasNext()) {
			try {
				Locale locale = (Locale) localeIter.next();
				synchronized(bundleHash) {
					bundle = (ApResourceBundle) bundleHash.get(locale.toString()); 
					if (bundle == null) {
						bundle = ApResourceBundle.getBundleNoFallback(name, locale, location);
						// note this will only return null if there is no exact locale match
						if (bundle == null)
							continue;
						
						bundleHash.put(locale.toString(), bundle);
						if(logger!=null)
							logger. log(Level.FINE,"resource bundle for {0} is present",name);									
					}
				}
				// Stops at the first hit, whether it came from the cache or a fresh load.
				break;
			} catch (MissingResourceException e) {
				if(logger!=null)
					logger. log(Level.FINE,"resource bundle for {0} is missing",name);
			}
		}
		//	If we did not find the right bundle, take the English version
		try {  
		 // The result is null only if the English lookup also throws.
		 if (bundle == null) {
				bundle = getEnglishBundle();
			}
		}catch (MissingResourceException e) {
			if(logger!=null) {
				logger.log(Level.FINE,"DEFAULT resource bundle for {0} is missing",name);		
			}
		}
		
		return bundle;
	}
	
	/**
	 * Attempt to retrieve the default "en" bundle. 
	 * 
	 * @return The ApResourceBundle object.
	 * 
	 * @Exception java.util.MissingResourceException The given bundle could not be found.
	 */
	private ApResourceBundle getEnglishBundle () {
	
		// The standard fallback applies, so without an "en" bundle this returns the default-locale
		// or base bundle. It throws only when no bundle exists for name.
		Locale englishLocale = new Locale("en", "");
		return ApResourceBundle.getBundle(name, englishLocale, location);
	}
	
	public TextManager getCommonTextManager () {
	    
		if (commonTextManager != null) {
			return commonTextManager;
		} else {

			commonTextManager = new TextManager(
				COMMON_BUNDLE_NAME,
				null,
				com.raldevik.util.Package.class
			);
			return commonTextManager;
		}
	}
	
	/**
	 * Returns the Parent for this TextManager
	 */
	public TextManager getParent() {
		return parent;
	}
	/**
	 * Private Constructor used by the getTextManager methods.
	 *
	 * @param name The fully qualified bundle name
	 * @param parent The parent TextManager.
	 * @param location The class associated with the bundle.
	 */
	private TextManager(String name, TextManager parent, Class location) {
		this.name = name;
		this.parent = parent;
		this.location = location;
	}
	
	private static String addQualifier (String base, String object) {
		
		if (object == null) {
			throw new IllegalArgumentException("domain cannot be null");
		}
		// For example, base "com.x" and domain "Text" give "com.x.Text".
		return base + "." + object;
	}
	

}
