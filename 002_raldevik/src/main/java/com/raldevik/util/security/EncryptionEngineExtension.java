package com.raldevik.util.security;

import com.raldevik.util.Extension;
import com.raldevik.util.ThrowableHelper;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * API to extract properties from configuration that override default
 * encrypter as implemented in EncryptionEngine.
 * 
 */
public final class EncryptionEngineExtension {
	
	private final static String CLASS  = "com.raldevik.util.security.EncryptionEngineExtension";
	private final static Logger logger = APLogManager.getLogger(CLASS);
	private final static TextManager errors = Package.errors;
	
	public static final String COMPONENT_SEC_ENCRYPT = "com.raldevik.security.encryption";
	public static final String KEY_REFRESH_SECS = "ExtensionRefreshSeconds";
	public static final int DEFAULT_REFRESH_SECS = 60;
	public static final String DESCR_REFRESH_SECS = 
			"How long (in secs) the " + COMPONENT_SEC_ENCRYPT + " extension properties will stay \"fresh\".";
	
	public static final String KEY_SYS_DFLT_AESKEY_OVERRIDER_CLASS  = "SystemDefaultAESKeyOverriderClassName";
	public static final String DEFAULT_SYS_DFLT_AESKEY_OVERRIDER_CLASS = null;
	public static final String DESCR_SYS_DFLT_AESKEY_OVERRIDER_CLASS = 
			"A fully qualified class name (on the CLASSPATH) that might provide override values for the " +
			"\"System's Default AES Key\" size and value.";
	
	/**
	 * Cached values shared by all getters. They are reloaded together, under the class lock, in
	 * checkRefresh.
	 */
	private static  long 			m_refreshTime;
	private static  String 			m_aesKeyOverriderClassName;
	private static  int 			m_aesKeySize;
	private static  byte[] 			m_aesKeyBytes;
	/**
	 * Ensures the override status is logged only once. It is set inside synchronized checkRefresh.
	 */
	private static volatile boolean m_statusReported;

	static
	{
        // -1 makes the first getter call load the configuration.
        m_refreshTime = -1;		// don't cache
        m_aesKeyOverriderClassName = DEFAULT_SYS_DFLT_AESKEY_OVERRIDER_CLASS;
        m_aesKeySize = -1;		// don't (yet) provide an override value
        m_aesKeyBytes = null;	// don't (yet) provide an override value
        m_statusReported = false;
	}
	
	private EncryptionEngineExtension() {}			// can't be instantiated (static methods only)
	
	/**
	 * Report the currently specified system's default AES key override impl class (if any).
	 * @param defaultClassName - the static default that should be used
	 */
	public static String getSystemDefaultAESKeyOverriderClassName(String defaultClassName) {

		// Each getter refreshes first, so a value is at most ExtensionRefreshSeconds old.
		checkRefresh();
		return (m_aesKeyOverriderClassName != null ? m_aesKeyOverriderClassName : defaultClassName);
	}

	/**
	 * Report the currently specified override to the system's "default AES key size", if any.
	 * @param defaultAESKeySize - a default value (>0) to use if no override is to be provided
	 */
	public static int getAESKeySizeOverride(int defaultAESKeySize) {

		checkRefresh();
		// The size is returned only when positive. When key bytes were supplied, AESKeyToUse
		// stores -1, so the caller's default size comes back together with the override bytes.
		return (m_aesKeySize > 0 ? m_aesKeySize : defaultAESKeySize);
	}

	/**
	 * Report the currently specified override to the system's "default AES key value", if any.
	 * @param defaultAESKey - a default value (byte array) to use if no override is to be provided
	 */
	public static byte[] getAESKeyOverride(byte[] defaultAESKey) {

		checkRefresh();
		return (m_aesKeyBytes != null ? m_aesKeyBytes : defaultAESKey);
	}

