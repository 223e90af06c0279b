// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Map;
import javax.swing.Action;

/** Enables back and forward as the history of a navigable lightweight browser allows. */
public class NavigableLightweightBrowserHtmlActionStateManager implements HtmlActionStateManager {

    private final NavigableLightweightBrowser fBrowser;

    public NavigableLightweightBrowserHtmlActionStateManager(NavigableLightweightBrowser browser) {
        fBrowser = browser;
    }

    public void updateActionStates(HtmlActions actions) {
        BrowserHistoryNavigator nav = fBrowser.getHistoryNavigator();
        Map<StandardHtmlActionId, ? extends Action> basic = actions.getBasicActions();
        Action back = basic.get(StandardHtmlActionId.GO_BACK);
        Action forward = basic.get(StandardHtmlActionId.GO_FORWARD);
        if (back != null) {
            back.setEnabled(nav != null && nav.canGoBack());
        }
        if (forward != null) {
            forward.setEnabled(nav != null && nav.canGoForward());
        }
    }
}
