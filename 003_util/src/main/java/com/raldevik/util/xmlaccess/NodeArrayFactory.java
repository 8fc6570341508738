package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;

import org.w3c.dom.Document;

/**
 * A factory to create intances of NodeArray.
 * 
 */
public final class NodeArrayFactory
{

	/**
	 * Create an empty NodeArray.
	 *  @param  finder  DocumentFinder associated with the NodeArray.
	 *@return   NodeArray   the new(empty) arry.
	 */
	public static NodeArray create(
		final DocumentFinder finder)
	{
		// The implementation casts the finder to JavaDocumentFinder. Any other DocumentFinder
		// fails with ClassCastException.
		return new NodeArrayImpl(finder);
	}

	/**
	 * This is used to bootstrap the process of matching element nodes. The array
	 * that is returned contains the top node of the finder.
	 * 
	 *@param  finder  the DocumentFinder associated with the NodeArray.
	 *@return   NodeArray  the array of nodes.
	 */
	public static NodeArray getTopNode(final DocumentFinder finder)
	{
		// The result holds exactly one handle, the finder's top node.
		return NodeArrayImpl.getTopNode(finder);
	}

	/**
	 * Return a nodearray that contains the top node of the document associated with the
	 * passed name.
	 * 
	 *@param  finder  the DocumentFinder associated with the NodeArray.
	 *@param  uri     name of the document.
	 *@return   NodeArray  the nodearray.
	 */
	public static NodeArray getTopNode(
		final DocumentFinder finder,
		final String uri)
	{
		// When no document is found for the name, the array is empty rather than null.
		return NodeArrayImpl.getTopNode(finder, uri);
	}

	/**
	 * Return a nodearray that contains the top node of the document associated with the
	 * passed QName.
	 * 
	 *@param  finder  the DocumentFinder associated with the NodeArray.
	 *@param  docName QName of the document.
	 *@return   NodeArray  the nodearray.
	 */
	public static NodeArray getTopNode(
		final DocumentFinder finder,
		final QName docName)
	{
		// Both the namespace and local name of the QName are used to locate the document; if none
		// is found, the array is empty.
		return NodeArrayImpl.getTopNode(finder, docName);
	}

	/**
	 * Return a nodearray that contains the top node of the document associated with the
	 * passed Document.
	 * 
	 *@param  finder  the DocumentFinder associated with the NodeArray.
	 *@param  doc   DOM  Document.
	 *@return   NodeArray  the nodearray.
	 */
	public static NodeArray getTopNode(
		final DocumentFinder finder,
		final Document doc)
	{
		// The DOM document is looked up through the finder; if no DTM is obtained, the array is
		// empty.
		return NodeArrayImpl.getTopNode(finder, doc);
	}

	/**
	 * Private constructor - disable default constructor.
	 */
	private NodeArrayFactory()
	{
		// Only the static methods are meant to be used.
		super();
	}
}