	private static synchronized void checkRefresh() {
		
		long now = System.currentTimeMillis();
		// Example: refreshSecs 60 loaded at now=1000 reloads only after 61000. With refreshSecs 0,
		// only a call in the same millisecond reuses the values.
		if (now <= m_refreshTime)	// not time to check again
			return;

		// The cache is cleared first so the reads below see current configuration, not the
		// Extension cache.
		Extension.clearCache(COMPONENT_SEC_ENCRYPT);	// so it'll get current values
		
        int refreshSecs = Extension.getIntegerProperty(COMPONENT_SEC_ENCRYPT, KEY_REFRESH_SECS, 0, Integer.MAX_VALUE, DEFAULT_REFRESH_SECS, DESCR_REFRESH_SECS, EncryptionEngineExtension.class);
        // Multiplying as long avoids int overflow: Integer.MAX_VALUE seconds times 1000 exceeds
        // int.
        m_refreshTime = now + (long)refreshSecs * 1000L;
		m_aesKeyOverriderClassName = Extension.getProperty(COMPONENT_SEC_ENCRYPT, KEY_SYS_DFLT_AESKEY_OVERRIDER_CLASS, DEFAULT_SYS_DFLT_AESKEY_OVERRIDER_CLASS, EncryptionEngineExtension.class);
		// With no overrider configured, both overrides are cleared. This return comes before the
		// try, so the status report below does not run.
		if (m_aesKeyOverriderClassName == null) {
	        m_aesKeySize = -1;		// don't (yet) provide an override value (null)
	        m_aesKeyBytes = null;	// don't (yet) provide an override value
	        return;
		}
        SystemDefaultAESKeyOverrider aesKeyOverrider = null;
		Class[] paramClasses = new Class[0];
		Object[] params = new Object[0];
		try {
			// A fresh overrider instance is built on every refresh. It needs a public no-argument
			// constructor.
			Class implClass = Class.forName(m_aesKeyOverriderClassName);
			Constructor cnst = implClass.getConstructor(paramClasses);
			aesKeyOverrider = (SystemDefaultAESKeyOverrider)cnst.newInstance(params);
			AESKeyToUse ovrKeyToUse = aesKeyOverrider.getAESKeyOverride();
			if (ovrKeyToUse != null) {
				m_aesKeySize = ovrKeyToUse.builtInKeySize_fromExtension;
				m_aesKeyBytes = ovrKeyToUse.AESKeyBytes_fromExtension;
			} else {
		        m_aesKeySize = -1;		// don't (yet) provide an override value (null)
		        m_aesKeyBytes = null;	// don't (yet) provide an override value
			}
		} catch (Exception ex) {
			logError(m_aesKeyOverriderClassName, ex);
	        m_aesKeySize = -1;		// don't (yet) provide an override value (null)
	        m_aesKeyBytes = null;	// don't (yet) provide an override value
		} finally {
	        // Runs after success and after failure, but reports only the first refresh that had an
	        // overrider class configured.
	        if (!m_statusReported) {
				m_statusReported = true;
				// the overrider is null when its construction failed
				Object overrideStatus = (aesKeyOverrider != null ? aesKeyOverrider.reportOverrideStatus() : null);
				String msg = errors.getText("SystemDefaultAESKeyOverrider-status-rpt", 
						new Object[] {m_aesKeyOverriderClassName, overrideStatus});
			
				// The level comes from Config.LogLevel. Any name other than the seven listed falls
				// back to CONFIG.
				String logLevStr = Extension.getProperty(COMPONENT_SEC_ENCRYPT, "Config.LogLevel", "CONFIG", EncryptionEngineExtension.class);
				Level logLev;
				if (logLevStr.equals("SEVERE")) logLev = Level.SEVERE;
				else if (logLevStr.equals("WARNING")) logLev = Level.WARNING;
				else if (logLevStr.equals("INFO")) logLev = Level.INFO;
				else if (logLevStr.equals("CONFIG")) logLev = Level.CONFIG;
				else if (logLevStr.equals("FINE")) logLev = Level.FINE;
				else if (logLevStr.equals("FINER")) logLev = Level.FINER;
				else if (logLevStr.equals("FINEST")) logLev = Level.FINEST;
				else logLev = Level.CONFIG;
				logger.log(logLev, msg);
			}
		}
		
	}
	
	private static void logError(String implClassName, Throwable rptEx) {
		
		// Reflective construction wraps the constructor's own exception, so the cause is what gets
		// reported.
		if (rptEx instanceof InvocationTargetException) {
			InvocationTargetException itex = (InvocationTargetException)rptEx;	// unwrap it
			Throwable cause = itex.getTargetException();
			if (cause != null)
				rptEx = cause;
		}
		String msg = Package.errors.getText("SystemDefaultAESKeyOverrider-impl-construction-exception", 
				new Object[] {implClassName, rptEx});
		logger.warning(msg);
		if (logger.isLoggable(Level.WARNING)) {
			logger.warning(ThrowableHelper.fmtCauseTree(rptEx).toString());
		}
	}
	
	/**
	 * SystemDefaultAESKeyOverrider.getAESKeyOverride() returns
	 * this. When no override is to be provided to the default AES Key value and size, the
	 * returned object will have builtInKeySize_fromExtension == -1 and 
	 * AESKeyBytes_fromExtension == null.
	 * Otherwise, one of the two override fields will be set.
	 */
	public static class AESKeyToUse {
		
		public int builtInKeySize_fromExtension;
		public byte[] AESKeyBytes_fromExtension;
		
		/**
		 * Key bytes take precedence over size. Null bytes with a size of 0 or less mean no
		 * override at all.
		 */
		public AESKeyToUse(int keySize, byte[] keyBytes) {
			if (keyBytes != null) {
				this.builtInKeySize_fromExtension = -1;	// override the size, by using the keyBytes
				this.AESKeyBytes_fromExtension = keyBytes;
			} else if (keySize > 0) {
				this.builtInKeySize_fromExtension = keySize;
				this.AESKeyBytes_fromExtension = null;	// not needed and this should be null if size was given
			} else {
				this.builtInKeySize_fromExtension = -1;	// don't (yet) provide an override value (size)
				this.AESKeyBytes_fromExtension = null;	// don't (yet) provide an override value
			}
		}
	}
}
