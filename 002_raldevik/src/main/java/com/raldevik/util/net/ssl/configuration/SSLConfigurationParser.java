/*
 * Turns an sslConfiguration DOM element into SSLParameters. It reads the mandatory protocol
 * attribute, then walks each child element in order. A keyManagerConfiguration child becomes a key
 * manager and a JavaTrustManagerConfiguration child becomes a trust manager, both built through
 * the factory singletons. A location that starts with a prefix token is rewritten to point into an
 * ssl folder. That folder is found beside the web application's WEB-INF directory or under an
 * agent configuration directory named by system properties. The attribute helpers read
 * non-namespaced attributes and throw DeserializationException when a mandatory one is missing.
 */
package com.raldevik.util.net.ssl.configuration;

import com.raldevik.util.Radix64;
import com.raldevik.util.net.ssl.SSLParameters;
import com.raldevik.util.net.ssl.X509KeyManagerFactory;
import com.raldevik.util.net.ssl.X509TrustManagerFactory;
import com.raldevik.util.xml.deser.ChildIterator;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xml.deser.DeserializationUtilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A parser for the SSL Configuration.
 *
 */
public final class SSLConfigurationParser {

	private static boolean _apDoNotTranslate;
	
	/**
	 * Rejects a null or unexpected root element first. Any RuntimeException raised while building
	 * managers is wrapped, so callers only need to handle DeserializationException.
	 */
	public SSLParameters configure(Element sslConfig) throws DeserializationException {
		if (null==sslConfig)
			throw new NullPointerException(com.raldevik.util.net.ssl.Package.errors.getText("null-argument", "SSL Configuration Element"));
		DeserializationUtilities.isExpected(sslConfig, SSLConfigurationConstants.AP_NS,SSLConfigurationConstants.sslConfigurationTag,true);
		try {
			return configure(sslConfig, new ChildIterator(sslConfig));
		} catch(DeserializationException e) {
			throw e;
		} catch(RuntimeException e) {
			throw new DeserializationException(e);
		}
	}

	/**
	 * A later child of the same kind replaces the manager set by an earlier one, because each
	 * setter is called again.
	 */
	private SSLParameters configure(Element parent, ChildIterator children) throws DeserializationException {
		SSLParameters params = new SSLParameters();
		params.setProtocol(stringValue(SSLConfigurationConstants.protocol,parent,true));
		Element element;
		// get returns the current child without advancing. The consume at the bottom of the loop
		// moves on, so an exception leaves the iterator at the child that failed.
		while (null != (element = children.get())) {
			if (DeserializationUtilities.isExpected(element, SSLConfigurationConstants.AP_NS, SSLConfigurationConstants.keyManagerConfigurationTag, false)) {
				Map props = new HashMap();
				String s = stringValue("location",element,true);
				// Example: "AP-MONITOR-SSL:server.jks", with the ssl folder at /app/WEB-INF/ssl,
				// becomes /app/WEB-INF/ssl/server.jks.
				if (s.startsWith(SSLConfigurationConstants.AP_MONITOR_TOKEN)) {
					String sslConfigPath = getSslLocation();
					if (sslConfigPath == null)
						throw new DeserializationException(com.raldevik.util.net.ssl.Package.errors.getText("keymgr-keystore-init-error", new Object[]{SSLConfigurationConstants.AP_MONITOR_TOKEN, "\"Can't locate this path.\""})); 
					s = sslConfigPath + File.separator + s.substring(SSLConfigurationConstants.AP_MONITOR_TOKEN.length());
				}
				props.put("location", s);
				s = stringValue("password",element,true);
				props.put("password", s);
				s = stringValue("type",element,true);
				props.put("type", s);
				s = stringValue("keyAlias",element,true);
				props.put("keyAlias", s);
				s = stringValue("keyAliasPassword",element,true);
				props.put("keyAliasPassword", s);
				// Passes no class name, since the named key manager type is built without a custom
				// class.
				X509KeyManager keyMgr = X509KeyManagerFactory.getInstance().createKeyManager("KS_KEY_MANAGER", null, props);
				params.setKeyManager(keyMgr);
			} else if (DeserializationUtilities.isExpected(element, SSLConfigurationConstants.AP_NS, SSLConfigurationConstants.javaTrustManagerConfigurationTag, false)) {
				Map props = new HashMap();
				String s = stringValue("password",element,true);
				props.put("password", s);
				s = stringValue("type",element,true);
				props.put("type", s);
				s = stringValue("location",element,true);
				// The observer prefix resolves against the agent ssl folder instead of the WEB-INF
				// one.
				if(s.startsWith(SSLConfigurationConstants.AP_OBSERVER_SSL_TOKEN)){
					String sslConfigPath = getNanoSslLocation();
					if(sslConfigPath == null)
						throw new DeserializationException(com.raldevik.util.net.ssl.Package.errors.getText("trustmgr-keystore-init-error", new Object[]{SSLConfigurationConstants.AP_OBSERVER_SSL_TOKEN, "\"Can't locate this path.\""}));
					s = sslConfigPath + File.separator + s.substring(SSLConfigurationConstants.AP_OBSERVER_SSL_TOKEN.length());
				}
				props.put("location", s);
				// The "AP-EMBEDDED" location means the trust store bytes come from the Radix64
				// TrustStoreContent attribute rather than a file. The location entry still holds
				// the token.
				if (s.equals(SSLConfigurationConstants.AP_EMBEDDED_TOKEN)) {
					String tscontent = stringValue("TrustStoreContent",element,true);
					byte[] bytes = Radix64.radix64ToBytes(tscontent);
					props.put("TrustStoreContent", bytes);
				}
				// The PKIX keystore type returns before the factory looks at the class name, so
				// null is accepted here.
				X509TrustManager trustMgr = X509TrustManagerFactory.getInstance().createTrustManager(X509TrustManagerFactory.PKIX_KS_TRUST_MANAGER, null, props);
				params.setTrustManager(trustMgr);
			} else {
				// Any child other than the two manager configurations fails the whole parse.
				throw new DeserializationException(com.raldevik.util.net.ssl.Package.errors.getText("invalidTag",element.getNodeName()));
			}	
			children.consume();
		}
		return params;
	}
	
