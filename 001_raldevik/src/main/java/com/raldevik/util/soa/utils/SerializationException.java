/*
 * Checked exception that carries a message string but no cause.
 */
package com.raldevik.util.soa.utils;

public class SerializationException extends Exception {
    public SerializationException(String message) {
        super(message);
    }
}
