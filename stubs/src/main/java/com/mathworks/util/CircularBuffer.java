// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class CircularBuffer<T> {

    private final java.util.ArrayDeque<T> fItems = new java.util.ArrayDeque<T>();
    private final java.util.ArrayList<T> fView = new java.util.ArrayList<T>();
    private int fCapacity;

    /** A list of at most capacity items; adding to a full buffer drops the oldest. */
    public CircularBuffer(int capacity) {
        fCapacity = Math.max(1, capacity);
    }

    public int capacity() {
        return fCapacity;
    }

    public void setCapacity(int capacity) {
        fCapacity = Math.max(1, capacity);
        while (fView.size() > fCapacity) fView.remove(0);
    }

    public int size() {
        return fView.size();
    }

    public boolean isEmpty() {
        return fView.isEmpty();
    }

    public T get(int index) {
        return fView.get(index);
    }

    /** Adds at the end; returns the item dropped from the start to make room, or null. */
    public T add(T item) {
        fView.add(item);
        return fView.size() > fCapacity ? fView.remove(0) : null;
    }

    /** Inserts at the index; returns the item dropped from the start to make room, or null. */
    public T insert(int index, T item) {
        fView.add(index, item);
        return fView.size() > fCapacity ? fView.remove(0) : null;
    }

    public T remove(int index) {
        return fView.remove(index);
    }

    public void clear() {
        fView.clear();
    }

    /** Removes the items at the indices (ascending); returns them in that order. */
    public java.util.List<T> remove(int[] indices) {
        java.util.List<T> removed = new java.util.ArrayList<T>();
        for (int i : indices) removed.add(fView.get(i));
        for (int k = indices.length - 1; k >= 0; k--) fView.remove(indices[k]);
        return removed;
    }

    /** Puts removed items back at their indices (ascending), the reverse of remove(int[]). */
    public void insert(java.util.List<T> items, int[] indices) {
        for (int k = 0; k < indices.length; k++) fView.add(Math.min(indices[k], fView.size()), items.get(k));
        while (fView.size() > fCapacity) fView.remove(0);
    }
}
