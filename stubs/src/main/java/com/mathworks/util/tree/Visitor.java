// Stand-in for the platform's tree classes (com.mathworks.util.tree), written from their callers.
package com.mathworks.util.tree;

/** Visits the nodes of a tree. */
public interface Visitor<T> {
    void visit(T node);
}
