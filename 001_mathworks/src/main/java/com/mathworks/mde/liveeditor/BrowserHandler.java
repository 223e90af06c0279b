package com.mathworks.mde.liveeditor;

import com.google.gson.Gson;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ThreadUtils;

import jakarta.xml.ws.Holder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * BrowserHandler owns a browser instance and can be linked to multiple
 * LiveEditor instances.
 */
public class BrowserHandler {
    private final String browserId;

    private LightweightBrowser browserInstance;
    private String browserBaseUrl;
    private String browserUrl;
    private boolean isUndocked = false;

    private boolean isLogEnabled = false;

    private ArrayList<LiveEditor> editors = new ArrayList<>();

    private boolean isReady = false;
    // Holds any logic to execute once browser is ready
    private List<Runnable> runnableQueue = new CopyOnWriteArrayList<>();


    private PrefListener prefListener;
    
    // Each browserHandler subscribe to one ready message.
    private Subscriber readyEventSubscriber = null;
    
    // Each editor subscribe to one GetState message.
    // And cleanup when all subscribers have received their corresponding GetState event.
    private Map<String, Subscriber> getStatesSubscribers = new HashMap();;
    
    // Channel Names 
    private static final String READY_CHANNEL = "/editortabs/ready/";
    private static final String STATES_CHANNEL = "/editortabs/states/";
    
    // Javascript API names;
    private static final String PREWARM_METHOD = "_handlePreWarm";
    private static final String OPEN_METHOD = "_handleOpenEditor";
    private static final String SHOW_METHOD = "_handleShowEditor";
    private static final String HIDE_METHOD = "_handleHideEditor";
    private static final String CLOSE_METHOD = "_handleCloseEditor";


    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("LiveEditorBrowserHandler");

    public BrowserHandler(LightweightBrowser browserInstance, String browserBaseUrl, boolean isLogEnabled) {
        // The id is this object's identity hash in decimal; it scopes the ready, states and method
        // channels and is passed to the page as browserid.
        this.browserId = String.valueOf(this.hashCode());
        this.browserInstance = browserInstance;
        this.browserBaseUrl = browserBaseUrl;
        this.isLogEnabled = isLogEnabled;

        setBackgroundColorInPanelFromPreference();
    }

