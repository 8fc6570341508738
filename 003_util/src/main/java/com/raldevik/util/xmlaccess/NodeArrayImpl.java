package com.raldevik.util.xmlaccess;

import org.apache.xml.dtm.DTM;
import org.apache.xml.dtm.DTMManager;
import org.apache.xpath.NodeSetDTM;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XNodeSet;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implementation of NodeArray, holding DTM node handles.
 * 
 */
class NodeArrayImpl
	implements NodeArray
{
	/**
	 * Constructor.
	 * 
	 * @param finder  Document finder associated with the nodearray.
	 */
	NodeArrayImpl(final DocumentFinder finder)
	{
		super();
		// Throws ClassCastException for finders that are not JavaDocumentFinder.
		this.finder = (JavaDocumentFinder) finder;
	}

	/**
	 * This is used to bootstrap the process of matching element nodes. The array
	 * that is returned contains the top node of the finder.
	 * 
	 * @param  f  the DocumentFinder associated with the NodeArray.
	 * @return   NodeArray  the array of nodes.
	 */
	static NodeArray getTopNode(final DocumentFinder f)
	{
		final JavaDocumentFinder finder = (JavaDocumentFinder) f;
		final NodeArrayImpl array = new NodeArrayImpl(finder);
		// The handle is added even if it is DTM.NULL, which is why findChildren skips NULL
		// entries.
		array.nodes.add(new Integer(finder.getTopNodeHandle()));
		return array;
	}

	/**
	 * Return a nodearray that contains the top node of the document associated with the
	 * passed name.
	 * 
	 *@param  f  the DocumentFinder associated with the NodeArray.
	 *@param  uri name of the document.
	 *@return   NodeArray  the nodearray.
	 */
	static NodeArray getTopNode(final DocumentFinder f,
		final String uri)
	{
		final JavaDocumentFinder finder = (JavaDocumentFinder) f;
		final NodeArrayImpl array = new NodeArrayImpl(finder);
		// A plain name is looked up with a null namespace; an unknown name leaves the array empty.
		final DTM doc = finder.getDTM(null, uri);
		if (doc != null) array.nodes.add(new Integer(doc.getDocument()));
		return array;
	}

	/**
	 * Return a nodearray that contains the top node of the document associated with the
	 * passed QName.
	 * 
	 *@param  f  the DocumentFinder associated with the NodeArray.
	 *@param  docName   QName of the document.
	 *@return   NodeArray  the nodearray.
	 */
	static NodeArray getTopNode(
		final DocumentFinder f, final QName docName)
	{
		final JavaDocumentFinder finder = (JavaDocumentFinder) f;
		final NodeArrayImpl array = new NodeArrayImpl(finder);
		final DTM doc =
			finder.getDTM(docName.getNamespace(), docName.getLocalname());
		if (doc != null) array.nodes.add(new Integer(doc.getDocument()));
		return array;
	}

	/**
	 * Return a nodearray that contains the top node of the document associated with the
	 * passed document.
	 * 
	 *@param  f  the DocumentFinder associated with the NodeArray.
	 *@param  dom  DOM document.
	 *@return   NodeArray  the nodearray.
	 */
	static NodeArray getTopNode(final DocumentFinder f,
		final Document dom)
	{
		final JavaDocumentFinder finder = (JavaDocumentFinder) f;
		final NodeArrayImpl array = new NodeArrayImpl(finder);
		final DTM doc = finder.getDTM(dom);
		if (doc != null) array.nodes.add(new Integer(doc.getDocument()));
		return array;
	}

	/**
	 * Add the array passed.
	 * 
	 * @param add   The array to add.
	 */
	public void append(final NodeArray add)
	{
		// add must be a NodeArrayImpl. Duplicates are kept and entries are added in order after
		// the existing ones.
		nodes.addAll(((NodeArrayImpl) add).nodes);
	}

	/**
	 * Return the number of nodes in this array.
	 * 
	 * @return int The number of nodes in this array.
	 */
	public int size()
	{
		return nodes.size();
	}

	/**
	 * Return a new array with all the children of the nodes in this array.
	 * 
	 * @return        NodeArray  The new array.
	 * @throws javax.xml.transform.TransformerException
	 */
	public NodeArray findChildren()
		throws TransformerException
	{
		final NodeArrayImpl array = new NodeArrayImpl(finder);
		final Iterator iter = nodes.iterator();
		final DTMManager mgr = finder.getXPathContext().getDTMManager();
		while (iter.hasNext())
		{
			final int node = ((Integer) iter.next()).intValue();

			/*
			 * Could have been a NULL node
			 */
			if (node == DTM.NULL)
			{
				continue;
			}

			// Handles may belong to different documents, so each node's DTM is looked up through
			// the manager.
			final DTM dtm = mgr.getDTM(node);
			// Every child type is collected, including text and comments.
			int child = dtm.getFirstChild(node);
			while (child != DTM.NULL)
			{
				array.nodes.add(new Integer(child));
				child = dtm.getNextSibling(child);
			}
		}
		return array;
	}

	/**
	 * Return a new array with the element children of the nodes in this array that
	 * match the given namespace uri and local name.
	 * 
	 *@param uri Namespace uri of the child to find.
	 *@param localName Local name of the child to find.
	 * @return        NodeArray  The new array.
	 * @throws javax.xml.transform.TransformerException
	 */
	public NodeArray findChildren(
		final String uri,
		final String localName)
		throws TransformerException
	{
		final NodeArrayImpl array = new NodeArrayImpl(finder);
		final Iterator iter = nodes.iterator();
		DTM dtm;
		int child;
		int type;
		String nodeUri;
		final DTMManager mgr = finder.getXPathContext().getDTMManager();
		while (iter.hasNext())
		{
			final int node = ((Integer) iter.next()).intValue();

			/*
			 * Could have been a NULL node
			 */
			if (node == DTM.NULL)
			{
				continue;
			}

			dtm = mgr.getDTM(node);
			child = dtm.getFirstChild(node);
			while (child != DTM.NULL)
			{
				type = dtm.getNodeType(child);
				if (type == Node.ELEMENT_NODE)
				{
					nodeUri = dtm.getNamespaceURI(child);
					// A null uri matches only children with no namespace; a non-null uri must
					// match exactly. So "" does not match a child with a null namespace.
					if ( !(uri == null && nodeUri != null)
						&& !(uri != null && !uri.equals(nodeUri)))
					{
						// localName must be non-null.
						if (localName.equals(dtm.getLocalName(child)))
						{
							array.nodes.add(new Integer(child));
						}
					}
				}
				child = dtm.getNextSibling(child);
			}
		}
		return array;
	}

	/**
	 * Return this array as a node set.
	 * 
	 * @return    XPathObject   containing nodeset from this nodearray.
	 */
	public XPathObject asNodeSet()
	{
		// Handles go in as listed, with no sorting or removal of duplicates.
		final XPathContext xctxt = finder.getXPathContext();
		final XNodeSet nodeSet = new XNodeSet(xctxt.getDTMManager());
		final NodeSetDTM mnl = nodeSet.mutableNodeset();
		final Iterator iter = nodes.iterator();
		while (iter.hasNext())
		{
			final Integer nodeHdl = (Integer) iter.next();
			mnl.addElement(nodeHdl.intValue());
		}
		return XPathObjectFactory.create(nodeSet);
	}

	private static boolean _apDoNotTranslate;

	/**
	 * DocumentFinder associated with the NodeArray.
	 */
	private JavaDocumentFinder finder;

	/**
	 * The nodes handles of the nodes in this array.
	 */
	private List nodes = new ArrayList();
}
