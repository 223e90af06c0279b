/*
 * Copies cursor, scope, encoding, line-ending and zoom details from "rtc.statusbar" messages into
 * the status bar of the client named by "editorId". The handler is registered when the service is
 * built and keeps the last client it found.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

class LiveEditorStatusBarService extends EditorFeature {

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private LiveEditorClient client;

    LiveEditorStatusBarService(EditorDataServiceBroadcast editorDataServiceBroadcast) {
        this.fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "rtc.statusbar";
    }

    private void registerResponseHandler() {
        FeatureResponse responseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                Map<String, Object> result = new HashMap<>();
                try {
                    // "editorId", "enclosingScopeString", "newlineStyle" and "zoomLevel" must all
                    // be present, since toString on a missing value throws. Any exception from
                    // these lookups or from the status bar calls is rethrown as
                    // IllegalStateException.
                    client = LiveEditorApplication.findLiveEditorClient(data.get("editorId").toString());
                    if(client != null) {
                        client.getStatusBar().updateCursorPositionInfo(data);
                        client.getStatusBar().setStatusBarTextToFunction(data.get("enclosingScopeString").toString());
                        // The encoding label comes from the live editor's backing store, not from
                        // the message.
                        client.getStatusBar().setEncodingLabel(client.getLiveEditor().getBackingStore());
                        client.getStatusBar().setLineEndingStyleLabel(data.get("newlineStyle").toString());
                        client.getStatusBar().updateZoomLevel(data.get("zoomLevel").toString());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // The reply is an empty map, with no resendRequest entry.
                return result;
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), responseHandler);
    }
}
