package com.raldevik.util.xmlaccess;

import java.io.InputStream;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

/**
 * This serves two purposes: first is to provide some specialized output format control,
 * and second is to allow transformation to a string.
 */
public interface IdentityTransformer extends XSLTTransformer
{	/**
	 * Transform a DOM node in a new DOM.
	 * 
	 *  @param source The source node, either a document node (which uses the entire document)
	 *                                      or an element node.
	 * @throws TransformerException 
	 */
	public Node transform (Node source) throws TransformerException;
	
	/**
	 * Create a new document with a copy of the given node as its top node.
	 * 
	 *  @param  source The source DOM node, either a document node (which uses entire document) or element node.
	 */
	public DocumentInstance transformToDocument (Node source)
		throws TransformerException;
				
	/**
	 * Transform a DOM node in to a byte stream.
	 * 
	 *  @param source The source node, either a document node (which uses the entire document)
	 *                                      or an element node.
	 * @throws TransformerException 
	 */
	public InputStream transformToStream (Node source) throws TransformerException;

	/**
	 * Transform a DOM node to a byte array.
	 * 
	 *  @param source The source node, either a document node (which uses entire document) or element node.
	 * @throws TransformerException 
	 */
	public byte[] transformToBytes (Node source) throws TransformerException;

	/**
	 * Transform a DOM node to a string.
	 * 
	 *  @param source The source node, either a document node (which uses the entire document)
	 *                                      or an element node.
	 * @throws TransformerException 
	 */
	public String transformToString (Node source) throws TransformerException;
}
