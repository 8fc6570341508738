/*
 * Sorts XSAttributeNode objects by the DOM node name of their attribute, prefix included.
 */
package com.raldevik.util.xmlschema.dom;

import java.util.Comparator;

public class XSAttributeNodeComparator
        implements Comparator {

    public int compare(Object o1, Object o2) {
        // Null or any other object type compares equal to everything instead of throwing.
        if (!(o1 instanceof XSAttributeNode) || !(o2 instanceof XSAttributeNode)) {
            return 0;
        }

        XSAttributeNode an1 = (XSAttributeNode) o1;
        XSAttributeNode an2 = (XSAttributeNode) o2;

        // String.compareTo is case-sensitive, so "Z" sorts before "a".
        return an1.getAttribute().getNodeName().compareTo(an2.getAttribute().getNodeName());
    }

    public boolean equals(Object o) {
        return (o instanceof XSAttributeNodeComparator);
    }

    public int hashCode() {
        return this.getClass().hashCode();
    }
}        // END class XSAttributeNodeComparator
