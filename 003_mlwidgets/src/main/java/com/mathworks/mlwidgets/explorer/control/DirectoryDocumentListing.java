/*
 * Keeps a cached, listener-notifying view of one directory's documents and child directories,
 * built on a DirectoryListing that does the actual disk reads. Children and documents are filled
 * lazily on first request, either on the caller's thread or on a new thread that streams them to
 * an AsyncReceiver. Document listing runs as a transaction whose receiver fills the cache while
 * forwarding; a newer transaction, a refresh with document changes, or close supersedes it by
 * replacing fDocumentTransactionReceiver. refresh reads a fresh DirectoryListing, diffs it against
 * the caches and fires documentsChanged and structureChanged. Icons of cached documents load in
 * the background through a RequestAggregator, each load swapping in an updated copy and firing a
 * change. fContentLock guards the listing, children and documents.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.DocumentListListener;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestAggregator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * A list of the Documents and child directories of one directory, which are
 * obtained synchronously or asynchronously and refreshed on file system changes.
 */
final class DirectoryDocumentListing implements DocumentListing {
    /**
     * Listeners are dispatched from copies made by getChangeListeners, so one can be added or
     * removed while events are being fired.
     */
    private final List< DocumentListListener > fChangeListeners;
    /**
     * Replaced wholesale by refresh with a newly read listing, so callers of getData may hold a
     * listing that is no longer current.
     */
    private DirectoryListing fListing;
    /**
     * Turns file creations, moves, deletions and changes whose parent is this directory into calls
     * to refresh.
     */
    private final FileSystemListener fFileSystemListener;
    
    /** Guards the listing, the children and the documents. */
    private final Object fContentLock;
    /**
     * Held only while copying the listener list in getChangeListeners.
     */
    private final Object fListenerLock;
    
    private final DirectoryLocation fLocation;
    
    /**
     * Null until children are first requested or a refresh finds directory changes; null is
     * treated as no directories when diffing.
     */
    private List< DocumentLocation > fChildren;
    /**
     * Each document maps to itself, so a lookup with an equal Document returns the cached instance
     * and put replaces it. Null means no cache, and the next document request lists the directory
     * again.
     */
    private Map< Document, Document > fDocuments;
    /**
     * Queues icon-loading requests; close cancels the ones still pending.
     */
    private final RequestAggregator< AsyncDocumentAttributeRequest > fAsyncAttributeRequestor;

    /** The receiver of the document listing currently underway, or null. */
    private AsyncReceiver< Document > fDocumentTransactionReceiver;

    /**
     * Volatile because refresh reads it without holding fContentLock, and close sets it without
     * any lock.
     */
    private volatile boolean fClosed;

    /**
     * When registerForRefreshing is false, neither the RefreshDaemon nor file system notifications
     * are hooked up, so the listing only changes on explicit refresh calls.
     */
    DirectoryDocumentListing( final DirectoryLocation loc,
                              boolean registerForRefreshing ) {
        fLocation = loc;
        fChangeListeners = new ArrayList< DocumentListListener >();
        // Nothing is read from disk here; DirectoryListing loads on its first listing call.
        fListing = new DirectoryListing( fLocation );
        fContentLock = new Object();
        fListenerLock = new Object();
        fAsyncAttributeRequestor = new RequestAggregator< AsyncDocumentAttributeRequest >(
                null, 10, true );

        fFileSystemListener = new FileSystemListener() {
            public void fileCreated( File file ) {
                fileChanged( file );
            }

            // Both ends are checked, so a move into or out of this directory refreshes it.
            public void fileMoved( File from, File to ) {
                fileChanged( from );
                fileChanged( to );
            }

            public void fileDeleted( File file ) {
                fileChanged( file );
            }

            public void fileChanged( File file ) {

                // Files with no parent, and the root location whose directory is null, never
                // trigger a refresh.
                if ( file.getParentFile() == null ||
                     fLocation.getDirectory() == null ) {
                    return;
                }

                // Only direct children count; a change inside a subdirectory does not refresh this
                // listing.
                if ( file.getParentFile().equals( fLocation.getDirectory() ) ) {
                    refresh();
                }
            }
        };

        if ( registerForRefreshing ) {
            RefreshDaemon.register( this );
            FileSystemUtils.getFileSystemNotifier().addFileSystemListener( fFileSystemListener );
        }
    }

    /**
     * Returns the location this listing was built for; unlike fListing and the caches it never
     * changes after construction.
     */
    public DirectoryLocation getLocation() {
        return fLocation;
    }

