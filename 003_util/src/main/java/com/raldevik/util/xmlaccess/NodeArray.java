package com.raldevik.util.xmlaccess;

import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

/**
 * This is an unordered list of nodes.
 * It provides a reentrant way to narrow a set of nodes.
 */
public interface NodeArray
{

	/**
	 * Add the array passed.
	 * 
	 * @param add The array to add.
	 */
	public void append(NodeArray add);

	/**
	 * Return a new array with all the children of the nodes in this array.
	 * 
	 * @return        NodeArray  The new array.
	 * @throws javax.xml.transform.TransformerException
	 */
	public NodeArray findChildren()
		throws TransformerException;

	/**
	 * Return a new array with the element children of the nodes in this array that
	 * match the given namespace uri and local name.
	 * 
	 *@param nsURI Namespace uri of the child to find.
	 *@param localName Local name of the child to find.
	 * @return        NodeArray  The new array.
	 * @throws javax.xml.transform.TransformerException
	 */
	public NodeArray findChildren(String nsURI, String localName)
		throws TransformerException;

	/**
	 * Return this array as a node set.
	 * 
	 * @return    XPathObject   containing nodeset from this nodearray.
	 * @throws javax.xml.transform.TransformerException
	 */
	public XPathObject asNodeSet()
		throws TransformerException;

	/**
	 * Return the number of nodes in this array.
	 * 
	 * @return int The number of nodes in this array.
	 */
	public int size();
}
