// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.ArrayList;
import java.util.List;

/** A group of table items under one heading; groups are the same when their keys are. */
public class Group<T> {
    private final String fKey;
    private final String fName;
    private final List<T> fItems = new ArrayList<T>();

    public Group(String key, String name) {
        fKey = key;
        fName = name;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public void addItem(T item) {
        fItems.add(item);
    }

    public List<T> getItems() {
        return fItems;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Group && fKey.equals(((Group<?>) obj).fKey);
    }

    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
