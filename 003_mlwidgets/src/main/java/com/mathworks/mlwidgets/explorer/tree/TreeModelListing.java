/*
 * Presents the children of one tree-model node as a document listing. Child locations and
 * documents are found by walking the node's children through the namespace's location and document
 * filters, and cached lazily in two insertion-ordered sets. They are handed out directly or
 * through receivers run via the event dispatch thread. A live listing registers an inner
 * tree-model listener that turns insert, change and remove events for this node's children into
 * cache patches and listener notifications, while a structure change triggers a full refresh;
 * close detaches that listener.
 */
package com.mathworks.mlwidgets.explorer.tree;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.DocumentListListener;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Implementation of {@link DocumentListing} backed by a TreeModel.
 */
final class TreeModelListing implements DocumentListing {
    private final TreeModelNamespace fNamespace;
    private final DocumentLocation fLocation;
    private final TreeModelListener fModelListener;
    private final List<DocumentListListener> fChangeListeners;
    /**
     * Null until first computed; refresh sets it back to null before rebuilding.
     */
    private Set<DocumentLocation> fChildren;
    /**
     * Null until first computed; also reset to null when a receiver stops a first scan early, so a
     * partial set is never kept.
     */
    private Set<Document> fDocuments;

    /**
     * Constructs a new instance.
     *
     * @param namespace Not null.
     * @param location Not null.
     * @param live true if the listing should remain live and update as the
     * contents of the model change.
     */
    TreeModelListing(final TreeModelNamespace namespace,
                     final DocumentLocation location,
                     final boolean live) {
        fNamespace = namespace;
        fLocation = location;
        fChangeListeners = new ArrayList<DocumentListListener>();
        fModelListener = new ModelListener();
        // A listing that is not live never hears model events, so its caches change only through
        // refresh.
        if (live) {
            fNamespace.getModel().addTreeModelListener(fModelListener);
        }
    }

    public DocumentLocation getLocation() {
        return fLocation;
    }

