// Stand-in for the platform's TreeUtils (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class TreeUtils {

    /** The path from the root of the node's tree down to the node. */
    public static javax.swing.tree.TreePath nodeToPath(javax.swing.tree.TreeNode node) {
        java.util.LinkedList<Object> path = new java.util.LinkedList<Object>();
        for (javax.swing.tree.TreeNode current = node; current != null; current = current.getParent()) {
            path.addFirst(current);
        }
        return new javax.swing.tree.TreePath(path.toArray());
    }


    /** Expands every node of the tree, rows added by expansion included. */
    public static void expandAllNodes(javax.swing.JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

}
