/*
 * Checked failure from store operations, built from a message and a cause.
 */
package com.raldevik.util.persistence;

public class PersistenceStoreException extends Exception {

	public PersistenceStoreException(String s, Throwable throwable) {
		super(s, throwable);
	}

}
