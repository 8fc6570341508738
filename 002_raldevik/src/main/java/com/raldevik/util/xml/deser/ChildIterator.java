package com.raldevik.util.xml.deser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <P>ChildIterator is an iterator class designed to traversing children of a parent element.  It simplifies the process
 * of iterating over a list of children elements by providing a get() and consume() method.
 */
public class ChildIterator
{
    private Element top;
    private Element current;
    private Node nextNode;

    public ChildIterator(Element elm)
    {
        top = elm;
        nextNode = elm.getFirstChild();
    }

    /***
     *
     * @return Element
     */
    public Element get()
    {
        // get() keeps returning the same element until consume() is called, so callers can peek
        // before accepting.
        if (current != null)
            return current;

        findNext();
        return current;
    }

    public void consume()
    {
        current = null;
    }

    private void findNext()
    {
        while (nextNode != null)
        {
            // Text, comment and other non-element children are skipped. Once none remain, get()
            // returns null.
            if (nextNode.getNodeType() == Node.ELEMENT_NODE)
            {
                current = (Element)nextNode;
                // Advance past current now so the next findNext resumes after it.
                nextNode = current.getNextSibling();
                break;
            }
            else
            {
                nextNode = nextNode.getNextSibling();
            }
        }
    }

    public Element getParent()
    {
        return top;
    }
}
