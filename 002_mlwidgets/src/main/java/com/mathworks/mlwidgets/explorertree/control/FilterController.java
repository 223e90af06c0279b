/*
 * Keeps a list of item predicates and presents a filtered view of an ExplorerTreeModel.
 * applyFilters wraps a raw model in FilteredModel only when at least one filter exists.
 * FilteredModel answers every child query from a cache keyed by parent, filled with the real
 * model's children that pass all filters. When the real model reports a change, it flushes the
 * affected cache entry before passing the event on to its own listeners. filterUpdate sets the
 * tree's model to the unwrapped real model while saving and restoring tree state around the swap.
 * getRealModel strips any number of FilteredModel layers.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeModel;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeState;
import com.mathworks.mlwidgets.explorertree.TreeModelEventTrigger;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Cache;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Maintain a collection of filters and apply them to a given model.
 */
public final class FilterController
{
    private final ExplorerTree fTree;
    /**
     * An item is shown only if every predicate accepts it. Predicates are tried in insertion
     * order, and the first rejection stops the check.
     */
    private final List<Predicate<ExplorerTreeItem>> fFilters;

    public FilterController(final ExplorerTree argTree)
    {
        fTree = argTree;
        fFilters = new LinkedList<Predicate<ExplorerTreeItem>> ();
    }

    public void addFilter(final Predicate<ExplorerTreeItem> argFilter)
    {
        // Cached child lists are not recomputed when filters change. A change takes effect for a
        // parent only when its children are next loaded into a cache.
        fFilters.add(argFilter);
    }

    public void removeFilter(final Predicate<ExplorerTreeItem> argFilter)
    {
        fFilters.remove(argFilter);
    }

    /**
     * Repopulate the tree's model by reapplying the filters.
     */
    public void filterUpdate()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // The state is captured before the model is replaced and restored afterwards,
                // because JTree.setModel discards the expanded paths of the old model.
                final ExplorerTreeState state = ExplorerTreeState.save(fTree);

                fTree.setModel(getRealModel());
                fTree.revalidate();
                fTree.repaint();

