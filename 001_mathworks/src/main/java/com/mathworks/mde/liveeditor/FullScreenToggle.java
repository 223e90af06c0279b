/*
 * Answers full-screen toggle requests for a document. The handler registered under
 * "code.toggle.fullscreen" finds the document's live editor client by unique id, reports whether
 * the client was already full screen, and switches the desktop to the requested state.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.desk.Desktop;

import java.util.HashMap;
import java.util.Map;

public class FullScreenToggle extends EditorFeature {

    private final String RESULT_KEY = "existingToggleState";
    public FullScreenToggle(final EditorDataServiceBroadcast parent, final Document doc) {
        parent.registerFeatureResponseHandler(getFeatureId(), new EditorFeature.FeatureResponse() {
            public Map<String, Object> handle(final Map<String, Object> map) {
                Boolean isFullScreen = (Boolean) map.get("state");
                final String uniqueId = doc.getUniqueId();
                Map<String, Object> returnVal = new HashMap<String, Object>();
                Desktop desktop = MatlabDesktopServices.getDesktop();
                LiveEditorClient liveEditorClient = LiveEditorApplication.findLiveEditorClient(
                    uniqueId);
                if (liveEditorClient == null) {
                    // liveEditorClient is not found, so no state can be computed;
                    // report the toggle state as true
                    returnVal.put(RESULT_KEY,true);
                                                                                                            
                    return returnVal;
                }
                // The reply holds the state from before any change, so a request for true on a
                // client that is already full screen returns true and changes nothing.
                boolean state = desktop.isClientFullScreen(liveEditorClient);
                returnVal.put(RESULT_KEY, state);
                // Only a request that differs from the current state reaches setClientFullScreen;
                // for example, current false and requested true switches to full screen and the
                // reply still reports false.
                if (state != isFullScreen) {
                    desktop.setClientFullScreen(liveEditorClient, isFullScreen);
                }
                return returnVal; 
            }
        });
	}
        
    @Override
    public String getFeatureId() {
        return "code.toggle.fullscreen";
    } 
}
