package com.raldevik.util.net.ssl;

import java.util.Map;

import javax.net.ssl.X509TrustManager;

/**
 * <b>X509TrustManagerFactory</b>
 * <p>
 * Use this to create trust managers.
 * 
 */
public class X509TrustManagerFactory {

	private static boolean _apDoNotTranslate;
	
	/**
	 * Default PKIX keystore based trust manager.
	 */
	public static final String PKIX_KS_TRUST_MANAGER = "PKIX_KS_TRUST_MANAGER";
	/**
	 * User supplied trust manager. 
	 */
	public static final String CUSTOM = "CUSTOM";

	/**
	 * Created eagerly at class load. getInstance always returns this one object.
	 */
	private static X509TrustManagerFactory instance = new X509TrustManagerFactory();
	
	/**
	 * Retrieve the single instance of this factory.
	 * @return The trust manager factory.
	 */
	public static X509TrustManagerFactory getInstance() {
		return instance;
	}
		
	private X509TrustManagerFactory() {}

	/**
	 * Create a trust manager of a particular type, using a particlar set of parameters.
	 * @param type The type of trust manager to create.
	 * @param className The class name used, if the type is CUSTOM.  
	 * @param params A map of parameter values specific to the type of trust manager.
	 * @see #PKIX_KS_TRUST_MANAGER
	 * @see #CUSTOM
	 */	
	public X509TrustManager createTrustManager(String type, String className, Map params){
		// A null type is rejected first. PKIX_KS_TRUST_MANAGER returns at once, CUSTOM falls
		// through to reflective loading, and any other type is rejected with its name.
		if (null == type) {
			throw new IllegalArgumentException(Package.errors.getText("trust-manager-type"));
		} else if (null != type) {
			if (PKIX_KS_TRUST_MANAGER.equals(type)) {
				return new PKIXKeyStoreTrustManager(params);
			} else if (CUSTOM.equals(type)) {
				if (null == className)
					throw new IllegalArgumentException(Package.errors.getText("trust-manager-class"));
			} else {
				throw new IllegalArgumentException(Package.errors.getText("illegal-trustmgr-type", type));
			}
		}
		X509TrustManager trustManager = null;
		try {
			// The class must extend BaseX509TrustManager and declare a public constructor taking
			// one Map, which receives params unchanged. Any failure here, the assignability check
			// included, is rethrown as a RuntimeException carrying the cause.
			Class tmClass = Class.forName(className);
			if (! BaseX509TrustManager.class.isAssignableFrom(tmClass))
				throw new IllegalArgumentException(Package.errors.getText("tm-class-not-assignable", tmClass.getName()));
			trustManager = (X509TrustManager) tmClass.getConstructor(new Class[]{Map.class}).newInstance(new Object[]{params});
		} catch(Exception e) {
			throw new RuntimeException(Package.errors.getText("exception-instantiating",className) + " Error ::"+ e.getLocalizedMessage(),e);
		}
		return trustManager;
	}
	
}
