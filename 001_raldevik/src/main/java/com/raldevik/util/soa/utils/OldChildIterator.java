/*
 * Adds get(), which returns the current child element from DOMChildIterator.
 */
package com.raldevik.util.soa.utils;

import org.w3c.dom.Element;

public class OldChildIterator extends DOMChildIterator
{
    public OldChildIterator(Element parent)
    {
        super(parent);
    }

    public Element get()
    {
        return getCurrent();
    }
}
