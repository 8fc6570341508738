/*
 * Checked exception that carries only a message string.
 */
package com.raldevik.util.soa.utils;

public class TypeNotFoundException extends Exception {
    public TypeNotFoundException(String message) {
        super(message);
    }
}
