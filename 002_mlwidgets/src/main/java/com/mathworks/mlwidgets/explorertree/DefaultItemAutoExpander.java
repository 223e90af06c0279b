package com.mathworks.mlwidgets.explorertree;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The default item auto-expander. The item is auto-expanded on model changes
 * if it was expanded when initialized, or if it had no children at that time
 * and expandOnFirstAdd was requested. When the user expands the item it is
 * auto-expanded from then on; when the user collapses it auto-expansion stops.
 * 
 * @see ExplorerTreeExtensions
 */
public class DefaultItemAutoExpander implements AutoExpander {
    private final ExplorerTreeItem fItem;
    private final boolean fExpandOnFirstAdd;

    private AutoExpanderContext fContext;
    /**
     * This is null until the item is found to be expanded or is expanded by the user; null and
     * false both mean no auto-expansion.
     */
    private Boolean fStateToRestore;

    public DefaultItemAutoExpander(ExplorerTreeItem item,
            final boolean expandOnFirstAdd) {
        fItem = item;
        fExpandOnFirstAdd = expandOnFirstAdd;
    }

    public void initialize(AutoExpanderContext context) {
        // Auto-expand if the item is already expanded, or if it has no
        // children yet and should be expanded once children are added.
        if ((fExpandOnFirstAdd == true && fItem.getChildCount() == 0) ||
                context.isExpanded(fItem)) {
            fStateToRestore = true;
        }

        fContext = context;

        fContext.addTreeModelListener(fItem, new ModelListener());
        fContext.addExpansionListener(fItem, new ExpansionListener());
    }

    // Re-expands the item on any model change while auto-expansion is on.
    private class ModelListener implements TreeModelListener {
        public void treeNodesChanged(TreeModelEvent e) {
            update(e);
        }

        public void treeNodesInserted(TreeModelEvent e) {
            update(e);
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            update(e);
        }

        public void treeStructureChanged(TreeModelEvent e) {
            update(e);
        }

        private void update(final TreeModelEvent event) {
            // Any model event re-expands the item while auto-expansion is on, including removals
            // and node changes.
            if (fStateToRestore != null && fStateToRestore == true) {
                fContext.expand(fItem);
            }
        }
    }

    private class ExpansionListener implements TreeExpansionListener {
        public void treeExpanded(TreeExpansionEvent event) {
            // user has expanded the item; keep it expanded from now on.
            fStateToRestore = true;
        }

        public void treeCollapsed(TreeExpansionEvent event) {
            // user requesting us to collapse; don't auto-expand any longer.
            fStateToRestore = false;
        }
    }
}
