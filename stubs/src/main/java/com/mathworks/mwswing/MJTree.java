// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTree extends javax.swing.JTree {

    public MJTree() {
    }

    public MJTree(javax.swing.tree.TreeModel model) {
        super(model);
    }

    public MJTree(javax.swing.tree.TreeNode root) {
        super(root);
    }
}
