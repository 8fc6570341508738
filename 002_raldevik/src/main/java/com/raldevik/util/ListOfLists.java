package com.raldevik.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Used to provide a "view" of several lists.
 * Created with a List of Lists, it works with a
 * copy of the lists that is passed.
 * Additions go to the first list; removal is supported through its Iterator.
 **/

public class ListOfLists
    extends AbstractCollection
    implements Collection
{
    /**
     * Holds copies of the lists. m_size must equal the sum of their sizes, and add() and the
     * iterator's remove() keep it in step.
     */
    private List m_lists; // List[List]
    private int m_size;
    private int m_modNumber = 0; // used to detect Iterator conflicts

    /**
     * construct this using the list of lists provided.
     * Does _not_ reflect changes made to the passed lists
     *
     * @param lists a list of lists to "merge" in this class
     */
    public ListOfLists(List lists)
        throws ClassCastException
    {
        // make a copy of the lists passed
        m_lists = new ArrayList();
        m_size = 0;
        // Each inner list is copied, so later changes to the passed lists are not seen. A non-List
        // element throws ClassCastException.
        Iterator i = lists.iterator();
        while ( i.hasNext() )
        {
            List l = (List)i.next();
            m_lists.add(new ArrayList(l));
            m_size += l.size();
        }
    }

    /** 
     * Copy constructor.
     */
    public ListOfLists(ListOfLists list)
    {
        // getLists() already returns copies, so the lists are copied twice here.
        List lists = list.getLists();
        // make a copy of the lists passed
        m_lists = new ArrayList();
        m_size = 0;
        Iterator i = lists.iterator();
        while ( i.hasNext() )
        {
            List l = (List)i.next();
            m_lists.add(new ArrayList(l));
            m_size += l.size();
        }
    }

    public int size()
    {
        return m_size; // it is cached
    }

    /**
     * adds the object to the first list
     **/
    public boolean add(Object o)
    {
        // Goes to the first list, which is created when there are none. It bumps the mod number,
        // so open iterators throw on their next use.
        List first = m_lists.isEmpty() ? null : (List)m_lists.get(0);
        if ( first == null )
        {
            first = new ArrayList();
            m_lists.add(first);
        }
        first.add(o);
        m_size++;
        m_modNumber++;
        return true;
    }
    
    public Iterator iterator()
    {
        return new LOLIterator();
    }

    /**
     * Returns a copy of each inner list, so changes to the result do not reach this collection.
     */
    public List getLists() 
    {
        List lists = new ArrayList();
        Iterator i = m_lists.iterator();
        while ( i.hasNext() )
        {
            List l = (List)i.next(); 
            lists.add(new ArrayList(l));
        }
        return lists;
    }
    

    class LOLIterator implements Iterator
    {
        private Iterator m_listsIter; // Iterator[List]
        private Iterator m_itemIterator;
        private int m_read; // used to track the number read
        private int m_initialSize; // the size to obey when iterating even if
                                   // it changes afterwards
        private int m_expectedlModNumber; // used to detect Iterator conflicts

        LOLIterator()
        {
            m_listsIter = m_lists.iterator();
            // With no inner lists m_itemIterator stays null. m_initialSize is then 0, so next()
            // never dereferences it.
            if (m_listsIter.hasNext() )
                m_itemIterator = ((List)m_listsIter.next()).iterator();
            m_read = 0;
            // Iteration stops after the count known at creation, not when the inner iterators run
            // out.
            m_initialSize = m_size;
            m_expectedlModNumber = m_modNumber;
        }

        public void remove() 
        throws UnsupportedOperationException, IllegalStateException
        {
            checkModNumber();
            // Before the first next() the inner ArrayList iterator itself throws
            // IllegalStateException.
            if (m_itemIterator == null)
                throw new IllegalStateException(); // no next has been called
            m_itemIterator.remove();
            // All three drop by one, so the remaining count m_initialSize - m_read is unchanged.
            // With 5 elements and 2 read, a remove leaves 4 and 1, still 3 to go.
            m_size--;
            m_initialSize--;
            m_read--;
            // Only this iterator stays valid. Any other open iterator throws on its next use.
            m_expectedlModNumber = ++m_modNumber;
        }

        public boolean hasNext() 
        {
            checkModNumber();
            return m_read < m_initialSize;
        }

        public Object next()
        {
            checkModNumber();
            if (!hasNext()) throw new NoSuchElementException();

            // Skips inner lists that are exhausted or empty.
            while ( !m_itemIterator.hasNext() )
            {
                if ( !m_listsIter.hasNext() )
                throw new NoSuchElementException(); // did you remove something 
                                                    // incorrectly in Iterator?
                m_itemIterator = ((List)m_listsIter.next()).iterator();
            }
            m_read++;
            return m_itemIterator.next();
        }
        
        private void checkModNumber()
            throws ConcurrentModificationException
        {
            // Detects only interleaved changes made through this object. It gives no thread
            // safety.
            if ( m_expectedlModNumber != m_modNumber )
            throw new ConcurrentModificationException();
        }

    } // class LOLIterator
        
        

}
