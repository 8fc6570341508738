/*
 * Configuration exception subtype whose six constructors mirror ConfigException one for one,
 * passing message, cause and offending DOM node straight to the superclass.
 */
package com.raldevik.util;

import org.w3c.dom.Node;

public class CertRevocationConfigException extends ConfigException {
    public CertRevocationConfigException() {
        super();
    }
    /**
     * ConfigException keeps the node and returns it from getBadNode.
     */
    public CertRevocationConfigException(Node node) {
        super(node);
    }
    public CertRevocationConfigException(String message) {
        super(message);
    }
    public CertRevocationConfigException(String message, Node node) {
        super(message, node);
    }
    public CertRevocationConfigException(String message, Throwable cause) {
        super(message, cause);
    }
    public CertRevocationConfigException(String message, Throwable cause, Node node) {
        super(message, cause, node);
    }
}
