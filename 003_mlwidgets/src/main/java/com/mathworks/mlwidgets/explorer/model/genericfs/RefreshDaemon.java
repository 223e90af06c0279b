package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a central point at which to register generic listings so that they
 * can be refreshed periodically.
 */
public final class RefreshDaemon
{
    /**
     * Replaced, never reused, whenever the auto-refresh preferences change; null while
     * auto-refresh is off.
     */
    private static Timer sTimer;
    private static final Object sListingLock = new Object();
    /**
     * Guarded by sListingLock; callers iterate over copies from getLists() so that register and
     * unregister can run during a refresh pass.
     */
    private static final List<GenericFileList> sListingsToRefresh = new ArrayList<GenericFileList>();

    static {
        // Monitor the preferences which determine whether to check for changes and with what frequency.
        ChangeListener refreshListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                // Cancels any running timer and starts a new one with the current interval, or
                // none if auto-refresh is now off.
                initializeTimer();
            }
        };
        ExplorerPrefs.AUTO_REFRESH_INTERVAL.addChangeListener(refreshListener);
        ExplorerPrefs.AUTO_REFRESH.addChangeListener(refreshListener);

        // Monitor the preference that determines whether hidden files are shown (Unix only)
        if (PlatformInfo.isUnix()) {
            ExplorerPrefs.SHOW_HIDDEN_FILES_NON_WINDOWS.addChangeListener(new ChangeListener()
            {
                public void stateChanged(final ChangeEvent event)
                {
                    // Rescans every registered listing at once, so a change to hidden-file
                    // visibility shows without waiting for the next timer tick.
                    for (GenericFileList list : getLists()) {
                        list.monitor();
                    }
                }
            });
        }

        // Changes reported by the notifier refresh at once, separately from the periodic timer;
        // null files are ignored.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(new FileSystemListener()
        {
            public void fileCreated(File file)
            {
                if (file != null) {
                    refresh(file);
                }
            }

            public void fileMoved(File from, File to)
            {
                // A move touches both the source and the target, so listings under either path are
                // refreshed.
                if (from != null) {
                    refresh(from);
                }
                if (to != null) {
                    refresh(to);
                }
            }

            public void fileDeleted(File file)
            {
                if (file != null) {
                    refresh(file);
                }
            }

            public void fileChanged(File file)
            {
                if (file != null) {
                    refresh(file);
                }
            }
        });

        // Runs once when the class loads; init() exists only to force that loading.
        initializeTimer();
    }

    /**
     * Allows this class to be initialized by explicit call.
     */
    public static void init()
    {

    }

    /**
     * Prevents instantiation
     */
    private RefreshDaemon()
    {
    }

    /**
     * Add a listing for periodic refresh.
     */
    static void register(GenericFileList list)
    {
        synchronized (sListingLock) {
            sListingsToRefresh.add(list);
        }
    }

    /**
     * Remove a listing from periodic refresh.
     */
    static void unregister(GenericFileList list)
    {
        synchronized (sListingLock) {
            // Removes one matching entry; a listing registered twice stays registered once.
            sListingsToRefresh.remove(list);
        }
    }

    /**
     * Copies the list in current use and supplies it as the return result.
     *
     * @return copy of the interior list
     */
    static List<GenericFileList> getLists()
    {
        synchronized (sListingLock) {
            // The copy lets callers iterate without holding the lock while monitor() or refresh()
            // runs.
            return new ArrayList<GenericFileList>(sListingsToRefresh);
        }
    }

    /**
     * Start the timer based on user preferences for auto-refresh.
     */
    private static void initializeTimer()
    {
        if (sTimer != null) {
            // Timer.cancel stops future runs, so intervals never stack when preferences change
            // repeatedly.
            sTimer.cancel();
            sTimer = null;
        }
        if (ExplorerPrefs.AUTO_REFRESH.getBoolean()) {
            sTimer = new Timer();
            // The interval preference is in seconds: a value of 5 gives a first run after 5000 ms
            // and then one every 5000 ms.
            sTimer.scheduleAtFixedRate(new TimerTask()
            {
                public void run()
                {
                    for (GenericFileList list : getLists()) {
                        list.monitor();
                    }
                }
            }, 1000 * ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt(), 1000 * ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt());
        }
    }

    public static void startLogging(String filename)
    {
    }

    public static void stopLogging()
    {
    }

    /**
     * Tells all monitors that include the file in their listings to refresh.
     */
    private static void refresh(File file)
    {
        FileLocation location = new FileLocation(file);
        for (GenericFileList list : getLists()) {
            // Refreshes every listing whose location is a prefix of the changed file, so nested
            // listings may all refresh for one change.
            if (location.hasPrefix(list.getLocationEntry().getLocation())) {
                list.refresh();
            }
        }
    }
}
