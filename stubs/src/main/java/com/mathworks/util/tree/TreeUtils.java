// Stand-in for the platform's TreeUtils (com.mathworks.util.tree), written from its callers.
package com.mathworks.util.tree;

public class TreeUtils {
    public static com.mathworks.util.tree.Tree<com.mathworks.widgets.text.mcode.MTree.Node> subtree(com.mathworks.util.tree.Tree a0, com.mathworks.widgets.text.mcode.MTree.Node a1) { return null; }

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
