package com.mathworks.mlwidgets.help;

import javax.swing.tree.TreeNode;

/**
 * An item of a help tree (a demo, a demo section, a product) that a visitor can walk.
 */
public interface HelpTreeItem {

    public TreeNode getTreeNode();

    /**
     * The item hands itself to the visitor, which acts on the item's own type.
     */
    public void accept(HelpTreeItemVisitor inVisitor);
}
