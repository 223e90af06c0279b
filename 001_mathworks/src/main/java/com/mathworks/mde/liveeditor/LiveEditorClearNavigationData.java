/*
 * Tells the navigation model service to forget a Live Editor document's file when its editor
 * closes. The message service is fetched in the constructor if the connector is already running;
 * otherwise a callback fetches it once the connector is ready. Opening an editor needs no action.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;

public class LiveEditorClearNavigationData implements LiveEditorGroup.LiveEditorApplicationListener {

    private static final String BASE_CHANNEL = "/navigation/model/services";
    private MessageService messageService;

    public LiveEditorClearNavigationData() {
        setupListeners();
    }

    void setupListeners() {
        if (Connector.isRunning()) {
            messageService = MessageServiceFactory.getMessageService();
        } else {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    messageService = MessageServiceFactory.getMessageService();
                }
            });
        }
    }

    @Override
    public void liveEditorOpened(LiveEditorClient liveEditorClient) {
    }

    @Override
    public void liveEditorClosed(LiveEditorClient liveEditorClient) {
        String longName = liveEditorClient.getLongName();

        // Publishes the client's long name as the file path to remove.
        messageService.publish(BASE_CHANNEL+"/remove/filePath", longName);
    }
}
