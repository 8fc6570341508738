/*
 * Supplies the shared behaviour of document instances: transform calls, a cached fingerprint,
 * change listeners and reader preparation for parsing. Each transform overload applies the
 * transform to the DOM that subclasses return from getDOM(). invalidate() drops the cached
 * fingerprint, marks the instance modified and alerts each registered DocumentListener. The first
 * fingerprint computed is also kept as the original, so getOriginalFingerPrint is reliable only
 * when called before any invalidation.
 */
package com.raldevik.util.xmlaccess;

import com.raldevik.util.StackTrace;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.SerialNumberHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract base class for implementations of {@link DocumentInstance}.
 */
public abstract class DocumentInstanceImplBase extends XMLContextImpl implements DocumentInstance {
    /**
     * Null means the fingerprint must be recomputed from the DOM on the next getFingerPrint call.
     */
    private String cachedFingerPrint = null;
    /**
     * Set once by the first successful fingerprint computation, or directly by
     * setOriginalFingerPrint; invalidate never clears it.
     */
    private String originalFingerPrint = null;
    /**
     * Set by invalidate and never reset here; it tells getOriginalFingerPrint that the current DOM
     * may differ from the original.
     */
    private boolean modified = false;
    /**
     * Created on the first addListener call; being a HashSet, a listener added twice is held once,
     * and notification order is unspecified.
     */
    private Set listeners;

    public abstract Document getDOM();

    /**
     * Overloads without a node pass the whole DOM from getDOM(); those without vars pass null.
     */
    public Node transform(XSLTTransformer transform) throws TransformerException {
        return transform(transform, getDOM(), null);
    }

    public Node transform(XSLTTransformer transform, Map vars) throws TransformerException {
        return transform(transform, getDOM(), vars);
    }

    public DocumentInstance transformToDocument(XSLTTransformer transform) throws TransformerException {
        return transformToDocument(transform, getDOM(), null);
    }

    public DocumentInstance transformToDocument(XSLTTransformer transform, Map vars) throws TransformerException {
        return transformToDocument(transform, getDOM(), vars);
    }

    public InputStream transformToStream(XSLTTransformer transform) throws TransformerException {
        return transformToStream(transform, getDOM(), null);
    }

    public InputStream transformToStream(XSLTTransformer transform, Map vars) throws TransformerException {
        return transformToStream(transform, getDOM(), vars);
    }

    public byte[] transformToBytes(XSLTTransformer transform) throws TransformerException {
        return transformToBytes(transform, getDOM(), null);
    }

    public byte[] transformToBytes(XSLTTransformer transform, Map vars) throws TransformerException {
        return transformToBytes(transform, getDOM(), vars);
    }

    public String transformToString(XSLTTransformer transform) throws TransformerException {
        return transformToString(transform, getDOM(), null);
    }

    public String transformToString(XSLTTransformer transform, Map vars) throws TransformerException {
        return transformToString(transform, getDOM(), vars);
    }

    public abstract String transformToString(XSLTTransformer transform, Node node, Map vars) throws TransformerException;

    public abstract boolean hasSource();

    public abstract byte[] getSource();

    /*
    * Discards the cached fingerprint, marks the document as modified
    * and notifies all listeners.
    */
    public void invalidate() {
        // The cache is cleared before listeners run, so a listener that asks for the fingerprint
        // gets one computed from the changed DOM.
        cachedFingerPrint = null;
        modified = true;
        notifyListeners();
    }

    /**
     * Gives a fingerprint representing the document.
     */
    public String getFingerPrint() {
        if (cachedFingerPrint == null) {
            Element rootElm = getDOM().getDocumentElement();
            // With no root element the cache stays null, null is returned, and the computation is
            // retried on the next call.
            if (rootElm != null) {
                // The source byte length is part of the fingerprint input; it is 0 when the
                // instance has no source.
                int origSize = 0;
                if (hasSource()) {
                    origSize = getSource().length;
                }
                cachedFingerPrint = SerialNumberHelper.generateFingerprint(rootElm, origSize);
                if (originalFingerPrint == null) {
                    originalFingerPrint = cachedFingerPrint;
                }
            }
        }
        return cachedFingerPrint;
    }

    /*
     *
     * Gives the original fingerprint of this document before any
     * operations that may have changed it.
     *
     */
    public String getOriginalFingerPrint() {
        if (originalFingerPrint == null) {
            // After an invalidation, computing now would record the changed document as the
            // original, so this is reported instead.
            if (modified) {
                IllegalStateException e = new IllegalStateException(
                    Package.errors.getText("cant-get-orig-fp"));
                // The property is read on every call; unless it is exactly "true", only a warning
                // with the stack trace is logged and execution continues.
                if (System.getProperty("com.raldevik.throwOnBadOrigFP", "false").equals("true")) {
                    throw e;
                }
                APLogManager.getLogger(DocumentInstance.class.getName()).warning(StackTrace.getStackTrace(e));
            }

            // Called for its side effect of recording the original; the result can still be null
            // if the DOM has no root element.
            getFingerPrint();
        }
        return originalFingerPrint;
    }

    /**
     * Passing null lets the next fingerprint computation record a new original.
     */
    public void setOriginalFingerPrint(String fp) {
        originalFingerPrint = fp;
    }

    /*
     *
     * Adds a listener to the set of listeners that will be alerted
     * when this document is invalidated.
     *
     */
    public void addListener(DocumentListener newListener) {
        if (listeners == null) {
            listeners = new HashSet();
        }
        listeners.add(newListener);
    }

    /*
     *
     * Removes the given listener from this Document's listeners
     *
     */
    public void removeListener(DocumentListener newListener) {
        if (listeners != null) {
            listeners.remove(newListener);
        }
    }

    /** notify all listeners that this document has been invalidated. */
    private void notifyListeners() {
        if (listeners != null) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ((DocumentListener)iter.next()).documentInvalidated(this);
            }
        }
    }

    /**
     * Skip any w/s and return a reader positioned
     * at the next char (which should be '<').
     * 
     * Just put any other non-whitespace data back and leave it up to
     * the parser to deal with it.
     * 
     * @return Reader
     */
    protected static Reader getInputReader(Reader input) throws IOException {
        // Capacity must cover the up to five characters that may be unread after the lookahead
        // below.
        int pushbackSize = 5;
        char[] pushedBack = new char[pushbackSize];
        PushbackReader pb = new PushbackReader(input, pushbackSize);
        boolean foundLAB = false;
        int ch;
        while ((ch = pb.read()) >= 0) {
            if (!Character.isWhitespace((char) ch)) {
                // Only the first non-whitespace character goes back; EOF leaves nothing to unread.
                pb.unread(ch);
                break;
            }
        }
        int index = 0;
        for (int i = 0; i < pushbackSize; i++) {
            ch = pb.read();
            if (ch < 0) {
                break;
            }
            // When '<' appears within the next five characters, it is pushed back so the returned
            // reader starts at it.
            if (ch == '<') {
                pb.unread(ch);
                foundLAB = true;
                break;
            }
            pushedBack[index++] = (char) ch;
        }
        if (!foundLAB) {
            // PushbackReader is last-in first-out, so characters are unread in reverse; for "hello
            // world", o,l,l,e,h are unread and the reader yields "hello world" again.
            for (int i = index - 1; i >= 0; i--) {
                pb.unread(pushedBack[i]);
            }
        }
        return pb;
    }

}
