/*
 * Caches the listing of one location read through a SimpleFileList and serves later reads, folder
 * queries and emptiness checks from that cache. Two maps (all entries, folders only) and two
 * memoised flags are all guarded by fDataLock; a reader that stops early or a failed read discards
 * the partial map. Refreshes go through executeRequest, re-read the location, diff the result
 * against the old map and report added, removed and changed entries to listeners and the
 * decoration cache. Monitoring starts when the first listener registers and stops when the last
 * leaves. While monitoring, RefreshDaemon calls monitor(), which starts a refresh only when the
 * change flag is set and no earlier monitored refresh is still pending.
 */
package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileListListener;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.FileDecorationCache;
import com.mathworks.mlwidgets.explorer.model.FileListEventModel;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.RequestQueue;
import com.mathworks.util.ReturnRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class GenericFileList implements FileList
{
    private final FileSystemEntry fLocationEntry;
    private final SimpleFileList fImpl;
    private final FileListMonitor fMonitor;
    /**
     * Holds one permit: monitor() takes it before starting a refresh, and the refresh runnable
     * releases it in its finally block.
     */
    private final Semaphore fMonitoringSemaphore;

    /**
     * Guards both caches, fHasFolders and fIsEmpty; reads hold it for their whole length, so other
     * data calls wait until they finish.
     */
    private final Object fDataLock;
    private final Object fListenerLock;
    private final Object fPauseLock;
    private final List<Runnable> fCompletionOrCloseListeners;
    /**
     * Passed to every fImpl read, which can poll it and stop once the list is closed.
     */
    private final ReturnRunnable<Boolean> fTerminator;
    private final FileListEventModel fEventModel;
    /**
     * When true, requests run inline on the calling thread instead of on the shared queue.
     */
    private final boolean fSingleThreaded;
    /**
     * When true, refresh reads the full listing even if nothing has been read yet.
     */
    private final boolean fRefreshIfNotRead;
    private final FileDecorationCache fDecorationCache;
    /**
     * Volatile because reader threads, queue runnables and listener callbacks read these without a
     * lock.
     */
    private volatile boolean fClosed;
    private volatile boolean fRegistered;

    /**
     * Null until a full read completes, and reset to null when a read is cut short; otherwise the
     * complete listing keyed by location.
     */
    private Map<FileLocation, FileSystemEntry> fFolderAndFileCache;
    private Map<FileLocation, FileSystemEntry> fFolderCache;
    /**
     * Null means not yet known; kept until the next refresh recomputes it.
     */
    private Boolean fHasFolders;
    private Boolean fIsEmpty;
    /**
     * Non-null exactly while paused; readers block on it until setPaused(false) counts it down.
     */
    private CountDownLatch fPauseLatch;

    /**
     * One queue shared by every instance that is not single-threaded.
     */
    private static final RequestQueue sRequestQueue = new RequestQueue("RequestQueue for GenericFileList");

    public GenericFileList(final FileSystemEntry location, final SimpleFileList impl)
    {
        this(location, impl, new DefaultFileListMonitor());
    }

    public GenericFileList(final FileSystemEntry location, final SimpleFileList impl, final FileListMonitor monitor)
    {
        this(location, impl, monitor, false);
    }

    public GenericFileList(final FileSystemEntry location, final SimpleFileList impl, final FileListMonitor monitor, final boolean singleThreaded)
    {
        this(location, impl, monitor, singleThreaded, false);
    }

    public GenericFileList(final FileSystemEntry location, final SimpleFileList impl, final FileListMonitor monitor, final boolean singleThreaded, final boolean refreshIfNotRead)
    {
        fLocationEntry = location;
        fSingleThreaded = singleThreaded;
        fRefreshIfNotRead = refreshIfNotRead;
        fImpl = impl;
        fMonitor = monitor;
        fDataLock = new Object();
        fListenerLock = new Object();
        fPauseLock = new Object();
        fEventModel = new FileListEventModel();
        fMonitoringSemaphore = new Semaphore(1);
        fCompletionOrCloseListeners = new ArrayList<Runnable>();
        fDecorationCache = new FileDecorationCache();
        // When a decoration changes, re-announce that entry as changed, but only if it is
        // currently in a cache; an unknown fHasFolders is reported as false.
        fDecorationCache.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent e)
            {
                executeRequest(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final FileLocation source = (FileLocation) e.getSource();
                        final FileSystemEntry entry = getCurrentEntryIfCached(source);

                        if (entry != null) {
                            final List<FileSystemEntry> emptyList = Collections.emptyList();
                            final List<FileSystemEntry> changedEntries = new ArrayList<FileSystemEntry>();
                            changedEntries.add(entry);
                            fEventModel.changed(GenericFileList.this, emptyList, emptyList, changedEntries, fHasFolders != null ? fHasFolders : false);
                        }
                    }
                });
            }
        });

        // Runs when the listener count changes: the first listener activates the monitor and
        // registers with RefreshDaemon, and dropping to zero undoes both. The fClosed check stops
        // a closed list from registering again.
        fEventModel.addModelChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent event)
            {
                if (fEventModel.size() > 0 && !fRegistered && !fClosed) {
                    fRegistered = true;
                    fMonitor.activate(GenericFileList.this);
                    RefreshDaemon.register(GenericFileList.this);
                } else if ((fEventModel.size() == 0) && fRegistered) {
                    fRegistered = false;
                    fMonitor.deactivate();
                    RefreshDaemon.unregister(GenericFileList.this);
                }
            }
        });

        fTerminator = new ReturnRunnable<Boolean>()
        {
            @Override
            public Boolean run()
            {
                return isClosed();
            }
        };
    }

    @Override
    public FileSystemEntry getLocationEntry()
    {
        return fLocationEntry;
    }

    /**
     * Answers from the full cache when present. The folder cache can only confirm a hit, since a
     * miss may still be a file. Otherwise does a full read that stops at the first match; stopping
     * makes readFilesAndFolders discard the partial cache. A read error yields false.
     */
    @Override
    public boolean exists(final FileLocation location)
    {
        synchronized (fDataLock) {
            if (fFolderAndFileCache != null) {
                return fFolderAndFileCache.containsKey(location);
            }
            if (fFolderCache != null && fFolderCache.containsKey(location)) {
                return true;
            }
            final Holder<Boolean> result = new Holder<Boolean>();
            result.set(false);
            try {
                readFilesAndFolders(new AsyncReceiver<FileSystemEntry>()
                {
                    @Override
                    public boolean receive(final FileSystemEntry entry)
                    {
                        if (entry.getLocation().equals(location)) {
                            result.set(true);
                            return false;
                        }
                        return true;
                    }
                });
            } catch (IOException e) {
                return false;
            }
            return result.get();
        }
    }

    /**
     * On a cache hit, replays entries until the receiver refuses one and then calls finished.
     * Otherwise reads through fImpl, caching only entries the receiver accepted. The folder map is
     * filled only if it did not exist yet, so an existing one is kept as it is.
     */
    @Override
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> receiver) throws IOException
    {
        synchronized (fDataLock) {
            if (fFolderAndFileCache != null) {
                for (final FileSystemEntry fileSystemEntry : fFolderAndFileCache.values()) {
                    if (!receiver.receive(fileSystemEntry)) {
                        break;
                    }
                }
                // Replaying from cache does not fire completion listeners; only a fresh read's
                // finished() does.
                receiver.finished();
            } else {
                fFolderAndFileCache = new HashMap<FileLocation, FileSystemEntry>();
                final boolean updateFolderList = (fFolderCache == null);
                if (updateFolderList) {
                    fFolderCache = new HashMap<FileLocation, FileSystemEntry>();
                }
                try {
                fImpl.readFilesAndFolders(fTerminator, new AsyncReceiver<FileSystemEntry>()
                {
                    @Override
                    public boolean receive(final FileSystemEntry entry)
                    {
                        // Blocks here while paused, still holding fDataLock. A close during the
                        // pause is noticed only after resuming.
                        waitWhilePaused();
                        if (isClosed()) {
                            return false;
                        }
                        if (receiver.receive(entry)) {
                            fFolderAndFileCache.put(entry.getLocation(), entry);
                            if (updateFolderList && entry.isFolder()) {
                                fFolderCache.put(entry.getLocation(), entry);
                                fHasFolders = true;
                            }
                            return true;
                        } else {
                            // receiver bailed out early; discard the contents
                            // of the cache as its content may be incomplete.
                            fFolderAndFileCache = null;
                            if (updateFolderList) {
                                fFolderCache = null;
                            }
                            return false;
                        }
                    }

                    @Override
                    public void finished()
                    {
                        // The caller's receiver is told first, then completion listeners run.
                        receiver.finished();
                        fireCompletionOrCloseListeners();
                    }
                });
                } catch (IOException e) {
                    // The read failed partway; discard the contents of the cache as its
                    // content may be incomplete.
                    fFolderAndFileCache = null;
                    if (updateFolderList) {
                        fFolderCache = null;
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Prefers the folder cache, then falls back to the full cache filtered by isFolder. A fresh
     * read fills only the folder cache.
     */
    @Override
    public void readFolders(final AsyncReceiver<FileSystemEntry> receiver) throws IOException
    {
        synchronized (fDataLock) {
            Map<FileLocation, FileSystemEntry> cache = null;
            if (fFolderCache != null) {
                cache = fFolderCache;
            } else if (fFolderAndFileCache != null) {
                cache = fFolderAndFileCache;
            }

            if (cache != null) {
                for (final FileSystemEntry entry : cache.values()) {
                    if (entry.isFolder() && !receiver.receive(entry)) {
                        break;
                    }
                }
                receiver.finished();
            } else {
                fFolderCache = new HashMap<FileLocation, FileSystemEntry>();
                try {
                fImpl.readFolders(fTerminator, new AsyncReceiver<FileSystemEntry>()
                {
                    @Override
                    public boolean receive(final FileSystemEntry entry)
                    {
                        // If a single entry is found, these folders are not empty, regardless of file status
                        fIsEmpty = false;

                        waitWhilePaused();
                        if (isClosed()) {
                            return false;
                        }
                        if (receiver.receive(entry)) {
                            fFolderCache.put(entry.getLocation(), entry);
                            fHasFolders = true;
                            return true;
                        } else {
                            // receiver bailed out early; discard the contents
                            // of the cache as its content may be incomplete.
                            fFolderCache = null;
                            return false;
                        }
                    }

                    @Override
                    public void finished()
                    {
                        receiver.finished();
                        fireCompletionOrCloseListeners();
                    }
                });
                } catch (IOException e) {
                    // The read failed partway; discard the contents of the cache as its
                    // content may be incomplete.
                    fFolderCache = null;
                    throw e;
                }
            }
        }
    }

    /**
     * Checks the folder cache first, then the full cache; returns null if neither holds the
     * location or neither has been read.
     */
    private FileSystemEntry getCurrentEntryIfCached(final FileLocation location)
    {
        synchronized (fDataLock) {
            final FileSystemEntry folderCacheEntry = fFolderCache == null ? null : fFolderCache.get(location);
            if (folderCacheEntry != null) {
                return folderCacheEntry;
            }
            return fFolderAndFileCache == null ? null : fFolderAndFileCache.get(location);
        }
    }

    /**
     * Tries the memoised flag, then the folder cache, then scans the full cache, and finally asks
     * fImpl. Whichever answers, the result is stored until the next refresh.
     */
    @Override
    public boolean hasFolders() throws IOException
    {
        synchronized (fDataLock) {
            if (fHasFolders != null) {
                return fHasFolders;
            }
            if (fFolderCache != null) {
                fHasFolders = !fFolderCache.isEmpty();
                return fHasFolders;
            }
            if (fFolderAndFileCache != null) {
                for (final FileSystemEntry fileSystemEntry : fFolderAndFileCache.values()) {
                    if (fileSystemEntry.isFolder()) {
                        fHasFolders = true;
                        return true;
                    }
                }
                fHasFolders = false;
                return false;
            }
            fHasFolders = fImpl.hasFolders();
            return fHasFolders;
        }
    }

    /**
     * A non-empty folder cache proves the list is not empty, but an empty one proves nothing
     * because files may exist. The full cache is decisive either way. Otherwise fImpl is asked,
     * and the answer is memoised.
     */
    @Override
    public boolean isEmpty() throws IOException
    {
        synchronized (fDataLock) {
            if (fIsEmpty != null) {
                return fIsEmpty;
            }
            if (fFolderCache != null && !fFolderCache.isEmpty()) {
                fIsEmpty = false;
                return fIsEmpty;
            }
            if (fFolderAndFileCache != null) {
                fIsEmpty = fFolderAndFileCache.isEmpty();
                return fIsEmpty;
            }
            fIsEmpty = fImpl.isEmpty();
            return fIsEmpty;
        }
    }

    @Override
    public FileDecorations getDecorations(final FileSystemEntry entry, final ExtensionRegistry registry)
    {
        return fDecorationCache.getDecorations(entry, registry);
    }

    public FileDecorationCache getDecorationCache()
    {
        return fDecorationCache;
    }

    @Override
    public void addChangeListener(final FileListListener listener)
    {
        fEventModel.addListener(listener);
    }

    @Override
    public void removeChangeListener(final FileListListener listener)
    {
        fEventModel.removeListener(listener);
    }

    /**
     * Pausing twice keeps the first latch. Unpausing releases every reader waiting on that latch
     * and clears it, so a later pause needs a fresh latch.
     */
    @Override
    public void setPaused(boolean pause)
    {
        synchronized (fPauseLock) {
            if (pause && fPauseLatch == null) {
                fPauseLatch = new CountDownLatch(1);
            } else if (!pause && fPauseLatch != null) {
                fPauseLatch.countDown();
                fPauseLatch = null;
            }
        }
    }

    @Override
    public boolean isPaused()
    {
        synchronized (fPauseLock) {
            return fPauseLatch != null;
        }
    }

    @Override
    public void addCompletionOrCloseListener(final Runnable runnable)
    {
        synchronized (fListenerLock) {
            fCompletionOrCloseListeners.add(runnable);
        }
    }

    @Override
    public void runWhenIdle(final Runnable runnable)
    {
        executeRequest(runnable);
    }

    /**
     * Reads the latch under fPauseLock but awaits outside it, so setPaused can still take the lock
     * to release waiters. An interrupt surfaces as IllegalStateException.
     */
    private void waitWhilePaused()
    {
        final CountDownLatch paused;
        synchronized (fPauseLock) {
            paused = fPauseLatch;
        }
        try {
            if (paused != null) {
                paused.await();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Queues a re-read and diff. If nothing was read before, fRefreshIfNotRead is false and
     * emptiness is unknown, it only re-queries hasFolders, and only if that was asked before.
     */
    @Override
    public void refresh()
    {
        executeRequest(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // ------------------------------------------------------------------------------------------------
                    // Collect information about the state of the directory
                    // ------------------------------------------------------------------------------------------------
                    final List<FileSystemEntry> added = new ArrayList<FileSystemEntry>();
                    final List<FileSystemEntry> changed = new ArrayList<FileSystemEntry>();
                    final List<FileSystemEntry> removed = new ArrayList<FileSystemEntry>();
                    synchronized (fDataLock) {
                        final Boolean previousEmpty = fIsEmpty;
                        // Example: only readFolders ran before and fRefreshIfNotRead is false.
                        // Then newFolderAndFileCache is null, existingCache and newCache are the
                        // folder maps, and fImpl.readFolders is used. With fRefreshIfNotRead but
                        // no prior full read, existingCache is null, so every entry counts as
                        // added.
                        if (fRefreshIfNotRead || fIsEmpty != null || fFolderAndFileCache != null || fFolderCache != null) {
                            final Map<FileLocation, FileSystemEntry> newFolderAndFileCache = fFolderAndFileCache != null || fRefreshIfNotRead ? new HashMap<FileLocation, FileSystemEntry>() : null;
                            final Map<FileLocation, FileSystemEntry> newFolderCache = new HashMap<FileLocation, FileSystemEntry>();
                            final Map<FileLocation, FileSystemEntry> existingCache = fFolderAndFileCache != null || fRefreshIfNotRead ? fFolderAndFileCache : fFolderCache;
                            final Map<FileLocation, FileSystemEntry> newCache = newFolderAndFileCache != null ? newFolderAndFileCache : newFolderCache;
                            final AsyncReceiver<FileSystemEntry> collector = new AsyncReceiver<FileSystemEntry>()
                            {
                                @Override
                                public boolean receive(final FileSystemEntry newEntry)
                                {
                                    // New locations go to added; known ones go to changed only if
                                    // they no longer match. It always returns true, so the read
                                    // runs to the end.
                                    final FileSystemEntry existingEntry = existingCache == null ? null : existingCache.get(newEntry.getLocation());
                                    if (existingEntry == null) {
                                        added.add(newEntry);
                                    } else {
                                        if (!existingEntry.matches(newEntry)) {
                                            changed.add(newEntry);
                                        }
                                    }

                                    if (newFolderAndFileCache != null) {
                                        newFolderAndFileCache.put(newEntry.getLocation(), newEntry);
                                    }
                                    if (newEntry.isFolder()) {
                                        newFolderCache.put(newEntry.getLocation(), newEntry);
                                    }

                                    return true;
                                }
                            };

                            if (newFolderAndFileCache != null) {
                                fImpl.readFilesAndFolders(fTerminator, collector);
                            } else if (newFolderCache != null) {
                                fImpl.readFolders(fTerminator, collector);
                            }

                            // The folder cache and fHasFolders are replaced even when the check
                            // below finds nothing to report.
                            fFolderCache = newFolderCache;
                            fHasFolders = !newFolderCache.isEmpty();
                            // With no additions, no changes and equal sizes, no key can have been
                            // removed; for example, 3 old and 3 new with nothing added means the
                            // same keys. When only folders were compared, it returns early only if
                            // emptiness is still unknown; otherwise it goes on to recompute
                            // emptiness.
                            if (added.isEmpty() && changed.isEmpty() && existingCache != null && newCache.size() == existingCache.size() && (existingCache == fFolderAndFileCache || fIsEmpty == null)) {
                                return;
                            }

                            if (existingCache != null) {
                                // Anything in the old map but missing from the new one was
                                // removed.
                                for (Map.Entry<FileLocation, FileSystemEntry> existingEntry : existingCache.entrySet()) {
                                    if (!newCache.containsKey(existingEntry.getKey())) {
                                        removed.add(existingEntry.getValue());
                                    }
                                }
                            }
                            // Becomes null when only folders were rescanned.
                            fFolderAndFileCache = newFolderAndFileCache;

                            if (fFolderAndFileCache == null) {
                                if (!fFolderCache.isEmpty()) {
                                    // At least one folder exists, so the list cannot be empty.
                                    fIsEmpty = false;
                                } else {
                                    // Emptiness is unknown from the folders alone; query it again.
                                    fIsEmpty = null;
                                    // Monitors are reentrant, so calling isEmpty while holding
                                    // fDataLock does not block. It re-derives the value from
                                    // fImpl.
                                    isEmpty();
                                }
                            } else {
                                fIsEmpty = fFolderAndFileCache.isEmpty();
                            }
                        } else {
                            // previousEmpty is null on this path, so after re-querying hasFolders
                            // the event below still fires, with empty lists and a null emptiness.
                            if (fHasFolders == null) {
                                return;
                            }
                            fHasFolders = fImpl.hasFolders();
                        }

                        // ------------------------------------------------------------------------------------------------
                        // If the context has changed, update listeners and decoration caches
                        // ------------------------------------------------------------------------------------------------
                        for (final FileSystemEntry entry : removed) {
                            fDecorationCache.flush(entry.getLocation());
                        }

                        for (final FileSystemEntry entry : changed) {
                            fDecorationCache.markStale(entry.getLocation(), entry);
                        }

                        // Fires when any list is non-empty, emptiness was previously unknown, or
                        // emptiness differs. The emptiness argument is null when old and new are
                        // the same reference.
                        if (!added.isEmpty() || !changed.isEmpty() || !removed.isEmpty() || previousEmpty == null || !previousEmpty.equals(fIsEmpty)) {
                            fEventModel.changed(GenericFileList.this, added, removed, changed, previousEmpty == fIsEmpty ? null : fIsEmpty);
                        }
                    }
                } catch (IOException e) {
                    // Do nothing
                } finally {
                    // Runs on every path, early returns included, returning the permit that
                    // monitor() took.
                    fMonitoringSemaphore.release();
                }
            }
        });
    }

    private void executeRequest(final Runnable runnable)
    {
        if (fSingleThreaded) {
            runnable.run();
        } else {
            sRequestQueue.request(runnable);
        }
    }

    /**
     * Called by RefreshDaemon. If the permit is taken, an earlier monitored refresh is still
     * pending, so this tick is skipped. When the flag was set, the permit passes to that refresh,
     * which releases it when it finishes.
     */
    void monitor()
    {
        if (fMonitoringSemaphore.tryAcquire()) {
            if (fMonitor.testAndResetChangeFlag()) {
                // We've been modified within this folder; update.
                refresh();
            } else {
                // We're not updating; release the semaphore now.
                fMonitoringSemaphore.release();
            }
        }
    }

    /**
     * fClosed is set first so in-flight reads stop at their next entry or terminator check.
     * Listeners fire once more and are then cleared, so nothing runs after close.
     */
    @Override
    public void close()
    {
        fClosed = true;
        RefreshDaemon.unregister(this);
        fMonitor.deactivate();
        fDecorationCache.dispose();
        fireCompletionOrCloseListeners();
        fCompletionOrCloseListeners.clear();
    }

    public boolean isClosed()
    {
        return fClosed;
    }

    /**
     * Compact debug string: closed, empty, has-folders, registered, refresh-if-not-read, and the
     * sizes of both caches, or null.
     */
    @Override
    public String toString()
    {
        return fLocationEntry.toString() + " C:" + fClosed + " E:" + fIsEmpty + " HF:" + fHasFolders + " R:" + fRegistered + " FR:" + fRefreshIfNotRead + " FC:" + (fFolderCache == null ? "null" : fFolderCache.size()) + " FFC:" + (fFolderAndFileCache == null ? "null" : fFolderAndFileCache.size());
    }

    /**
     * Runs listeners in registration order on whichever thread finished a fresh read or called
     * close, holding fListenerLock throughout. Listeners stay registered, so each completed fresh
     * read triggers them again.
     */
    private void fireCompletionOrCloseListeners()
    {
        synchronized (fListenerLock) {
            for (final Runnable runnable : fCompletionOrCloseListeners) {
                runnable.run();
            }
        }
    }
}
