/*
 * Lets a handler adjust an item: changeAppearance returns the appearance to use in a given state
 * from an input one, and paintLabelDecoration draws using the label's bounds.
 */
package com.mathworks.mlwidgets.explorertree;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface ExplorerTreeItemEffect {
    ExplorerTreeItemAppearance changeAppearance(ExplorerTreeItem item, ExplorerTreeItemState state,
                                                ExplorerTreeItemAppearance input);

    void paintLabelDecoration(final ExplorerTreeItem item, final Graphics2D g2d, final Rectangle2D labelBounds,
                              ExplorerTreeItemState state, ExplorerTreeItemAppearance input);
}
