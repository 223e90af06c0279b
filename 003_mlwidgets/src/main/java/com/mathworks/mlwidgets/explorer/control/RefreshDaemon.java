/*
 * Keeps a lock-guarded registry of open document listings and refreshes them from a repeating
 * timer whose on/off state and period come from explorer preferences. Directory listings
 * registered while passive monitoring is enabled also get a connection to a
 * CurrentDirectoryMonitor, which sets a flag when the OS reports a change in the listing's folder.
 * On each tick, a listing with a connected monitor is refreshed only when that flag is set, and
 * any other listing is refreshed every time. Calling init runs the static setup, which installs
 * preference listeners and starts the timer; refresh and status events go to RefreshLogger.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LIFECYCLE: This class is initialized when the Current Folder Window is created. It will always remain active.
 */
public final class RefreshDaemon
{
    /**
     * Replaced on every initializeTimer call; stays null while auto refresh is switched off.
     */
    private static Timer sTimer;
    /**
     * Cleared by stopPassiveMonitoring; nothing here sets it back to true, so later registrations
     * get no monitor.
     */
    private static boolean sEnablePassiveMonitoring = true;

    private static final RefreshLogger sLogger = new RefreshLogger();
    /**
     * Guards both sListingsToRefresh and sPassiveMonitors, so a listing and its monitor are added
     * and removed together.
     */
    private static final Object sListingLock = new Object();
    private static final List<DocumentListing> sListingsToRefresh = new Vector<DocumentListing>();
    /**
     * Keys are only DirectoryDocumentListing instances, because register creates monitors for no
     * other kind.
     */
    private static final Map<DocumentListing, RefreshDaemon.PassiveMonitorConnection> sPassiveMonitors = new HashMap<DocumentListing, RefreshDaemon.PassiveMonitorConnection>();

    private RefreshDaemon()
    {
    }

