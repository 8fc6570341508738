package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.QName;

import java.io.IOException;
import java.util.Set;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This interface represents a map of documents that can be used to
 * establish an {@link XMLContext} for evaluating XPath expressions. Arbitrary
 * documents can be mapped to QNames or Strings. 
 * 
 * @see DocumentInstance
 * @see XMLContext
 */
public interface DocumentMap extends XMLContext {
    /**
     * Add the given {@link DocumentInstance} to this map under the given
     * name. All XPath expressions evaluated using this map will have the
     * same context (the same variable bindings, function definitions and
     * so on).  
     *
     * @return any DocumentInstance previously mapped to the given name;
     * otherwise, null.
     */
    public DocumentInstance add(QName name, DocumentInstance doc);

    /**
     * Add the given {@link DocumentInstance} to this map under the given
     * name. All XPath expressions evaluated using this map will have the
     * same context (the same variable bindings, function definitions and
     * so on).  
     *
     * @return any DocumentInstance previously mapped to the given name;
     * otherwise, null.
     */
    public DocumentInstance add(String name, DocumentInstance doc);
    
    
    /**
     * Remove the mapping for the given name from this map.
     * @return the document instance that was previously mapped to
     * the given name, or null if there was none.
     */
    public DocumentInstance remove(String name);

    /**
     * Remove the mapping for the given name from this map.
     * @return the document instance that was previously mapped to
     * the given name, or null if there was none.
     */
    public DocumentInstance remove(QName name);

    /**
     * Invalidate any previously cached values (such as DTMs or evaluated
     * XPaths) for the {@link DocumentInstance} bound to the given name.
     * @param name the name with an Document instance mapped to it
     */
    public void invalidate(String name);

    /**
     * Invalidate any previously cached values (such as DTMs or evaluated
     * XPaths) for the {@link DocumentInstance} bound to the given name.
     * @param name the name with an Document instance mapped to it
     */
    public void invalidate(QName name);

    /**
     * Get the {@link DocumentInstance} associated with the given name.
     * @param name the name (Document URI) to search for
     * @return the Document instance, or null if no document has been
     * registered for the given name.
     */
    public DocumentInstance get(String name);
    
    /**
     * Get the {@link DocumentInstance} associated with the given name.
     * @param name the name (Document URI) to search for
     * @return the Document instance, or null if no document has been
     * registered for the given name.
     */
    public DocumentInstance get(QName name);
    
    /**
     * Get the document associated with the given name.
     * @param name the name (Document URI) to search for
     * @return the Document, or null if no Document has been
     * registered for the given name.
     */
    public Document getDocument(String name);

    /**
     * Get the document associated with the given name.
     * @param name the name (Document URI) to search for
     * @return the Document, or null if no Document has been
     * registered for the given name.
     */
    public Document getDocument(QName name);

    /**
     * Retrieves the {@link DocumentInstance} associated with the given
     * org.w3c.dom.Document. This method is generally used to retrieve
     * the DocumentInstance corresponding to a Document returned through
     * {@link #getDocument(String)}.
     * @param dom the Document to search for
     * @return the DocumentInstance that owns the given Document, or null
     * if none of the documents mapped by this DocumentMap has the given
     * Document.
     */
    public DocumentInstance get(Document dom);
    
    /** 
     * Get a Set of all the names with DocumentInstances mapped to them.
     * @return a view of all the names (no add/delete ops should be done
     * on it).
     */
    public Set getNames();

    /** 
     * Get a view of all the entries in this map. No add/delete operations
     * allowed.  It is safe to iterate using an Iterator obtained from
     * the returned value.
     */
    public Set entrySet();

    /**
     * Replace the given {@link DocumentInstance} with the one generated from
     * the input bytes.
     * @param toChange the DocumentInstance object that is to be
     *     replaced
     * @param newBytes the bytes from which the new DocumentInstance is
     *     to be created
     * @param newEncoding the hint as to what the input byte encoding is (null
     *     if none)
     * @return true if the named source was in the document map and
     * replacement was successful; false means no mapping for the given file
     * name was found.
     * @throws IOException from parsing the input bytes
     * @throws SAXException from parsing the input bytes
     */
    public boolean replace(DocumentInstance toChange, byte[] newBytes, String newEncoding) 
        throws IOException, SAXException;
}
