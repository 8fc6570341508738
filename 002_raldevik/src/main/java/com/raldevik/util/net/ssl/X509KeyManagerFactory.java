package com.raldevik.util.net.ssl;

import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * This class constructs a keymanager based on the parameters
 * supplied. A NON CUSTOMIZED key manager can be obtained by
 * specifying a constant as a parameter.
 */
public class X509KeyManagerFactory {
	private static boolean _apDoNotTranslate;
	public static final String KS_KEY_MANAGER = "KS_KEY_MANAGER";
	public static final String CUSTOM = "CUSTOM";

	/**
	 * Created eagerly; the factory holds no state, so one instance serves every caller.
	 */
	private static X509KeyManagerFactory instance = new X509KeyManagerFactory();

	public static X509KeyManagerFactory getInstance () {
		return instance;
	}

	private X509KeyManagerFactory () { }

	// If the keymanager type is CUSTOM, then the class name is mandatory. For the rest, it is useless.

	/**
	 * @param a_keyManagerType can be KS_KEY_MANAGER, CUSTOM
	 * @param a_classname if the keymanagerType is custom, then the class name of the custom provider.
	 * @param a_params parameter to be used to initialize the custom key manager.
	 */
   public X509KeyManager createKeyManager (String a_keyManagerType, String a_classname, Map a_params) {
		// A null type is rejected before anything else is checked.
		if (null == a_keyManagerType)
			throw new IllegalArgumentException (Package.errors.getText("key-manager-type"));

      if (null != a_keyManagerType) {
			// For KS_KEY_MANAGER, a_classname is ignored.
			if (KS_KEY_MANAGER.equals(a_keyManagerType)) {
				return new KeyStoreKeyManager (a_params);
			} else if (CUSTOM.equals(a_keyManagerType)) {
				if (null == a_classname)
					throw new IllegalArgumentException (Package.errors.getText("key-manager-class"));
			} else {
				throw new IllegalArgumentException (Package.errors.getText("illegal-keymgr-type", a_keyManagerType));
			}
		}

		X509KeyManager keyManager = null;
		try {
			// The CUSTOM class is loaded through this class's loader. It must extend
			// BaseX509KeyManager and have a public constructor taking a Map. Any failure,
			// including the IllegalArgumentException from the check, is rethrown as
			// RuntimeException with the original as cause.
			Class ksClass = Class.forName (a_classname);
			if (!BaseX509KeyManager.class.isAssignableFrom(ksClass))
				throw new IllegalArgumentException (Package.errors.getText("ks-class-not-assignable", ksClass.getName()));
			keyManager = (X509KeyManager) ksClass.getConstructor(new Class[] { Map.class }).
						newInstance(new Object[]{a_params});
		} catch (Exception e) {
			throw new RuntimeException (Package.errors.getText("exception-instantiating", a_classname) + " Error ::" + e.getLocalizedMessage(), e);
		}

		return keyManager;
	}
}