    static
    {
        // One listener serves both preferences, so changing either the interval or the on/off
        // switch rebuilds the timer.
        ChangeListener refreshListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                initializeTimer();
            }
        };

        ExplorerPrefs.AUTO_REFRESH_INTERVAL.addChangeListener(refreshListener);
        ExplorerPrefs.AUTO_REFRESH.addChangeListener(refreshListener);

        // On Unix, toggling the hidden-files preference refreshes every registered listing at once
        // instead of waiting for the next tick.
        if (PlatformInfo.isUnix()) {
            ExplorerPrefs.SHOW_HIDDEN_FILES_NON_WINDOWS.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    for (DocumentListing listing : getListings()) {
                        listing.refresh();
                    }
                }
            });
        }

        initializeTimer();
    }

    /**
     * Calling this from outside runs the static initializer on first use, which starts the timer.
     */
    public static void init()
    {
        // Intentional no-op to force class static init
    }


    /**
     * Copies the map so entries can be removed while iterating. The flag set false here keeps
     * register from creating new monitors.
     */
    public static void stopPassiveMonitoring()
    {
        synchronized (sListingLock) {
            sEnablePassiveMonitoring = false;
            // Monitors already held are disposed here; unregister and getPassiveMonitor keep
            // working afterwards.
            Map<DocumentListing, PassiveMonitorConnection> clo = new HashMap<DocumentListing, PassiveMonitorConnection>(sPassiveMonitors);

            for (Map.Entry<DocumentListing, PassiveMonitorConnection> entry : clo.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().dispose();
                    sPassiveMonitors.remove(entry.getKey());
                }
            }
        }
        sLogger.logStatus();
    }

    static void register(DocumentListing listing)
    {
        synchronized (sListingLock) {
            sListingsToRefresh.add(listing);
            // Listings that are not directory listings never get a monitor and are refreshed on
            // every tick.
            if (sEnablePassiveMonitoring && listing instanceof DirectoryDocumentListing) {
                sPassiveMonitors.put(listing, new PassiveMonitorConnection((DirectoryDocumentListing) listing));
            }
            sLogger.logStatus();
        }
    }

    static void unregister(DirectoryDocumentListing listing)
    {
        synchronized (sListingLock) {
            sListingsToRefresh.remove(listing);
            // Disposing stops the monitor's notifications once the listing is no longer shown.
            PassiveMonitorConnection mon = sPassiveMonitors.remove(listing);
            if (mon != null) {
                mon.dispose();
            }
            sLogger.logStatus();
        }
    }

    /**
     * Returns a copy, so callers such as the timer task can iterate and refresh without holding
     * the lock.
     */
    static List<DocumentListing> getListings()
    {
        synchronized (sListingLock) {
            return new Vector<DocumentListing>(sListingsToRefresh);
        }
    }

    /**
     * Through getPassiveMonitor, this also drops a monitor that has disconnected.
     */
    static boolean isPassivelyMonitored(DocumentListing listing)
    {
        return getPassiveMonitor(listing) != null;
    }


    /**
     * Walks up the parents recursively and is true when the location or any ancestor maps to the
     * same File as the MATLAB current folder; a null location, current folder or file ends the
     * walk with false.
     */
    private static boolean isUnderCurrentDirectory(DocumentLocation location)
    {
        return location != null
               && MatlabPath.getCWD() != null
               && DocumentUtils.getFile(location) != null
               && (new File(MatlabPath.getCWD()).equals(DocumentUtils.getFile(location))
                   || isUnderCurrentDirectory(location.getParent()));
    }

    private static PassiveMonitorConnection getPassiveMonitor(DocumentListing listing)
    {
        synchronized (sListingLock) {
            PassiveMonitorConnection retval = sPassiveMonitors.get(listing);
            // A disconnected monitor is removed and null returned, so from then on the caller
            // treats the listing as unmonitored and refreshes it actively.
            if (retval == null || retval.isConnected()) {
                return retval;
            } else {
                sPassiveMonitors.remove(listing);
                sLogger.logStatus();
                return null;
            }
        }
    }

    /**
     * The old timer is cancelled before a new one is made, so only one refresh task runs at a
     * time.
     */
    private static void initializeTimer()
    {
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }

        if (ExplorerPrefs.AUTO_REFRESH.getBoolean()) {
            sTimer = new Timer();
            // The interval preference is in seconds: a value of 3 gives a first run after 3000 ms
            // and then one every 3000 ms.
            sTimer.scheduleAtFixedRate(new TimerTask()
            {
                public void run()
                {
                    for (DocumentListing listing : getListings()) {
                        PassiveMonitorConnection conn = getPassiveMonitor(listing);

                        if (conn == null) {
                            sLogger.logActiveRefresh(listing);
                            listing.refresh();
                        } else if (conn.checkAndClearTriggeredState()) {
                            sLogger.logPassiveRefresh(listing);
                            listing.refresh();
                        }
                    }
                }
            }, ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt() * 1000, ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt() * 1000);
        }
    }

    /**
     * Starts writing refresh activity to the given file.
     */
    public static void startLogging(String filename)
    {
        sLogger.startLogging(filename);
    }

    public static void stopLogging()
    {
        sLogger.stopLogging();
    }

    /**
     * Ties one CurrentDirectoryMonitor to one directory listing and records whether it has seen a
     * change since the last tick.
     */
    private static class PassiveMonitorConnection
    {
        private final CurrentDirectoryMonitor fMonitor;
        private boolean fTriggered;
        private final DirectoryDocumentListing fListing;

        PassiveMonitorConnection(DirectoryDocumentListing listing)
        {
            // A disconnect can be reported while the CurrentDirectoryMonitor constructor is still
            // running, before fMonitor is assigned, so the holder records it for handling after
            // construction.
            final Holder<Boolean> disconnectedOnCreation = new Holder<Boolean>();
            disconnectedOnCreation.set(false);

            fListing = listing;
            fMonitor = new CurrentDirectoryMonitor(
                    new DirectoryListener()
                    {
                        public void contentsChanged(File f)
                        {
                            File triggeringFolder = f.getParentFile();
                            File myFile = DocumentUtils.getFile(fListing.getLocation());

                            // Matches when the changed file is the listing's folder itself or lies
                            // directly inside it.
                            if (myFile != null && ((myFile.equals(f)) ||
                                                    (triggeringFolder != null && myFile.equals(triggeringFolder)))) {
                                trigger();
                            }
                        }

                        public void disconnected()
                        {
                            if (fMonitor != null) {
                                PassiveMonitorConnection.this.dispose();
                            } else {
                                disconnectedOnCreation.set(true);
                            }
                        }
                    });

            // Disposing after construction, because fMonitor is now assigned; getPassiveMonitor
            // later finds the connection disconnected and removes it.
            if (disconnectedOnCreation.get()) {
                dispose();
            } else {
                File myFile = DocumentUtils.getFile(fListing.getLocation());
                if (myFile != null) {
                    fMonitor.addExplicitSubdirectory(myFile);
                }

                // The initial trigger makes the first tick refresh the listing.
                trigger();
            }
        }

        private synchronized void trigger()
        {
            fTriggered = true;
        }

        synchronized boolean checkAndClearTriggeredState()
        {
            boolean retval = fTriggered;
            fTriggered = false;
            // A disconnected monitor also reports true, so the listing is refreshed rather than
            // left stale.
            return retval || !this.isConnected();
        }

        boolean isConnected()
        {
            return fMonitor.isConnected();
        }

        void dispose()
        {
            if (fMonitor != null) {
                fMonitor.dispose();
            }
        }
    }

}
