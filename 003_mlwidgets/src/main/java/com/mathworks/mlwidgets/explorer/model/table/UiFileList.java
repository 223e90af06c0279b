/*
 * Keeps a snapshot (CachedData) of a FileList's entries and emptiness. Reads are answered from
 * that snapshot when a full listing is held; otherwise the list is read again. Reads, refreshes
 * and listener updates run as requests on the given RequestQueue. Whenever a snapshot replaces an
 * earlier one, the two are diffed into a GroupingTableTransaction of ADD, REMOVE and CHANGE events
 * for the registered listeners. Refresh-driven diffs may also send a polling change notification
 * to the file system notifier. Entries that leave or change flush or stale the
 * FileDecorationCache, and that cache's own change events become CHANGE transactions. Completion
 * listeners run once, after the next finished read or close.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.FileDecorationCache;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.CancellationDetectingReceiver;
import com.mathworks.util.CapturingReceiver;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PollingChangeNotification;
import com.mathworks.util.RequestQueue;
import com.mathworks.widgets.grouptable.ExpansionChangeListener;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Cached access to the contents of a file list, sending change transactions to registered listeners.
 */
public class UiFileList
{
    /**
     * Reads, refreshes and listener add/remove are posted here as Runnables instead of running on
     * the caller's thread.
     */
    private final RequestQueue fRequestQueue;
    private final FileList fList;

    /**
     * When true, reads call readFolders instead of readFilesAndFolders, so the cache holds folders
     * only.
     */
    private final boolean fOnlyIncludeFolders;
    private final FileDecorationCache fDecorationCache;

    /**
     * Guarded by synchronizing on the list itself. fireListeners copies it under that lock and
     * calls listeners outside it.
     */
    private final List<ExpansionChangeListener<FileSystemEntry>> fListeners;
    /**
     * One-shot Runnables. fireCompletionListeners empties this list each time it runs.
     */
    private final List<Runnable> fCompletionListeners;

    // When true, refresh() does a full read and fires events even if nothing was cached yet.
    private final boolean fFireChange;

    /**
     * Registered in the constructor when autoRegisterForRefresh is true, and unregistered in
     * close.
     */
    private final RefreshDaemon fRefreshDaemon;

    /**
     * Has three states. Null means nothing is known yet. A CachedData whose entries are null means
     * only emptiness is known. A non-null map means a full listing was read. The snapshot is
     * always replaced whole, never changed in place.
     */
    private volatile CachedData fData;

    public UiFileList(final RequestQueue threadQueue, final FileList list,
                      final boolean fireChange)
    {
        // Register all lists with ExplorerRefreshDaemon by default
        this(threadQueue, list, true, false, fireChange, ExplorerRefreshDaemon.getInstance());
    }

    public UiFileList(final RequestQueue threadQueue, final FileList list,
                      final boolean fireChange,
                      final RefreshDaemon refreshDaemon)
    {
        // Register all lists for refresh by default
        this(threadQueue, list, true, false, fireChange, refreshDaemon);
    }

    public UiFileList(final RequestQueue threadQueue, final FileList list,
                      final boolean autoRegisterForRefresh,
                      final boolean onlyIncludeFolders,
                      final RefreshDaemon refreshDaemon)
    {
        // Delegates with fireChange false, so refresh does nothing until a read or isEmpty has
        // cached something.
        this(threadQueue, list, autoRegisterForRefresh, onlyIncludeFolders, false, refreshDaemon);
    }

