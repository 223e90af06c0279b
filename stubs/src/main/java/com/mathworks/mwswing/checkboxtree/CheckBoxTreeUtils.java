// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.checkboxtree): a tree of check boxes, written from its callers.
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** Keeps the check state of parent nodes in line with their children. */
public class CheckBoxTreeUtils {
    /** Sets each check-box parent to selected, not selected or partly selected from its children. */
    public static void synchronizeNodes(DefaultTreeModel model) {
        Object root = model.getRoot();
        if (root instanceof TreeNode) sync((TreeNode) root);
        model.reload();
    }

    static SelectionState sync(TreeNode node) {
        if (node.getChildCount() == 0) {
            return node instanceof DefaultCheckBoxNode ? ((DefaultCheckBoxNode) node).getSelectionState() : null;
        }
        boolean any = false, all = true, seen = false;
        for (int i = 0; i < node.getChildCount(); i++) {
            SelectionState s = sync(node.getChildAt(i));
            if (s == null) continue;
            seen = true;
            if (s != SelectionState.NOT_SELECTED) any = true;
            if (s != SelectionState.SELECTED) all = false;
        }
        SelectionState state = !seen ? null : all ? SelectionState.SELECTED : any ? SelectionState.PARTIALLY_SELECTED : SelectionState.NOT_SELECTED;
        if (state != null && node instanceof DefaultCheckBoxNode) ((DefaultCheckBoxNode) node).setSelectionState(state);
        return node instanceof DefaultCheckBoxNode ? ((DefaultCheckBoxNode) node).getSelectionState() : state;
    }
}
