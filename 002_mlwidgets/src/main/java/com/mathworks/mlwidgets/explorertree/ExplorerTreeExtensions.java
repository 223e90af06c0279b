/*
 * Records explorer tree extensions twice: in a private local scope, and in a global scope shared
 * with other instances, so the global scope holds what all of them added. Instances form a tree
 * through addChild. disposeSubtree detaches a node from its parent, then subtracts the local scope
 * of each visited node in that subtree from the global one, taking back only what those nodes
 * added. createFileMapper can also keep a mapper in step with a Glazed Lists EventList, applying
 * later changes on the event dispatch thread.
 */
package com.mathworks.mlwidgets.explorertree;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.mlwidgets.explorertree.transfer.ExplorerTreeTransferHandler;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.Wrapper;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.Visitor;
import com.mathworks.mlwidgets.explorer.model.actions.DynamicMenuContributor;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class ExplorerTreeExtensions {
    private final ExplorerTreeExtensionScope fLocalScope;
    private final ExplorerTreeExtensionScope fGlobalScope;
    /**
     * addChild and removeChild also lock this Vector, so the child list and the child's fParent
     * change together.
     */
    private final List<ExplorerTreeExtensions> fChildren;
    private ExplorerTreeExtensions fParent;

    public ExplorerTreeExtensions(ExplorerTreeExtensionScope globalScope) {
        fGlobalScope = globalScope;
        fLocalScope = new ExplorerTreeExtensionScope();
        fChildren = new Vector<>();
    }

    /**
     * A Tree view rooted at this instance. It reads children and parents live instead of copying
     * them, so it reflects later addChild and removeChild calls.
     */
    public Tree<ExplorerTreeExtensions> toSubtree() {
        return new Tree<ExplorerTreeExtensions>() {
            public ExplorerTreeExtensions getRoot() {
                return ExplorerTreeExtensions.this;
            }

            public int getChildCount(ExplorerTreeExtensions object) {
                return object.fChildren.size();
            }

            public ExplorerTreeExtensions getChild(ExplorerTreeExtensions object, int index) {
                return object.fChildren.get(index);
            }

            public ExplorerTreeExtensions getParent(ExplorerTreeExtensions object) {
                return object.getParent();
            }
        };
    }

    ExplorerTreeExtensions getParent() {
        return fParent;
    }

    /**
     * The child's parent is overwritten, but the child is not removed from any earlier parent's
     * list.
     */
    public void addChild(ExplorerTreeExtensions child) {
        synchronized (fChildren) {
            fChildren.add(child);
            child.fParent = this;
        }
    }

    /**
     * Detaching comes first so the parent stops listing this node; this node's own children stay
     * attached to it. The visitor then disposes each node that TreeUtils.visit reaches in this
     * subtree.
     */
    public void disposeSubtree() {
        if (fParent != null) {
            fParent.removeChild(this);
        }
        TreeUtils.visit(toSubtree(), new Visitor<ExplorerTreeExtensions>() {
            public void visit(ExplorerTreeExtensions extensions) {
                extensions.dispose();
            }
        });
    }

    /**
     * Only the global scope changes; the local scope keeps its contents.
     */
    private void dispose() {
        fGlobalScope.removeAll(fLocalScope);
    }

    private void removeChild(ExplorerTreeExtensions child) {
        synchronized (fChildren) {
            fChildren.remove(child);
            child.fParent = null;
        }
    }

    /**
     * The local scope is updated first. The local copy is what dispose later subtracts from the
     * global scope, so entries put into the global scope some other way are not touched by
     * disposal. Every add and remove below follows the same pattern.
     */
    public void addDescendantMouseListener(ExplorerTreeItem item,
                                           MouseListener listener) {
        fLocalScope.addDescendantMouseListener(item, listener);
        fGlobalScope.addDescendantMouseListener(item, listener);
    }

    /**
     * <code>addItemMouseListener</code> will listen to the mouse events that occur on a specific
     * <code>ExplorerTreeItem</code>.
     *
     * @param item     <code>ExplorerTreeItem</code>
     * @param listener <code>MouseListener</code>
     */
    public void addItemMouseListener(ExplorerTreeItem item,
                                     MouseListener listener) {
        fLocalScope.addItemMouseListener(item, listener);
        fGlobalScope.addItemMouseListener(item, listener);
    }

    /**
     * <code>removeItemMouseListener</code> removes a <code>MouseListener</code> from a specific
     * <code>ExplorerTreeItem</code>. This listener will no longer receive mouse events for the given
     * <code>ExplorerTreeItem</code>.
     *
     * @param item     <code>ExplorerTreeItem</code>
     * @param listener <code>MouseListener</code>
     */
    public void removeItemMouseListener(ExplorerTreeItem item,
                                        MouseListener listener) {
        fLocalScope.removeItemMouseListener(item, listener);
        fGlobalScope.removeItemMouseListener(item, listener);
    }

    /**
     * <code>removeDescendantMouseListener</code> removes a <code>MouseListener</code> from a specific
     * <code>ExplorerTreeItem</code>. This listener will no longer receive mouse events for the given
     * <code>ExplorerTreeItem</code>, nor any for of its descendants.
     *
     * @param item     <code>ExplorerTreeItem</code>
     * @param listener <code>MouseListener</code>
     */
    public void removeDescendantMouseListener(ExplorerTreeItem item,
                                              MouseListener listener) {
        fLocalScope.removeDescendantMouseListener(item, listener);
        fGlobalScope.removeDescendantMouseListener(item, listener);
    }

    public void addDescendantKeyListener(ExplorerTreeItem item,
                                         KeyListener listener) {
        fLocalScope.addDescendantKeyListener(item, listener);
        fGlobalScope.addDescendantKeyListener(item, listener);
    }

    public void addItemKeyListener(ExplorerTreeItem item,
                                   KeyListener listener) {
        fLocalScope.addItemKeyListener(item, listener);
        fGlobalScope.addItemKeyListener(item, listener);
    }

    public void removeDescendantKeyListener(ExplorerTreeItem item,
                                            KeyListener listener) {
        fLocalScope.removeDescendantKeyListener(item, listener);
        fGlobalScope.removeDescendantKeyListener(item, listener);
    }

    public void removeItemKeyListener(ExplorerTreeItem item,
                                      KeyListener listener) {
        fLocalScope.removeItemKeyListener(item, listener);
        fGlobalScope.removeItemKeyListener(item, listener);
    }

    public void addFileDetailProvider(FileDetailProvider provider) {
        fLocalScope.addFileDetailProvider(provider);
        fGlobalScope.addFileDetailProvider(provider);
    }

    public void removeFileDetailProvider(FileDetailProvider provider) {
        fLocalScope.removeFileDetailProvider(provider);
        fGlobalScope.removeFileDetailProvider(provider);
    }

    /**
     * Each scope calls its own provider. The global scope's provider is told about the expander;
     * the local scope, created in the constructor, keeps the default no-op provider unless one is
     * set on it.
     */
    public void addAutoExpander(AutoExpander expander) {
        fLocalScope.addAutoExpander(expander);
        fGlobalScope.addAutoExpander(expander);
    }

    public void removeAutoExpander(AutoExpander expander) {
        fLocalScope.removeAutoExpander(expander);
        fGlobalScope.removeAutoExpander(expander);
    }

    public void addExpansionBlocker(ExpansionBlocker blocker) {
        fLocalScope.addExpansionBlocker(blocker);
        fGlobalScope.addExpansionBlocker(blocker);
    }

    public void removeExpansionBlocker(ExpansionBlocker blocker) {
        fLocalScope.removeExpansionBlocker(blocker);
        fGlobalScope.removeExpansionBlocker(blocker);
    }

    public void addContextMenuContributor(DynamicMenuContributor<ExplorerTreeItem> contributor) {
        fLocalScope.addContextMenuContributor(contributor);
        fGlobalScope.addContextMenuContributor(contributor);
    }

    public void removeContextMenuContributor(DynamicMenuContributor<ExplorerTreeItem> contributor) {
        fLocalScope.removeContextMenuContributor(contributor);
        fGlobalScope.removeContextMenuContributor(contributor);
    }

    public void addItemEffect(ExplorerTreeItemEffect effect) {
        fLocalScope.addItemEffect(effect);
        fGlobalScope.addItemEffect(effect);
    }

    public void removeItemEffect(ExplorerTreeItemEffect effect) {
        fLocalScope.removeItemEffect(effect);
        fGlobalScope.removeItemEffect(effect);
    }

    public void addTransferHandler(ExplorerTreeTransferHandler handler) {
        fLocalScope.addTransferHandler(handler);
        fGlobalScope.addTransferHandler(handler);
    }

    public void removeTransferHandler(ExplorerTreeTransferHandler handler) {
        fLocalScope.removeTransferHandler(handler);
        fGlobalScope.removeTransferHandler(handler);
    }

    public void addDaemon(ExplorerTreeDaemon daemon) {
        fLocalScope.addDaemon(daemon);
        fGlobalScope.addDaemon(daemon);
    }

    public void removeDaemon(ExplorerTreeDaemon daemon) {
        fLocalScope.removeDaemon(daemon);
        fGlobalScope.removeDaemon(daemon);
    }

    /**
     * The mapper is built over both scopes and registered in both. Disposing this instance's
     * subtree therefore also removes it from the global scope and unregisters it there.
     */
    public <T> ExplorerTreeFileMapper<T> createFileMapper(Wrapper<T, ExplorerTreeItem> itemGetter) {
        final ExplorerTreeFileMapper<T> result = new ExplorerTreeFileMapper<>(fLocalScope, fGlobalScope, itemGetter);
        fLocalScope.addFileMapper(result);
        fGlobalScope.addFileMapper(result);
        return result;
    }

    /**
     * Creates a file mapper that stays in sync with the given list: inserted, updated and deleted
     * elements are added to, refreshed in and removed from the mapper on the event dispatch thread.
     */
    public <T> ExplorerTreeFileMapper<T> createFileMapper(final EventList<T> argList,
                                                          Wrapper<T, ExplorerTreeItem> argItemGetter,
                                                          final Converter<T, File> argFileConverter) {
        // The initial fill runs on the calling thread, converting each element to its file. Only
        // changes that arrive later go through the event dispatch thread.
        final ExplorerTreeFileMapper<T> result = createFileMapper(argItemGetter);
        for (T object : argList) {
            result.add(argFileConverter.convert(object), object);
        }
        ListEventListener<T> listEventListener = new ListEventListener<T>() {
            // A copy of the list as it was after the last event, kept in step with the changes of
            // the current event. A DELETE index refers to this state, because the deleted element
            // is no longer in argList.
            private ArrayList<T> iSnapshot = new ArrayList<>(argList);

            // Hands the work to MJUtilities.runOnEventDispatchThread. Both the file conversion and
            // the mapper update then run on the event dispatch thread, not on the thread that
            // changed the list.
            private void add(final T argObject) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        result.add(argFileConverter.convert(argObject), argObject);
                    }
                });
            }

            private void remove(final T argObject) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        result.remove(argFileConverter.convert(argObject), argObject);
                    }
                });
            }

            private void refresh(final T argObject) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        result.refresh(argFileConverter.convert(argObject), argObject);
                    }
                });
            }

            // Walks the changes of one event in order. UPDATE and INSERT read the new element from
            // argList at the reported index. DELETE cannot, so it takes the element from the
            // snapshot instead. Example: argList is [a, b, c] and b is deleted. The DELETE at
            // index 1 removes b from the snapshot, leaving [a, c], and removes b from the mapper.
            // INSERT also inserts into the snapshot so later DELETE indices in the same event
            // still line up. UPDATE leaves the snapshot alone because positions do not move.
            public void listChanged(ListEvent<T> argEvent) {
                while (argEvent.next()) {
                    int index = argEvent.getIndex();
                    switch (argEvent.getType()) {
                        case ListEvent.UPDATE:
                            refresh(argList.get(index));
                            break;
                        case ListEvent.INSERT:
                            add(argList.get(index));
                            iSnapshot.add(index, argList.get(index));
                            break;
                        case ListEvent.DELETE:
                            // deleted elements are no longer in the list, so take them from the snapshot
                            remove(iSnapshot.remove(index));
                            break;
                    }
                }
                // Resyncs with the list once the event is done, which also picks up elements that
                // UPDATE replaced in place.
                iSnapshot = new ArrayList<>(argList);
            }
        };
        // Subscribes only after the snapshot and the initial fill exist. The destructor registered
        // below unsubscribes the same listener from argList.
        argList.addListEventListener(listEventListener);
        final ListEventListener<T> listener = listEventListener;
        result.addDestructor(new Runnable() {
            public void run() {
                argList.removeListEventListener(listener);
            }
        });
        return result;
    }

    /**
     * Both scopes drop the mapper before destroy is called on it. A mapper from the list-based
     * createFileMapper carries a destructor that unsubscribes its list listener.
     */
    public void removeFileMapper(ExplorerTreeFileMapper mapper) {
        fLocalScope.removeFileMapper(mapper);
        fGlobalScope.removeFileMapper(mapper);
        mapper.destroy();
    }

    public void addActionProvider(ExplorerTreeActionProvider provider) {
        fLocalScope.addActionProvider(provider);
        fGlobalScope.addActionProvider(provider);
    }

    /**
     * Counterpart of addActionProvider: removes the given provider from the local scope and then
     * the global scope.
     */
    public void removeItemOpener(ExplorerTreeActionProvider action) {
        fLocalScope.removeActionProvider(action);
        fGlobalScope.removeActionProvider(action);
    }
}
