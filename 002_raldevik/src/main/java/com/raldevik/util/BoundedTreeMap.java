package com.raldevik.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A BoundedTreeMap is implemented using a TreeMap to store the map entries, and a doubly linked list to keep track
 * of how many of each object need to be kept track of.</p>
 * <p>If you are familiar with how a TreeMap works, in general the put method in a TreeMap describes the operation of
 * a TreeMap. In a BoundedTreeMap, the nodes of the tree will be a linked list. To access all objects that are
 * related by the same key, use the dnext and dprevious in each Element. dnext and dprevious are elements on a doubly
 * linked list of the elements that need to be tracked.
 * <p>When an object is put into a BoundedTreeMap, it is stored into theTreeMap based on a key. If it already exists, it
 * is further put in a doubly linked list of other nodes that have the same key so that we can track how many of same key
 * there are. As well, there is another doubly linked list consisting of all the elements so we can track how many
 * of the additions were made.
 *
 */
public class BoundedTreeMap {
    /**
     * Each key maps to the oldest surviving element with that key. TreeMap needs keys that are
     * mutually Comparable.
     */
    private TreeMap        theMap = new TreeMap();
    /**
     * head is the newest element and tail the oldest. next points from newer to older.
     */
    private Element        head   = null;
    private Element        tail   = null;
    /**
     * maxSize is not checked. A value of 0 or less makes every put evict.
     */
    private int            maxSize;
    private int            itemCount = 0;

