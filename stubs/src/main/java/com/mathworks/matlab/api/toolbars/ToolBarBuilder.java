// Stand-in for the platform's tool bar API (com.mathworks.matlab.api.toolbars): the items of a tool bar, in groups.
package com.mathworks.matlab.api.toolbars;

public class ToolBarBuilder<T> {
    private final java.util.List<T> fItems = new java.util.ArrayList<T>();
    private final java.util.List<Object> fSeparated = new java.util.ArrayList<Object>();
    private Object fLastGroup;

    public java.util.List<T> getItems() { return fItems; }
    /** The items, with a null between groups. */
    public java.util.List<Object> getSeparatedItems() { return fSeparated; }

    public void add(Object group, T item) {
        if (fLastGroup != null && group != fLastGroup) fSeparated.add(null);
        fLastGroup = group;
        fItems.add(item);
        fSeparated.add(item);
    }

    public void add(Object group, T item, T... more) {
        add(group, item);
        for (T t : more) add(group, t);
    }

    public void addToFront(Object group, T item) { fItems.add(0, item); fSeparated.add(0, item); }
    public void add(Object group, T[] items) { for (T t : items) add(group, t); }
}
