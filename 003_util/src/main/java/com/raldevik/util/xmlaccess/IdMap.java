package com.raldevik.util.xmlaccess;

import org.apache.xml.dtm.DTM;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * The IdMap  object is used to find the elements corresponding to ID values.
 * 
 * <p>
 * An ID is the value of an attribute named "id" in no namespace; it maps to the element node
 * that carries that attribute.
 * 
 */
public class IdMap extends Object
{
	/**
	 * Look up the element with the given id, building the id map for the document on first use
	 * or after a call to invalidate.
	 * 
	 * @param document The DTM for the document to search.
	 * @param id The id to look for.
	 * @return int The node handle for the id, or DTM.NULL if not found.
	 */
	public int lookupID (DTM document, String id)
	{
		// Each document's map is built once on first lookup and reused until invalidate. Changes
		// to the document after that are not seen.
		Map docMap = (Map)documentMaps.get(document);
		if (docMap == null)
		{
			docMap = makeMap(document);
			documentMaps.put(document, docMap);
		}
		
		Integer handle = (Integer)docMap.get(id);
		return (handle != null) ? handle.intValue() : DTM.NULL;
	}
	
	/**
	 * Discard the cached id map for the given document.
	 * 
	 * @param document The DTM for the document. May be null.
	 */
	public void invalidate (DTM document)
	{
		documentMaps.remove(document);
	}

	/**
	 * Create a Map supporting id lookups for the given document.
	 * 
	 * @param document The document to search.
	 * @return Map The Map, which will give a Integer node handle for each String id that is defined
	 *                                       in the document.
	 */
	private Map makeMap (DTM document)
	{
		Map map = new HashMap();
		int root = document.getDocument();
		addIds(map, document, root);
		return map;
	}

	/**
	 * Add each ID to the map, enumerating over each element child.
	 * 
	 * @param map The map in which to add the IDs.
	 * @param document The document to search.
	 * @param node The root node.
	 */
	private void addIds (Map map, DTM document, int node)
	{
		// A null handle adds nothing; a document without elements gives an empty map.
		if (node == DTM.NULL) return;
		
		switch ( document.getNodeType(node))
		{
			case Node.ELEMENT_NODE:
				// Only an attribute named "id" in no namespace counts.
				int attr = document.getAttributeNode(node, (String)null, "id");	
				if (attr != -1)
				{
					// Duplicate ids keep the last element visited. The parent is stored before its
					// children, so with two nested elements both having id "a", the inner one
					// wins.
					map.put(document.getNodeValue(attr), new Integer(node));
				}		
				// fall through to visit the element's children
		
			case Node.DOCUMENT_NODE:
				// Only element children are descended into; text, comments and other nodes are
				// skipped.
				int child = document.getFirstChild(node);
				while (child != DTM.NULL)
				{
					if (document.getNodeType(child) == Node.ELEMENT_NODE)
					{
						addIds(map, document, child);
					}
					child = document.getNextSibling(child);
				}
				break;
						
		}
	}
	
	private static boolean _apDoNotTranslate;
	
	/**
	 * Maps documents to maps of ID's.
	 */
	private Map documentMaps = new HashMap();
}
