package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.FileLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

/**
 * File location-aware trie map implementation, similar to a prefix tree.
 * Supports finding nearest values, as well as exact values, for arbitrary
 * path keys in the file system.
 *
 */
public class LocationMap<T> {
    /**
     * Trie keyed by the characters of each path string. A stored value sits under an extra
     * separator child of the key's last node, so "/a" and "/ab" do not collide and a node's value
     * marks a complete key.
     */
    private final Node fRoot;
    private final Set<FileLocation> fKeys;

    public LocationMap() {
        this.fRoot = new Node(' ');
        this.fKeys = new HashSet<FileLocation>();
    }

    LocationMap(LocationMap<T> mount) {
        // synchronize, in case the target is being accessed
        // elsewhere...
        synchronized (mount) {
            // Deep-copies the other map's nodes while holding its lock, so the copy shares no
            // mutable nodes with it.
            this.fRoot = new Node(mount.fRoot);
            this.fKeys = new HashSet<FileLocation>(mount.fKeys);
        }
    }

    /**
     * @return  Whether or not this trie is empty.
     */
    public boolean isEmpty() {
        // Not synchronized, unlike the other readers.
        return fKeys.isEmpty();
    }

    /**
     * @return   The set of keys to this trie.
     */
    public synchronized Set<FileLocation> getKeys() {
        return new HashSet<FileLocation>(fKeys);
    }

    /**
     * @return   The values in this trie.
     */
    public synchronized Set<T> getValues() {
        final Set<T> values = new HashSet<T>();
        for (FileLocation key : getKeys()) {
            // Values are gathered by exact lookup of each key, so values equal under equals
            // collapse to one.
            values.add(get(key, true));
        }
        return values;
    }

    /**
     * Retrieves a value in the trie, for a given key or parent key.
     * If exact matching is used, then only the exact key value is
     * returned, otherwise the nearest parent is returned.
     *
     * @param key      The key to retrieve the value for.
     * @param exact    True, if only exact key matches are allowed.
     * @return         The mapped value.
     */
    public synchronized T get(FileLocation key, boolean exact) {
        final Map.Entry<FileLocation, T> entry = getEntry(key, exact, null);
        return entry == null ? null : entry.getValue();
    }

    /**
     * Retrieves the entry, if any, for the nearest parent of the given key.
     *
     * @param key      The key to perform the match on - may not be null.
     * @return         The entry for the nearest parent.
     */
    public synchronized Map.Entry<FileLocation, T> getNearestEntry(FileLocation key) {
        return getNearestEntry(key, null);
    }

    /**
     * Retrieves the entry, if any, for the nearest parent of the given key within the limit bounds.
     *
     * @param key      The key to perform the match on - may not be null.
     * @param limit    The limit at which to stop searching. Any nearest match at this location or above will be ignored.
     * @return         The entry for the nearest parent.
     */
    public synchronized Map.Entry<FileLocation, T> getNearestEntry(FileLocation key, FileLocation limit) {
        return getEntry(key, false, limit);
    }

    private synchronized Map.Entry<FileLocation, T> getEntry(FileLocation key, boolean exact, FileLocation limit) {
        final String fullPath = key.toString();

        // While traversing, keep track of the current, nearest value found
        // this lets us round down to the nearest parent.
        T nearest = null;
        String nearestPath = null;

        // Holds the matched prefix so far; it becomes the nearest parent's key once that parent's
        // separator node holds a value.
        final StringBuilder path = new StringBuilder(fullPath.length());

        Node current = fRoot;
        for (int i = 0; i < fullPath.length(); ++i) {
            final char c = fullPath.charAt(i);
            current = current.getChild(c);
            if (current == null) {
                break;
            } else {
                path.append(c);
                // A value on an intermediate node is a stored key ending just before this
                // character, which is a parent only when this character is the separator.
                if (current.getValue() != null) {
                    // Stops at the first stored ancestor at or below the limit; nearest keeps
                    // whatever was found above it.
                    if (limit != null && new FileLocation(path.toString()).hasPrefix(limit)) {
                        // We've hit the limit; keep the previous nearest match.
                        break;
                    }
                    nearest = current.getValue();
                    nearestPath = path.toString();
                }
            }
        }

        if (current != null) {
            // The exact value lives one separator below the key's last character.
            current = current.getChild(File.separatorChar);
            if (current != null && current.getValue() != null) {
                // Exact match, unless the key is the limit itself
                if(limit == null || !key.equals(limit)){
                    return new ImmutableEntry(key, current.getValue());
                }
                
            }
        }

        if (!exact && nearest != null) {
            return new ImmutableEntry(new FileLocation(nearestPath), nearest);
        } else {
            return null;
        }
    }

    public synchronized T put(FileLocation key, T value) {
        return put(key, value, false);
    }

    public synchronized T putExclusively(FileLocation key, T value) {
        return put(key, value, true);
    }