    DirectoryListing getData() {
        synchronized ( fContentLock ) {
            return fListing;
        }
    }

    /**
     * DirectoryListing.hasChildren stops at the first directory it sees, which can leave that
     * listing only partly loaded.
     */
    public boolean hasChildren() {
        synchronized ( fContentLock ) {
            return fListing.hasChildren();
        }
    }

    /**
     * On the first call the children are listed and replaceChildren fires structureChanged with
     * every child as added; later calls return a copy of the cache.
     */
    public List< DocumentLocation > getChildrenSynchronously() {
        synchronized ( fContentLock ) {
            if ( fChildren == null ) {
                replaceChildren( fListing.getChildren() );
            }

            return new ArrayList< DocumentLocation >( fChildren );
        }
    }

    /**
     * Each call starts a new thread that holds fContentLock for the whole traversal, so the
     * receiver's callbacks run under the lock and block refreshes until done.
     */
    public void getChildrenAsynchronously( final AsyncReceiver< DocumentLocation > argOutput ) {
        final Thread thread = new Thread( new Runnable() {
            public void run() {
                synchronized ( fContentLock ) {
                    try {
                        // A receiver returning false stops delivery, but finished is still called
                        // in the finally block, also after an exception.
                        if ( fChildren != null ) {
                            for ( DocumentLocation child :
                                    fChildren ) {
                                if ( !argOutput.receive( child ) ) {
                                    break;
                                }
                            }
                        }
                        else {
                            // Filling the cache here fires a structureChanged event to listeners
                            // before the receiver sees any child.
                            replaceChildren( fListing.getChildren() );

                            for ( DocumentLocation child :
                                    fChildren ) {
                                if ( !argOutput.receive( child ) ) {
                                    break;
                                }
                            }
                        }
                    }
                    catch ( Exception ex ) {
                        Log.logException( ex );
                    }
                    finally {
                        argOutput.finished();
                    }
                }
            }
        } );
        // Name given to the worker thread so it can be identified in thread dumps.
        thread.setName( "CDB File Listing Thread" );
        thread.start();
    }

    /**
     * Obtains the Documents immediately contained in the directory represented
     * by this listing, and returns them asynchronously. If the documents are
     * cached, the cache is sent; otherwise the directory is listed and the
     * icons of the listed Documents are then requested through the
     * RequestAggregator, which loads them with the IconLoader.
     *
     * @param argOutput receives the Documents
     */
    public void getDocumentsAsynchronously( final AsyncReceiver< Document > argOutput ) {
        // Runs on a new unnamed thread that holds fContentLock throughout, so cached documents and
        // listed documents reach the receiver under that lock.
        new Thread( new Runnable() {
            public void run() {
                synchronized ( fContentLock ) {
                    boolean cacheWasSent = false;
                    try {
                        if ( fDocuments != null ) {
                            cacheWasSent = true;
                            for ( Document doc : fDocuments.values() ) {
                                if ( !argOutput.receive( doc ) ) {
                                    break;
                                }
                            }
                        }
                        else {
                            // The transaction receiver caches and announces each document before
                            // forwarding it to argOutput, and forwards finished when
                            // DirectoryListing.list ends.
                            final AsyncReceiver< Document > asynchReceiver =
                                    startTransactionToReplaceDocuments( argOutput );
                            fListing.getDocuments( asynchReceiver );
                            // Runs after the listing has finished; if the receiver stopped early
                            // the transaction dropped the cache, fDocuments is null, and no icons
                            // are requested.
                            requestIcons();
                        }
                    }
                    catch ( Exception ex ) {
                        Log.logException( ex );
                    }
                    finally {
                        // In the listing branch argOutput.finished is reached through the
                        // transaction receiver, so it is called here only for the cached path.
                        if ( cacheWasSent ) {
                            argOutput.finished();
                        }
                    }
                }
            }
        } ).start();

    }

    /**
     * Synchronizes on this, not on fListenerLock.
     */
    public synchronized void addChangeListener( DocumentListListener listener ) {
        fChangeListeners.add( listener );
    }

    public synchronized void removeChangeListener( DocumentListListener listener ) {
        fChangeListeners.remove( listener );
    }

    /**
     * Stops pending requests and refreshing.
     */
    public void close() {
        // Set first so that refresh and any queued icon request see the listing as closed.
        fClosed = true;
        fAsyncAttributeRequestor.cancelPendingRequests();
        // A transaction still running sees it is no longer current, so its receive returns false
        // and the listing stops.
        fDocumentTransactionReceiver = null;

        // Unregistration is done even when the constructor did not register.
        RefreshDaemon.unregister( this );
        FileSystemUtils.getFileSystemNotifier().removeFileSystemListener( fFileSystemListener );
    }

