/*
 * Gives a document element the name read from its name attribute at construction, and orders such
 * elements by that name.
 */
package com.raldevik.util.readers;

import org.w3c.dom.Element;

public abstract class NamedDocumentElement extends DocumentElement implements Comparable {
    protected String name;

    protected NamedDocumentElement(WSDocumentReader reader, Element elementNode) {
        super(reader);
        // Stays null when the element has no name attribute.
        name = XMLUtil.getTextAttr(elementNode, "name");
    }

    public String getName() {
        return name;
    }

    /**
     * A null name sorts before any non-null name and two null names compare equal; a
     * non-NamedDocumentElement argument throws ClassCastException.
     */
    public int compareTo(Object obj) {
        NamedDocumentElement docElem = (NamedDocumentElement)obj;
        String thisName = getName();
        String otherName = docElem.getName();
        if (thisName == null) {
            return otherName == null ? 0 : -1;
        }
        if (otherName == null) {
            return 1;
        }
        return thisName.compareTo(otherName);
    }
}
