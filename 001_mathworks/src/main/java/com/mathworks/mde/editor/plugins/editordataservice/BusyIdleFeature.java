/*
 * Publishes MATLAB's busy or idle state on a message-service channel, both when it changes and on
 * request. Setup waits for the connector: if it is already running, the listeners are wired at
 * once; otherwise they are wired once ConnectorFactory reports it ready. Wiring registers this
 * object with the busy-idle state manager, subscribes to the request channel and publishes the
 * current state unless the static ignore flag is set. dispose undoes the wiring only if it
 * happened.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.editor.BusyIdleStateManager;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BusyIdleFeature implements BusyIdleStateManager.BusyIdleListener, Disposable {

    private MessageService fMessageService = null;
    private String fChannel;
    private String fRequestChannel;
    private Subscriber fRequestSubscriber;
    /**
     * Shared by all instances. When true, neither the initial publish nor replies on the request
     * channel happen, though state changes are still published.
     */
    private static AtomicBoolean sIgnoreInitialStateRequest = new AtomicBoolean(false);

    public static void setIgnoreInitialStateRequest(boolean ignore) {
        sIgnoreInitialStateRequest.set(ignore);
    }


    public BusyIdleFeature() {
        fRequestSubscriber = message -> {
            if (!sIgnoreInitialStateRequest.get()) {
                handleBusyIdleStateChange(MatlabBusyIdleStateManager.getInstance().isBusy());
            }
        };

        fChannel = "/editor/busy-idle-state-change";
        fRequestChannel = "/editor/busy-idle-request";
        if (Connector.isRunning()) {
            initializeListeners();
        } else {
            // Make sure the MatlabBusyIdleStateManager instance exists before the connector is ready
            MatlabBusyIdleStateManager.getInstance();
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    initializeListeners();
                }
            });
        }
    }

    private void initializeListeners() {
        fMessageService = MessageServiceFactory.getMessageService();
        MatlabBusyIdleStateManager.getInstance().addListener(BusyIdleFeature.this);
        fMessageService.subscribe(fRequestChannel, fRequestSubscriber);
        if (!sIgnoreInitialStateRequest.get()){
            handleBusyIdleStateChange(MatlabBusyIdleStateManager.getInstance().isBusy());
        }
    }

    @Override
    public void handleBusyIdleStateChange(boolean isBusy) {
        Map<String, Object> binding = new HashMap<>();
        binding.put("isBusy", isBusy);
        // Each message is a map with a single isBusy entry, for example {isBusy=true}.
        fMessageService.publish(fChannel, binding);
    }

    @Override
    public void dispose() {
        // fMessageService is set only in initializeListeners, so null here means the wiring never
        // ran and there is nothing to undo.
        if (fMessageService != null) {
            MatlabBusyIdleStateManager.getInstance().removeListener(BusyIdleFeature.this);
            fMessageService.unsubscribe(fRequestChannel, fRequestSubscriber);
            fRequestSubscriber = null;
        }
    }
}