    public void refresh() {
        // A listing that never completed a full load, for example one stopped early by a receiver,
        // is not refreshed, since its caches would not be complete enough to diff against.
        if ( fClosed || !fListing.isFullyLoaded() ) {
            return;
        }

        synchronized ( fContentLock ) {
            /* All cached computation is invalidated */
            final DirectoryListing newListing = new DirectoryListing( fLocation );
            final Map< Document, Document > newDocs = new LinkedHashMap< Document, Document >();
            final List< DocumentLocation > newChildren = newListing.getChildren();
            final List< Document > allDocuments = newListing.getDocuments();

            for ( Document doc : allDocuments ) {
                newDocs.put( doc, doc );
            }

            fListing = newListing;

            // Checked again because close may have run while the directory was being read.
            if ( !fClosed ) {
                final List< Document > addedDocuments = new ArrayList< Document >();
                final List< Document > removedDocuments = new ArrayList< Document >();
                final List< Document > changedDocuments = new ArrayList< Document >();
                final List< DocumentLocation > addedChildren = new ArrayList< DocumentLocation >();
                final List< DocumentLocation > removedChildren = new ArrayList< DocumentLocation >();

                // With no document cache, every new document counts as added.
                getDocumentChanges(
                        fDocuments == null ? null : fDocuments.values(),
                        newDocs.values(),
                        addedDocuments,
                        removedDocuments,
                        changedDocuments );

                // With no children cache, every new child directory counts as added.
                getStructureChanges(
                        fChildren,
                        newChildren,
                        addedChildren,
                        removedChildren );

                final boolean noDocumentChanges =
                        addedDocuments.isEmpty() &&
                        removedDocuments.isEmpty() &&
                        changedDocuments.isEmpty();

                final boolean noStructureChanges =
                        addedChildren.isEmpty() &&
                        removedChildren.isEmpty();

                // Example: old a.m (size 10), new a.m (size 12) and b.m give changed [a.m] and
                // added [b.m], so the cache is replaced and listeners get one event. Without
                // document changes the old instances, with any icons they loaded, stay cached.
                if ( !noDocumentChanges ) {
                    // Supersedes any document transaction still underway, since its partial
                    // results would otherwise overwrite the new cache.
                    fDocumentTransactionReceiver = null;
                    fDocuments = newDocs;

                    /* Go get newer icons. */
                    requestIcons();

                    //fire the document changes.
                    for ( DocumentListListener listener : getChangeListeners() ) {
                        listener.documentsChanged( addedDocuments,
                                                   removedDocuments,
                                                   changedDocuments );
                    }
                }

                //only fire a structure change if the *directories* have changed.
                if ( !noStructureChanges ) {
                    // Children are replaced only when directories were added or removed; there is
                    // no changed-directory case, so the third list is empty.
                    fChildren = newChildren;

                    for ( DocumentListListener listener : getChangeListeners() ) {
                        listener.structureChanged( addedChildren,
                                                   removedChildren,
                                                   new ArrayList< DocumentLocation >( 0 ) );
                    }
                }
            }
        }
    }

    /**
     * The cache receives a copy of newChildren, and the diff against the previous cache (null
     * before the first fill) is fired to listeners.
     */
    private void replaceChildren( final List< DocumentLocation > newChildren ) {
        synchronized ( fContentLock ) {
            List< DocumentLocation > oldChildren = null;
            if ( fChildren != null ) {
                oldChildren = new ArrayList< DocumentLocation >( fChildren );
            }

            fChildren = new ArrayList< DocumentLocation >( newChildren );

            fireStructureChanges(
                    oldChildren,
                    fChildren );
        }
    }

    /**
     * The changed list is never filled, so events fire only when directories were added or
     * removed; filling from null with an empty directory fires nothing.
     */
    private void fireStructureChanges(
            final List< DocumentLocation > oldChildren,
            final List< DocumentLocation > newChildren ) {
        final List< DocumentLocation > addedDirectories =
                new ArrayList< DocumentLocation >();
        final List< DocumentLocation > removedDirectories =
                new ArrayList< DocumentLocation >();
        final List< DocumentLocation > changedDirectories =
                new ArrayList< DocumentLocation >();

        getStructureChanges(
                oldChildren,
                newChildren,
                addedDirectories,
                removedDirectories );

        if ( !addedDirectories.isEmpty() ||
             !removedDirectories.isEmpty() ||
             !changedDirectories.isEmpty() ) {
            for ( DocumentListListener listener : getChangeListeners() ) {
                listener.structureChanged(
                        addedDirectories,
                        removedDirectories,
                        changedDirectories );
            }
        }
    }