    /**
     * @param fireChange true if you want this UiFileList to send changes initially
     */
    public UiFileList(final RequestQueue threadQueue, final FileList list,
                      final boolean autoRegisterForRefresh,
                      final boolean onlyIncludeFolders,
                      final boolean fireChange,
                      final RefreshDaemon refreshDaemon)
    {
        fList = list;
        fRequestQueue = threadQueue;
        fOnlyIncludeFolders = onlyIncludeFolders;
        fListeners = new LinkedList<ExpansionChangeListener<FileSystemEntry>>();

        fCompletionListeners = new LinkedList<Runnable>();
        fDecorationCache = new FileDecorationCache();
        fFireChange = fireChange;
        fRefreshDaemon = refreshDaemon;

        // Listen for changes to the decoration cache.
        fDecorationCache.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent e)
            {
                // The event source is taken to be a FileLocation. A location absent from the
                // cache, or any location before a full read, produces no event.
                final FileLocation location = (FileLocation)e.getSource();
                final FileSystemEntry entry = getEntryIfCached(location);
                if (entry != null) {
                    final GroupingTableTransaction<FileSystemEntry> transaction = new GroupingTableTransaction<FileSystemEntry>();
                    transaction.add(GroupingTableTransaction.Type.CHANGE, entry);
                    // False is passed because a decoration change never alters whether the folder
                    // is empty.
                    fireListeners(transaction, false);
                }
            }
        });

        // This happens only after every field is assigned, because this instance is handed to the
        // daemon.
        if (autoRegisterForRefresh) {
            fRefreshDaemon.register(this);
        }
    }

    public RequestQueue getRequestQueue()
    {
        return fRequestQueue;
    }

    public FileDecorations getDecorations(final FileSystemEntry entry, final ExtensionRegistry registry)
    {
        return fDecorationCache.getDecorations(entry, registry);
    }

    public FileSystemEntry getLocationEntry()
    {
        return fList.getLocationEntry();
    }

    // Returns null if the entry isn't cached
    public FileSystemEntry getEntryIfCached(final FileLocation location)
    {
        // fData is read once into a local, so a snapshot swapped in concurrently cannot change
        // between the null check and the lookup. The method returns null both when no full listing
        // is cached and when the location is absent.
        final CachedData data = fData;
        final Map<FileLocation, FileSystemEntry> entries = (data == null ? null : data.getEntries());
        return entries != null ? entries.get(location) : null;
    }

    public void addCompletionListener(final Runnable runnable)
    {
        // The runnable fires on the event dispatch thread after the next read completes or after
        // close, and is then discarded.
        synchronized (fCompletionListeners) {
            fCompletionListeners.add(runnable);
        }
    }

    public void addListener(final ExpansionChangeListener<FileSystemEntry> listener)
    {
        // The add runs as a queued request. The lock is still needed because fireListeners copies
        // the list under it, including from the decoration-cache callback.
        fRequestQueue.request(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fListeners) {
                    fListeners.add(listener);
                }
            }
        });
    }

    public void removeListener(final ExpansionChangeListener<FileSystemEntry> listener)
    {
        fRequestQueue.request(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fListeners) {
                    fListeners.remove(listener);
                }
            }
        });
    }

    public void read(final AsyncReceiver<FileSystemEntry> receiver)
    {
        // A cached full listing is replayed in HashMap iteration order, not the list's own order.
        // Without one, the list is read with handFinished true. The caller's receiver is wrapped
        // so completion listeners fire after its finished().
        fRequestQueue.request(new Runnable()
        {
            @Override
            public void run()
            {
                final Map<FileLocation, FileSystemEntry> map = getCachedEntries();
                if (map != null) {
                    sendCachedData(map, receiver);
                    fireCompletionListeners();
                } else {
                    readAndUpdateCache(true, new CapturingReceiver<FileSystemEntry>(receiver)
                    {
                        @Override
                        public void finished()
                        {
                            super.finished();
                            fireCompletionListeners();
                        }
                    });
                }
            }
        });
    }

    private void fireCompletionListeners()
    {
        final List<Runnable> completionListeners;
        synchronized (fCompletionListeners) {
            // Copying and clearing under the lock makes each runnable run at most once. Runnables
            // added while these are dispatched wait for the next round.
            completionListeners = new ArrayList<Runnable>(fCompletionListeners);
            fCompletionListeners.clear();
        }
        for (final Runnable runnable : completionListeners) {
            MJUtilities.runOnEventDispatchThread(runnable);
        }
    }

    public boolean isEmpty()
    {
        // When nothing is cached, fList.isEmpty() runs synchronously on the caller's thread. Its
        // result is stored as an emptiness-only snapshot, with no diff and no events. If it throws
        // IOException, the method reports true, and because the exception comes before the
        // assignment, nothing is cached and the next call asks again.
        CachedData data = fData;
        try {
            if (data == null) {
                data = new CachedData(null, fList.isEmpty());
                fData = data;
            }
            return data.isEmpty();
        } catch (IOException e) {
            return true;
        }
    }

    public void close()
    {
        // The list is closed and the daemon unregistered on the caller's thread. Pending
        // completion listeners fire now. Only the clearing of listeners is queued.
        fList.close();
        fRefreshDaemon.unregister(this);
        fireCompletionListeners();
        fRequestQueue.request(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fListeners) {
                    fListeners.clear();
                }
            }
        });
    }

    public void refresh()
    {
        fRequestQueue.request(new Runnable()
        {
            @Override
            public void run()
            {
                // With fFireChange, the first refresh seeds an empty snapshot marked empty, so the
                // full read below diffs against nothing. For example, a folder holding three files
                // yields three ADD events plus hasChildrenChanged. Without fFireChange, a refresh
                // before anything is cached does nothing.
                if (fData == null && fFireChange) {
                    fData = new CachedData(new HashMap<FileLocation, FileSystemEntry>(0), true);
                }
                if (fData != null) {
                    readAndUpdateCache(false, new CapturingReceiver<FileSystemEntry>());
                }
            }
        });
    }

    private Map<FileLocation, FileSystemEntry> getCachedEntries()
    {
        final CachedData data = fData;
        return (data == null ? null : data.getEntries());
    }

    /**
     * handFinished is true from read() and false from refresh(). It selects between the
     * emptiness-only shortcut and whether a polling notification may be sent.
     */
    private void readAndUpdateCache(final boolean handFinished, final CapturingReceiver<FileSystemEntry> receiver)
    {
        // If there's no data cached yet, then just compute the is-empty state.
        if (!fFireChange && !handFinished && getCachedEntries() == null) {
            // This path is reached only from refresh when the snapshot holds emptiness alone.
            // Because the new snapshot also has null entries, the diff can only report an
            // emptiness change. A failed check counts as empty.
            try {
                updateCache(new CachedData(null, fList.isEmpty()));
            } catch (IOException ioe) {
                updateCache(new CachedData(null, true));
            }
            return;
        }

        // Do the full read.
        final CancellationDetectingReceiver canceller = new CancellationDetectingReceiver(receiver);
        // An IOException here is swallowed. Whatever was captured before the failure is treated as
        // the complete listing unless the canceller reports cancellation.
        try {
            if (fOnlyIncludeFolders) {
                fList.readFolders(canceller);
            } else {
                fList.readFilesAndFolders(canceller);
            }
        } catch (IOException ignored) {
        }

        if (!canceller.wasCanceled()) {
            final List<FileSystemEntry> list = receiver.getCapturedData();
            // notifyPolling is !handFinished, so only refresh-driven reads may notify the file
            // system notifier.
            updateCache(new CachedData(convertToMap(list), list.isEmpty()), !handFinished);
        } else if (getCachedEntries() != null && !receiver.getCapturedData().isEmpty()) {
            // After a cancelled read that captured entries over a cached listing, the cache drops
            // to emptiness-only and non-empty. The next read() then does a full read instead of
            // replaying entries that may be stale.
            updateCache(new CachedData(null, false));
        }
    }

    private static void sendCachedData(final Map<FileLocation, FileSystemEntry> map, final AsyncReceiver<FileSystemEntry> receiver)
    {
        // Delivery stops as soon as receive returns false, but finished() is still called.
        for (final FileSystemEntry entry : map.values()) {
            if (!receiver.receive(entry)) {
                break;
            }
        }
        receiver.finished();
    }

    private void updateCache(final CachedData newCache)
    {
        updateCache(newCache, false);
    }

    private void updateCache(final CachedData newCache, final boolean notifyPolling)
    {
        // The first snapshot is stored without a diff or any events. diffAndSendEvents assigns
        // fData itself before firing, and this line repeats it.
        if (fData != null) {
            diffAndSendEvents(newCache, notifyPolling);
        }
        fData = newCache;
    }

    private static Map<FileLocation, FileSystemEntry> convertToMap(final List<FileSystemEntry> fileList)
    {
        final Map<FileLocation, FileSystemEntry> map = new HashMap<FileLocation, FileSystemEntry>(fileList.size());
        for (final FileSystemEntry entry : fileList) {
            // Entries are keyed by location; a later entry with the same location replaces an
            // earlier one.
            map.put(entry.getLocation(), entry);
        }
        return map;
    }

    private void diffAndSendEvents(final CachedData data, final boolean notifyPolling)
    {
        final GroupingTableTransaction<FileSystemEntry> transaction = new GroupingTableTransaction<FileSystemEntry>();

        final Map<FileLocation, FileSystemEntry> newMap = data.getEntries();
        Map<FileLocation, FileSystemEntry> oldMap = getCachedEntries();
        // A missing old listing counts as empty, so every new entry becomes an ADD. When the new
        // snapshot has no entries, no item events are built at all.
        if (oldMap == null) {
            oldMap = new HashMap<FileLocation, FileSystemEntry>(0);
        }

        // This function conducts the diff by:
        //  o Starting with every old entry on the left and every new entry on the right.
        //  o Looking for all old entries that aren't new and turning those into REMOVE events.
        //  o Looking for all old entries that _are_ new and move those from both sides.
        //  o At the end, any new entries remaining on the right hand side are ADDed.
        //  o Also, check for changes in about-to-be-removed files and send them notifications.
        boolean fileLogicallyChanged = false;
        // Collects the paths of removed, added and on-disk-changed entries for a single
        // notification. It is created for each diff.
        final PollingNotificationMacPathsWorkaround mpw = new PollingNotificationMacPathsWorkaround(fList);
        if (newMap != null) {
            final Set<FileSystemEntry> unprocessed = new HashSet<FileSystemEntry>(newMap.values());
            for (final Map.Entry<FileLocation, FileSystemEntry> entry : oldMap.entrySet()) {
                final FileSystemEntry newEntry = newMap.get(entry.getKey());
                if (newEntry == null) {
                    final FileSystemEntry oldEntry = entry.getValue();
                    transaction.add(GroupingTableTransaction.Type.REMOVE, oldEntry);
                    fDecorationCache.flush(oldEntry.getLocation());
                    fileLogicallyChanged = true;
                    unprocessed.remove(entry.getValue());
                    mpw.addFileToPollingChangeNotification(oldEntry.getLocation().toString());
                } else if (PlatformInfo.isWindows() && hasRowNameChangedCaseOnly(entry.getValue(), newEntry)) {
                    final FileSystemEntry oldEntry = entry.getValue();
                    transaction.add(GroupingTableTransaction.Type.REMOVE, oldEntry);
                    fDecorationCache.flush(oldEntry.getLocation());
                    mpw.addFileToPollingChangeNotification(oldEntry.getLocation().toString());
                    fileLogicallyChanged = true;
                } else if (!entry.getValue().matches(newEntry)) {
                    transaction.add(GroupingTableTransaction.Type.CHANGE, newEntry);
                    fDecorationCache.markStale(newEntry.getLocation(), newEntry);
                    fileLogicallyChanged = true;
                    unprocessed.remove(entry.getValue());
                    if (fileChangedOnDisk(entry.getValue(), newEntry)) {
                        mpw.addFileToPollingChangeNotification(newEntry.getLocation().toString());
                    }
                } else {
                    unprocessed.remove(entry.getValue());
                }
            }

            // EntrySet: [ 1,2 ]  [ 2,3 ]
            // resulting unprocessed: [3]   found as ADD
            for (final FileSystemEntry unprocessedEntry : unprocessed) {
                transaction.add(GroupingTableTransaction.Type.ADD, unprocessedEntry);
                mpw.addFileToPollingChangeNotification(unprocessedEntry.getLocation().toString());
                fileLogicallyChanged = true;
            }
        }

        // fData still holds the old snapshot here, so the emptiness comparison is old against new.
        // The new snapshot is stored before firing so listeners that query this object see it.
        final boolean isEmptyChanged = (fData.isEmpty() != data.isEmpty());
        fData = data;

        // A transaction with no items is still sent when only emptiness changed, followed by
        // hasChildrenChanged.
        if (fileLogicallyChanged || isEmptyChanged) {
            fireListeners(transaction, isEmptyChanged);
        }
        if (fileLogicallyChanged) {
            // A notification is sent only for refresh-driven diffs and only when the list was
            // suitable for polling notifications.
            if (notifyPolling && mpw.hasPollingNotification()) {
                FileSystemUtils.getFileSystemNotifier().pollingDetectedChange(mpw.getNotification());
            }
        }
    }

    private boolean fileChangedOnDisk(final FileSystemEntry oldEntry, final FileSystemEntry newEntry)
    {
        // Millisecond timestamps are compared. A change in size or other attributes with an
        // unchanged time does not count.
        return (oldEntry.getDateModified().getTime() != newEntry.getDateModified().getTime());
    }

    private boolean hasRowNameChangedCaseOnly(final FileSystemEntry existingFileName,
                                              final FileSystemEntry newFileName)
    {
        // This is true only for names equal apart from case. For example, "A.m" against "a.m"
        // gives true, and "a.m" against "a.m" gives false.
        return newFileName.getName().equalsIgnoreCase(existingFileName.getName()) &&
               !newFileName.getName().equals(existingFileName.getName());
    }

    private void fireListeners(final GroupingTableTransaction<FileSystemEntry> transaction, final boolean isEmptyChanged)
    {
        final List<ExpansionChangeListener<FileSystemEntry>> copy;
        synchronized (fListeners) {
            copy = new ArrayList<ExpansionChangeListener<FileSystemEntry>>(fListeners);
        }
        for (final ExpansionChangeListener<FileSystemEntry> listener : copy) {
            listener.childrenChanged(transaction);
            // Each listener gets childrenChanged first, then hasChildrenChanged if emptiness
            // flipped.
            if (isEmptyChanged) {
                listener.hasChildrenChanged();
            }
        }
    }

    @Override
    public String toString()
    {
        return "UiFileList, cache = " + (fData == null ? "null" : fData) + ", " + fList.toString();
    }

    /**
     * Internal class to record the results of a list read plus the logical emptiness of the folder.
     */
    private static class CachedData
    {
        /**
         * Null means only emptiness was determined; otherwise this is the full listing keyed by
         * location.
         */
        private final Map<FileLocation, FileSystemEntry> fEntries;
        private final boolean fEmpty;

        CachedData(final Map<FileLocation, FileSystemEntry> entries, final boolean empty)
        {
            // The map is copied and wrapped as unmodifiable, so later changes to the caller's map
            // cannot alter the snapshot.
            fEntries = (entries == null ? null : Collections.unmodifiableMap(new HashMap<FileLocation, FileSystemEntry>(entries)));
            fEmpty = empty;
        }

        public boolean isEmpty()
        {
            return fEmpty;
        }

        public Map<FileLocation, FileSystemEntry> getEntries()
        {
            return fEntries;
        }

        @Override
        public String toString()
        {
            return "(" + (fEntries == null ? "no" : Integer.toString(fEntries.size())) + " cached entries, " +
                   "empty = " + fEmpty + ")";
        }
    }

    private static class PollingNotificationMacPathsWorkaround
    {
        /**
         * Stays null when the list is unsuitable or its location is not a valid path. In either
         * case, adds do nothing and no notification is sent.
         */
        private PollingChangeNotification fNotification;

        /**
         * Creates a PollingChangeNotification rooted at the list's location, if the list is suitable for polling
         * notifications; otherwise no notification is created.
         */
        PollingNotificationMacPathsWorkaround(final FileList fileList)
        {
            try {
                if (!fileList.isSuitableForPollingNotifications()) {
                    // this path does not need polling notification
                    fNotification = null;
                } else {
                    // create a key unique to this file list using its identity hashcode
                    final String notifierKey = Integer.toHexString(System.identityHashCode(fileList));
                    // The key joins the list's class name and its identity hash in hex, so
                    // different list instances get different keys even at the same location.
                    final String key = fileList.getClass().getName() + ":" + notifierKey;
                    fNotification = new PollingChangeNotification(
                        Paths.get(fileList.getLocationEntry().toString()), key);
                }
            } catch (InvalidPathException e) {
                fNotification = null;
            }
        }

        boolean hasPollingNotification()
        {
            return fNotification != null;
        }

        PollingChangeNotification getNotification()
        {
            return fNotification;
        }

        void addFileToPollingChangeNotification(final String path)
        {
            try {
                // Paths that Paths.get rejects are skipped silently, so one bad name does not drop
                // the rest of the notification.
                if (hasPollingNotification()) {
                    // add the path to the pending polling notification
                    fNotification.add(Paths.get(path));
                }
            } catch (InvalidPathException e) {

            }
        }
    }
}
