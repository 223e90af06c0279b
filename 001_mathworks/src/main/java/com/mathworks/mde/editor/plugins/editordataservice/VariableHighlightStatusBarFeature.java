/*
 * Shows variable-highlighting status text from editor requests on the matching live editor's
 * status bar. The constructor registers a handler under the feature id. A static map shared by
 * every instance keeps the last text recorded for each editor id, and the handler checks all of
 * those texts before replacing the bar's text. Each update is queued on the Swing event thread,
 * and dispose removes this instance's editor entry.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.EditorVariableHighlightingStatusInfoProvider;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorStatusBar;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.variables.VariableStatusBarUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.SwingUtilities;

/**
 * Sets the live editor status bar text for variable highlighting
 *
 */
public class VariableHighlightStatusBarFeature extends EditorFeature
{
    private static ConcurrentMap<String, String> lastMessageMap;
    
    static {
        VariableStatusBarUtils.setStatusInfoProvider(new EditorVariableHighlightingStatusInfoProvider());
        lastMessageMap = new ConcurrentHashMap<String, String>();
    }
    
    /**
     * Set only when this instance's handler is the first to add the editor id to the shared map.
     * Otherwise it stays empty, and dispose removes whatever it holds.
     */
    private String fEditorId = "";
    
    public VariableHighlightStatusBarFeature(EditorDataServiceBroadcast broadcast)
    {
        EditorFeature.FeatureResponse statusBarMessageResponseHandler = createFeatureResponse();
        broadcast.registerFeatureResponseHandler(getFeatureId(), statusBarMessageResponseHandler);
    }
    
    private FeatureResponse createFeatureResponse()
    {
        return new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> requestData) 
            {
                // Both keys must be present, because calling toString on a missing value throws a
                // NullPointerException.
                final String editorId = requestData.get("editorId").toString();
                final String statusBarText = requestData.get("statusBarText").toString();
                
                if (!lastMessageMap.containsKey(editorId)) {
                    lastMessageMap.put(editorId, "");
                    fEditorId = editorId;
                }
                
                final LiveEditorClient client = LiveEditorApplication.findLiveEditorClient(editorId);
                if (client == null) {
                    return null;
                }
                
                final LiveEditorStatusBar statusBar = client.getStatusBar();
                String currentStatus = statusBar.getText();
                
                // The new text is accepted if the current bar text may be changed with respect to
                // any editor's last message, including the empty entry added above; the loop stops
                // at the first match. When nothing matches, this editor's recorded text and the
                // bar stay as they were.
                for (String lastMessage : lastMessageMap.values()) {
                    if (VariableStatusBarUtils.statusCanBeChanged(currentStatus, lastMessage)) {
                        lastMessageMap.put(editorId, statusBarText);
                        // The map is updated even when the bar already shows this text, but the
                        // Swing call is skipped in that case.
                        if (!statusBarText.equals(currentStatus)) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    statusBar.setText(statusBarText);
                                }
                            });
                        }
                        
                        return null;
                    }
                }
                
                return null;
            }
        };
    }
    
    public void dispose()
    {
        lastMessageMap.remove(fEditorId);
    }
    
    @Override
    public String getFeatureId()
    {
        return "matlab.variablehighlight.statusbar";
    }
}
