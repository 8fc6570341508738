package com.raldevik.protocol.creds;

/**
 * A set of credentials, for the transport or the application.
 */
public interface APCredentialSet {
}
