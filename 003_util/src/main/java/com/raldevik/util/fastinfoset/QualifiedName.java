/*
 * Names an element or attribute by prefix, namespace and local name, taken from a DOM node or
 * given directly. Equality and hashing compare all three parts, with null treated as a value of
 * its own, so names built from "" or null match.
 */
package com.raldevik.util.fastinfoset;

import org.w3c.dom.Node;

/**
 * The (prefix, namespace, local name) triple that names an element or attribute in the
 * vocabulary tables. An empty prefix or namespace is kept as null; equality takes all three.
 */
public class QualifiedName {

    private final String prefix;
    private final String namespaceURI;
    private final String localName;

    public QualifiedName( Node node ) {
        // A node without a local name, as made without namespace support, falls back to its node
        // name.
        this( node.getPrefix(), node.getNamespaceURI(),
              node.getLocalName() != null ? node.getLocalName() : node.getNodeName() );
    }

    public QualifiedName( String prefix, String namespaceURI, String localName ) {
        // Normalising here makes ("", ns, "a") equal to (null, ns, "a") and gives both the same
        // hash.
        this.prefix = "".equals( prefix ) ? null : prefix;
        this.namespaceURI = "".equals( namespaceURI ) ? null : namespaceURI;
        this.localName = localName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalName() {
        return localName;
    }

    public boolean equals( Object obj ) {
        if( !(obj instanceof QualifiedName) ) return false;
        QualifiedName other = (QualifiedName) obj;
        return same( prefix, other.prefix ) && same( namespaceURI, other.namespaceURI )
            && same( localName, other.localName );
    }

    private static boolean same( String a, String b ) {
        // null matches only null; otherwise String equality decides.
        return a == null ? b == null : a.equals( b );
    }

    public int hashCode() {
        // Weighting prefix by 31·31 and namespace by 31 keeps swapped parts from summing alike,
        // and null parts add 0, in step with same.
        return (prefix == null ? 0 : prefix.hashCode() * 31 * 31)
            + (namespaceURI == null ? 0 : namespaceURI.hashCode() * 31)
            + (localName == null ? 0 : localName.hashCode());
    }

    public String toString() {
        // The namespace never shows: ("x", ns, "a") prints "x:a" and (null, ns, "a") prints "a".
        return prefix == null ? localName : prefix + ":" + localName;
    }
}