    /**
     * Compares as sets, so order is lost and duplicates collapse; null lists count as empty.
     * Example: old [A, B], new [B, C] gives removed [A] and added [C], with equality from
     * DirectoryLocation.equals on files.
     */
    private static void getStructureChanges( List< DocumentLocation > oldChildren,
                                             List< DocumentLocation > newChildren,
                                             final List< DocumentLocation > addedChildren,
                                             final List< DocumentLocation > removedChildren ) {
        if ( oldChildren == null ) {
            oldChildren = new ArrayList< DocumentLocation >();
        }

        if ( newChildren == null ) {
            newChildren = new ArrayList< DocumentLocation >();
        }

        Set< DocumentLocation > oldSet = new HashSet< DocumentLocation >( oldChildren );
        Set< DocumentLocation > newSet = new HashSet< DocumentLocation >( newChildren );

        for ( DocumentLocation oldDir :
                oldSet ) {
            if ( !newSet.contains( oldDir ) ) {
                removedChildren.add( oldDir );
            }
        }

        for ( DocumentLocation newDir :
                newSet ) {
            if ( !oldSet.contains( newDir ) ) {
                addedChildren.add( newDir );
            }
        }
    }

    /**
     * Pairs old and new documents by file; if two documents share a file the later one wins. A
     * pair is changed when size, name, modification date or the directory flag differ, and the
     * changed list receives the new instance.
     */
    private static void getDocumentChanges(
            Collection< Document > oldCollection,
            Collection< Document > newCollection,
            final Collection< Document > added,
            final Collection< Document > removed,
            final Collection< Document > changed ) {
        if ( oldCollection == null ) {
            oldCollection = new ArrayList< Document >();
        }

        if ( newCollection == null ) {
            newCollection = new ArrayList< Document >();
        }

        Map< File, Document > oldMap = new HashMap< File, Document >();
        Map< File, Document > newMap = new HashMap< File, Document >();

        for ( Document d : oldCollection ) {
            oldMap.put( d.getFile(), d );
        }

        for ( Document d : newCollection ) {
            newMap.put( d.getFile(), d );
        }

        for ( Map.Entry< File, Document > entry : oldMap.entrySet() ) {
            final Document oldDocument = entry.getValue();
            final Document newDocument = newMap.get( entry.getKey() );
            if ( newDocument == null ) {
                removed.add( oldDocument );
            }
            else if ( oldDocument.getSize() != newDocument.getSize() ||
                      !oldDocument.getName().equals( newDocument.getName() ) ||
                      !oldDocument.getDateModified().equals( newDocument.getDateModified() ) ||
                      oldDocument.isDirectory() != newDocument.isDirectory() ) {
                changed.add( newDocument );
            }
        }

        for ( Map.Entry< File, Document > entry : newMap.entrySet() ) {
            if ( !oldMap.containsKey( entry.getKey() ) ) {
                added.add( entry.getValue() );
            }
        }
    }
    
    /**
     * Start a new document transaction, replacing whichever one was previously
     * underway; the previous receiver stops accepting documents.
     *
     * @param out receives the documents of the new transaction
     * @return the receiver of the new transaction
     */
    private AsyncReceiver< Document > startTransactionToReplaceDocuments(
            final AsyncReceiver< Document > out ) {
        // Each transaction collects into its own map, which becomes fDocuments as soon as the
        // first document arrives.
        final LinkedHashMap< Document, Document > documents =
          new LinkedHashMap< Document, Document >();

        final AsyncReceiver< Document > asynchReceiver;
        synchronized ( fContentLock ) {
            fDocumentTransactionReceiver = new AsyncReceiver< Document >() {
                private boolean iCanceled;

                /**
                 * Notifies the change listeners and then forwards to the
                 * given receiver.
                 */
                @Override
                public boolean receive( final Document doc ) {
                    synchronized ( fContentLock ) {
                        // A receiver that has been superseded by a newer transaction, refresh or
                        // close drops the document and returns false, which stops the underlying
                        // listing.
                        if ( fDocumentTransactionReceiver == this ) {
                            /*
                             * Any document we receive goes into the cache.
                             */
                            fDocuments = documents;

                            /* Force the icon to be loaded. */
                            doc.getIcon();
                            documents.put( doc, doc );

                            // Every document is announced as a separate single-item added event.
                            for ( DocumentListListener listener : getChangeListeners() ) {
                                listener.documentsChanged( Arrays.asList( doc ),
                                                           new ArrayList< Document >( 0 ),
                                                           new ArrayList< Document >( 0 ) );
                            }

                            // Remembers whether the downstream receiver asked to stop, which
                            // finished uses to decide whether the cache is complete.
                            iCanceled = !out.receive( doc );
                            return !iCanceled;
                        }
                    }

                    return false;
                }

                @Override
                public void finished() {
                    synchronized ( fContentLock ) {
                        // Clears the current transaction even if a newer one has replaced it.
                        fDocumentTransactionReceiver = null;
                        if ( iCanceled ) {
                            /* We only want this cache when we are guaranteed the whole thing came through. */
                            fDocuments = null;
                        }
                    }

                    // Called outside fContentLock.
                    out.finished();
                }
            };

            asynchReceiver = fDocumentTransactionReceiver;
        }


        return asynchReceiver;
    }

