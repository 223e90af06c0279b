/*
 * Keeps registered file listings up to date through two triggers: a periodic refresh driven by the
 * auto-refresh settings, and file-system notifications that refresh only the listings affected by
 * a changed path. Setting listeners rebuild the periodic executor whenever the interval or the
 * on/off setting changes, and suspendAutoRefresh can pause it for one minute. All timer
 * replacement goes through fTimerLock, and dispose detaches every listener and shuts the executor
 * down.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.cfbutils.FileSystemAdapter;
import com.mathworks.cfbutils.FileSystemListener;
import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.util.Disposable;
import com.mathworks.util.ExecutorServiceFactory;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

/**
 * This class manages the timer for the automatic file list refreshing functionality.
 */
public final class RefreshDaemon implements Disposable  {

    /**
     * Copy-on-write so the refresh thread and notification callbacks can iterate while register
     * and unregister modify the list, without locking or ConcurrentModificationException.
     */
    private final List<UiFileList> fListingsToRefresh = new CopyOnWriteArrayList<UiFileList>();
    private volatile ScheduledExecutorService fTimer = null;
    private volatile boolean fDisposed = false;
    private final SettingListener fChangeListener;
    private final SettingListener fHiddenFileListener;
    private final FileSystemListener fFileSystemListener;
    /**
     * Serializes shutting down and replacing fTimer, so two concurrent setting changes cannot
     * leave two executors running.
     */
    private final Object fTimerLock = new Object();
    /**
     * One-shot Swing timer that restarts auto-refresh after a suspension; null when no suspension
     * is pending.
     */
    private volatile Timer fSuspendAutoRefreshTimer;

    public RefreshDaemon() {
        // Shared by both auto-refresh settings, so changing either the interval or the on/off flag
        // rebuilds the executor from the current values.
        fChangeListener = new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent e) {
                initializeTimer();
            }
        };

        fHiddenFileListener = new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent e) {
                for (UiFileList explorerTable : fListingsToRefresh) {
                    explorerTable.refresh();
                }
            }
        };

        try {
            ExplorerPrefs.AutoRefreshInterval.addListener(fChangeListener);
            ExplorerPrefs.AutoRefresh.addListener(fChangeListener);
            // The hidden-files listener is registered only on Unix; elsewhere toggling that
            // setting triggers no immediate refresh here.
            if (PlatformInfo.isUnix()) {
                ExplorerPrefs.ShowHiddenFiles.addListener(fHiddenFileListener);
            }
        } catch (SettingException ex) {   //throw the original exception as RuntimeException
            // Rethrows as RuntimeException, so a settings failure makes the constructor fail.
            handle(ex);
        }

        fFileSystemListener = createFileSystemListener();
        FileSystemNotificationUtils.addFileSystemListener(fFileSystemListener);
        
        initializeTimer();
    }

    public void register(UiFileList listing) {
        fListingsToRefresh.add(listing);
    }

    public void unregister(UiFileList listing) {
        fListingsToRefresh.remove(listing);
    }

    private FileSystemListener createFileSystemListener() {
        return new FileSystemAdapter() {
            @Override
            public void fileCreated(File createdFile) {
                if (createdFile != null) {
                    refresh(createdFile);
                }
            }

            @Override
            public void fileMoved(File fromFile, File toFile) {
                if (fromFile != null) {
                    refresh(fromFile);
                }
                if (toFile != null) {
                    refresh(toFile);
                }
            }

            @Override
            public void fileChanged(File changedFile) {
                if (changedFile != null) {
                    refresh(changedFile);
                }
            }
        };
    }

    /**
     * Reads both settings fresh each time; when AutoRefresh is false the old executor is shut down
     * and none replaces it.
     */
    public void initializeTimer() {
        synchronized (fTimerLock) {
            // dispose sets fDisposed before taking the lock, so a racing call either sees the flag
            // here or its executor is shut down by dispose afterwards.
            if (fDisposed) {
                return;
            }
    
            // The previous executor must be shut down before a new one is created, otherwise both
            // would keep refreshing.
            clearCurrentTimer();
    
            try {
                if (ExplorerPrefs.AutoRefresh.get()) {
                    // The interval setting is passed in seconds, e.g. a value of 5 gives a
                    // 5-second period.
                    long refreshInterval = ExplorerPrefs.AutoRefreshInterval.get().intValue();
                    fTimer = ExecutorServiceFactory.createScheduledExecutorService("Explorer Refresh Service " + hashCode(), new Runnable() {
                        @Override
                        public void run() {
                            for (UiFileList fileList : fListingsToRefresh) {
                                fileList.refresh();
                            }
                        }
                    }, refreshInterval, TimeUnit.SECONDS);
                }
            } catch (SettingException ex) {
                handle(ex);
            } catch (RuntimeException ex) {
                // Fail gracefully in case of problems initializing the timer.
            }
        }
    }

    private void clearCurrentTimer() {
        synchronized (fTimerLock) {
            if (fTimer == null) {
                return;
            }
            fTimer.shutdown();
        }
    }

    /**
     * Repeated calls return early, so listeners are removed and the executor is shut down only
     * once.
     */
    public void dispose() {
        if (fDisposed) {
            return;
        }

        fDisposed = true;

        FileSystemNotificationUtils.removeFileSystemListener(fFileSystemListener);

        clearCurrentTimer();

        try {
            ExplorerPrefs.AutoRefreshInterval.removeListener(fChangeListener);
            ExplorerPrefs.AutoRefresh.removeListener(fChangeListener);
            ExplorerPrefs.ShowHiddenFiles.removeListener(fHiddenFileListener);
        } catch (SettingException ex) {
            handle(ex);
        }
    }

    /**
     * Refreshes each registered listing whose displayed folder is a prefix of the changed file's
     * location, so a change deep inside a folder also refreshes listings of its ancestors.
     */
    private void refresh(File file) {
        FileLocation changedLocation = new FileLocation(file);
        for (UiFileList list : fListingsToRefresh) {
            if (changedLocation.hasPrefix(list.getLocationEntry().getLocation())) {
                list.refresh();
            }
        }
    }

    /**
     * Suspending stops the executor and schedules its re-creation after 60000 ms; resuming cancels
     * that pending timer and re-initializes at once, and does nothing if no suspension is pending.
     */
    public void suspendAutoRefresh(boolean suspend) {
        if (suspend) {
            clearCurrentTimer();
            fSuspendAutoRefreshTimer = new Timer(60000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    initializeTimer();
                    fSuspendAutoRefreshTimer = null;
                }
            });
            fSuspendAutoRefreshTimer.setRepeats(false);
            fSuspendAutoRefreshTimer.start();
        } else if (fSuspendAutoRefreshTimer != null) {
            fSuspendAutoRefreshTimer.stop();
            fSuspendAutoRefreshTimer = null;
            initializeTimer();
        }
    }

    /**
     * Refreshes every registered listing regardless of location, unlike the path-filtered refresh
     * used for notifications.
     */
    public void refreshAfterDelete() {
        for (UiFileList list : fListingsToRefresh) {
            list.refresh();
        }
    }

    private static void handle(SettingException exception) {
        throw new RuntimeException(exception);
    }
}
