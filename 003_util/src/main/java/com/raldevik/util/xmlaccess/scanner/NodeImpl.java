package com.raldevik.util.xmlaccess.scanner;

/**
 * Marks the nodes of the scanner's DOM family, so that they can be told apart from plain Xerces
 * nodes.
 */
public interface NodeImpl {
}
