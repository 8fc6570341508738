/*
 * Chains the iterators held in a list so their elements come out in order as one read-only
 * sequence, skipping null and empty iterators.
 */
package com.raldevik.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * allows iterating over a list of iterators as if they were a single iterator
 *
 **/
public class IteratorListIterator
    implements Iterator
{
    private Iterator m_iters;
    private Iterator m_currentIter;

    /**
     * @param iters the Iterators to iterate over
     */
    public IteratorListIterator(List iters)
    {
        m_iters = iters.iterator();
        findValidIter();
    }

    public boolean hasNext()
    {
        // m_currentIter always points at an iterator with elements left, or is null once all are
        // used up, so this test is enough.
        return m_currentIter != null;
    }

    public Object next()
    {
        if ( m_currentIter == null )
            throw new NoSuchElementException();
        
        Object retval = m_currentIter.next();

        // Moving on as soon as the current iterator is drained keeps that rule, so hasNext never
        // has to look ahead.
        if ( ! m_currentIter.hasNext() )
            findValidIter();
        
        return retval;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    private void findValidIter()
    {
        while(m_iters.hasNext())
        {
            m_currentIter = (Iterator) m_iters.next();
            if ( m_currentIter != null && m_currentIter.hasNext() )
                return;
        }
        m_currentIter = null;
    }
}
