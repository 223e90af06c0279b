/*
 * Opens files dropped onto a live editor. The constructor asks the connector service to start,
 * then subscribes to a per-editor drop-request channel once the connector is ready. Each message
 * is handled on the Swing event thread. That handler selects the desktop client that hosts the
 * rich text component and opens any file paths the message carries. dispose unsubscribes only if
 * the deferred subscription happened.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDesktopServices;

import java.io.File;
import java.util.Map;

import javax.swing.SwingUtilities;

public class DragAndDropService {
    private final MessageService fMessageService;
    private final String fDropRequestNamespace;
    private Subscriber fHandleDropRequestSubscriber;
    private RichTextComponent fRichTextComponent;
    private final static String DROP_REQUEST = "/liveeditor/draganddrop/droprequest";

    public DragAndDropService(String editorId, RichTextComponent richTextComponent) {
        try {
            // A failure here is printed and construction continues; subscription still waits on
            // ConnectorFactory.
            Connector.ensureServiceOn();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fMessageService = MessageServiceFactory.getMessageService();
        // The id is appended with no separator, so editor id "e1" gives
        // "/liveeditor/draganddrop/droprequeste1".
        fDropRequestNamespace = DROP_REQUEST + editorId;
        fRichTextComponent = richTextComponent;

        createSubscribers();
    }

    private void createSubscribers() {
        ConnectorFactory.runWhenReady( new Runnable() {
            public void run() {
                fHandleDropRequestSubscriber = new Subscriber() {
                    public void handle( Message message ) {
                        Map messageData = (Map) message.getData();
                        // The desktop and editor calls run on the Swing thread; only the message
                        // data is carried over.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Expects the component's parent to be a LiveEditorClient at drop
                                // time; any other parent fails this cast.
                                LiveEditorClient richDocumentEditor = (LiveEditorClient)
                                    fRichTextComponent.getParent();

                                // Bring the editor receiving the drop to the front before opening the files.
                                MatlabDesktopServices.getDesktop().setClientSelected(richDocumentEditor, true);

                                // An empty map still brings the editor to the front but opens
                                // nothing. A non-empty map is expected to hold a String array
                                // under "filePaths".
                                if ( !messageData.isEmpty() ) {
                                    String[] paths = (String[]) messageData.get("filePaths");
                                    openFiles(paths);
                                }
                            }
                        });
                    }
                 };

                 fMessageService.subscribe(fDropRequestNamespace, fHandleDropRequestSubscriber);
            }
        });
    }

    /**
     * Each path becomes a File in the same order, and the whole array is passed to EditorUtils in
     * a single call.
     */
    private void openFiles(String[] paths) {
        int i;
        int pathsLength = paths.length;
        File[] fileArray = new File[pathsLength];

        for (i=0; i < pathsLength; i++) {
            fileArray[i] = new File(paths[i]);
        }

        EditorUtils.openFiles(fileArray);
    }

    public void dispose() {
        // Null when the connector-ready callback has not run yet.
        if (fHandleDropRequestSubscriber != null) {
            fMessageService.unsubscribe(fDropRequestNamespace, fHandleDropRequestSubscriber);
        }
    }
}
