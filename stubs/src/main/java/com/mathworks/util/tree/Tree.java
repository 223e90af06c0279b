// Stand-in for the platform's tree classes (com.mathworks.util.tree), written from their callers.
package com.mathworks.util.tree;

/** A tree given by its root and the links between its nodes. */
public interface Tree<T> {
    default T getRoot() { return null; }
    default int getChildCount(T node) { return 0; }
    default T getChild(T node, int index) { return null; }
    /** The node's parent in this tree; null for the root. */
    default T getParent(T node) { return null; }
}
