package com.raldevik.util.xml;

import org.apache.xpath.NodeSet;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XNodeSetForDOM;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * This class exports helper methods for working with a node list.
 *
 */
public class NodeListHelper
{          
    private static boolean _apDoNotTranslate;

    // The nodes added to this node list; starts out as an empty set.
    private NodeSet m_nodeSet = null;

    /**
     * Constructs a new NodeListHelper.
     */
    public NodeListHelper()
    {
        // Starts empty; add appends each element in call order.
        m_nodeSet = new NodeSet();
    }

    /**
     * Adds a node to its internal NodeSet.
     * 
     * @param element the node being added to its internal node list
     */
    public void add(Element element)
    {
        m_nodeSet.addNode(element);
    }

    /**
     * Each call wraps this helper's NodeSet in a new XNodeSetForDOM with a fresh XPathContext.
     */
    public XPathObject getXPathObject()
    {
        return XPathObjectFactory.create(new XNodeSetForDOM((NodeList) m_nodeSet, new XPathContext()));
    }
}
