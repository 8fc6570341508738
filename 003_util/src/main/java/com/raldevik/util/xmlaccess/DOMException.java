package com.raldevik.util.xmlaccess;

/**
 * This is a wrapper class for DOM Exceptions.  It is constructed and thrown in the case 
 * of a wrapped-up DOM Exception.
 */
public class DOMException extends Exception {
    public DOMException(String message) {
        super(message);
    }
    public DOMException(String message, String DOMmessage) {
        // Joins both messages, so "Parse failed" and "bad node" give "Parse failed: bad node".
        super(message + ": " + DOMmessage);
    }
}