	/**
	 * The configuration path comes from the first property that is set: AP_NANO_CONFIG, then
	 * NANOAGENT_CONFIG_FILE, then AP_NANO_HOME plus "config".
	 */
	private String getNanoSslLocation() {
		String configLocation = System.getProperty("AP_NANO_CONFIG");
		if (configLocation == null) {
			configLocation = System.getProperty("NANOAGENT_CONFIG_FILE");
			if (configLocation == null) {
				String nanoHome = System.getProperty("AP_NANO_HOME");
				if (nanoHome != null)
					configLocation = nanoHome + File.separator + "config";
			}
		}
		if (configLocation != null) {
			File f = new File(configLocation);
			// A file path, or a path that does not exist, is replaced by its parent. Example:
			// /opt/agent/config/agent.xml gives /opt/agent/config/ssl.
			if (!f.isDirectory())
				configLocation = f.getParent();
			configLocation = configLocation + File.separator + "ssl";
			f = new File(configLocation);
			// Returns null unless the ssl folder actually exists.
			if (!f.exists()) {
				configLocation = null;
			}
		}
		return configLocation;
	}
	
	private String getSslLocation() {
		String location = null;
		
		try {
			// Any failure here, including a null resource, falls back to the code source location
			// below.
			location = this.getClass().getClassLoader().getResource("/").getPath();
		} catch (Exception e) {
			location = null;
		}
		
		// The class loader root is only used when it lies inside a WEB-INF tree.
		if (location == null || !location.contains(WEBINF)) {
			try {
				location = this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return transferToSslLocation(location);

	}
	
	public static final String WEBINF = "WEB-INF";
	
	/**
	 * Cuts after the last WEB-INF, appends the ssl folder, then URL-decodes. Example:
	 * "/srv/my%20app/WEB-INF/classes/" becomes "/srv/my app/WEB-INF/ssl". URLDecoder also turns
	 * '+' into a space. A path without WEB-INF gives null.
	 */
	public static String transferToSslLocation(String location) {

		if (location != null && location.contains(WEBINF)) {
			int index = location.lastIndexOf(WEBINF);
			
			location = location.substring(0,index + WEBINF.length());

			location = location + File.separator + "ssl";
			
			try {
				location = URLDecoder.decode(location, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				location = null;
			}
			
			return location;
		}
		
		return null;
	}
	
	/**
	 * Accepts only the exact strings "true" and "false", so "TRUE" or "yes" throw. A missing
	 * optional attribute yields false.
	 */
	public static boolean booleanValue(String attribute, Element element, boolean mandatory) {
		String flag = getAttribute(element, null, attribute);
		if (flag == null) {
			if (mandatory)
				throw new DeserializationException(com.raldevik.util.net.ssl.Package.errors.getText("attribute-missing", attribute));
			else
				return false;
		} else if (!"false".equals(flag) && !"true".equals(flag))
			throw new DeserializationException(com.raldevik.util.net.ssl.Package.errors.getText("illegal-value-attribute", new Object[]{attribute, flag}));
		return Boolean.valueOf(flag).booleanValue();
	}
	
	/**
	 * A missing optional attribute yields null, and a present one is returned unchanged, even when
	 * it is empty.
	 */
	public static String stringValue(String attribute, Element element, boolean mandatory) {
		String value = getAttribute(element, null, attribute);
		if (value == null) {
			if (mandatory)
				throw new DeserializationException(com.raldevik.util.net.ssl.Package.errors.getText("attribute-missing", attribute));
			else
				return null;
		} else
			return value;
	}
	
	/**
	 * A null namespace looks up the attribute by its plain name. Returns null when the attribute
	 * is absent.
	 */
	public static String getAttribute(Element el, String ns, String name) {
		Node attr = null;
		if (ns == null)
			attr = el.getAttributeNode(name);
		else
			attr = el.getAttributeNodeNS(ns, name);
		if (attr == null)
			return null;
		else
			return attr.getNodeValue();
	}
	
}
