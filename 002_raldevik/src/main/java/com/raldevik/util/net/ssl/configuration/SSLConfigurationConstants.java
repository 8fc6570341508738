/*
 * Holds the namespace, the element and attribute names, and the location prefix tokens that the
 * SSL configuration parser matches. The private constructor keeps the class from being
 * instantiated.
 */
package com.raldevik.util.net.ssl.configuration;

final public class SSLConfigurationConstants {

	public static final String SSL_CONFIG_PROPERTY="SSL_CONFIG_PROPERTY";
	public static final String AP_NS = "http://namespace.raldevik.com/amf";

	public static final String AP_EMBEDDED_TOKEN = "AP-EMBEDDED";
	public static final String AP_OBSERVER_SSL_TOKEN = "AP-OBSERVER-SSL:";
	/**
	 * A key store location with this prefix is resolved against the ssl folder beside WEB-INF.
	 */
	public static final String AP_MONITOR_TOKEN = "AP-MONITOR-SSL:";
	
	public static final String sslConfigurationTag="sslConfiguration";
	public static final String protocol="protocol";
	public static final String idAttribute="id";
	public static final String keyManagerConfigurationTag="keyManagerConfiguration";
	public static final String javaTrustManagerConfigurationTag="JavaTrustManagerConfiguration";
	
	private SSLConfigurationConstants() {
	}

}
