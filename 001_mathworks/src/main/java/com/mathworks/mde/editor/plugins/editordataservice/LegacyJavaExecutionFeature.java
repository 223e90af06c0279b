/*
 * Lets a client ask, over the message service, for a Live Editor's default run configuration to be
 * executed, and answers each request on a single response channel. The constructor turns the
 * connector service on and subscribes a listener whose callback hands the request map to handle.
 * handle finds the editor, starts execution on a new thread and publishes a reply keyed by the
 * request's id. dispose unsubscribes the same listener instance that the constructor registered,
 * so that field must not be replaced in between.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.util.Disposable;

import java.util.HashMap;
import java.util.Map;

public class LegacyJavaExecutionFeature implements Disposable {

    private static final String REQUEST_CHANNEL = "/editor/legacyexecution/request";
    private static final String RESPONSE_CHANNEL = "/editor/legacyexecution/response";
    private static final String WAS_SUCCESSFUL_KEY = "wasSuccessful";
    private static final String EDITOR_ID_KEY = "editorId";
    private static final String REQUEST_ID_KEY = "requestId";

    // Hang on to this for dispose
    Subscriber fRequestListener = null;

    /**
     * If this call throws, the exception leaves the constructor before any subscription is made,
     * so a failed construction leaves nothing subscribed.
     */
    public LegacyJavaExecutionFeature() throws Exception {
        Connector.ensureServiceOn();

        fRequestListener = new Subscriber() {
            @Override
            public void handle(final Message message) {
                // The payload is cast without a check, so a payload that is not a map fails here
                // with a ClassCastException.
                LegacyJavaExecutionFeature.this.handle((Map<String, Object>) message.getData());
            }
        };
        MessageServiceFactory.getMessageService().subscribe(REQUEST_CHANNEL, fRequestListener);
    }

    private void handle(final Map<String, Object> data) {
        String editorId = (String)data.get(EDITOR_ID_KEY);
        String requestId = (String)data.get(REQUEST_ID_KEY);

        LiveEditorClient client = LiveEditorApplication.findLiveEditorClient(editorId);
        boolean wasSuccesful = true;

        Map<String, Object> response = new HashMap<String, Object>();
        // Replies from every editor share one channel and carry no editor id, so the echoed
        // request id is what tells them apart.
        response.put(REQUEST_ID_KEY, requestId);

        if (client == null) {
            // Didn't find the requested client - either it's closed or we somehow have a bad editorId.
            wasSuccesful = false;
            response.put(WAS_SUCCESSFUL_KEY, wasSuccesful);
        } else {
            // Execution runs on its own thread, so this handler returns without waiting. The
            // success flag therefore only means that the editor was found and the thread was
            // started, not that the run finished or succeeded.
            Thread t = new Thread(
                    new Runnable() {
                        public void run() {
                            RunMenu runMenu = client.getRunMenu();
                            MatlabExecutionErrorHandler errorHandler = null;
                            // When the editor has no run menu, the error handler passed on stays
                            // null.
                            if (runMenu != null) {
                                errorHandler = runMenu.getMatlabExecutionErrorHandler();
                            }
                            MatlabPluginUtils.executeDefaultConfiguration(client, RunConfiguration.TYPE, errorHandler);
                        }
                    }
            );
            t.start();

            response.put(WAS_SUCCESSFUL_KEY, wasSuccesful);
        }

        MessageServiceFactory.getMessageService().publish(RESPONSE_CHANNEL, response);
    }

    @Override
    public void dispose() {
        MessageServiceFactory.getMessageService().unsubscribe(REQUEST_CHANNEL, fRequestListener);
    }
}