    public boolean hasChildren() {
        // The tree model is only read on the event dispatch thread, so calls from any other thread
        // fail fast.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("The model can only be accessed on the " +
                                            "event dispatch thread.");
        }
        // Once the children set is built, it answers directly without walking the model again.
        if (fChildren != null) {
            return !fChildren.isEmpty();
        }

        // Only a TreeModelLocation carries a tree path to walk, so any other location kind reports
        // no children.
        if (!(getLocation() instanceof TreeModelLocation)) {
            return false;
        }

        // Stops at the first child accepted by the location filter and caches nothing; for a node
        // whose third of ten children passes, only three children are tested.
        final TreePath parentPath = ((TreeModelLocation) getLocation()).getTreePath();
        final int max = fNamespace.getModel().getChildCount(parentPath.getLastPathComponent());
        for (int i = 0; i < max; i++) {
            final Object child = fNamespace.getModel().getChild(parentPath.getLastPathComponent(), i);
            final TreePath path = parentPath.pathByAddingChild(child);
            if (fNamespace.isDocumentLocation(path)) {
                return true;
            }
        }
        return false;
    }

    public List<DocumentLocation> getChildrenSynchronously() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("The model can only be accessed on the " +
                                            "event dispatch thread.");
        }
        // Built once and reused until refresh or a model event changes it. Unlike hasChildren, the
        // location is cast without a type check.
        if (fChildren == null) {
            fChildren = new LinkedHashSet<DocumentLocation>();
            final TreePath parentPath = ((TreeModelLocation) getLocation()).getTreePath();
            final int max = fNamespace.getModel().getChildCount(parentPath.getLastPathComponent());
            for (int i = 0; i < max; i++) {
                final Object child = fNamespace.getModel().getChild(parentPath.getLastPathComponent(), i);
                final TreePath path = parentPath.pathByAddingChild(child);
                if (fNamespace.isDocumentLocation(path)) {
                    fChildren.add(fNamespace.getLocationByPath(path));
                }
            }
        }

        // A copy is returned so callers cannot alter the cached set.
        return new ArrayList<DocumentLocation>(fChildren);
    }

    public void getChildrenAsynchronously(final AsyncReceiver<DocumentLocation> receiver) {
        // Feeds each child to the receiver until receive returns false; finished is called whether
        // or not delivery stopped early.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (DocumentLocation child : getChildrenSynchronously()) {
                    if (!receiver.receive(child)) {
                        break;
                    }
                }
                receiver.finished();
            }
        });
    }

    public void getDocumentsAsynchronously(final AsyncReceiver<Document> receiver) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // A complete cached set is replayed in its stored order.
                if (fDocuments != null) {
                    for (Document document : fDocuments) {
                        if (!receiver.receive(document)) {
                            break;
                        }
                    }
                } else {
                    // The cache is filled while documents are delivered; a path is a document when
                    // the document filter accepts it, independent of the location filter.
                    fDocuments = new LinkedHashSet<Document>();
                    final TreePath parentPath = ((TreeModelLocation) getLocation()).getTreePath();
                    final int max = fNamespace.getModel().getChildCount(parentPath.getLastPathComponent());
                    for (int i = 0; i < max; i++) {
                        final Object child = fNamespace.getModel().getChild(parentPath.getLastPathComponent(), i);
                        final TreePath path = parentPath.pathByAddingChild(child);
                        if (fNamespace.isDocument(path)) {
                            final TreeModelDocument document = new TreeModelDocument(fNamespace, path);
                            fDocuments.add(document);
                            if (!receiver.receive(document)) {
                                // An early stop leaves the scan unfinished, so the partial set is
                                // dropped and the next call scans again.
                                fDocuments = null;
                                break;
                            }
                        }
                    }
                }
                // Reached on both the cached and the scanning path, including after an early stop.
                receiver.finished();
            }
        });
    }

    public void addChangeListener(final DocumentListListener listener) {
        // Listener registration is synchronized on the list itself, so it may happen from any
        // thread.
        synchronized (fChangeListeners) {
            fChangeListeners.add(listener);
        }
    }

    public void removeChangeListener(final DocumentListListener listener) {
        synchronized (fChangeListeners) {
            fChangeListeners.remove(listener);
        }
    }

    /**
     * Notification loops iterate over this snapshot, so a listener that adds or removes listeners
     * while being notified does not disturb the loop.
     */
    private List<DocumentListListener> getChangeListeners() {
        final List<DocumentListListener> listeners;
        synchronized (fChangeListeners) {
            listeners = new ArrayList<DocumentListListener>(fChangeListeners);
        }
        return listeners;
    }

    /**
     * For each cache that was already built, listeners first get every old entry as removed, then
     * the cache is rebuilt and they get every new entry as added. A cache that was never built
     * stays null and produces no notifications.
     */
    public void refresh() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final List<DocumentLocation> noLocations = Collections.emptyList();
                final List<Document> noDocuments = Collections.emptyList();

                if (fDocuments != null) {
                    final List<Document> oldDocuments = new ArrayList<Document>(fDocuments);
                    fDocuments = null;
                    for (DocumentListListener listener : getChangeListeners()) {
                        // Across all calls in this class the three list arguments mean added,
                        // removed and changed, in that order.
                        listener.documentsChanged(noDocuments, oldDocuments, noDocuments);
                    }
                    
                    // A receiver that accepts every document makes the rebuild scan all children,
                    // so fDocuments is not discarded. The loop below reads that rebuilt set.
                    getDocumentsAsynchronously(new AsyncReceiver<Document>() {
                        @Override
                        public boolean receive(final Document document) {
                            return true;
                        }
                    });
                    
                    for (DocumentListListener listener : getChangeListeners()) {
                        listener.documentsChanged(new ArrayList<Document>(fDocuments),
                                                  noDocuments, noDocuments);
                    }
                }
                
                if (fChildren != null) {
                    final List<DocumentLocation> oldChildren = new ArrayList<DocumentLocation>(fChildren);
                    fChildren = null;
                    for (DocumentListListener listener : getChangeListeners()) {
                        listener.structureChanged(noLocations, oldChildren, noLocations);
                    }
                    
                    final List<DocumentLocation> newChildren = getChildrenSynchronously();
                    for (DocumentListListener listener : getChangeListeners()) {
                        listener.structureChanged(newChildren, noLocations, noLocations);
                    }
                }
            }
        });
    }

    /**
     * Removes the model listener; this also runs for listings that were never live.
     */
    public void close() {
        fNamespace.getModel().removeTreeModelListener(fModelListener);
    }

    /**
     * Returns null for locations that are not TreeModelLocations; translateEvent then ignores
     * every model event.
     */
    public TreePath getPath() {
        return (fLocation instanceof TreeModelLocation)
            ? ((TreeModelLocation) fLocation).getTreePath()
            : null;
    }
    
    /**
     * Keeps the order and membership of items, swapping in the equal element from newValues where
     * one exists. For example, items {A, B, C} with newValues [B2], where B2 equals B, gives {A,
     * B2, C}. Values absent from items are not added. Because TreeModelLocation equality uses only
     * the tree path, this replaces a location with a freshly built one carrying the current name
     * and icon.
     */
    private static <T> LinkedHashSet<T> replaceAffected(final Set<T> items,
                                                        final List<T> newValues) {
        final LinkedHashSet<T> result = new LinkedHashSet<T>();
        for (final T item : items) {
            final int newIndex = newValues.indexOf(item);
            if (newIndex == -1) {
                result.add(item);
            } else {
                result.add(newValues.get(newIndex));
            }
        }
        return result;
    }

    /**
     * Maps each tree-model event to an EventAdapter that says how the caches are patched and which
     * argument slot listeners receive the affected entries in.
     */
    private class ModelListener implements TreeModelListener {
        public void treeNodesChanged(final TreeModelEvent e) {
            translateEvent(e, new EventAdapter() {
                public void applyChanges(List<DocumentLocation> children, List<Document> documents) {
                    // Only caches that have been built are patched; unbuilt ones stay null and are
                    // computed fresh on first request.
                    if (fChildren != null) {
                        fChildren = replaceAffected(fChildren, children);
                    }
                    if (fDocuments != null) {
                        fDocuments = replaceAffected(fDocuments, documents);
                    }
                }

                // Changed nodes go in the third argument slot.
                public void sendLists(DocumentListListener listener, List<DocumentLocation> noChildren, List<DocumentLocation> children) {
                    listener.structureChanged(noChildren, noChildren, children);
                }

                public void sendDocuments(DocumentListListener listener, List<Document> noDocuments, List<Document> documents) {
                    listener.documentsChanged(noDocuments, noDocuments, documents);
                }
            });
        }

        public void treeNodesInserted(final TreeModelEvent e) {
            translateEvent(e, new EventAdapter() {
                public void applyChanges(List<DocumentLocation> children, List<Document> documents) {
                    if (fChildren != null) {
                        // Added entries go to the end of each set rather than to the model's child
                        // index; entries already present are ignored.
                        fChildren.addAll(children);
                    }
                    if (fDocuments != null) {
                        fDocuments.addAll(documents);
                    }
                }

                // Inserted nodes go in the first argument slot.
                public void sendLists(DocumentListListener listener, List<DocumentLocation> noChildren, List<DocumentLocation> children) {
                    listener.structureChanged(children, noChildren, noChildren);
                }

                public void sendDocuments(DocumentListListener listener, List<Document> noDocuments, List<Document> documents) {
                    listener.documentsChanged(documents, noDocuments, noDocuments);
                }
            });
        }

        public void treeNodesRemoved(final TreeModelEvent e) {
            translateEvent(e, new EventAdapter() {
                public void applyChanges(List<DocumentLocation> children, List<Document> documents) {
                    if (fChildren != null) {
                        // Entries are removed by equality with locations and documents rebuilt
                        // from the event's child paths.
                        fChildren.removeAll(children);
                    }
                    if (fDocuments != null) {
                        fDocuments.removeAll(documents);
                    }
                }

                // Removed nodes go in the second argument slot.
                public void sendLists(DocumentListListener listener, List<DocumentLocation> noChildren, List<DocumentLocation> children) {
                    listener.structureChanged(noChildren, children, noChildren);
                }

                public void sendDocuments(DocumentListListener listener, List<Document> noDocuments, List<Document> documents) {
                    listener.documentsChanged(noDocuments, documents, noDocuments);
                }
            });
        }

        /**
         * A structure change may affect any descendant, so the listing is rebuilt and re-announced
         * as a whole.
         */
        public void treeStructureChanged(final TreeModelEvent e) {
            refresh();
        }
        
        /**
         * Builds lists of the event's affected children for this node only. The event's parent
         * path must equal this listing's path, and the event must list its children. Each child is
         * tested against both filters, so one node can appear as a location and as a document.
         */
        private void translateEvent(final TreeModelEvent event, final EventAdapter adapter) {
            final List<DocumentLocation> newChildren = new ArrayList<DocumentLocation>();
            final List<DocumentLocation> noChildren = Collections.emptyList();
            final List<Document> newDocuments = new ArrayList<Document>();
            final List<Document> noDocuments = Collections.emptyList();

            final TreePath myPath = getPath();
            if (myPath != null && event.getTreePath().equals(myPath) && event.getChildren() != null) {
                for (Object child : event.getChildren()) {
                    final TreePath path = event.getTreePath().pathByAddingChild(child);
                    if (fNamespace.isDocumentLocation(path)) {
                        newChildren.add(fNamespace.getLocationByPath(path));
                    }
                    if (fNamespace.isDocument(path)) {
                        newDocuments.add(new TreeModelDocument(fNamespace, path));
                    }
                }
            }
            
            // Events with no matching children neither patch the caches nor notify anyone.
            if (!newChildren.isEmpty() || !newDocuments.isEmpty()) {
                adapter.applyChanges(newChildren, newDocuments);
            }

            // Listeners are notified after the caches are patched, so a listener that queries the
            // listing sees the updated state.
            for (DocumentListListener listener : getChangeListeners()) {
                if (!newChildren.isEmpty()) {
                    adapter.sendLists(listener, noChildren, newChildren);
                }
                if (!newDocuments.isEmpty()) {
                    adapter.sendDocuments(listener, noDocuments, newDocuments);
                }
            }
        }
    }

    /**
     * Supplies the per-event-kind behavior that translateEvent needs: patching the caches, and
     * placing the affected locations and documents in the right argument slot.
     */
    private static interface EventAdapter {
        void applyChanges(List<DocumentLocation> children, List<Document> documents);
        void sendLists(DocumentListListener listener, List<DocumentLocation> noLocations, List<DocumentLocation> affectedLocations);
        void sendDocuments(DocumentListListener listener, List<Document> noDocuments, List<Document> affectedDocuments);
    }
}
