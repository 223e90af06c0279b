/*
 * Defines the single desktop group that hosts help browser tabs. It sets the group's title, icons
 * and toolbar behavior, adds a button that opens the global landing page in a new tab, and
 * registers desktop listeners by group name. The client listener keeps JsHelpBrowserActiveTab in
 * step with activated and closed tabs, and it restarts tab numbering once none remain. The group
 * listener logs docked state and active tab size through the DDUX wrapper on dock, undock and,
 * after a delay, resize. markStale clears the shared static state and detaches the listeners, so
 * the next getInstance builds and registers a fresh group.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.help.helpui.ddux.DduxCommandWrapper;
import com.mathworks.help.helpui.ddux.DduxHelpBrowserConfigKeys;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.ddux.HelpDduxCommandWrapper;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MLHelpBrowserGroup extends DTGroupBase {

    static final String ML_DOC_CENTER_BROWSER_GROUP_NAME = "Doc Center";
    static final String NEW_ML_DOC_CENTER_ACTION_NAME = "New Doc Center";

    /**
     * Static so that the static markStale can remove exactly the adapters the constructor
     * registered.
     */
    private static DTClientAdapter sDTClientAdapter;
    private static DTGroupAdapter sDTGroupAdapter;

    private static MLHelpBrowserGroup sInstance = null;
    private final DduxCommandWrapper fDduxCommandWrapper = new HelpDduxCommandWrapper();
    /**
     * Tab number counter, raised by getNextClientNum and reset to 0 when the last tab closes or
     * the group goes stale, so the next tab gets number 1.
     */
    private static int sNextClientNum = 0;

    /**
     * Synchronized lazy creation prevents two threads from each constructing a group and
     * registering listeners twice.
     */
    public static synchronized MLHelpBrowserGroup getInstance() {
        if (sInstance == null) {
            sInstance = new MLHelpBrowserGroup();
        }

        return sInstance;
    }

    private MLHelpBrowserGroup() {
        setGroupName(ML_DOC_CENTER_BROWSER_GROUP_NAME);

        // We also set titles and icons so that the group looks good if it's taken outside of the DT.
        setAppendDocumentTitle(false);
        setTitle(HelpBrowserUtils.getString("helpbrowser.dtgroup.title"));

        setOfferToolBarToggles(false);
        setDontMergeMenu(true);
        setNeverReopenEmpty(true);
        setShowSingleEntryDocumentBar(true);
        setWillSupplyToolstripTabs(false);
        setPlaceToolBarsWithDocumentBar(true);

        // Add buttons here.
        final NewTabAction newAction = new NewTabAction();
        setNewAction(newAction);

        // Use platform-specific icons.
        if (PlatformInfo.isWindows()) {
            setIcon(IconUtils.createBadgedIcon(CommonIcon.HELP_32x32.getIcon(), ApplicationIcon.MATLAB.getIcon(), 15, 15, 18, 18));
        } else {
            setIcon(IconUtils.createBadgedIcon(CommonIcon.HELP_48x48.getIcon(), ApplicationIcon.MATLAB_32x32.getIcon(), 18, 20));
        }
        setSmallIcon(IconUtils.createBadgedIcon(CommonIcon.HELP.getIcon(), ApplicationIcon.MATLAB.getIcon(), 5, 6, 11, 11));

        // Listen for client and group events of this group on the desktop.
        sDTClientAdapter = new JSHelpBrowserDTClientAdapter();
        sDTGroupAdapter = new DduxGroupListener();
        // Must run after both adapters are assigned, because it reads the static fields.
        addDesktopListeners();
    }

    @Override
    protected void setParentDesktop(Desktop desktop) {
        super.setParentDesktop(desktop);
        // Tab shrinking is set by group name on the new desktop; a null desktop is only passed to
        // the superclass.
        if (desktop != null) {
            desktop.setShrinkTabsToFit(ML_DOC_CENTER_BROWSER_GROUP_NAME, true);
        }
    }

    private static void addDesktopListeners() {
        final Desktop desktop = MLDesktop.getInstance();
        desktop.addClientListener(ML_DOC_CENTER_BROWSER_GROUP_NAME, sDTClientAdapter);
        desktop.addGroupListener(ML_DOC_CENTER_BROWSER_GROUP_NAME, sDTGroupAdapter);
    }

    /**
     * Keeps the tracked active help browser tab in sync with the desktop
     * clients, and disposes of clients when they are closed.
     */
    private static class JSHelpBrowserDTClientAdapter extends DTClientAdapter {
        @Override
        public void clientActivated(DTClientEvent e) {
            // The cast assumes every client of this group is a JsHelpBrowserClient; any other
            // client type would throw ClassCastException.
            JsHelpBrowserActiveTab.setActiveHelpBrowserTab((JsHelpBrowserClient) e.getClient());
        }

        @Override
        public void clientClosed(DTClientEvent e) {
            final JsHelpBrowserClient client = ((JsHelpBrowserClient) e.getClient());
            // The tab is dropped from the tracker before disposal, so the count checked below
            // already excludes it.
            JsHelpBrowserActiveTab.removeHelpBrowserTab(client);

            client.dispose();

            // For example, when tabs 1 and 2 are both closed, the count reaches 0 and the next new
            // tab is numbered 1 again.
            if (JsHelpBrowserActiveTab.getNumberHelpBrowserTabs() <= 0) {
                sNextClientNum = 0;
            }
            final Object browserPageFrame = null;
        }
    }

    private static class DduxGroupListener extends DTGroupAdapter {
        private Timer iTimer;

        private DduxGroupListener() {
            // The single-shot 500 ms timer debounces resizing: a drag that fires many resize
            // events writes one log entry 500 ms after the last event.
            iTimer = new Timer(500, new DDuxResizedActionListener());
            iTimer.setRepeats(false);
        }

        @Override
        public void groupDocked(final DTGroupEvent e) {
            logHelpBrowserConfig();
        }

        @Override
        public void groupUndocked(final DTGroupEvent e) {
            logHelpBrowserConfig();
        }

        @Override
        public void groupResized(DTGroupEvent e) {
            // restart resets the delay on a running timer; start begins a new one.
            if (iTimer.isRunning()) {
                iTimer.restart();
            } else {
                iTimer.start();
            }
        }
    }

    private static class DDuxResizedActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            logHelpBrowserConfig();
        }
    }

    private static void logHelpBrowserConfig() {
        final Component activeClient = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        logHelpBrowserConfig(activeClient);
    }

    static void logHelpBrowserConfig(final Component client) {
        // Docked state is read from the desktop at log time, using the group name.
        final boolean isDocked = (MLDesktop.getInstance().isGroupDocked(ML_DOC_CENTER_BROWSER_GROUP_NAME));
        logHelpBrowserConfig(client, isDocked);
    }

    private static void logHelpBrowserConfig(final Component activeHelpBrowserTab, final boolean isDocked) {
        // Nothing is logged when no help browser tab is active.
        if (activeHelpBrowserTab != null) {
            final Dimension size = activeHelpBrowserTab.getSize();
            // LinkedHashMap keeps the DOCKED, WIDTH, HEIGHT order. A docked 800x600 tab logs
            // {DOCKED=true, WIDTH=800, HEIGHT=600}, passed as an unmodifiable view.
            final Map<DduxHelpBrowserConfigKeys, String> logData = new LinkedHashMap<DduxHelpBrowserConfigKeys, String>();
            logData.put(DduxHelpBrowserConfigKeys.DOCKED, String.valueOf(isDocked));
            logData.put(DduxHelpBrowserConfigKeys.WIDTH, String.valueOf(size.width));
            logData.put(DduxHelpBrowserConfigKeys.HEIGHT, String.valueOf(size.height));

            sInstance.fDduxCommandWrapper.logHelpBrowserConfig(Collections.unmodifiableMap(logData));
        }
    }

    private static class NewTabAction extends MJAbstractAction {
        NewTabAction() {
            super(HelpBrowserUtils.getString("helpbrowser.dtgroup.newaction.tooltiptext"));
            this.setButtonOnlyIcon(MiscellaneousIcon.ADD_ENTRY.getIcon());
            this.setTip(HelpBrowserUtils.getString("helpbrowser.dtgroup.newaction.tooltiptext"));
            this.setComponentName(NEW_ML_DOC_CENTER_ACTION_NAME);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final JsHelpBrowser helpBrowser = JsHelpBrowser.getInstance();
            // Opens the same global landing page URL in a new browser tab each time it is clicked.
            helpBrowser.openInNewBrowser(DocCenterDocConfig.getInstance().getDocRoot().buildGlobalLandingPageUrl());
        }
    }

    static int getNextClientNum() {
        // The counter is not synchronized; when assertions are enabled this check enforces that
        // only the event dispatch thread updates it.
        assert SwingUtilities.isEventDispatchThread() : "MLHelpBrowserGroup.getNextClientNum must be called on the EDT.";
        sNextClientNum++;
        return sNextClientNum;
    }

    private class HelpBrowserSettingListener extends SettingAdapter {
        @Override
        public void settingChanged(SettingChangeEvent e) {
            // Any change to a watched setting makes the group stale, whichever setting it is.
            markStale();
        }
    }

    private static void markStale() {
        // With sInstance cleared, the next getInstance runs the constructor again, which replaces
        // the static adapters and registers the new ones.
        sInstance = null;
        sNextClientNum = 0;
        final Desktop desktop = MLDesktop.getInstance();
        desktop.removeClientListener(ML_DOC_CENTER_BROWSER_GROUP_NAME, sDTClientAdapter);
        desktop.removeGroupListener(ML_DOC_CENTER_BROWSER_GROUP_NAME, sDTGroupAdapter);
    }
}
