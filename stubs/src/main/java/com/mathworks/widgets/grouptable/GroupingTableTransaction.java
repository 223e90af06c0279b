// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.ArrayList;
import java.util.List;

/** A batch of additions, removals and changes of table items, applied together. */
public class GroupingTableTransaction<T> {
    public enum Type { ADD, REMOVE, CHANGE }

    private final List<Type> fTypes = new ArrayList<Type>();
    private final List<T> fItems = new ArrayList<T>();

    public synchronized void add(Type type, T item) {
        fTypes.add(type);
        fItems.add(item);
    }

    public synchronized boolean isEmpty() {
        return fItems.isEmpty();
    }

    public synchronized List<T> getItems(Type type) {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < fItems.size(); i++) {
            if (fTypes.get(i) == type) {
                result.add(fItems.get(i));
            }
        }
        return result;
    }
}
