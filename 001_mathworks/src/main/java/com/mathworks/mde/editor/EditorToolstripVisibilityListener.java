/*
 * Defers a toolstrip refresh until a client component is actually showing. A caller stores options
 * through setNeedsToolstripRefreshOnShow. When a hierarchy event reports a showing change while
 * the client is showing, the refresher runs once with those options and they are cleared. Later
 * show events do nothing until new options are set.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.editor.debug.ToolstripRefresher;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public class EditorToolstripVisibilityListener implements HierarchyListener {

    /**
     * Null means no refresh is pending. A second call before the client shows replaces the earlier
     * options.
     */
    private EditorToolstripOptions fOptions = null;
    private ToolstripRefresher fToolstripRefresher;
    private Component fClient;

    public EditorToolstripVisibilityListener(ToolstripRefresher toolstripRefresher,
                                             Component client) {
        fToolstripRefresher = toolstripRefresher;
        fClient = client;
    }

    public void dispose() {
        fToolstripRefresher = null;
        fClient = null;
    }

    public void setNeedsToolstripRefreshOnShow(EditorToolstripOptions options) {
        fOptions = options;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent hEvent) {
        if (eventMeansComponentIsNowVisible(hEvent)) {
            // If our client hasn't had its Toolstrip setup yet then do so now.
            if (fOptions != null) {
                fToolstripRefresher.refreshToolstrip(fOptions);
                fOptions = null;
            }
        }
    }

    private boolean eventMeansComponentIsNowVisible(HierarchyEvent hEvent) {
        // Both checks are needed: SHOWING_CHANGED also fires when the client is hidden, and the
        // isShowing test ignores those events.
        return ((hEvent.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && fClient.isShowing());
    }
}
