package com.mathworks.mlwidgets.explorer.tree;

import com.mathworks.mlwidgets.explorer.control.AbstractDocumentLocation;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * DocumentLocation pointing to a specific node in a {@link javax.swing.tree.TreeModel}.
 */
public final class TreeModelLocation extends AbstractDocumentLocation {
    private final TreePath fTreePath;

    /**
     * Creates a new DocumentLocation pointing to the given tree path.
     * @param parent Parent to this location.  Can be {@code null}.
     * @param treePath Path to this node.  Must exist in a tree model.
     * @param icon Icon associated with the treePath.
     * @param name Name associated with the treePath.
     */
    public TreeModelLocation(final TreeModelLocation parent,
                             final TreePath treePath,
                             final Icon icon,
                             final String name) {
        super(icon, name, parent);
        fTreePath = treePath;
    }

    /**
     * Gets the {@link TreePath} associated with this location.
     * @return path.  Not null.
     */
    public TreePath getTreePath() {
        return fTreePath;
    }

    /**
     * Equality and hashing use only the tree path, so locations built separately for the same path
     * (as getLocationByPath does every time) match in sets and indexOf, whatever their icon, name
     * or parent.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof TreeModelLocation &&
               fTreePath.equals(((TreeModelLocation) obj).getTreePath());
    }

    @Override
    public int hashCode() {
        return fTreePath.hashCode();
    }
}