    private synchronized T put(FileLocation key, T value, boolean ifAbsentOnly) {
        // If we're in add-if-absent mode, then we need to
        // track the existing value, if any.
        T oldValue = null;

        final String fullPath = key.toString();
        Node current = fRoot;
        for (int i = 0; i < fullPath.length(); ++i) {
            final char c = fullPath.charAt(i);
            current = current.getOrAddChild(c);
            // In exclusive mode, any stored ancestor along the key blocks the insert and its value
            // is returned unchanged.
            if (ifAbsentOnly && current.getValue() != null) {
                oldValue = current.getValue();
                return oldValue;
            }
        }

        final Node leaf = current.getOrAddChild(File.separatorChar);
        oldValue = leaf.getValue();
        leaf.setValue(value);

        fKeys.add(key);

        // If put was using putIfAbsent, we need to remove any child
        // nodes that might have a set value.
        if (ifAbsentOnly) {
            final Queue<Node> queue = new LinkedList<Node>();
            final Queue<String> paths = new LinkedList<String>();

            queue.offer(leaf);
            // Paths are rebuilt character by character next to the breadth-first queue to know
            // which keys to drop from fKeys.
            paths.offer(key.toString() + File.separatorChar);

            while (!queue.isEmpty()) {
                final Node node = queue.poll();
                final String path = paths.poll();

                for (Node child : node.getChildren()) {
                    queue.offer(child);
                    paths.offer(path + child.getKeyChar());
                }

                // Detach the node's children
                node.removeAllChildren();

                // ... and the key if a value was set.
                if (leaf != node && node.getValue() != null) {
                    fKeys.remove(new FileLocation(path));
                }
            }
        }

        return oldValue;
    }

    public synchronized T remove(FileLocation key) {
        Node current = fRoot;
        final Stack<Node> path = new Stack<Node>();
        path.push(fRoot);

        final String p = key.toString();
        for (int i = 0; i < p.length(); ++i) {
            final char c = p.charAt(i);
            current = current.getChild(c);
            if (current == null) {
                return null;
            } else {
                path.push(current);
            }
        }

        current = current.getChild(File.separatorChar);
        if (current == null) {
            return null;
        } else {
            path.push(current);
        }

        final T oldValue = current.getValue();

        current.setValue(null);
        fKeys.remove(key);

        // Prunes now-empty nodes back toward the root, stopping at the first one still holding
        // children or a value.
        while (path.peek() != fRoot) {
            final Node node = path.pop();
            if (!node.hasChildren() && node.getValue() == null) {
                // This node has no children, and no values... Scrap it.
                path.peek().removeChild(node);
            } else {
                // We need to stop, because either this node still has
                // children and/or it has a set value.
                break;
            }
        }
        return oldValue;
    }

    private class Node implements Comparable<Node> {
        private final char fKeyChar;

        /**
         * Bounds of the sorted child list, letting getChild reject a character without searching.
         */
        private char fMinChildChar;
        private char fMaxChildChar;

        private T fValue;
        private List<Node> fChildren;

        Node(char key) {
            this.fKeyChar = key;
        }

        Node(Node node) {
            this.fKeyChar = node.fKeyChar;
            this.fMinChildChar = node.fMinChildChar;
            this.fMaxChildChar = node.fMaxChildChar;

            this.fValue = node.fValue;
            // Copies always get a non-null child list, even when the source had none.
            this.fChildren = new ArrayList<Node>(node.fChildren == null ? 0 : node.fChildren.size());
            if (node.fChildren != null) {
                for (Node child : node.fChildren) {
                    this.fChildren.add(new Node(child));
                }
            }
        }

        public List<Node> getChildren() {
            return fChildren == null ? new ArrayList<Node>(0) : new ArrayList<Node>(fChildren);
        }

        public void removeAllChildren() {
            fChildren = null;
            fMinChildChar = 0;
            fMaxChildChar = 0;
        }

        public char getKeyChar() {
            return fKeyChar;
        }

        public T getValue() {
            return fValue;
        }

        public void setValue(T value) {
            this.fValue = value;
        }

        /**
         * Orders nodes by character so fChildren can be binary-searched; the int difference cannot
         * overflow for chars.
         */
        public int compareTo(Node node) {
            return fKeyChar - node.fKeyChar;
        }

        public Node getChild(char c) {
            if (fChildren == null || c < fMinChildChar || c > fMaxChildChar) {
                return null;
            }
            final Node key = new Node(c);
            final int index = Collections.binarySearch(fChildren, key);

            return index < 0 ? null : fChildren.get(index);
        }

        public Node getOrAddChild(char c) {
            final Node key = new Node(c);
            if (fChildren == null) {
                fChildren = new ArrayList<Node>(2);
                fChildren.add(key);
                fMinChildChar = c;
                fMaxChildChar = c;
                return key;
            }

            if (c < fMinChildChar) {
                fMinChildChar = c;
                fChildren.add(key);
                // fChildren is kept sorted after each insert, as binarySearch in getChild
                // requires.
                Collections.sort(fChildren);
                return key;
            } else if (c > fMaxChildChar) {
                fMaxChildChar = c;
                fChildren.add(key);
                Collections.sort(fChildren);
                return key;
            }

            final int index = Collections.binarySearch(fChildren, key);
            if (index < 0) {
                fChildren.add(key);
                Collections.sort(fChildren);
                return key;
            } else {
                return fChildren.get(index);
            }
        }

        public boolean hasChildren() {
            return fChildren != null && !fChildren.isEmpty();
        }

        public void removeChild(Node child) {
            // Relies on Node's default identity equality, so only this exact node is removed; the
            // min and max bounds are left as they were.
            fChildren.remove(child);
        }
    }

    private class ImmutableEntry implements Map.Entry<FileLocation, T> {
        private final FileLocation fKey;
        private final T fValue;

        ImmutableEntry(FileLocation key, T value) {
            this.fKey = key;
            this.fValue = value;
        }

        public FileLocation getKey() {
            return fKey;
        }

        public T getValue() {
            return fValue;
        }

        public T setValue(T t) {
            throw new UnsupportedOperationException();
        }

        public String toString() {
            return fKey + ":" + fValue;
        }
    }
}