    /**
     * Returns a snapshot so that listener callbacks can add or remove listeners without disturbing
     * the loop.
     */
    private List< DocumentListListener > getChangeListeners() {
        synchronized ( fListenerLock ) {
            return new ArrayList< DocumentListListener >( fChangeListeners );
        }
    }

    /**
     * Snapshots the cache under the lock and queues requests outside it, only for documents whose
     * icon is not yet loaded. Every cached document is cast to DocumentImpl, so the cache must
     * hold only that type.
     */
    private void requestIcons() {
        Map< Document, Document > localCopy = new LinkedHashMap< Document, Document >();
        synchronized ( fContentLock ) {
            if ( fDocuments != null ) {
                localCopy = new LinkedHashMap< Document, Document >( fDocuments );
            }
        }

        for ( Document doc : localCopy.values() ) {
            if ( !( (DocumentImpl) doc ).isIconLoaded() ) {
                fAsyncAttributeRequestor.request(
                        new AsyncDocumentAttributeRequest(
                                (DocumentImpl) doc,
                                new IconLoader() ) );
            }
        }
    }

    /**
     * Sets the icon from MatlabFileIconUtils and uses it as the open icon too; Windows directories
     * get the platform open icon instead when one is available. A document whose icon is already
     * loaded is left alone.
     */
    private static class IconLoader implements ParameterRunnable< DocumentImpl > {
        /**
         * Get the icon image small version
         * Get the open icon image
         */
        public void run( DocumentImpl doc ) {
            File f = doc.getFile();

            if ( !doc.isIconLoaded() ) {
                doc.setIcon( MatlabFileIconUtils.getFileIcon( f,
                                                              doc.isDirectory() ) );
                if ( !doc.isDirectory() ) {
                    doc.setOpenIcon( doc.getIcon() );
                }
                else {
                    doc.setOpenIcon( doc.getIcon() );
                    if ( PlatformInfo.isWindows() ) {
                        Icon wOpenIcon = MLFileIconUtils.getWindowsOpenIcon( f );

                        if ( wOpenIcon != null ) {
                            doc.setOpenIcon( wOpenIcon );
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs later from the aggregator under fContentLock. It does nothing after close or when the
     * document is no longer cached; otherwise it loads into a new DocumentImpl copied from the
     * cached one, replaces the cache entry and fires a changed event for it.
     */
    private class AsyncDocumentAttributeRequest implements Runnable {
        private final DocumentImpl fDocumentToUpdate;
        private final ParameterRunnable< DocumentImpl > fLoader;

        AsyncDocumentAttributeRequest( final DocumentImpl doc,
                                       final ParameterRunnable< DocumentImpl > loader ) {
            fDocumentToUpdate = doc;
            fLoader = loader;
        }

        public void run() {
            synchronized ( fContentLock ) {
                if ( !fClosed ) {
                    final Document oldDoc = fDocuments.get( fDocumentToUpdate );
                    if ( oldDoc != null ) {
                        final DocumentImpl newDoc = new DocumentImpl( ( DocumentImpl )oldDoc );
                        fLoader.run( newDoc );
                        fDocuments.put( newDoc, newDoc );

                        for ( DocumentListListener listener : getChangeListeners() ) {
                            final List< Document > changedDocuments = new ArrayList< Document >( 1 );
                            changedDocuments.add( newDoc );
                            listener.documentsChanged(
                                    new ArrayList< Document >( 0 ),
                                    new ArrayList< Document >( 0 ),
                                    changedDocuments );
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return fLocation.toString();
    }
}
