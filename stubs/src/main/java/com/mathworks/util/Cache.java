// Stand-in for the platform's general utilities (com.mathworks.util): a loading cache, written from its callers.
package com.mathworks.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values loaded on first request and kept, the least recently used dropped beyond the size limit
 * (no limit when none is given). An indirect cache keys its values by a converted key.
 */
public class Cache<K, V> {

    /** Loads the value of a key. */
    public interface Loader<K, V> {
        V load(K key) throws IOException;
    }

    private final Loader<K, V> fLoader;
    private final Converter<K, ?> fKeyConverter;
    private final Map<Object, V> fValues;

    public Cache(Loader<K, V> loader) {
        this(loader, null, 0);
    }

    public Cache(Loader<K, V> loader, int maxSize) {
        this(loader, null, maxSize);
    }

    private Cache(Loader<K, V> loader, Converter<K, ?> keyConverter, final int maxSize) {
        fLoader = loader;
        fKeyConverter = keyConverter;
        fValues = new LinkedHashMap<Object, V>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Object, V> eldest) {
                return maxSize > 0 && size() > maxSize;
            }
        };
    }

    /** A cache whose values are shared by the keys that the converter maps to one key. */
    public static <K, V> Cache<K, V> createIndirect(Loader<K, V> loader, Converter<K, ?> keyConverter, int maxSize) {
        return new Cache<K, V>(loader, keyConverter, maxSize);
    }

    private Object keyOf(K key) {
        return fKeyConverter == null ? key : fKeyConverter.convert(key);
    }

    public synchronized V get(K key) throws IOException {
        Object k = keyOf(key);
        if (fValues.containsKey(k)) return fValues.get(k);
        V value = fLoader.load(key);
        fValues.put(k, value);
        return value;
    }

    public synchronized void flush() {
        fValues.clear();
    }

    public synchronized void flush(K key) {
        fValues.remove(keyOf(key));
    }
}