    /**
     * Kick off the browser by first making sure we are listening to the ready event published
     * by the JS control app, and then loading the editor URL
     */
    public void start() {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                listenToReadyEventAndLoadUrl();
            }
        });
    }

    /**
     * Once backend ready, subscribe to the ready event from JS control FIRST.
     * After that, load the actual URL.
     */
    private void listenToReadyEventAndLoadUrl() {
        // Subscribing before the load means a ready message published early in page load cannot be
        // missed; if it were missed, isReady would stay false and queued runnables would never
        // run.
        subscribeForReadyEvent();

        // browserBaseUrl must not already carry a query string, since "?" is appended; for
        // example, base + "?browserid=12345&bgcolor=ff8000".
        String url = browserBaseUrl + "?browserid=" + browserId +  "&bgcolor=" + getBackgroundColorInHexFromPreference();
        if (isLogEnabled) {
            url = url + "&log=true";
        }
        browserUrl = Connector.getUrl(url);
        browserInstance.load(browserUrl);
    }

    /**
     * Submit a runnable to be run once browser is ready
     */
    public void runWhenReady(Runnable runnable) {
        // Once ready, runnables leave the caller's thread: on Linux through the connector,
        // elsewhere onto the static single daemon thread shared by every handler, so they run one
        // at a time in submission order.
        if (isReady) {
            if (PlatformInfo.isLinux()) {
                ConnectorFactory.runWhenReady(runnable);
            } else {
                // Submit in a single thread
                sExecutorService.submit(runnable);
            }
        } else {
            // Before ready, work waits here and runs in order on the thread that delivers the
            // ready message.
            runnableQueue.add(runnable);
        }
    }

    /**
     * Run through the entire runnable queue and wipe it out
     */
    private void flushRunnableQueue() {
        if (runnableQueue.size() == 0) {
            return;
        }
    
        // Iteration walks a snapshot of the copy-on-write list, so this loop never throws
        // ConcurrentModificationException.
        for (Runnable r : runnableQueue) {
            r.run();
        }
        
        runnableQueue.clear();
    }

    public void setUndocked() { isUndocked = true; }

    public boolean isUndocked() { return isUndocked; }

    public LightweightBrowser getBrowserInstance() { return browserInstance; }

    /**
     * Links an editor to this browser
     */
    public void addEditor(LiveEditor editor) {
        editors.add(editor);
    }

    /**
     * Unlinks an editor from this browser
     */
    public void removeEditor(LiveEditor editor) {
        editors.remove(editor);
    }

    /**
     * Number of editors currently associated with this browser
     */
    public int getNumberOfEditors() {
        return editors.size();
    }

    /**
     * Checks if there is at least one editor assigned to the handler
     * that is currently associated with an opened file.
     */
    public boolean hasEditorWithOpenedFile() {
        for (LiveEditor editor : editors) {
            if (editor.getFile() != null) {
                return true;
            }
        }
        
        return false;
    }

    public String getBaseUrl() { return browserBaseUrl; }

    public String getUrl() { return browserUrl; }

    public String getId() { return browserId; }

    private synchronized void subscribeForReadyEvent() {
        readyEventSubscriber = new Subscriber() {
            public void handle(Message message) {
                // isReady is set before the flush so that anything a queued runnable submits goes
                // straight to execution instead of being cleared with the queue.
                isReady = true;
                flushRunnableQueue();
                // Ready is handled once; the color listener is attached only now so that
                // background scripts are not run against a page that has not loaded.
                unsubscribeForReadyEvent();
                prefListener = new BrowserHandlerPrefListener();
                ColorPrefs.addColorListener("ColorsBackground", prefListener);
            }
        };
        MessageServiceFactory.getMessageService().subscribe(READY_CHANNEL + browserId, readyEventSubscriber);
    }

    private synchronized void unsubscribeForReadyEvent() {
        if (readyEventSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(READY_CHANNEL + browserId, readyEventSubscriber);
            // Nulling the field makes later calls from cleanup or the handler do nothing.
            readyEventSubscriber = null;
        }
    }

    private synchronized void subscribeForStatesEvent(Map<String, String> map, Holder<String> statesHolder, Runnable callback) {
        String rtcId = map.get("rtcId");
        
        Subscriber subscriber = new Subscriber() {
            @Override
            public void handle(Message message) {
                //close the subscriber
                unsubscribeForStatesEvent(rtcId);
                
                // try to cleanup if we can, need to check if this is the last subscriber
                if (shouldCleanup()) {
                    cleanup();
                }
                
                // Pass back the states via holder
                statesHolder.value = (String) message.getData();

                // Run the callback on the EDT
                SwingUtilities.invokeLater(callback);
            }
        };
        
        // A newer request for the same rtcId replaces the older one, and the older callback never
        // runs.
        unsubscribeForStatesEvent(rtcId);
        getStatesSubscribers.put(rtcId, subscriber);
        MessageServiceFactory.getMessageService().subscribe(STATES_CHANNEL + browserId + "/" + rtcId, subscriber);
    }
    
    private synchronized void unsubscribeForStatesEvent(String rtcId) {
        Subscriber subscriber = getStatesSubscribers.get(rtcId);

        if (subscriber == null) {
            return;
        }
        
        MessageServiceFactory.getMessageService().unsubscribe(STATES_CHANNEL + browserId + "/" + rtcId, subscriber);
        getStatesSubscribers.remove(rtcId);
    }

    public void sendPreWarmEvent() {
        execute(PREWARM_METHOD, new HashMap());
    }

    public void sendEditorOpenEvent(Map<String, String> map) {
        execute(OPEN_METHOD, map);
    }

    public void sendEditorShowEvent(Map<String, String> map) {
        execute(SHOW_METHOD, map);
    }

    public void sendEditorHideEvent(Map<String, String> map) {
        execute(HIDE_METHOD, map);
    }

    public void sendEditorGetStatesEventAndExecute(Map<String, String> map, Holder<String> holder, Runnable callback) {
        // Subscribing first means the reply cannot be missed. The pending subscriber also makes
        // shouldCleanup false, so the close message is actually sent. The caller's map gains a
        // "getstates" entry.
        subscribeForStatesEvent(map, holder, callback);
        // Add a flag to tell JS side this is a get states call
        map.put("getstates", "true");
        // Same message as a close, with the flag indicating that the states are wanted
        sendEditorCloseEvent(map);
    }

    public void sendEditorCloseEvent(Map<String, String> map) {
        // With no linked editors and no pending states request, the browser is disposed and no
        // close message is sent.
        if (shouldCleanup()) {
            cleanup();
        } else {
            execute(CLOSE_METHOD, map);
        }
    }

    private String logHelper(Map<String, String> map) {
        return getFileNameFromRtcId(map.get("rtcId")) + " (" + map.get("rtcId") + ") at browser " + browserId;
    }

    private static String getFileNameFromRtcId(String rtcId) {
        for (LiveEditorClient client : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
           if (client.getRichTextComponent().getDocument().getUniqueKey().equals(rtcId)) {
               return client.getRichTextComponent().getDocument().getFileName();
           }
        }
        
        // Returns "" when no open client has this key.
        return "";
    }

    private void execute(String methodName, Map<String, String> map) {
        // On Linux or when the map carries states, publish to the controller;
        // otherwise call the JS API in the browser directly.
        boolean sendToController = PlatformInfo.isLinux() || map.containsKey("states");
        // For example, a show event for rtcId "a1" runs window.editorApp._handleShowEditor({data:
        // {"rtcId":"a1"}}).
        if (sendToController) {
            MessageServiceFactory.getMessageService().publish("/editortabs/" + methodName + "/" + browserId, map);
        } else {
            String stringMap = new Gson().toJson(map);
            String javascriptAPIName = "window.editorApp." + methodName;
            browserInstance.executeScript(javascriptAPIName + "({data: " + stringMap + "})");
        }
    }

    /**
     * Updates the panel and browser background when the background color preference changes.
     */
    private class BrowserHandlerPrefListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            // The panel is updated on the EDT and the page script on the shared executor.
            if (event.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColorInPanelFromPreference();
                sExecutorService.execute(new Runnable() {
                    public void run() {
                        setBackgroundColorInBrowserFromPreference();
                    }
                });
            }
        }
    }

    /**
     * Sets a fixed background color and stops following the color preference.
     */
    public void setFixedBackgroundColor(final Color color) {
        browserInstance.getComponent().setBackground(color);
        sExecutorService.execute(new Runnable() {
            public void run() {
                setBackgroundColorInBrowser(color);
            }
        });
        // After this, preference changes no longer override the fixed color.
        removePrefListener();
    }

    /**
     * Set the panel background color from the preference.
     */
    private void setBackgroundColorInPanelFromPreference() {
        setBackgroundColorInPanel(ColorPrefs.getBackgroundColor());
    }

    private void setBackgroundColorInPanel(final Color color) {
        if (SwingUtilities.isEventDispatchThread()) {
            browserInstance.getComponent().setBackground(color);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    browserInstance.getComponent().setBackground(color);
                }
            });
        }
    }
    
    private void setBackgroundColorInBrowserFromPreference() {
        setBackgroundColorInBrowser(ColorPrefs.getBackgroundColor());
    }
    
    private void setBackgroundColorInBrowser(Color color) {
        String colorHex = getBackgroundColorInHex(color);
        
        browserInstance.executeScript("document.body.style.backgroundColor = '#" + colorHex + "'");
    }

    private String getBackgroundColorInHexFromPreference() {
        return getBackgroundColorInHex(ColorPrefs.getBackgroundColor());
    }

    private String getBackgroundColorInHex(Color color) {
        // getRGB packs ARGB, so Color(255,128,0) gives "ffff8000", which becomes "ff8000". This
        // assumes alpha is at least 0x10, so that the string has eight digits.
        return Integer.toHexString(color.getRGB()).substring(2);
    }

    /**
     * Stops listening to background color preference changes
     */
    private void removePrefListener() {
        if (prefListener != null) {
            ColorPrefs.removeColorListener("ColorsBackground", prefListener);
            prefListener = null;
        }
    }

    /**
     * Cleanup is possible when no editor is linked and no states request is pending
     */
    private boolean shouldCleanup() {
        // A pending states request keeps the browser alive even when no editors remain.
        return getNumberOfEditors() == 0 && getStatesSubscribers.size() == 0;
    }

    private void unparentBrowser() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Component browserComponent = browserInstance.getComponent();
                Container parent = browserComponent.getParent();

                // The parent is assumed to be a JComponent.
                if (parent != null) {
                   ((JComponent)parent).remove(browserComponent);
                }
            }
        });
    }

    /**
     * Free any resources owned by this browser instance
     */
    public void cleanup() {
        // invokeLater always defers, so the component is removed after dispose has run.
        unparentBrowser();
        browserInstance.dispose();
        
        unsubscribeForReadyEvent();
        
        // Cleanup the map
        for (String rtcId : new ArrayList<>(getStatesSubscribers.keySet())) {
            unsubscribeForStatesEvent(rtcId);
        }
        
        removePrefListener();
    }
}
