/*
 * Subscribes lazily, once, to Live Editor execution-state messages, and publishes docked events
 * for editors. `getInstance` builds the single instance on its first call. The constructor starts
 * the connector, subscribes a handler that switches docking tiling for the editor named in each
 * message, and registers a shutdown listener that drops that subscription. The two paths depend on
 * the shared-browser setting in opposite ways: the handler acts only when it is enabled, and
 * `handleDock` publishes only when it is disabled.
 */
package com.mathworks.mde.liveeditor.plugins.execution;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorDockingManager;
import com.mathworks.mde.liveeditor.LiveEditorTabManager;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.Map;

/**
 * A singleton that handles execution state messages and
 * docked events for the Live Editor
 */
public class LiveEditorExecutionDockingManager {
    static LiveEditorExecutionDockingManager sInstance = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance,
     * which would register a second subscriber on the same channel.
     */
    public static synchronized LiveEditorExecutionDockingManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveEditorExecutionDockingManager();
        }

        return sInstance;
    }

    // message service channel for sending the execution state, active vs. complete
    static final String EXECUTION_STATE_CHANNEL = "/liveeditor/executionState";

    // message service channel for intercepting docked events
    static final String DOCK_EVENT_CHANNEL = "/liveeditor/dockedEvent/";

    private MessageService fMessageService;
    private Subscriber fSubscriber;

    private LiveEditorExecutionDockingManager() {
        // ensure the connector service is on
        try {
            // A failure here is only printed; construction goes on and still fetches the message
            // service and subscribes.
            Connector.ensureServiceOn();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fMessageService = MessageServiceFactory.getMessageService();
        fSubscriber = new Subscriber() {
            @Override
            public void handle(Message message) {
                // Only be relevant if the shared browser is enabled
                if (!LiveEditorTabManager.isSharedBrowserForLiveScriptEnabled()) {
                    return;
                }
                // The payload must be a Map with a String under "editorId" and a Boolean under
                // "executionState". A missing "executionState" fails when it is unboxed.
                Map messageMap = (Map)message.getData();
                String editorID = (String) messageMap.get("editorId");
                boolean executionState = (boolean) messageMap.get("executionState"); 
                LiveEditorApplication.getInstance();
                LiveEditorClient client = LiveEditorApplication.findLiveEditorClient(editorID);
                if (client == null) {
                    return;
                }
                // Tiling is the inverse of the execution state. A message with executionState true
                // turns tiling off for that client, and a later message with false turns it back
                // on.
                LiveEditorDockingManager.setDockingTiling(client, !executionState);
            }
        };
        fMessageService.subscribe(EXECUTION_STATE_CHANNEL, fSubscriber);

        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String event) {
                // After shutdown the handler no longer receives messages, but `fMessageService`
                // stays set, so `handleDock` can still publish.
                fMessageService.unsubscribe(EXECUTION_STATE_CHANNEL, fSubscriber);
                fSubscriber = null;
            }
        });
    }

    public void handleDock(final LiveEditorClient editor) {
        // Ignore if the shared browser is enabled
        if (LiveEditorTabManager.isSharedBrowserForLiveScriptEnabled()) {
            return;
        }

        if (fMessageService != null) {
            // The channel is specific to each editor: the prefix followed by the editor's unique
            // key, with the value true as the payload.
            fMessageService.publish(DOCK_EVENT_CHANNEL + editor.getUniqueKey(), true);
        }
    }
}
