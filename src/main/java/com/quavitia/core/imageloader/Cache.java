/*
 * Minimal key-value cache contract that ImageLoader uses for in-memory bitmaps.
 */
package com.quavitia.core.imageloader;

public interface Cache<K,V> {

    V put(K key,V value);

    V get(K key);

    void clear();


}
