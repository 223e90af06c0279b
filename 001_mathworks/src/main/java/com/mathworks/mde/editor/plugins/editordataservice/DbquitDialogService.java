package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Handles dialog requests from IJS for the dbquit dialog and sends responses back via PubSub.
 * Subscribes to EditorClient requests on {@link #fChannelRequest} and sends responses on {@link #fChannelResponse}.
 * Channel must be called with suffix of subscribed editor's editorId.
 */
public class DbquitDialogService implements Disposable
{
    private MessageService fMessageService = null;
    /**
     * The dialog is posted to the Swing event dispatch thread instead of being shown on the thread
     * that delivers the message. The request data is a map with "editorId" and "filename".
     */
    private Subscriber fRequestSubscriber = message -> {
        Map data = (Map) message.getData();
        SwingUtilities.invokeLater(() -> handleDialogRequest((String) data.get("editorId"), (String) data.get("filename")));
    };

    private static final String fChannelRequest = "/editor/debug/dbquitdialog/request";
    private static final String fChannelResponse = "/editor/debug/dbquitdialog/response/";

    public DbquitDialogService()
    {
        // Until the connector reports ready, nothing is subscribed and fMessageService stays null.
        if (Connector.isRunning())
        {
            initializeListeners();
        }
        else
        {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run()
                {
                    initializeListeners();
                }
            });
        }
    }

    private void initializeListeners()
    {
        fMessageService = MessageServiceFactory.getMessageService();
        fMessageService.subscribe(fChannelRequest, fRequestSubscriber);
    }

    /**
     * Handles requests from JS to show the save and dbquit (now exit debug mode) dialog
     * NOTE this system is semi-async and doesn't verify that the response it came from a request
     */
    public void handleDialogRequest(String editorId, String filename)
    {
        // Stays null when no live editor client has been active. It is then passed to
        // getParentFrame as is.
        Component component = null;
        if (LiveEditorApplication.getLastActiveLiveEditorClient() != null)
        {
            component = LiveEditorApplication.getLastActiveLiveEditorClient().getComponent();
        }

        // Any answer other than YES means debug mode is not exited. That includes closing the
        // dialog.
        boolean shouldExitDebugMode = DialogFactory.showSaveWhileDebug(
                EditorUiUtils.getParentFrame(component),
                filename)
                == JOptionPane.YES_OPTION;

        Map response = new HashMap();
        response.put("shouldExitDebugMode", shouldExitDebugMode);
        // The response channel ends in "/", so the editorId suffix addresses only the requesting
        // editor. For example, ".../response/" + "e1" gives ".../response/e1".
        fMessageService.publish(fChannelResponse + editorId, response);
    }

    @Override
    public void dispose()
    {
        // Covers dispose being called before the connector became ready, when no subscription was
        // made.
        if (fMessageService != null)
        {
            fMessageService.unsubscribe(fChannelRequest, fRequestSubscriber);
            fRequestSubscriber = null;
        }
    }
}
