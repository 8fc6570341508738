/*
 * Gives one shared, empty credential set; the private constructor makes getInstance its only
 * source.
 */
package com.raldevik.protocol.creds;

/**
 * The set that holds no credentials.
 */
public final class EmptyCredentialSet implements APCredentialSet {

	private static final EmptyCredentialSet instance = new EmptyCredentialSet();

	private EmptyCredentialSet() {
	}

	public static EmptyCredentialSet getInstance() {
		return instance;
	}
}
