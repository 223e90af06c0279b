package com.mathworks.mde.liveeditor;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichTextComponent;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTTiledPane;

import jakarta.xml.ws.Holder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * LiveEditorTabManager manages tabs/clients in the Live Editor
 * and connects tabs/clients with the appropriate browser instances.
 */
public class LiveEditorTabManager {

    private static boolean sInitialized = false;
    private static boolean sEnableDebug = false;
    private static boolean sEnableReuseBrowser = true; // set false to debug single instance behaviour
    private static boolean sEnableReduceFlickerWorkaround = true; // set false to disable reduce flickering workaround
    private static boolean sEnableDelayCachedBrowserCreation = true; // set false to create the cached browser immediately
    private static boolean sEnableJsLogging = getLoggingEnvironmentVariableValue(); // set true to enable js logging in browser
    private static boolean sDisplayNextShowingClient = false;
    private static Map<LightweightBrowser, BrowserHandler> sBrowserHandlers = new HashMap<>();
    /**
     * Pre-loaded cache browser that can be used by any instance to reduce the lagging caused by browser initialization.
     */
    private static BrowserHandler sCachedBrowserHandler;
    /**
     * All registered clients.
     */
    private static ArrayList<LiveEditorClient> sClientList = new ArrayList<>();
    /**
     * Map from a DT tiled pane ID (integer) to a browser.
     * Use to check the tiled instance's position and assign the browser for it.
     */
    private static Map<Integer, LightweightBrowser> sTiledBrowserIdMap = new HashMap<>();
    private static Set<LiveEditorClient> sMovingClients = new HashSet<>();

    private static final Point DEFAULT_POINT = new Point(0, 0);
    /**
     * Dummy position of the disassociated/offscreen browser on the desktop.
     */
    private static final Point OFFSCREEN_POINT = new Point(-1000000, -1000000);

    /**
     * The environment variable for enabling logging in the shared browser.
     */
    private static final String LOGGING_ENVIRONMENT_VARIABLE = "MW_LIVEEDITOR_JSLOGGING";

    /**
     * Initializes the manager once and pre-warms the cached browser if there is one.
     */
    public static synchronized void init() {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        if (sCachedBrowserHandler != null) {
            preWarmInBrowser(sCachedBrowserHandler);
        }
    }

    public static synchronized boolean isMultiEditorsInBrowserEnabled() {
        if (!sEnableReuseBrowser) {
            return false;
        }
        return MlxFileUtils.isPlainCodeInLiveEditorSupported();
    }

    public static synchronized boolean isSharedBrowserForLiveScriptEnabled() {
        if (!sEnableReuseBrowser) {
            return false;
        }
        try {
            // Any failure reading the setting, including a missing value, counts as disabled.
            return (Boolean) SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "editor"), Boolean.class, "EnableSharedBrowserForLiveScript").get();
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void setDebug(boolean isDebug) {
        LiveEditorTabManager.sEnableDebug = isDebug;
        // Turning debug on discards any cached browser, and while debug stays on no new cache is
        // created.
        if (isDebug && sCachedBrowserHandler != null) {
            sCachedBrowserHandler.getBrowserInstance().dispose();
            removeBrowserHandler(sCachedBrowserHandler);
            sCachedBrowserHandler = null;
        }
    }

    public static synchronized void setReuseBrowser(boolean enable) {
        LiveEditorTabManager.sEnableReuseBrowser = enable;
    }

    public static synchronized void setReduceFlickerWorkaround(boolean isReduceFlickering) {
        LiveEditorTabManager.sEnableReduceFlickerWorkaround = isReduceFlickering;
    }

    public static synchronized void setDelayCachedBrowserCreation(boolean delay) {
        LiveEditorTabManager.sEnableDelayCachedBrowserCreation = delay;
    }

    public static synchronized void setJsLogging(boolean enable) {
        LiveEditorTabManager.sEnableJsLogging = enable;
    }

    /**
     * Called when a client starts its loading process.
     */
    public static synchronized void handleClientStartLoadingProcess(final LiveEditorClient client) {
        if (!shouldHandleForClient(client)) {
            return;
        }
        if (shouldUseStandaloneBrowser(client.getRichTextComponent())) {
            openClient(client, createNewBrowser(client, false)); // create isolated browser instance for it
        } else {
            setPendingClient(client, true);
        }
    }

    /**
     * Called on Live Editor document loading complete event.
     */
    public static void handleDocumentLoadingCompleteEvent(LiveEditorClient client) {
        if (!shouldHandleForClient(client)) {
            return;
        }
        // Unregistered clients are ignored; a moved client gets its Java actions back only once
        // its reload has finished, since moveClient turned them off.
        if (sClientList.contains(client)) {
            if (sMovingClients.contains(client)) {
                client.getActionManager().enableJavaActions();
                sMovingClients.remove(client);
            }
            // Ends the pending state set at load start or by moveClient, re-enabling docking and
            // tiling.
            setPendingClient(client, false);
        }
    }

