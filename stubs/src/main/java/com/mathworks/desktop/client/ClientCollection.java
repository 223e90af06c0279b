// Stand-in for the platform's client collections (com.mathworks.desktop.client), written from its callers.
package com.mathworks.desktop.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** An ordered list of clients that can be looked up by name; tells its listeners of each change. */
public class ClientCollection<T extends Client> implements Iterable<T> {
    private final List<T> fItems = new ArrayList<T>();
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    public synchronized T get(String name) {
        for (T t : fItems) if (name != null && name.equals(t.getName())) return t;
        return null;
    }

    public synchronized T get(int index) { return fItems.get(index); }
    public synchronized int size() { return fItems.size(); }
    public synchronized int indexOf(T item) { return fItems.indexOf(item); }
    public void add(T item) { synchronized (this) { fItems.add(item); } fire(); }
    public void add(int index, T item) { synchronized (this) { fItems.add(Math.min(index, fItems.size()), item); } fire(); }
    public void addAll(java.util.Collection<? extends T> items) { synchronized (this) { fItems.addAll(items); } fire(); }
    public boolean remove(T item) { boolean r; synchronized (this) { r = fItems.remove(item); } if (r) fire(); return r; }
    public void clear() { synchronized (this) { fItems.clear(); } fire(); }
    public synchronized List<T> getAll() { return new ArrayList<T>(fItems); }
    public synchronized Iterator<T> iterator() { return new ArrayList<T>(fItems).iterator(); }

    public void addChangeListener(ChangeListener l) { fListeners.add(l); }
    public void removeChangeListener(ChangeListener l) { fListeners.remove(l); }

    private void fire() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : fListeners) l.stateChanged(e);
    }

    /** Removes and returns the item at the index. */
    public T remove(int index) {
        T item;
        synchronized (this) {
            item = fItems.remove(index);
        }
        fire();
        return item;
    }
}
