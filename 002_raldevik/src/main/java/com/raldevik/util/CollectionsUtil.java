/*
 * Two thin static helpers: a binary search delegating to Collections.binarySearch, and a factory
 * for a one-element TypedList.
 */
package com.raldevik.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * In almost every case you should just use java.util.* directly.
 */
public class CollectionsUtil {
    private static boolean _apDoNotTranslate;

    /**
     * The list must already be sorted by c; a miss returns -(insertion point) - 1.
     */
    public static int binarySearch(ArrayList l, Object key, Comparator c) {
        return Collections.binarySearch(l, key, c);
    }

    public static TypedList singletonTypedList(Class cls, Object obj) {
        TypedList list = new TypedList(cls, 1);
        list.add(obj);
        return list;
    }
}
