/*
 * Runtime exception for configuration problems that can carry a message, a cause and the DOM node
 * at fault. Each constructor hands message and cause to RuntimeExceptionWithCause and stores the
 * node, or null when none is given.
 */
package com.raldevik.util;

import org.w3c.dom.Node;

/** this exception is thrown when there is some problem with the configuration,
 * optionally pointing at the offending node.
 */
public class ConfigException
    extends RuntimeExceptionWithCause
    implements ThrowableWithCause {

    private Node badNode;

    public ConfigException() {
        super();
        badNode = null;
    }
    public ConfigException(Node node) {
        super();
        badNode = node;
    }
    public ConfigException(String message) {
        super(message);
        badNode = null;
    }
    public ConfigException(String message, Node node) {
        super(message);
        badNode = node;
    }
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
        badNode = null;
    }
    public ConfigException(String message, Throwable cause, Node node) {
        super(message, cause);
        badNode = node;
    }

    /**
     * Null unless a Node-taking constructor received a non-null node.
     */
    public Node getBadNode() {
        return badNode;
    }

}
