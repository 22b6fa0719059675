package com.cymetro.wankasportwristlet.util;

import java.util.ArrayList;
import java.util.List;

/** Pairs that can be looked up from either side. */
public class KeyValueList<K, V> {
    private final List<K> keys = new ArrayList<K>();
    private final List<V> values = new ArrayList<V>();

    public void put(K key, V value) {
        int index = keys.indexOf(key);
        if (index < 0) {
            keys.add(key);
            values.add(value);
        } else {
            values.set(index, value);
        }
    }

    /** The value paired with key, or null. */
    public V getValue(K key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : values.get(index);
    }

    /** The first key paired with value, or null. */
    public K getKey(V value) {
        int index = values.indexOf(value);
        return index < 0 ? null : keys.get(index);
    }
}
