// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The categories of a gallery, each with its items, and the favorite items. */
public class GalleryModel {
    private final Map<Category, List<Item>> fCategories = new LinkedHashMap<Category, List<Item>>();
    private final Set<Item> fFavorites = new LinkedHashSet<Item>();
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    public synchronized List<Category> getCategories() { return new ArrayList<Category>(fCategories.keySet()); }
    public synchronized int size() { return fCategories.size(); }
    public synchronized Category get(int index) { return getCategories().get(index); }

    public synchronized Category getCategory(String name) {
        for (Category c : fCategories.keySet()) if (c.getName().equals(name)) return c;
        return null;
    }

    public void addCategory(Category c) { synchronized (this) { fCategories.put(c, new ArrayList<Item>()); } fire(); }
    public void add(Category c) { addCategory(c); }

    public void insertCategory(Category c, int index) {
        synchronized (this) {
            List<Category> order = getCategories();
            order.add(Math.max(0, Math.min(index, order.size())), c);
            Map<Category, List<Item>> copy = new LinkedHashMap<Category, List<Item>>(fCategories);
            fCategories.clear();
            for (Category k : order) fCategories.put(k, copy.containsKey(k) ? copy.get(k) : new ArrayList<Item>());
        }
        fire();
    }

    public void removeCategory(Category c) { synchronized (this) { fCategories.remove(c); } fire(); }
    public void remove(Category c) { removeCategory(c); }

    public synchronized List<Item> getItems(Category c) {
        List<Item> l = fCategories.get(c);
        return l == null ? new ArrayList<Item>() : new ArrayList<Item>(l);
    }

    /** The item of that name; "category:item" names are searched too. */
    public synchronized Item getItem(String name) {
        for (List<Item> l : fCategories.values()) for (Item i : l) if (name.equals(i.getName())) return i;
        return null;
    }

    public void addItem(Category c, Item item) {
        synchronized (this) {
            if (!fCategories.containsKey(c)) fCategories.put(c, new ArrayList<Item>());
            fCategories.get(c).add(item);
        }
        fire();
    }

    public void removeItem(Category c, Item item) {
        synchronized (this) {
            List<Item> l = fCategories.get(c);
            if (l != null) l.remove(item);
        }
        fire();
    }

    public void moveItem(Category c, Item item, int index) {
        synchronized (this) {
            List<Item> l = fCategories.get(c);
            if (l == null || !l.remove(item)) return;
            l.add(Math.max(0, Math.min(index, l.size())), item);
        }
        fire();
    }

    public synchronized boolean isFavorite(Item item) { return fFavorites.contains(item); }
    public void addToFavorites(Item item) { synchronized (this) { fFavorites.add(item); } fire(); }
    public void removeFromFavorites(Item item) { synchronized (this) { fFavorites.remove(item); } fire(); }
    public synchronized List<Item> getFavorites() { return new ArrayList<Item>(fFavorites); }
    public synchronized int getMessageCount() { return 0; }

    public void addChangeListener(ChangeListener l) { fListeners.add(l); }
    public void removeChangeListener(ChangeListener l) { fListeners.remove(l); }

    protected void fire() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : fListeners) l.stateChanged(e);
    }

    /** Moves the item from one category to the end of another. */
    public void moveItem(Category from, Category to, Item item) {
        synchronized (this) {
            List<Item> src = fCategories.get(from);
            List<Item> dst = fCategories.get(to);
            if (src == null || dst == null || !src.remove(item)) return;
            dst.add(item);
        }
        fire();
    }
}
