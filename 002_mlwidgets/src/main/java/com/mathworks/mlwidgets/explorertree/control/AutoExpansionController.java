/*
 * Does two things for an explorer tree. It sets the tree's toggle click count from the scope's
 * expansion blockers whenever one path is selected or a selected path expands or collapses, so a
 * double-click toggles a row only when every blocker allows it. It also gives each registered
 * AutoExpander its own context, which listens to the tree model and to expansion events, forwards
 * them to listeners registered for particular items, and lets the expander query and expand items.
 * Access to the expander-to-context map is synchronized on the map, and refresh re-adds each
 * context's model listener at the end of the model's listener list.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.AutoExpander;
import com.mathworks.mlwidgets.explorertree.AutoExpanderContext;
import com.mathworks.mlwidgets.explorertree.ExpansionBlocker;
import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public final class AutoExpansionController
{
    private final ExplorerTree fTree;
    private final ExplorerTreeExtensionScope fExtensionScope;
    /**
     * One context per expander; registering the same expander again replaces the map entry.
     */
    private final Map<AutoExpander, DefaultAutoExpanderContext> fAutoExpanderContexts;

    public AutoExpansionController(ExplorerTree tree, ExplorerTreeExtensionScope extensionScope)
    {
        fTree = tree;
        fExtensionScope = extensionScope;
        fAutoExpanderContexts = new HashMap<AutoExpander, DefaultAutoExpanderContext>();

        /*
         * The tree's toggle click count (ExplorerTree.setToggleClickCount()) is set to zero
         * when the selected path is expanded and blocked from collapsing on double-click,
         * or collapsed and blocked from expanding on double-click. Otherwise it is set to two.
         */
        fTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                // An empty or multi-row selection leaves the click count as it was.
                if ((fTree.getSelectionPaths() != null) && (fTree.getSelectionPaths().length == 1))
                {
                    updateToggleState(fTree.getSelectionPath());
                }
            }
        });

        fTree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                // Expansions and collapses of rows that are not selected do not change the click
                // count.
                if (fTree.isPathSelected(event.getPath()))
                {
                    updateToggleState(event.getPath());
                }
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                if (fTree.isPathSelected(event.getPath()))
                {
                    updateToggleState(event.getPath());
                }
            }
        });
    }

    private void updateToggleState(TreePath treePath)
    {
        // If the tree path is not selected then the calling listener event will be ignored.
        if (!fTree.isPathSelected(treePath))
        {
            return;
        }

        final boolean isExpanded = fTree.isExpanded(treePath);
        final ExplorerTreeItem item = (ExplorerTreeItem) treePath.getLastPathComponent();

        // For example, an expanded folder that a blocker refuses to collapse gets 0, so a
        // double-click leaves it open; a collapsed folder that every blocker lets expand gets 2.
        if (isExpanded && !shouldCollapseOnDoubleClick(item))
        {
            fTree.setToggleClickCount(0);
        }
        else if (!isExpanded && !shouldExpandOnDoubleClick(item))
        {
            fTree.setToggleClickCount(0);
        }
        else
        {
            fTree.setToggleClickCount(2);
        }
    }

    private boolean shouldCollapseOnDoubleClick(ExplorerTreeItem item)
    {
        // Every blocker must agree: one false vetoes, and with no blockers the answer is true.
        for (final ExpansionBlocker blocker : fExtensionScope.getExpansionBlockers())
        {
            if (!blocker.shouldCollapseOnDoubleClick(item))
            {
                return false;
            }
        }

        return true;
    }

    private boolean shouldExpandOnDoubleClick(ExplorerTreeItem item)
    {
        for (final ExpansionBlocker blocker : fExtensionScope.getExpansionBlockers())
        {
            if (!blocker.shouldExpandOnDoubleClick(item))
            {
                return false;
            }
        }
        
        return true;
    }

    public void registerAutoExpander(AutoExpander expander)
    {
        synchronized (fAutoExpanderContexts)
        {
            // The context attaches its tree listeners as it is built, so they are in place before
            // the expander's initialize runs.
            final DefaultAutoExpanderContext context = new DefaultAutoExpanderContext();

            fAutoExpanderContexts.put(expander, context);
            // initialize runs while the map lock is held.
            expander.initialize(context);
        }
    }

    public void unregisterAutoExpander(AutoExpander expander)
    {
        synchronized (fAutoExpanderContexts)
        {
            // An expander that was never registered is ignored.
            final DefaultAutoExpanderContext context = fAutoExpanderContexts.remove(expander);

            if (context != null)
            {
                // Detaches the context from the tree so it stops receiving events.
                context.destroy();
            }
        }
    }

    public void refresh()
    {
        synchronized (fAutoExpanderContexts)
        {
            for (final DefaultAutoExpanderContext context : fAutoExpanderContexts.values())
            {
                // Moves each context's model listener to the end of the model's listener list,
                // after listeners added since it was created.
                context.fix();
            }
        }
    }

    /**
     * Per-expander context: one model listener and one expansion listener on the tree, plus maps
     * from items to the listeners registered for them.
     */
    private class DefaultAutoExpanderContext implements AutoExpanderContext
    {
        private final TreeModelListener fModelListener;
        private final TreeExpansionListener fExpansionListener;
        /**
         * Per-item lists are created the first time a listener is added for that item.
         */
        private final Map<ExplorerTreeItem, List<TreeModelListener>> fItemModelListeners;
        private final Map<ExplorerTreeItem, List<TreeExpansionListener>> fItemExpansionListeners;

        public DefaultAutoExpanderContext()
        {
            fItemExpansionListeners = new HashMap<ExplorerTreeItem, List<TreeExpansionListener>>();
            fItemModelListeners = new HashMap<ExplorerTreeItem, List<TreeModelListener>>();

            fModelListener = new TreeModelListener()
            {
                public void treeNodesChanged(TreeModelEvent event)
                {
                    fire("treeNodesChanged", event);
                }

                public void treeNodesInserted(TreeModelEvent event)
                {
                    fire("treeNodesInserted", event);
                }

                public void treeNodesRemoved(TreeModelEvent event)
                {
                    fire("treeNodesRemoved", event);
                }

                public void treeStructureChanged(TreeModelEvent event)
                {
                    fire("treeStructureChanged", event);
                }

                // Forwards by listener method name, with the event's tree path; which per-item
                // listeners get called is left to ExplorerTreeUtils.fireItemListeners, and a fresh
                // empty map is passed on each event.
                private void fire(String method, TreeModelEvent event)
                {
                    ExplorerTreeUtils.fireItemListeners(
                        method,
                        TreeModelEvent.class,
                        event,
                        TreeModelListener.class,
                        fItemModelListeners,
                        new HashMap(),
                        event.getTreePath());
                }
            };

            fExpansionListener = new TreeExpansionListener()
            {
                public void treeExpanded(TreeExpansionEvent event)
                {
                    fire("treeExpanded", event);
                }

                public void treeCollapsed(TreeExpansionEvent event)
                {
                    fire("treeCollapsed", event);
                }

                private void fire(String method, TreeExpansionEvent event)
                {
                    ExplorerTreeUtils.fireItemListeners(
                        method,
                        TreeExpansionEvent.class,
                        event,
                        TreeExpansionListener.class,
                        fItemExpansionListeners,
                        new HashMap(),
                        event.getPath());
                }
            };

            // Attached to the model the tree holds when the context is built.
            fTree.getModel().addTreeModelListener(fModelListener);
            fTree.addTreeExpansionListener(fExpansionListener);
        }

        public void fix()
        {
            // Reposition the tree model listener to be after any that were added
            // after this one was created
            fTree.getModel().removeTreeModelListener(fModelListener);
            fTree.getModel().addTreeModelListener(fModelListener);
        }

        public void addExpansionListener(ExplorerTreeItem item, TreeExpansionListener l)
        {
            // A listener added twice for the same item is stored, and kept, twice.
            List<TreeExpansionListener> listeners = fItemExpansionListeners.get(item);
            if (listeners == null)
            {
                listeners = new LinkedList<TreeExpansionListener>();
                fItemExpansionListeners.put(item, listeners);
            }

            listeners.add(l);
        }

        public void addTreeModelListener(ExplorerTreeItem item, TreeModelListener l)
        {
            List<TreeModelListener> listeners = fItemModelListeners.get(item);
            if (listeners == null)
            {
                listeners = new LinkedList<TreeModelListener>();
                fItemModelListeners.put(item, listeners);
            }

            listeners.add(l);
        }

        public boolean isExpanded(ExplorerTreeItem item)
        {
            return fTree.isExpanded(ExplorerTreeUtils.getPath(item));
        }

        public void expand(final ExplorerTreeItem argItem)
        {
            // Off the event thread the call is re-posted there and returns at once, so the
            // expansion happens later; on the event thread the path expands immediately.
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        expand(argItem);
                    }
                });
            }
            else
            {
                fTree.expandPath(ExplorerTreeUtils.getPath(argItem));
            }
        }

        public void destroy()
        {
            // Removes both tree-level listeners, after which no per-item listener of this context
            // receives events.
            fTree.removeTreeExpansionListener(fExpansionListener);
            fTree.getModel().removeTreeModelListener(fModelListener);
        }
    }
}