    /**
     * Called when a client has been opened.
     */
    public static synchronized void handleClientOpened(LiveEditorClient client) {
        if (!shouldHandleForClient(client)) {
            RichTextComponent rtc = client.getRichTextComponent();
            // Clients outside shared browser handling still need a browser; failures while
            // creating it are ignored.
            if (rtc.getLightWeightBrowser() == null) { // the RTC gets a dedicated browser in this case
                try {
                    rtc.initializeDedicatedBrowser();
                } catch (Exception e) { }
            }
            return;
        }
        // A standalone client got its own browser at load start, so it is only reparented and
        // never entered in the client list.
        if (shouldUseStandaloneBrowser(client.getRichTextComponent())) {
            reparentBrowser(client);
            return;
        }
        sClientList.add(client); // add client to client list
        // Tiled clients share the browser of their tile; untiled ones get a new browser marked
        // undocked.
        if (getTileId(client) >= 0) { // multiple tiles of RTCs, find corresponding browser
            assignBrowser(client); // open with the right browser instance
        } else {
            openClient(client, createNewBrowser(client, true)); // open with a new browser instance
        }
        if (isLastActiveClient(client)) {
            showEditorInBrowser(client.getRichTextComponent());
        }
    }

    /**
     * Called on a hierarchy change of a Live Editor client.
     */
    public static synchronized void handleClientHierarchyChanged(final LiveEditorClient client, HierarchyEvent evt) {
        if (!shouldHandleForClient(client) || !sClientList.contains(client)) {
            return;
        }
        // Re-checked later on the event thread because visibility may change again before the hide
        // runs.
        if (!client.isShowing()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (client.isShowing()) {
                        return;
                    }
                    RichTextComponent rtc = client.getRichTextComponent();
                    if (rtc == null) {
                        return;
                    }
                    LightweightBrowser browser = rtc.getLightWeightBrowser();
                    // A browser component that is still showing is displaying some other editor,
                    // so hiding would affect that editor.
                    if (browser != null && !browser.getComponent().isShowing()) { // make sure the browser is not displaying another editor
                        hideEditorInBrowser(rtc);
                    }
                }
            }); // reevaluate editor visibility above
        }
        else {
            // Hierarchy events raised by a border container are not taken as a tab selection; for
            // those the display is deferred instead.
            boolean isMgborderfinderEvent = evt.getChanged() != null && evt.getChanged().getClass().getName().contains("DTBorderContainer");
            if (!isMgborderfinderEvent && isLastActiveClient(client)) { // ignore border container events and display selected client immediately
                handleClientDisplayed(client);
                return;
            }
            if (sDisplayNextShowingClient) { // closing editor triggers showing others
                sDisplayNextShowingClient = false;
                handleClientDisplayed(client);
                return;
            }
            // Defer so that handleClientDisplayed only takes effect on a client that is still showing.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (client.isShowing()) {
                        handleClientDisplayed(client);
                    }
                }
            });
        }
    }

    /**
     * Shows the client's editor in its browser and reparents the browser if the client is showing.
     */
    public static synchronized void handleClientDisplayed(LiveEditorClient client) {
        if (!shouldHandleForClient(client) || !sClientList.contains(client)) {
            return;
        }
        if (client.isShowing()) {
            showEditorInBrowser(client.getRichTextComponent());
            reparentBrowser(client);
        }
    }

    /**
     * Called before a Live Editor client is docked.
     */
    public static synchronized void handleClientDocking(LiveEditorClient client) {
        if (!PlatformInfo.isWindows() || !shouldHandleForClient(client) || !sClientList.contains(client)) {
            return;
        }
        LightweightBrowser lwb = client.getRichTextComponent().getLightWeightBrowser();
        // Only undocked browsers are parked offscreen before docking; docked browsers are left in
        // place.
        if (!getBrowserHandler(lwb).isUndocked()) {
            return;
        }
        lwb.getComponent().setLocation(OFFSCREEN_POINT);
    }

    /**
     * Called after a Live Editor client has been docked.
     */
    public static synchronized void handleClientDocked(final LiveEditorClient client) {
        if (!shouldHandleForClient(client) || !sClientList.contains(client)) {
            return;
        }
        LightweightBrowser lwb = client.getRichTextComponent().getLightWeightBrowser();
        // After docking, only a client coming from an undocked browser needs a tile browser
        // assigned.
        if (!getBrowserHandler(lwb).isUndocked()) { // if the client was docked before, do nothing
            return;
        }
        assignBrowser(client);
        showCurrentEditorInBrowser(true);
    }

    /**
     * Called after a Live Editor client has been undocked.
     */
    public static synchronized void handleClientUndocked(final LiveEditorClient client) {
        if (!shouldHandleForClient(client) || !sClientList.contains(client)) {
            return;
        }
        final RichTextComponent rtc = client.getRichTextComponent();
        final LightweightBrowser currentBrowser = rtc.getLightWeightBrowser();
        // Shows the current editors immediately, then again later, so the editors left in the old
        // browser are redrawn after the move.
        showCurrentEditorInBrowser(true);
        moveClient(client, createNewBrowser(client, true));
        showCurrentEditorInBrowser(false);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Deferred until after the move so the old browser is detached only once the new
                // one is installed.
                rtc.unparentBrowser(currentBrowser); // the browser for undocked instance should not be parent to any RTC container
            }
        });
    }

    /**
     * Called when a client is relocated.
     * Assumes shifting one RTC will not cause multiple tiles' movements.
     */
    public static synchronized void handleClientRelocated(final LiveEditorClient client, DTClientEvent evt) {
        if (!shouldHandleForClient(client) || !sClientList.contains(client)) {
            return;
        }
        int tileId = getTileId(client); // get the tile ID
        // Flicker reduction runs before the tile check because an untiled client or non-tiled
        // location data is treated as an undock.
        if (tileId < 0 || (evt.getData() != null && !evt.getData().getClass().getName().contains("DTTiledLocation"))) {
            // tileId < 0 means the client is not in a tiled position
            // should be undocking if the data does not contain DTTiledLocation
            applyWorkaroundToReduceFlickering(client);
        }
        if (tileId < 0) { // not in tiling mode
            // Tiling may not be settled yet during the event, so the check is repeated on the
            // event thread and dropped if the client is still untiled.
            SwingUtilities.invokeLater(scheduleHandleClientRelocated(client, evt));
            return;
        }
        LightweightBrowser browser = client.getRichTextComponent().getLightWeightBrowser();
        if (browser == null) {
            return;
        }
        /* perform following steps to determine whether to reuse the old browser
         * case 1: only this client is in the browser and the tile ID changes
         *         reuse and change the tile ID
         * case 2: there are other clients connected to the browser and its tile ID does not change
         *         assign another tile's browser
         * case 3: else
         *         reuse old browser
         */
        boolean isSecondaryClientMoved = false; // case 2
        // Undocked clients are skipped because they have no tile id and own separate browsers.
        for (LiveEditorClient otherClient : sClientList) { // check all other clients
            if (client.equals(otherClient)) {
                continue;
            }
            int secondaryTileId = getTileId(otherClient);
            if (secondaryTileId < 0) { // skip clients undocked
                continue;
            }
            boolean isSecondrayClientSharingBrowser = browser.equals(otherClient.getRichTextComponent().getLightWeightBrowser());
            boolean isSecondrayClientSharingTileId = secondaryTileId == tileId;
            // This is an exclusive or: another client that shares the browser but sits in a
            // different tile, or sits in this tile with a different browser, means the
            // browser-to-tile mapping no longer holds and a browser must be reassigned.
            if (isSecondrayClientSharingBrowser && !isSecondrayClientSharingTileId
                || !isSecondrayClientSharingBrowser && isSecondrayClientSharingTileId) {
                // 1. not sharing browser but sharing tile id
                // 2. sharing browser but not sharing tile id
                // but do nothing if 3. both sharing or 4. both not sharing
                isSecondaryClientMoved = true;
                break;
            }
        }
        if (isSecondaryClientMoved) {
            if (assignBrowser(client)) { // resume if the browser changes
                showCurrentEditorInBrowser(true);
            }
        } else {
            // Only reached when no other client breaks the mapping, so the current browser simply
            // takes the new tile id.
            replaceTileIdForBrowser(browser, tileId); // reuse browser
        }
    }

    public static synchronized Runnable scheduleHandleClientRelocated(final LiveEditorClient client, final DTClientEvent evt) {
        return new Runnable() {
            @Override
            public void run() {
                // Stops the retry from scheduling itself again when the client never becomes
                // tiled.
                if (getTileId(client) < 0) { // if still not in a tile
                    return;
                }
                handleClientRelocated(client, evt);
            }
        };
    }

    public static synchronized void handleClientClosing(LiveEditorClient client) {
        if (!sClientList.contains(client)) {
            return;
        }
        applyWorkaroundToReduceFlickering(client);
        // The next client to show after a close is displayed at once, with no deferral to the
        // event thread.
        sDisplayNextShowingClient = true;
    }

    /**
     * Runs when the Live Editor client closes.
     */
    public static synchronized void handleClientClosed(final LiveEditorClient client) {
        sClientList.remove(client); // remove from the client list
        sMovingClients.remove(client);
        LightweightBrowser browser = client.getRichTextComponent().getLightWeightBrowser();
        BrowserHandler handler = getBrowserHandler(browser);
        if (handler == null) {
            return;
        }
        // Must precede closeEditorInBrowser, whose zero-editor check decides between cleanup and a
        // close event.
        removeEditorFromBrowserHandler(client, browser);
        closeEditorInBrowser(client.getRichTextComponent(), handler);
        showCurrentEditorInBrowser(false);
        // Clears the flag set by handleClientClosing if no other client consumed it through a
        // hierarchy change.
        sDisplayNextShowingClient = false;
    }

    /**
     * Returns whether the manager handles the given client.
     */
    private static boolean shouldHandleForClient(LiveEditorClient client) {
        if (!isMultiEditorsInBrowserEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Creates a new browser for given client.
     * @param client instance of a LiveEditorClient
     * @param isUnDocked if the editor in the client is undocked.
     * @return A {@link com.mathworks.html.LightweightBrowser} instance.
     */
    private static LightweightBrowser createNewBrowser(LiveEditorClient client, boolean isUnDocked) {
        BrowserHandler handler = getNewBrowser(client.getRichTextComponent());
        LightweightBrowser createdBrowser = handler.getBrowserInstance();
        if (isUnDocked) {
            handler.setUndocked();
        }
        return createdBrowser;
    }

    /**
     * Returns the DT tile id of a LiveEditorClient.
     *
     * @return The assigned DT ID of the tile or -1 if the RTC is not tiled.
     */
    public static int getTileId(final LiveEditorClient client) {
        Component panel = client;
        // find the DTTiledPane or DTMaximizedPane by tracing up the tree from the client
        for (int i = 1; i <= 3; i++) {
            panel = panel.getParent();
            if (panel == null) {
                return -1;
            }
        }
        String tileClassName = panel.getClass().getName();
        // A maximized pane always reports tile 0, so it shares the map slot, and therefore the
        // browser, of the first tile.
        if (tileClassName.contains("DTMaximizedPane")) { // maximized window
            return 0;
        } else if (!tileClassName.contains("DTTiledPane")) {
            return -1;
        }
        // The tiled pane is the parent of the third ancestor; the index returned is the tile's
        // position among getTileCount() tiles, starting at 0.
        DTTiledPane tiledPane = (DTTiledPane)panel.getParent();
        int count = tiledPane.getTileCount();
        for (int i = 0; i < count; i++) {
            // find position of the current tile
            if (panel.equals(tiledPane.getComponentInTile(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasSameBaseUrl(LightweightBrowser browser, RichTextComponent rtc) {
        String baseUrlRTC = rtc.getDocument().getBaseUrl(); // get new client's base URL
        BrowserHandler browserHandler = getBrowserHandler(browser);
        return browserHandler.getBaseUrl().equals(baseUrlRTC);
    }

    /**
     * Assigns a new browser with respect to the tile position. Should NOT be called for undocked clients.
     * @return true if the browser is changed.
     */
    private static boolean assignBrowser(LiveEditorClient client) {
        RichTextComponent rtc = client.getRichTextComponent();
        int tileId = getTileId(client); // assume the client is tiled
        if (tileId < 0) {
            return false;
        }
        // get tiled pane ID
        LightweightBrowser oldBrowser = rtc.getLightWeightBrowser();
        LightweightBrowser browserInMap = sTiledBrowserIdMap.get(tileId);
        LightweightBrowser newBrowser = browserInMap;
        // A tile's browser is reused only when its handler was created for the same base URL as
        // this document; otherwise a fresh browser replaces the tile's map entry.
        if (newBrowser == null || !hasSameBaseUrl(newBrowser, rtc)) {
            newBrowser = getNewBrowser(rtc).getBrowserInstance();
            sTiledBrowserIdMap.put(tileId, newBrowser);
        }
        // A client with no browser is opened fresh; one with a different browser is moved so its
        // editor states carry over.
        if (oldBrowser == null) {
            openClient(client, newBrowser);
            return true;
        } else if (!oldBrowser.equals(newBrowser)) {
            moveClient(client, newBrowser);
            return true;
        }
        return false;
    }

    /**
     * Opens a client in a given browser instance. The browser should be empty without handling any editors, otherwise use <i>moveClient</i> instead.
     */
    private static void openClient(LiveEditorClient client, LightweightBrowser browser) {
        RichTextComponent rtc = client.getRichTextComponent();
        rtc.installBrowserAndConnectorBasedServices(browser);
        addEditorToBrowserHandler(client, browser);
        openEditorInBrowser(rtc, null);
    }

    /**
     * Moves a given client from old browser (associated with the client) to a new browser instance.
     * If the old browser has no handler it is disposed; otherwise obtains states and closes the editor
     * in the old browser, then opens it in the new browser.
     */
    private static void moveClient(final LiveEditorClient client, final LightweightBrowser targetBrowser) {
        final RichTextComponent rtc = client.getRichTextComponent();
        final LightweightBrowser oldBrowser = rtc.getLightWeightBrowser();
        // Filled by the old browser's get-states reply and read when the editor reopens in the
        // target browser; stays null when the old browser has no handler, so the editor opens
        // without states.
        final Holder<String> statesHolder = new Holder<>(null); // initialized as empty
        rtc.getDocument().resetDocumentLoadingStates();
        // Full screen stays disabled until the reload completes; this method never re-enables it.
        setFullscreenEnablement(client, false);

        /* This Runnable prepares RTC for loading, disables actions, set pending status and reopen the client.
         */
        final Runnable setupNewpositionRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable may run later, after the get-states round trip, by which time the
                // target browser's handler may have been removed.
                if (getBrowserHandler(targetBrowser) == null) { // the target browser may be already disposed
                    return;
                }
                prepareForReloadingDocument(rtc);
                // disable Java actions from being updated.
                client.getActionManager().disableJavaActions();
                setPendingClient(client, true);
                sMovingClients.add(client);
                openAndShowEditorWithStatesInBrowser(client, statesHolder);
                showCurrentEditorInBrowser(true);
            }
        };
        // Without a handler there is no editor in the old browser to query, so it is disposed and
        // the setup runs at once.
        if (getBrowserHandler(oldBrowser) == null) { // old browser has no handler
            oldBrowser.dispose();
            rtc.installBrowserAndConnectorBasedServices(targetBrowser);
            addEditorToBrowserHandler(client, targetBrowser);
            setupNewpositionRunnable.run();
            return;
        }
        
        // The handler is taken before the editor is removed, because removing the last editor also
        // unregisters the handler and it could no longer be found.
        BrowserHandler oldHandler = getBrowserHandler(oldBrowser);
        // close it in the old browser
        removeEditorFromBrowserHandler(client, oldBrowser);
        rtc.installBrowserAndConnectorBasedServices(targetBrowser);
        addEditorToBrowserHandler(client, targetBrowser);
        // Closing in the old browser, and the reopen, happen only once the states have been
        // returned.
        getStatesCloseEditorInBrowserAndExecute(rtc, oldHandler, statesHolder, setupNewpositionRunnable);
    }

    private static void addEditorToBrowserHandler(LiveEditorClient client, LightweightBrowser browser) {
        BrowserHandler handler = getBrowserHandler(browser);
        handler.addEditor(client.getLiveEditor());
    }

    /**
     * Remove editor from the browser's handler. If there are no remaining editors in the handler then remove it from the browser handlers list.
     */
    private static void removeEditorFromBrowserHandler(LiveEditorClient client, LightweightBrowser browser) {
        BrowserHandler handler = getBrowserHandler(browser);
        handler.removeEditor(client.getLiveEditor());
        // A browser with no editors leaves both the handler map and the tile map, so later lookups
        // for it return null.
        if (handler.getNumberOfEditors() == 0) {
            removeBrowserHandler(handler);
        }
    }

    /**
     * Opens the editor containing the rtc into its browser and displays it.
     * @param client the client bound to the browser
     * @param states serialized RTC editor states
     */
    private static void openAndShowEditorWithStatesInBrowser(final LiveEditorClient client, final Holder<String> states) {
        final RichTextComponent rtc = client.getRichTextComponent();
        openEditorInBrowser(rtc, states.value);
        if (client.isShowing()) {
            final BrowserHandler handler = getBrowserHandler(rtc.getLightWeightBrowser());
            //Make sure handler is ready before sending editor display events.
            handler.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> data = getPacketWithRtcId(rtc);
                    // The key is present with a null value, which differs from leaving it absent
                    // in the packet.
                    data.put("states", null);
                    handler.sendEditorShowEvent(data);
                }
            });
        }
    }

    /**
     * Opens an RTC's editor in its browser.
     */
    private static void openEditorInBrowser(final RichTextComponent rtc, final String states) {
        BrowserHandler browserHandler = getBrowserHandler(rtc.getLightWeightBrowser());
        final RichDocument document = rtc.getDocument();
        browserHandler.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                String encodedFilePath = getEncodedFilePath(document);
                // The file path is URL-encoded before being appended as a file parameter to the
                // document configuration query string.
                data.put("config", document.getConfiguration() + "&file=" + encodedFilePath);
                // An absent or empty states string is left out of the packet, so the editor opens
                // fresh.
                if (states != null && !states.isEmpty()) {
                    data.put("states", states);
                }
                data.put("rtcshowing", Boolean.toString(isLastActiveRTC(rtc) || rtc.isShowing()));
                data.put("singleinstance", Boolean.toString(shouldUseStandaloneBrowser(rtc)));
                browserHandler.sendEditorOpenEvent(data);
            }
        });
    }

    public static String getEncodedFilePath(RichDocument document) {
        String file = document.getFileName();
        return RichDocument.encodeFilePath(file);
    }

    /**
     * Shows the editors of all showing registered clients in their browsers and reparents the browsers.
     */
    private static void showCurrentEditorInBrowser(boolean runImmediately) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<LiveEditorClient> liveEditors = LiveEditorGroup.getInstance().getOpenLiveEditorClients();

                for (LiveEditorClient client : liveEditors) {
                    if (client.isShowing() && sClientList.contains(client)) {
                        showEditorInBrowser(client.getRichTextComponent());
                        reparentBrowser(client);
                    }
                }
            }
        };

        if (runImmediately) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Applies the workaround to move docked browsers offscreen, then move them back later to reduce browser flickering problem.
     */
    private static synchronized void applyWorkaroundToReduceFlickering(final LiveEditorClient client) {
        if (!sEnableReduceFlickerWorkaround || !PlatformInfo.isWindows()) {
            return;
        }

        LightweightBrowser sourceBrowser = client.getRichTextComponent().getLightWeightBrowser();
        if (!isDockedBrowser(sourceBrowser)) {
            return;
        }
        List<LightweightBrowser> browsers = getRegisteredBrowsers();
        for (final LightweightBrowser browser : browsers) {
            final Component component = browser.getComponent();
            // Each visible docked browser is moved offscreen and moved back on the event thread;
            // browsers already offscreen are skipped, so no second restore is queued for them.
            if (isDockedBrowser(browser) && !component.getLocation().equals(OFFSCREEN_POINT)) {
                component.setLocation(OFFSCREEN_POINT); // relocate to offscreen
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!component.getLocation().equals(DEFAULT_POINT)) {
                            component.setLocation(DEFAULT_POINT); // relocate to screen
                        }
                    }
                });
            }
        }
    }

    /**
     * Reparents the browser for an RTC.
     */
    private static void reparentBrowser(LiveEditorClient client) {
        RichTextComponent richTextComponent = client.getRichTextComponent();
        if (!richTextComponent.shouldReparentBrowser()) {
            return;
        }
        LightweightBrowser lightweightBrowser = richTextComponent.getLightWeightBrowser();
        if (getBrowserHandler(lightweightBrowser) == null) {
            return;
        }
        // On Windows a docked browser is reparented while offscreen to hide the redraw; on other
        // platforms it is reparented in place.
        if (sEnableReduceFlickerWorkaround && isDockedBrowser(lightweightBrowser)) { // apply workarounds to reduce flickering for docked browsers
            Component comp = lightweightBrowser.getComponent();
            if (PlatformInfo.isWindows()) {
                comp.setLocation(OFFSCREEN_POINT); // relocate to offscreen
                richTextComponent.reparentBrowser();
                comp.setLocation(DEFAULT_POINT); // relocate to screen

                return;
            }
        }
        richTextComponent.reparentBrowser();
    }

    private static boolean isDockedBrowser(LightweightBrowser lwb) {
        if (lwb == null) {
            return false;
        }
        BrowserHandler handler = getBrowserHandler(lwb);
        return handler != null && !handler.isUndocked();
    }

    private static void showEditorInBrowser(final RichTextComponent rtc) {
        final BrowserHandler browserHandler = getBrowserHandler(rtc.getLightWeightBrowser());
        browserHandler.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = getPacketWithRtcId(rtc);
                browserHandler.sendEditorShowEvent(data);
            }
        });

    }

    /**
     * Hides the editor in its shared browser.
     *
     * @param rtc The RTC to hide.
     * @return true if the editor is hidden.
     */
    public static boolean hideEditorInBrowser(final RichTextComponent rtc) {
        final BrowserHandler browserHandler = getBrowserHandler(rtc.getLightWeightBrowser());
        if (browserHandler == null) {
            return false;
        }
        browserHandler.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = getPacketWithRtcId(rtc);
                browserHandler.sendEditorHideEvent(data);
            }
        });
        return true;
    }

    /**
     * Gets the editor states, closes the editor in the browser and then runs the given callback.
     */
    private static void getStatesCloseEditorInBrowserAndExecute(final RichTextComponent rtc, final BrowserHandler browserHandler, final Holder<String> states, final Runnable r) {
        browserHandler.runWhenReady(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = getPacketWithRtcId(rtc);
                browserHandler.sendEditorGetStatesEventAndExecute(data, states, r);
            }
        });
    }

    /**
     * Sends an event to close an editor in the browser.
     */
    private static void closeEditorInBrowser(final RichTextComponent rtc, BrowserHandler handler) {

        // With no editors left the handler is cleaned up rather than sent a close event; this
        // relies on removeEditorFromBrowserHandler having run first.
        if (handler.getNumberOfEditors() == 0) {
            handler.cleanup();
        } else {
            handler.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> data = getPacketWithRtcId(rtc);
                    handler.sendEditorCloseEvent(data);
                }
            });
        }
    }

    /**
     * Tells a browser to prepare to load a new document.
     */
    private static void prepareForReloadingDocument(final RichTextComponent rtc) {
        final BrowserHandler handler = getBrowserHandler(rtc.getLightWeightBrowser());
        handler.runWhenReady(new Runnable() {
            @Override
            public void run() {
                RichDocument document = rtc.getDocument();
                try {
                    document.lazyLoad();
                    document.deferLoadUntilViewportOpened();
                } catch (Exception e) {} // intentionally ignored
            }
        });
    }

    private static void setPendingClient(LiveEditorClient client, boolean pending) {
        // Docking and tiling are allowed exactly when the client is not pending.
        LiveEditorDockingManager.setDockingTiling(client, !pending);
    }

    private static void setFullscreenEnablement(final LiveEditorClient client, final boolean enable) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Action fullScreenAction = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().getFullScreenAction(client);
                if (fullScreenAction != null) {
                    fullScreenAction.setEnabled(enable);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Pre-warm in the browser identified with the given browser handler.
     */
    private static void preWarmInBrowser(BrowserHandler handler) {
        // Pre-warming is skipped while debugging and before init; init pre-warms the cached
        // browser that was created early.
        if (sEnableDebug || !sInitialized) {
            return;
        }
        final BrowserHandler finalHandler = handler;
        handler.runWhenReady(new Runnable() {
            @Override
            public void run() {
                finalHandler.sendPreWarmEvent();
            }
        });
    }

    /**
     * Returns the cached or a newly created browser handler and schedules the creation of the next cached browser.
     */
    private static synchronized BrowserHandler getNewBrowser(RichTextComponent rtc) {
        // Takes the cached browser when one exists, whatever its base URL, then arranges a
        // replacement cache.
        BrowserHandler handler = fetchNextBrowser(rtc.getDocument().getBaseUrl(), false, false);
        initializeCacheBrowserIfApplicable(rtc); // cache browser for following
        return handler;
    }

    public static synchronized void initializeCacheBrowserIfApplicable() {
        // The cached browser uses the default document's base URL, so it is reused by
        // assignBrowser only for documents with that URL.
        initializeCacheBrowserIfApplicable(new RichDocument().getBaseUrl(), false, shouldTurnOnLogging());
        // make sure cache browser is ready
        if (PlatformInfo.isMacintosh() && sCachedBrowserHandler != null) {
            // On Mac the caller waits up to 2000 ms for the cached browser to be ready and then
            // continues regardless.
            final CountDownLatch latch = new CountDownLatch(1);

            sCachedBrowserHandler.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            try {
                latch.await(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialize the next cache browser with the baseUrl of the given RTC.
     */
    public static synchronized void initializeCacheBrowserIfApplicable(final RichTextComponent rtc) {
        Runnable r  = new Runnable() {
            @Override
            public void run() {
                initializeCacheBrowserIfApplicable(rtc.getDocument().getBaseUrl(), true, shouldTurnOnLogging());
            }
        };
        // The delayed cache creation runs on the event thread after the current event, off the
        // client's open path.
        if (sEnableDelayCachedBrowserCreation) {
            SwingUtilities.invokeLater(r);
        } else { // create cached browser without delay
            r.run();
        }
    }

    /**
     * Initialize the next cache browser if there is no candidate browser.
     */
    public static synchronized void initializeCacheBrowserIfApplicable(String baseUrl, boolean createframe, boolean shouldLog) {
        if (sEnableDebug) { // no cached browser
            return;
        }
        if (sCachedBrowserHandler == null) {
            // At most one cached browser exists; it is created only when the slot is empty.
            sCachedBrowserHandler = fetchNextBrowser(baseUrl, createframe, shouldLog);
        }
    }

    /**
     * Returns the cached browser instance if it exists and creates a new browser instance of given base URL if needed.
     */
    private static synchronized BrowserHandler fetchNextBrowser(String baseUrl, boolean createframe, boolean shouldLog) {
        BrowserHandler createdHandler;
        // The cached handler is handed out once and the slot is cleared so it can never be given
        // to two clients.
        if (sCachedBrowserHandler != null) {
            createdHandler = sCachedBrowserHandler;
            sCachedBrowserHandler = null;
        } else {
            // Can return null when browser creation fails; callers then fail on the null handler.
            createdHandler = createNewBrowser(baseUrl, createframe, shouldLog);
        }
        return createdHandler;
    }


    /**
     * Creates a new browser instance.
     * On Windows, when requested, the browser is briefly shown in an offscreen frame.
     */
    private static BrowserHandler createNewBrowser(String baseUrl, boolean createframe, boolean shouldLog) {
        LightweightBrowser newBrowser;
        try {
            newBrowser = CachedLightweightBrowserFactory.createLightweightBrowser();
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }

        // Showing and hiding the frame once realizes the browser component offscreen, without
        // focus, before it is used; the frame is not disposed.
        if (createframe && PlatformInfo.isWindows() && !GraphicsEnvironment.isHeadless()) {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            JFrame frame = new JFrame();
            frame.toBack();
            frame.setSize(size);
            frame.setLocation(OFFSCREEN_POINT);
            frame.setUndecorated(true);
            frame.setFocusableWindowState(false);
            frame.setFocusable(false);
            frame.add(newBrowser.getComponent());
            frame.setVisible(true);
            frame.setVisible(false);
            frame.remove(newBrowser.getComponent());
        }
        // create browser handler
        BrowserHandler handler = new BrowserHandler(newBrowser, baseUrl, shouldLog);
        // Registered with the handler map only after start, so the handler has no map entry while
        // pre-warming is queued.
        preWarmInBrowser(handler);
        handler.start();
        // keep a map of all browser handlers
        sBrowserHandlers.put(newBrowser, handler);
        return handler;
    }

    private static void removeBrowserHandler(BrowserHandler handler) {
        LightweightBrowser browser = handler.getBrowserInstance();
        sBrowserHandlers.remove(browser);
        removeBrowserFromTileMap(browser);
    }

    private static void removeBrowserFromTileMap(LightweightBrowser browser) {
        Iterator<Map.Entry<Integer, LightweightBrowser>> iterator = sTiledBrowserIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, LightweightBrowser> entry = iterator.next();
            if (browser.equals(entry.getValue())) {
                iterator.remove();
            }
        }
    }

    /**
     * Replace the tileId for the browser. If tileId is already in the map for another browser then that prior mapping is replaced.
     */
    public static void replaceTileIdForBrowser(LightweightBrowser oldBrowser, int tileId) {
        Iterator<Map.Entry<Integer, LightweightBrowser>> iterator = sTiledBrowserIdMap.entrySet().iterator();
        // Find the entry of the browser and replace its tileId if it differs.
        while (iterator.hasNext()) {
            Map.Entry<Integer, LightweightBrowser> entry = iterator.next();
            if (!oldBrowser.equals(entry.getValue())) {
                continue;
            }
            // A browser keeps at most one tile entry; changing it moves the browser to the new
            // key, and put replaces whatever browser held that tile.
            if (entry.getKey() != tileId) { // remove map record
                iterator.remove();
                sTiledBrowserIdMap.put(tileId, oldBrowser);
            }
            return;
        }
        //If we get here, oldBrowser is not mapped to any tile
        sTiledBrowserIdMap.put(tileId, oldBrowser);
    }

    /**
     * Whether the browser should be disposed upon closing the associated RTC.
     */
    public static boolean shouldDisposeBrowserUponClosing(RichTextComponent rtc) {
        // Standalone or unregistered browsers are always disposed; shared ones only when no
        // editors remain.
        if (shouldUseStandaloneBrowser(rtc)) {
            return true;
        } // check number of editors it associates
        BrowserHandler handler = getBrowserHandler(rtc.getLightWeightBrowser());
        if (handler == null) {
            return true;
        }
        return handler.getNumberOfEditors() == 0;
    }

    /**
     * Creates a packet holding the unique key of the RTC's document.
     */
    private static Map<String, String> getPacketWithRtcId(RichTextComponent rtc) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("rtcId", rtc.getDocument().getUniqueKey());
        return data;
    }

    /**
     * Return if the client is the last active editor client.
     */
    private static boolean isLastActiveClient(LiveEditorClient client) {
        return client.equals(LiveEditorApplication.getInstance().getLastActiveLiveEditorClient());
    }

    /**
     * Return if RTC is from the last active editor tab.
     */
    private static boolean isLastActiveRTC(RichTextComponent rtc) {
        LiveEditorClient lastClient = LiveEditorApplication.getInstance().getLastActiveLiveEditorClient();
        if (lastClient == null) {
            return false;
        }
        return rtc.equals(lastClient.getRichTextComponent());
    }

    /**
     * Return whether a new editor related to the given RTC should use a browser exclusively for itself.
     *
     * @param rtc An RTC to decide whether it needs a browser exclusively for itself.
     * @return A boolean value for needing a browser exclusively for itself
     */
    private static boolean shouldUseStandaloneBrowser(RichTextComponent rtc) {
        // A live script gets its own browser unless shared browsers for live scripts are on; an
        // RTC that requests isolation always does.
        return isMlxFile(rtc) && !isSharedBrowserForLiveScriptEnabled() || shouldBeIsolated(rtc);
    }

    private static boolean isMlxFile(RichTextComponent rtc) {
        return MlxFileUtils.isMlxFile(rtc.getDocument().getFileName());
    }

    private static boolean shouldBeIsolated(RichTextComponent rtc) {
        return rtc.shouldBeIsolated();
    }

    private static boolean getLoggingEnvironmentVariableValue() {
        try {
            // Logging is on when the variable is set to any value, including empty.
            return System.getenv(LOGGING_ENVIRONMENT_VARIABLE) != null;
        } catch (Exception err) {
            // catch any exceptions, returning default state to off
            return false;
        }
    }

    public static boolean shouldTurnOnLogging() {
        return sEnableJsLogging;
    }

    private static BrowserHandler getBrowserHandler(LightweightBrowser browser) {
        return sBrowserHandlers.get(browser);
    }

    public static boolean hasEditorWithOpenedFile() {
        Collection<BrowserHandler> handlers = sBrowserHandlers.values();
        for (BrowserHandler handler : handlers) {
            if (handler.hasEditorWithOpenedFile()) {
                return true;
            }
        }
        return false;
    }

    public static List<LightweightBrowser> getRegisteredBrowsers()
    {
        // A copy, so callers may iterate while handlers are added or removed.
        return new ArrayList<LightweightBrowser>(sBrowserHandlers.keySet());
    }

    public static String getUrlForClient(LiveEditorClient client) {
        BrowserHandler handler = getBrowserHandler(client.getRichTextComponent().getLightWeightBrowser());
        // Unregistered browsers yield an empty string rather than null.
        return handler != null ? handler.getUrl() : "";
    }

    /**
     * Check if the client is using shared browser.
     * @param client
     * @return true if the client is using shared browser.
     */
    public static boolean isClientUsingSharedBrowser(LiveEditorClient client) {
        return getBrowserHandler(client.getRichTextComponent().getLightWeightBrowser()) != null;
    }

    /**
     * Returns shared browser id for the given document.
     */
    public static String getSharedBrowserId(RichDocument document) {
        for (LiveEditorClient client : sClientList) {
            RichTextComponent rtc = client.getRichTextComponent();
            if (client.getRichTextComponent().getDocument().equals(document)) {
                BrowserHandler handler = getBrowserHandler(rtc.getLightWeightBrowser());
                return handler != null ? handler.getId() : null;
            }
        }
        return null;
    }

    public static List<LiveEditorClient> getRegisteredClients() {
        // Read-only view over the live list; it reflects later changes and must not be iterated
        // while clients are added or removed.
        return Collections.unmodifiableList(sClientList);
    }

    public static Map<Integer, LightweightBrowser> getTiledBrowserIdMap() {
        return Collections.unmodifiableMap(sTiledBrowserIdMap);
    }
}
