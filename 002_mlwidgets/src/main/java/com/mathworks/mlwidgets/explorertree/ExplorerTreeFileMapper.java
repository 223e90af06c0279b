/*
 * Keeps, for each file, a list of objects of type T and mirrors every add, remove and refresh of
 * them to a local and a global ExplorerTreeExtensionScope, passing the wrapper so the scopes can
 * turn T into tree items. removeChildren and refreshChildren rebuild a FileTreeItem's children
 * from that list. The map is guarded by synchronizing on it, while scope calls are made after the
 * lock is released. Destructors registered here run once, in order, when destroy is called.
 */
package com.mathworks.mlwidgets.explorertree;

import com.mathworks.util.Wrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExplorerTreeFileMapper<T> {
    private final ExplorerTreeExtensionScope fLocalScope;
    private final ExplorerTreeExtensionScope fGlobalScope;
    private final Wrapper<T, ExplorerTreeItem> fWrapper;
    /**
     * Objects mapped to each file, in insertion order; guarded by synchronizing on this map. A
     * file's list is created on the first add and stays in the map, possibly empty, after its
     * objects are removed.
     */
    private final Map<File, List<T>> fObjects;
    private final List<Runnable> fDestructors;

    ExplorerTreeFileMapper(final ExplorerTreeExtensionScope localScope, final ExplorerTreeExtensionScope globalScope,
                           final Wrapper<T, ExplorerTreeItem> wrapper) {
        fLocalScope = localScope;
        fGlobalScope = globalScope;
        fWrapper = wrapper;
        fObjects = new HashMap<File, List<T>>();
        fDestructors = new ArrayList<Runnable>();
    }

    /**
     * Duplicates are not checked, so adding the same object twice keeps two entries; the local
     * scope is told before the global one.
     */
    public void add(final File file, final T object) {
        synchronized (fObjects) {
            List<T> objects = fObjects.get(file);
            if (objects == null) {
                objects = new LinkedList<T>();
                fObjects.put(file, objects);
            }
            objects.add(object);
        }

        fLocalScope.addFileMappedItem(this, file, fWrapper, object);
        fGlobalScope.addFileMappedItem(this, file, fWrapper, object);
    }

    public void addAndStartEditing(final File file, final T object, ExplorerTreeItem parent) {
        add(file, object);
        // Editing goes only through the global scope, after both scopes have seen the new item.
        fGlobalScope.editFileMappedItem(fWrapper, object, parent);
    }

    public void remove(final File file, final T object) {
        boolean removed = false;
        synchronized (fObjects) {
            final List<T> objects = fObjects.get(file);
            if (objects != null) {
                // List.remove drops only the first equal entry; scopes hear of the removal only
                // when such an entry existed.
                removed = objects.remove(object);
            }
        }
        if (removed) {
            fLocalScope.removeFileMappedItem(this, file, fWrapper, object);
            fGlobalScope.removeFileMappedItem(this, file, fWrapper, object);
        }
    }

    public void refresh(final File file, final T object) {
        fLocalScope.refreshFileMappedItem(this, file, fWrapper, object);
        fGlobalScope.refreshFileMappedItem(this, file, fWrapper, object);
    }

    /**
     * Drops those children of parent whose unwrapped object is listed under parent's file;
     * children that unwrap to null or to an unlisted object stay. parent.removeChildren is called
     * even when nothing matched, with an empty array.
     */
    public void removeChildren(final FileTreeItem parent) {
        final List<ExplorerTreeItem> toRemove = new LinkedList<ExplorerTreeItem>();
        synchronized (fObjects) {
            final File file = parent.getFile();
            if (file != null) {
                final List<T> objects = fObjects.get(file);
                if (objects != null) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        final ExplorerTreeItem child = parent.getChild(i);
                        T object = fWrapper.unwrap(child);
                        if (object != null && objects.contains(object)) {
                            toRemove.add(child);
                        }
                    }
                }
            }
            parent.removeChildren(toRemove.toArray(new ExplorerTreeItem[toRemove.size()]));
        }
    }

    public void refreshChildren(final FileTreeItem parent) {
        synchronized (fObjects) {
            // The nested lock on fObjects is reentrant, so the removal and the re-adding happen as
            // one step under the lock; fresh wrappers are appended after any children that were
            // kept.
            removeChildren(parent);
            final File file = parent.getFile();
            if (file != null) {
                final List<T> objects = fObjects.get(file);
                if (objects != null) {
                    for (Object object : objects) {
                        parent.addChild(fWrapper.wrap((T) object));
                    }
                }
            }
        }
    }        

    public void addDestructor(final Runnable destructor) {
        fDestructors.add(destructor);
    }
    
    /**
     * Runs destructors in the order added, then clears them so a second call does not run them
     * again.
     */
    void destroy() {
        for (Runnable destructor : fDestructors) {
            destructor.run();
        }
        fDestructors.clear();
    }
}
