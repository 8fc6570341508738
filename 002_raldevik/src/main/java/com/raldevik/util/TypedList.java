/*
 * A random-access List that accepts only instances of a given class, or null, backed by an
 * ArrayList; the one-argument constructor leaves the backing list unallocated until the first set
 * or add, and get, size and remove treat that state as empty.
 */
package com.raldevik.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.RandomAccess;

/**
 * TypedList class
 */
public class TypedList extends AbstractList implements RandomAccess
{
  private Class memberType;
  
  private List list;

  public TypedList(Class memberType)
  {
    this.memberType = memberType;
  }

  public TypedList(Class memberType, int initialSize)
  {
    this.list = new ArrayList(initialSize);
    this.memberType = memberType;
  }
	
  /**
   * Used to copy the contents of an existing Collection.
   * @param existing
   */
  public TypedList(Class memberType, Collection existing)
  {
    // Copies existing elements without checking their type; only set and add enforce memberType.
    this.list = new ArrayList(existing); 
    this.memberType = memberType;
  }

  /**
   * Used to copy the contents of an existing Object[].
   * @param array
   */
  public TypedList(Class memberType, Object[] array)
  {
    this.list = new ArrayList(Arrays.asList(array));
    this.memberType = memberType;
  }
 
  public Class getMemberClass()
  {
    return memberType;
  }
  /**
   * Method get.
   * @param index
   * @return Object
   */
  public Object get(int index)
  {
    if (list == null)
    {
      // An unallocated list has size 0, so any index is out of range.
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }
    return list.get(index);
  }

  /**
   * Method size.
   * @return int
   */
  public int size()
  {
    if (list == null)
    {
      return 0;
    }
    return list.size();
  }
  private void throwClassCastException(Object badElement)
  {
    // The message comes from the "typed-list-cast-error" text formatted with the rejected
    // element's class name and the member class name.
    String msg = Package.errors.getFormatted("typed-list-cast-error", 
                                  new Object[] {
                                               badElement.getClass().getName(), 
                                               memberType.getName()});
    throw new ClassCastException(msg);
  }
  /**
   * Method set.
   * @param index
   * @param element
   * @return Object
   */
  public synchronized Object set(int index, Object element)
  {
    // Null passes the type check and may be stored.
    if ((element != null) && (!memberType.isInstance(element)))
    {
      throwClassCastException(element);
    }
    if (list == null)
    {
      // On a never-filled list this makes an empty ArrayList, whose set then rejects every index,
      // since set replaces but never grows.
      list = new ArrayList();
    }
    return list.set(index, element);
  }

  /**
   * Method add.
   * @param index
   * @param element
   */
  public synchronized void add(int index, Object element)
  {
    if ((element != null) && (!memberType.isInstance(element)))
    {
      throwClassCastException(element);
    }
    // modCount is bumped for structural changes so the inherited iterators detect concurrent
    // modification; set changes no size and does not bump it.
    modCount++;
    if (list == null)
    {
      list = new ArrayList();
    }
    list.add(index, element);
  }

  /**
   * Method remove.
   * @param index
   * @return Object
   */
  public synchronized Object remove(int index)
  {
    if (list == null)
    {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }
    modCount++;
    return list.remove(index);
  }
  
  public int binarySearch(Object key, Comparator c)
  {
    if (list == null)
    {
      // -1 with no backing list, the value an empty list gives under the standard binary-search
      // encoding (insertion point 0); as with any binary search, the list must already be sorted
      // by c.
      return -1;
    }
    if (!(list instanceof ArrayList))
    {
      throw new IllegalStateException("type of TypedList changed from " +
                                      "arraylist.  binary search is only " +
                                      "supported on arraylist");
    }
    ArrayList l = (ArrayList)list;
    return CollectionsUtil.binarySearch(l, key, c);
  }

}
