package com.raldevik.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map bounded to a maximum size that drops its least recently put entry.
 * Only put moves an entry to the end, so get may run under a shared read lock.
 */
class LruHashMap<K, V> extends LinkedHashMap<K, V>
{
    private final int mMaxSize;

    LruHashMap(int initialCapacity, int maxSize)
    {
        super(initialCapacity);
        mMaxSize = maxSize;
    }

    public V put(K key, V value)
    {
        V old = remove(key);
        super.put(key, value);
        return old;
    }

    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        return size() > mMaxSize;
    }
}
