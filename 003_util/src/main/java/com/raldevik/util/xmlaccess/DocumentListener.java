package com.raldevik.util.xmlaccess;

/**
 * An interface for an observer of changes to documents stored in
 * a {@link DocumentInstance}.
 */
public interface DocumentListener {
    /**
     * Called once per registered listener after the document's cached fingerprint has been
     * cleared.
     */
    public void documentInvalidated(DocumentInstance invalidee);
}
