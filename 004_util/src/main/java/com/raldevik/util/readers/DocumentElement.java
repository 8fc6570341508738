/*
 * Base for document elements that keep the WSDocumentReader which created them, for later use.
 */
package com.raldevik.util.readers;

public abstract class DocumentElement implements ResolvableElement {
    private WSDocumentReader reader;
    
    protected DocumentElement(WSDocumentReader reader) {
        this.reader = reader;
    }
    
    public WSDocumentReader getReader() {
        return reader;
    }
}