                state.restore();
            }
        });
    }

    public ExplorerTreeModel applyFilters(final ExplorerTreeModel argRawModel)
    {
        // With no filters the raw model is returned as is, with no wrapper and no cache.
        if(null == fFilters || fFilters.size() <= 0)
        {
            return argRawModel;
        }

        return new FilteredModel(argRawModel);
    }

    /**
     * Fetch the underlying model from the tree's current model.
     */
    public TreeModel getRealModel()
    {
        TreeModel model = fTree.getModel();
        // Loops so that a FilteredModel wrapped around another FilteredModel is also fully
        // unwrapped.
        while(model instanceof FilteredModel)
        {
            model = ((FilteredModel) model).unwrap();
        }

        return model;
    }

    /**
     * Caching decorator for filtered view.
     */
    private class FilteredModel extends ExplorerTreeModel
    {
        private final ExplorerTreeModel fRealModel;
        /**
         * Maps a parent node to the list of its real children that pass the filters.
         */
        private final Cache<Object,List<ExplorerTreeItem>> fCache;
        private final List<TreeModelListener> fListeners;

        public FilteredModel(final ExplorerTreeModel argRealModel)
        {
            fRealModel = argRealModel;
            fListeners = new Vector<TreeModelListener> ();

            // The loader runs only when a parent has no cached entry, so the filters are evaluated
            // once per parent until that entry is flushed.
            fCache = new Cache<Object,List<ExplorerTreeItem>>(new Cache.Loader<Object,List<ExplorerTreeItem>>()
            {
                public List<ExplorerTreeItem> load(final Object argParent) throws IOException
                {
                    final List<ExplorerTreeItem> filteredItems = new LinkedList<ExplorerTreeItem>();
                    // If the real children are A, B and C and a filter rejects B, the list is [A,
                    // C]. Then getChild(parent, 1) returns C, and getIndexOfChild gives 1 for C
                    // although C's real index is 2.
                    for(int i = 0; i < fRealModel.getChildCount(argParent); i++)
                    {
                        final ExplorerTreeItem item = fRealModel.getChild(argParent, i);
                        boolean matched = true;
                        for(final Predicate<ExplorerTreeItem> filter : fFilters)
                        {
                            if(!filter.accept(item))
                            {
                                matched = false;
                                break;
                            }
                        }

                        if(!matched)
                        {
                            continue;
                        }

                        filteredItems.add(item);
                    }

                    return filteredItems;
                }
            }, 16);

            // Every change in the real model passes through here, so stale filtered lists are
            // dropped before listeners of this model query it again.
            argRealModel.addTreeModelListener(new TreeModelListener()
            {
                public void treeNodesChanged(final TreeModelEvent argEvent)
                {
                    flush(argEvent);
                    fireTreeNodesChanged(argEvent);
                }

                // Real-model indices do not match the filtered indices, so the parent is reported
                // as structurally changed instead.
                public void treeNodesInserted(final TreeModelEvent argEvent)
                {
                    flush(argEvent);
                    fireTreeStructureChanged(new TreeModelEvent(argEvent.getSource(), argEvent.getTreePath()));
                }

                public void treeNodesRemoved(final TreeModelEvent argEvent)
                {
                    flush(argEvent);
                    fireTreeStructureChanged(new TreeModelEvent(argEvent.getSource(), argEvent.getTreePath()));
                }

                public void treeStructureChanged(final TreeModelEvent argEvent)
                {
                    flush(argEvent);
                    fireTreeStructureChanged(argEvent);
                }

                private void flush(final TreeModelEvent argEvent)
                {
                    // A missing path or path end flushes the whole cache. Otherwise only the
                    // node's own entry, meaning its list of children, is dropped. For example, an
                    // insert under folder F refreshes F's list alone.
                    if(null == argEvent.getTreePath() || null == argEvent.getTreePath().getLastPathComponent())
                    {
                        fCache.flush();
                    }
                    else
                    {
                        // Assumes every component of a path in the real model is an
                        // ExplorerTreeItem.
                        final ExplorerTreeItem node = (ExplorerTreeItem) argEvent.getTreePath().getLastPathComponent();
                        fCache.flush(node);
                    }
                }
            });
        }

        @Override
        public void setEventTrigger(final TreeModelEventTrigger argTrigger)
        {
            // The trigger is delegated so the real model produces the events, which then reach
            // this model through its listener.
            fRealModel.setEventTrigger(argTrigger);
        }

        protected void fireTreeNodesChanged(final TreeModelEvent argEvent)
        {
            for(final TreeModelListener listener : fListeners)
            {
                listener.treeNodesChanged(argEvent);
            }
        }

        protected void fireTreeNodesInserted(final TreeModelEvent argEvent)
        {
            for(final TreeModelListener listener : fListeners)
            {
                listener.treeNodesInserted(argEvent);
            }
        }

        protected void fireTreeNodesRemoved(final TreeModelEvent argEvent)
        {
            for(final TreeModelListener listener : fListeners)
            {
                listener.treeNodesRemoved(argEvent);
            }
        }

        protected void fireTreeStructureChanged(final TreeModelEvent argEvent)
        {
            for(final TreeModelListener listener : fListeners)
            {
                listener.treeStructureChanged(argEvent);
            }
        }

        /**
         * The root itself is never filtered. Only the children below it are.
         */
        public ExplorerTreeItem getRoot()
        {
            return fRealModel.getRoot();
        }

        public ExplorerTreeItem getChild(final Object argParent, final int argIndex)
        {
            return getChildren(argParent).get(argIndex);
        }

        public int getChildCount(final Object argParent)
        {
            return getChildren(argParent).size();
        }

        /**
         * A node counts as a leaf when it has no accepted children. A directory whose children are
         * all rejected therefore shows as a leaf.
         */
        public boolean isLeaf(final Object argNode)
        {
            return getChildren(argNode).size() == 0;
        }

        public void valueForPathChanged(final TreePath argPath, final Object argNewValue)
        {
            fRealModel.valueForPathChanged(argPath, argNewValue);
        }

        public int getIndexOfChild(final Object argParent, final Object argChild)
        {
            final ExplorerTreeItem node = (ExplorerTreeItem) argChild;
            final List<ExplorerTreeItem> children = getChildren(argParent);
            // List.indexOf returns -1 when the child was filtered out or is not under this parent.
            return children.indexOf(node);
        }

        public void addTreeModelListener(final TreeModelListener argListener)
        {
            fListeners.add(argListener);
        }

        public void removeTreeModelListener(final TreeModelListener argListener)
        {
            fListeners.remove(argListener);
        }

        public void setRoot(final ExplorerTreeItem argRoot)
        {
            // The change is only forwarded. The cache is flushed only if the real model fires an
            // event for it.
            fRealModel.setRoot(argRoot);
        }

        public boolean isEmpty()
        {
            return fRealModel.isEmpty();
        }

        public ExplorerTreeModel unwrap()
        {
            return fRealModel;
        }

        /**
         * The Cache loader is declared to throw IOException, but TreeModel methods cannot throw
         * checked exceptions, so any such failure is rethrown unchecked.
         */
        private List<ExplorerTreeItem> getChildren(final Object argParent)
        {
            try
            {
                return fCache.get(argParent);
            }
            catch(IOException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
