// Stand-in for the platform's TreeUtils (com.mathworks.util.tree), written from its callers.
package com.mathworks.util.tree;

public class TreeUtils {
    /** The part of the tree below the node, the node as its root. */
    public static <T> Tree<T> subtree(final Tree<T> tree, final T root) {
        return new Tree<T>() {
            public T getRoot() { return root; }
            public int getChildCount(T node) { return tree.getChildCount(node); }
            public T getChild(T node, int index) { return tree.getChild(node, index); }
            public T getParent(T node) { return node == root ? null : tree.getParent(node); }
        };
    }

    /** A tree over the given links whose root is the top ancestor of the node (found by walking up). */
    public static <T> Tree<T> createWithUnknownRoot(final T node, final Tree<T> links) {
        return new Tree<T>() {
            public T getRoot() {
                T top = node;
                for (T up = top == null ? null : links.getParent(top); up != null; up = links.getParent(up)) top = up;
                return top;
            }
            public int getChildCount(T n) { return links.getChildCount(n); }
            public T getChild(T n, int index) { return links.getChild(n, index); }
            public T getParent(T n) { return links.getParent(n); }
        };
    }

    /** Accepts what both predicates accept; the second is asked only when the first accepts. */
    @SuppressWarnings("unchecked")
    public static com.mathworks.util.Predicate and(final com.mathworks.util.Predicate first, final com.mathworks.util.Predicate second) {
        return new com.mathworks.util.Predicate() {
            public boolean accept(Object item) { return first.accept(item) && second.accept(item); }
        };
    }

    /** The node itself or its nearest ancestor that the predicate accepts, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T findAncestor(Tree<T> tree, T node, com.mathworks.util.Predicate predicate) {
        for (T n = node; n != null; n = tree.getParent(n))
            if (predicate.accept(n)) return n;
        return null;
    }

    /** The component itself or its nearest container of the class, or null. */
    public static <C> C findAncestorComponent(java.awt.Component component, Class<C> type) {
        for (java.awt.Component c = component; c != null; c = c.getParent())
            if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    /** The path from the tree's root (or the topmost ancestor) down to the node. */
    public static <T> javax.swing.tree.TreePath getPath(Tree<T> tree, T node) {
        java.util.LinkedList<Object> path = new java.util.LinkedList<Object>();
        for (T n = node; n != null; n = tree.getParent(n)) path.addFirst(n);
        return new javax.swing.tree.TreePath(path.toArray());
    }

    /** Visits every node from the root down, each parent before its children. */
    public static <T> void visit(Tree<T> tree, Visitor<T> visitor) {
        T root = tree.getRoot();
        if (root != null) visit(tree, root, visitor);
    }

    private static <T> void visit(Tree<T> tree, T node, Visitor<T> visitor) {
        visitor.visit(node);
        for (int i = 0; i < tree.getChildCount(node); i++) visit(tree, tree.getChild(node, i), visitor);
    }

    /** Adds to found, in visiting order, every node that the strategy keeps; returns found. */
    @SuppressWarnings("unchecked")
    public static <T, C extends java.util.Collection> C find(Tree<T> tree, VisitStrategy strategy, C found) {
        if (tree.getRoot() != null) find(tree, tree.getRoot(), strategy, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> void find(Tree<T> tree, T node, VisitStrategy strategy, java.util.Collection found) {
        if (!strategy.enter(node)) return;
        if (strategy.accept(node)) found.add(node);
        for (int i = 0; i < tree.getChildCount(node); i++) find(tree, tree.getChild(node, i), strategy, found);
    }

    /** Accepts the instances of the class. */
    public static com.mathworks.util.Predicate instanceOf(final Class<?> type) {
        return new com.mathworks.util.Predicate() {
            public boolean accept(Object item) { return type.isInstance(item); }
        };
    }

    /** The first node in visiting order that the strategy keeps, or null. */
    public static <T> T findSingle(Tree<T> tree, VisitStrategy strategy) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        find(tree, strategy, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The components of the class in the container's tree, the container first. */
    public static <T> java.util.List<T> findComponents(java.awt.Component root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<T>();
        java.util.Deque<java.awt.Component> stack = new java.util.ArrayDeque<java.awt.Component>();
        stack.push(root);
        while (!stack.isEmpty()) {
            java.awt.Component c = stack.pop();
            if (type.isInstance(c)) out.add(type.cast(c));
            if (c instanceof java.awt.Container) {
                java.awt.Component[] kids = ((java.awt.Container) c).getComponents();
                for (int i = kids.length - 1; i >= 0; i--) stack.push(kids[i]);
            }
        }
        return out;
    }
}
