/*
 * Holds mutable settings for an SSL setup: a trust manager, a key manager, enabled cipher suites,
 * a protocol name that defaults to "Any", and a client-authentication flag that defaults to false.
 * SecureSocketsUtils.createSSLContext reads only the key and trust managers from it.
 */
package com.raldevik.util.net.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public final class SSLParameters  {

	private static boolean _apDoNotTranslate;
	private X509TrustManager trustManager;    
	private X509KeyManager keyManager;
	/**
	 * Holds CipherSuite elements and stays empty until setEnabledCipherSuites is given a non-empty
	 * array.
	 */
	private List enabledCiphers = new ArrayList();
	private String protocol = "Any";
	private boolean needClientAuth = false;

	public X509TrustManager getTrustManager () {
	    return trustManager;
	}

	public void setTrustManager (X509TrustManager a_manager) {
	    trustManager = a_manager;
	}

	public X509KeyManager getKeyManager () {
	    return keyManager;
	}

	public void setKeyManager (X509KeyManager a_manager) {
	    keyManager = a_manager;
	}

	public CipherSuite[] getEnabledCipherSuites () {
	    // Builds a new array on each call, so callers cannot change the list through the result.
	    return (CipherSuite[]) enabledCiphers.toArray(new CipherSuite[enabledCiphers.size()]);
	}

	public void setEnabledCipherSuites (CipherSuite[] a_ciphers) {
	    // Clearing first makes this a replacement rather than an append; a null array leaves the
	    // list empty.
	    enabledCiphers.clear();
	    if (a_ciphers != null) {
	        enabledCiphers.addAll (Arrays.asList(a_ciphers));
	    }
	}

	public String getProtocol () {
	    return protocol;
	}

	public void setProtocol (String a_protocol) {
	    protocol = a_protocol;
	}

	public boolean isNeedClientAuth () {
	    return needClientAuth;
	}

	public void setNeedClientAuth (boolean a_needClientAuth) {
	    needClientAuth = a_needClientAuth;
	}

	public String toString () {
	    StringBuffer buf = new StringBuffer();
	    buf.append ("SSLParameters{")
	    .append("trustManager=").append(trustManager).append(", ")
	    .append("keyManager=").append(keyManager).append(", ")
	    .append("enabledCiphers=").append(enabledCiphers).append(", ")
	    .append ("protocol=").append(protocol).append(", ")
	    .append("needClientAuth=").append(needClientAuth)
	    .append("}");
	    return buf.toString();
	}
}
