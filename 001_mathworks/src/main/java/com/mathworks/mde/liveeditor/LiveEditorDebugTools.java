package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

public class LiveEditorDebugTools {
    public static void setDebugMode(boolean debug) {
        RichDocument.setDebug(debug);
        // Debug mode also disables client caching.
        LiveEditorTabManager.setDebug(debug);
        // In debug mode no cached client is reused, so each opened
        // live editor tab gets a newly created client.
        LiveEditorClientFactory.setCachingEnabled(!debug);
    }
    
    /**
     * Forwards the reuse setting to LiveEditorTabManager.
     */
    public static void setReuseBrowser(boolean reuse) {
        LiveEditorTabManager.setReuseBrowser(reuse);
    }
}
