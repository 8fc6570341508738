package com.raldevik.util.security;

import java.security.cert.Certificate;

/**
 * This interface provides access to an authenticated identity.
 * 
 */
public interface RequestIdentity extends BasicIdentity {
    boolean isInContainerRole(String name);
    Certificate[] getPeerCertificates();
}
