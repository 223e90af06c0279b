// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** A most-recently-used list: the newest item first, at most maxSize items, no duplicates. */
public class MRUList<T> {
    private final int fMaxSize;
    private final Comparator<T> fComparator;
    private final List<T> fItems = new ArrayList<T>();

    public MRUList(int maxSize) {
        this(maxSize, null, null);
    }

    public MRUList(int maxSize, Comparator<T> comparator, T[] initialItems) {
        fMaxSize = maxSize;
        fComparator = comparator;
        if (initialItems != null) {
            for (int i = initialItems.length - 1; i >= 0; i--) {
                add(initialItems[i]);
            }
        }
    }

    private int indexOf(T item) {
        for (int i = 0; i < fItems.size(); i++) {
            T existing = fItems.get(i);
            if (fComparator != null ? fComparator.compare(existing, item) == 0 : existing.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void add(T item) {
        int index = indexOf(item);
        if (index >= 0) {
            fItems.remove(index);
        }
        fItems.add(0, item);
        while (fItems.size() > fMaxSize) {
            fItems.remove(fItems.size() - 1);
        }
    }

    public synchronized boolean contains(T item) {
        return indexOf(item) >= 0;
    }

    public synchronized void remove(T item) {
        int index = indexOf(item);
        if (index >= 0) {
            fItems.remove(index);
        }
    }

    public synchronized int size() {
        return fItems.size();
    }

    public synchronized T[] toArray(T[] array) {
        return fItems.toArray(array);
    }

    @Override
    public synchronized String toString() {
        return Arrays.toString(fItems.toArray());
    }

    /** Orders files by their canonical paths, so two names of one file count as the same item. */
    public static java.util.Comparator<java.io.File> getCanonicalFileComparator() {
        return new java.util.Comparator<java.io.File>() {
            public int compare(java.io.File a, java.io.File b) {
                return com.mathworks.util.FileUtils.compareCanonicalPaths(a, b);
            }
        };
    }

    /** The items, most recent first, as they stand now. */
    public synchronized java.util.Iterator<T> iterator() {
        return new ArrayList<T>(fItems).iterator();
    }
}