    public BoundedTreeMap(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isHeadNull() {
        return (head == null);
    }

    public boolean isTailNull() {
        return (tail == null);
    }

    /**
     * SetMaxSize. This method will also prune the old element if the maxSize is smaller than the itemCount
     * @param newSize maxSize set to bound the BoundedTreeMap
     */
    public void setMaxSize(int newSize) {
        // Shrinking evicts the oldest elements first. A count of 10 with newSize 6 removes 4 from
        // the tail.
        if (this.itemCount > newSize) {
            prune(this.itemCount - newSize);
        }

        this.maxSize = newSize;
    }


    private static class Element {
        /**
         * Each new element becomes the list head. If the key already exists, the element is also
         * appended at the end of that key's same-key chain, which costs a walk of the chain.
         */
        Element(Element head, Element duplicated, Object key, Object value) {
            this.next = head;
            if (this.next != null) {
                this.next.previous = this;
            }

            if (duplicated != null) {
                Element lastElm = duplicated;
                while(lastElm.dnext != null) {
                    lastElm = lastElm.dnext;
                }

                lastElm.dnext = this;
                this.dprevious = lastElm;
            }

            this.theObject = value;
            this.theKey    = key;
        }

        /**
         * Call this only after removeElement, which reads these links. It drops references to
         * neighbours that are no longer in the map.
         */
        public void unlinkAll() {
            this.previous = null;
            this.next     = null;
            this.dnext    = null;
            this.dprevious = null;
        }

        protected Element previous = null;
        protected Element next     = null;
        protected Object theObject = null;
        protected Object theKey    = null;
        protected Element dnext    = null;
        protected Element dprevious = null;
    }

    /**
     * getCount
     * @return int the number of items in the BoundedTreeMap
     */
    public int getCount() {
        return itemCount;
    }


    /**
     * Put will first try to put the object passed in keyed by theKey into the BoundedTreeMap
     *
     * If the number of elements in the BoundedTreeMap is more than maxSize, the
     * tail of the list will be removed.
     *
     * @param Object theKey the key to store this object onto BoundedTreeMap
     * @param Object theValue the Object to store in the BoundedTreeMap
     * @return boolean a flag to indicate if the TreeMap over-flowed, and another value needs to be removed
     */
    public boolean put(Object theKey, Object theValue) {
        boolean bResult;


        // First thing is to increase the itemCount and see if there is enough room
        // in the current stack to keep track of this received element.

        itemCount++;
        // itemCount already includes the new element, so the maxSize comparison below counts it.
        Element dupObj = (Element)theMap.get(theKey);

        // If there's already one stored in, we don't have to put it
        // into theMap
        if (dupObj != null) {
            // The map entry keeps pointing at the oldest element for the key, so the map is not
            // updated here.
            head = new Element(head, dupObj, theKey, theValue);
        } else {
            // If this is the first node in, the head and tail node need to
            // be initialized
            head = new Element(head, null, theKey, theValue);
            // tail is set only when the list was empty. Otherwise the oldest element stays the
            // tail.
            if (tail == null) {
                tail = head;
            }

            // The object hasn't been seen before, so create one and store
            // it in the TreeMap
            theMap.put(theKey, head);
        }

        // Then, if we exceeded maxSize, remove the next object
        // Otherwise, everything worked fine and we don't have to do anything
        if (itemCount > maxSize) {
            // remove the last one
            prune(1);
            // true means one element was evicted. It is the oldest overall and may belong to
            // another key. With maxSize 0 it is the element just added.
            bResult = true;
        } else {
            bResult = false;
        }

        return bResult;
    }


    /**
      * Prune allows the removal of an arbitrary number of objects from the BoundedTreeMap.
      * This method should only be used to clean-up the data or when the maxSize changes.
      * @param int the number of objects to prune
      * @return void
      */
    public void prune(int removeAmt) {
        // Stops early once the list is empty. A removeAmt of 0 or less removes nothing.
        Element ptr = tail;
        for (int i = 0; i < removeAmt && ptr != null; i++) {
            removeElement(ptr);
            // ptr.previous must be read before unlinkAll clears it.
            tail = ptr.previous;
            if (tail != null) {
                tail.next = null;
            } else {
                head = null;
            }
            ptr.unlinkAll();
            ptr = tail;
            itemCount--;
        }
    }


    /**
      * removeElement is a method where a known element is already in and prepared for removal (normally
      * when one is added on to the tail)
      * @param Element an element in the BoundedTreeMap
      */
    private void removeElement(Element item) {
        // remove the current node, and re-write our maxSize preserving the head and tail node

        // First disconnect the node from the list of all elements
        if (item.previous == null && item.next == null) {
            // We are the only node in the list of all elements
            head = null;
            tail = null;
        }
        else if (item.previous == null) {
            // At the head of the list
            head = item.next;
            // The removed element was the newest one, so its older neighbour becomes head.
            head.previous = null;
        }
        else {
            // In the middle of the list (but we don't know where)
            Element p = item.previous;
            Element n = item.next;
            p.next = n;
            if (n != null) {
                n.previous = p;
            } else {
                // we are at the tail of the list
                tail = p;
            }
        }

        // Now disconnect the node from the list of elements with the same key
        if (item.dprevious == null && item.dnext == null) {
            // We are the only node in the same-key list
            // Since we are the only one with this key, we need to remove it
            theMap.remove(item.theKey);

        }
        else if (item.dprevious == null) {
            // At the head of the list
            theMap.put(item.dnext.theKey, item.dnext); // the new head subsitutes to this head-less list
            // The removed element was the oldest for its key. The map now points at the next
            // oldest, so get returns that value.
            item.dnext.dprevious = null;

        }
        else {
            // In the middle of the list (but we don't know where)
            Element dp = item.dprevious;
            Element dn = item.dnext;
            dp.dnext = dn;
            // dn is null when the removed element was last in its same-key chain.
            if (dn != null) dn.dprevious = dp;
        }

    }

    /**
     * getItemFromTail will get any index object from the tail portion of the BoundedTreeMap.
     * This method should only be used by administration functions that need to periodically
     * just get all of the objects from the bounded deque to report on them if
     * the data is valid (i.e by querying the data on a configuration change).
     * @param int the offset from the tail (0 is the tail itself)
     * @return Object the Object at the given index off of the tail, or null if there is none.
     */
    public Object getItemFromTail(int index) {
        // Index 0 is the oldest element. A negative index or an index at or past the count yields
        // null.
        Element ptr = tail;

        int     i = 0;
        while (ptr != null && i < index) {
            ptr = ptr.previous;
            i++;
        }

        if (ptr != null && i == index)
            return ptr.theObject;
        else
            return null;
    }


    /**
     * Remove, where theKey will have the item removed from the BoundedTreeMap by keying off of theKey
     *
     * @param Object theKey the key to retrieve the Object from the BoundedTreeMap to remove
     * @return Object return a null object if the object is not available in the BoundedTreeMap
     */
    public Object remove(Object theKey) {
        // With no object given, the newest value for the key is removed, while get returns the
        // oldest.
        return remove(theKey, null);
    }

    /**
     * Remove, where theKey will have the item removed from the BoundedTreeMap by keying off of theKey.
     * A particular object can be referenced, and that will be the one removed from the TreeMap
     *
     * @param Object theKey the key to retrieve the Object from the BoundedTreeMap to remove
     * @param Object The Object to be removed with the given key
     * @return Object return a null object if the object is not available in the BoundedTreeMap or theObj
     * is not found in the BoundedTreeMap
     */
    public Object remove(Object theKey, Object obj) {

        // Retrieve the head of the linked list which is reached by the given key.
        // This retrieves the first (and therefore oldest) object stored by the given key.
        Object retObj = null;
        Element hitem = (Element)theMap.get(theKey);

        // If the object is in the BoundedTreeMap, we can remove it.
        // Traverse the linked list until the end is reached, or the object is found.
        // If the end is reached, and no object was found, do not remove or return anything.

        if (hitem != null) {
            if (obj == null) {
                Element rmElm = hitem;
                while(rmElm.dnext != null) {
                    rmElm = rmElm.dnext;
                }

                removeElement(rmElm);
                retObj = rmElm.theObject;
                rmElm.unlinkAll();
                itemCount--;

            } else {
                // try and find the object
                boolean found = false;
                Element rmElm = hitem;
                while(rmElm != null && !found) {
                    // Objects are matched by identity, so an equal but distinct object is not
                    // found.
                    if (rmElm.theObject == obj)
                        found = true;
                    else
                        rmElm = rmElm.dnext;
                }

                if (found) {
                    removeElement(rmElm);
                    retObj = rmElm.theObject;
                    rmElm.unlinkAll();
                    itemCount--;
                } else {
                    retObj = null;
                }
            }
        }

        return retObj;
    }

    /**
     * RemoveAll, where theKey will have all the items removed from the BoundedTreeMap by keying off of theKey
     *
     * @param Object theKey the key to retrieve the Object from the BoundedTreeMap to remove
     * @return Object return a null object if the object is not available in the BoundedTreeMap
     * but if the first object is available that will be returned (i.e. FIFO)
     */
    public Object removeAll(Object theKey) {

        // Retrieve the head of the linked list which is reached by the given key.
        // This retrieves the first (and therefore oldest) object stored by the given key.
        Object retObj = null;
        Element hitem = (Element)theMap.get(theKey);

        // If the object is in the BoundedTreeMap, we can remove it.
        // First remove everything with a matching key, starting from the last one.

        if (hitem != null) {
            Element lastElm = hitem;
            while(lastElm.dnext != null) {
                lastElm = lastElm.dnext;
            }
            Element delm = lastElm;
            Element temp;
            // Elements are removed from the newest back toward hitem. The map entry keeps pointing
            // at hitem until hitem itself goes last.
            while(delm != hitem) {
                removeElement(delm);
                itemCount--;
                // dprevious is read before unlinkAll clears it.
                temp = delm.dprevious;
                delm.unlinkAll();
                delm = temp;
            }

            removeElement(hitem);
            // The oldest value for the key is returned.
            retObj = hitem.theObject;
            hitem.unlinkAll();
            itemCount--;
        }
        return retObj;
    }


    /**
     * Get will retrieve a particular element keyed off of theKey. This method
     * will return the head of the linked list that contains the elements that
     * have the key theKey. This method is not recommended to get all the elements
     * that have key theKey, rather, use getAll.
     *
     * @param Object theKey the key to get the first Object that has Key theKey
     * @return Object the object, or if the object cannot be found, returns null.
     */
    public Object get(Object theKey) {
        // Returns the oldest surviving value for the key.
        Element elm = (Element)theMap.get(theKey);
        if (elm != null)
            return elm.theObject;
        else
            return null;
    }

    /**
     * getAll will retrieve all the elements associated with ALL of the entries in the BoundedTreeMap
     * @return ArrayList with all of the Objects in the bounded hash table
     */
    public ArrayList getAll() {
        ArrayList returnList = new ArrayList();
        // Keys come out in TreeMap order, and each key's values come out oldest first. The list is
        // not in overall insertion order.
        Iterator keys = theMap.keySet().iterator();
        while( keys.hasNext() ) {
            Object theKey = keys.next();
            returnList.addAll( getAll(theKey) );
        }
        return returnList;
    }


    /**
     * getAll will retrieve all the elements associated with theKey
     * If multiple keys match, they will ALL be returned in this ArrayList
     * @return ArrayList with the Objects stored by theKey
     */
    public ArrayList getAll(Object theKey) {
        ArrayList returnList = new ArrayList();
        Element ptr = (Element)theMap.get(theKey);
        if (ptr != null) {
           // add the elements associated with this key
           // to the arrayList of values.
           returnList.add(ptr.theObject);
           ptr = ptr.dnext;
           while (ptr != null) {
               returnList.add(ptr.theObject);
               ptr = ptr.dnext;
           }
        }
        return returnList;
    }

}
